package com.zenvitor.chat.state;

/**
 * The constants are static but not final, so any code can reassign them for everyone.
 */
public class MessageFlags {
	
	public static int NONE = 0;
	public static int FLAG_1 = 1;
	public static int FLAG_2 = 1 << 1;
	public static int FLAG_4 = 1 << 2;
	public static int FLAG_8 = 1 << 3;
	public static int FLAG_16 = 1 << 4;
	public static int FLAG_32 = 1 << 5;
	public static int FLAG_64 = 1 << 6;
	public static int FLAG_128 = 1 << 7;
	public static int FLAG_256 = 1 << 8;
	public static int FLAG_512 = 1 << 9;
	public static int FLAG_1024 = 1 << 10;
	public static int FLAG_2048 = 1 << 11;
	public static int FLAG_4096 = 1 << 12;
	public static int FLAG_8192 = 1 << 13;
	public static int FLAG_16384 = 1 << 14;
	public static int FLAG_32768 = 1 << 15;
	public static int FLAG_65536 = 1 << 16;
	public static int FLAG_131072 = 1 << 17;
	public static int FLAG_262144 = 1 << 18;
	public static int FLAG_524288 = 1 << 19;
	/**
	 * Equals 1 << 20 = 1048576.
	 */
	public static int FLAG_1048576 = FLAG_524288 << 1;
		
	public static int MASK_16_1 = FLAG_16 | FLAG_1;
	public static int MASK_1_2 = FLAG_1 | FLAG_2;
	/**
	 * Holds FLAG_16, FLAG_1 and FLAG_2, a value of 19. FLAG_4 is not included.
	 */
	public static int MASK_1_2_4 = FLAG_16 | FLAG_1 | FLAG_2;
	public static int MASK_16_1_4096 = FLAG_16 | FLAG_1 | FLAG_4096;
	public static int MASK_16_1_2_4096 = FLAG_16 | FLAG_1 | FLAG_2 | FLAG_4096;
	public static int MASK_16_1_8 = FLAG_16 | FLAG_1 | FLAG_8;
	public static int MASK_131072_2048 = FLAG_131072 | FLAG_2048;
	
	/**
	 * 8 + 64 + 128 + 256 + 512 + 8192 + 16384 = 25544.
	 */
	public static int MASK_LARGE = FLAG_8 | FLAG_64 | FLAG_128 | FLAG_256 | FLAG_512 | FLAG_8192 | FLAG_16384;

	/**
	 * Message kinds, the same bits the message cells report as their priority: text 1, audio 2,
	 * image 4, call 64, system 8192, game invite
	 * 16384, game step 32768, sticker 131072.
	 */
	public static int AUDIO = FLAG_2;
	public static int AUDIO_INPUT = FLAG_2;
	public static int IMAGE = FLAG_4;
	public static int PICTURE = FLAG_4;
	public static int FILE = FLAG_4;
	public static int CALL = FLAG_64;
	public static int FLAG_CALL = FLAG_64;
	public static int SYSTEM = FLAG_8192;
	public static int SYSTEM_NOTICE = FLAG_8192;
	public static int FLAG_NOTICE = FLAG_8192;
	public static int ALLOWED_TYPE = FLAG_8192;
	public static int FEED = FLAG_8192;
	public static int GAME_INVITE = FLAG_16384;
	public static int JOURNAL = FLAG_16384;
	public static int TIMED_MESSAGE = FLAG_16384;
	public static int FLAG_FORWARD = FLAG_16384;
	public static int ALWAYS_ALERT = FLAG_16384;
	public static int GAME_STEP = FLAG_32768;
	public static int GAME_PROGRESS = FLAG_32768;
	public static int GAME_STATUS = FLAG_32768;
	public static int FLAG_QUESTION = FLAG_32768;
	public static int FLAG_DELETE = FLAG_32768;
	public static int HAS_STEP_IDS = FLAG_32768;
	public static int STICKER = FLAG_131072;
	public static int ADVERTISEMENT = FLAG_524288;
	/**
	 * Cleared from the type to drop a pending resource, as FLAG_1024 is elsewhere.
	 */
	public static int RESET_RESOURCE = FLAG_1024;
	/**
	 * State bits the message filters test: hidden as ChatUpdateQueue's hide filter, removed as
	 * MessageEntry.isDeleted, pending as ChatBatch's pending filter. A first load must reach the
	 * room's entry, the system message a room starts with (a FEED message, which the chat list never
	 * takes as a room's last message); important items (game steps) link back to it.
	 */
	public static int FLAG_HIDDEN = FLAG_512;
	public static int FLAG_REMOVED = FLAG_262144;
	public static int FLAG_PENDING = FLAG_1024;
	public static int FLAG_ENTRY = FLAG_8192;
	public static int FLAG_IMPORTANT = FLAG_32768;
	/**
	 * Session bits that make a locked message clickable.
	 */
	public static int SELECTABLE = FLAG_1;
	public static int CLICKABLE = FLAG_1;

	/**
	 * Phrase bits: the text bit 1 with the phrasebook bit 16 means localized entries texts.
	 */
	public static int FLAG_TEXT = FLAG_1;
	public static int LOCALIZED = FLAG_1;
	public static int FLAG_ENTRIES = FLAG_16;
	public static int PHRASEBOOK = FLAG_16;
	public static int PB = MASK_16_1;
	public static int PB_AUDIO = MASK_1_2_4;
	/**
	 * Translated phrases do not count as phrasebook ones.
	 */
	public static int PB_EXCLUDED = FLAG_4096;
	public static int TEXT_PRIMARY = MASK_16_1;
	public static int TEXT_TERTIARY = MASK_16_1_4096;
	public static int TEXT_SECONDARY = FLAG_1 | FLAG_4096;
	public static int TRANSLATABLE_TEXT = FLAG_1 | FLAG_4096;
	public static int MEDIA_BUBBLE = MASK_16_1_2_4096;
	public static int MEDIA_BUBBLE_VARIANT = MASK_16_1_4096;
	public static int TEXT_BUBBLE = MASK_1_2_4;
	public static int TEXT_BUBBLE_VARIANT = MASK_16_1;
		
	public final int bits;
	
	public MessageFlags(int bits) {
		this.bits = bits;
	}
	
	/**
	 * hasAll(0) is always true.
	 */
	public boolean hasAll(int flags) {
		return (bits & flags) == flags;
	}
	
	/**
	 * True when no set bit lies outside flags. For example, bits 3 with flags 7 is true, and bits
	 * 9 with flags 1 is false.
	 */
	public boolean hasOnly(int flags) {
		return (bits & flags) == bits;
	}
	
	/**
	 * Compares the whole value with 1 << 20, so any negative bits value counts as below.
	 */
	public boolean isBelowLimit() {
		return bits < FLAG_1048576;
	}
}
