package com.zenvitor.chat.state;

/**
 * Type bits of the messages MessageFactory builds, spelled with the MessageFlags bits that the
 * readers test: text 1, audio 2, image 4, phrase 16|1, translation adds 4096, sticker 131072,
 * file (the call invite) 262144, the bit the receivers test for an invite, and location (the game's
 * status items, PhrasebookQuizServer's steps) the game step bit 32768 the game readers test; list
 * (the status notices BaseChatSession sends with each message) 512, the type the receivers take as
 * a status notice (ChatManager.mutedFilter: never stored, only updates the sender's status).
 */
public class MessageType {
	public static final int TEXT = MessageFlags.FLAG_1;
	public static final int AUDIO = MessageFlags.FLAG_2;
	public static final int IMAGE = MessageFlags.FLAG_4;
	public static final int VIDEO = MessageFlags.FLAG_8;
	public static final int ATTACHMENT = MessageFlags.FLAG_32;
	public static final int FILE = MessageFlags.FLAG_262144;
	public static final int LOCATION = MessageFlags.GAME_STEP;
	public static final int SERVICE = MessageFlags.FLAG_256;
	public static final int SYSTEM = MessageFlags.FLAG_65536;
	public static final int STICKER = MessageFlags.FLAG_131072;
	public static final int LINK = MessageFlags.FLAG_524288;
	public static final int LIST = MessageFlags.FLAG_512;
	public static final int PHRASE = MessageFlags.MASK_16_1;
	public static final int PHRASE_AUDIO = MessageFlags.MASK_1_2_4;
	public static final int TRANSLATED_TEXT = MessageFlags.MASK_16_1_4096;
	public static final int TRANSLATED_AUDIO = MessageFlags.MASK_16_1_2_4096;
	public static final int CUSTOM_STICKER = MessageFlags.MASK_131072_2048;
}
