package com.zenvitor.android.common.servers.chat;

/**
 * Bits of the profile's tooltip flags: a set bit means that tooltip was already shown. The
 * FLAG_TRUST_ values are bits of the profile's private field, for the trust hints.
 */
public final class ToolTipType {
	public static final int NONE = 0;

	public static final int TEXT_CHAT = 1;
	public static final int TRANSLATE = 1 << 1;
	public static final int SPEAK_HINT = 1 << 2;
	public static final int FINISH_TYPING = 1 << 3;
	public static final int PHRASEBOOK = 1 << 4;
	public static final int LANGUAGE_LEVEL = 1 << 5;
	public static final int START_PLAY = 1 << 6;
	public static final int GAME_INVITE = 1 << 7;
	public static final int END_GAME = 1 << 8;
	public static final int TRASH = 1 << 9;
	public static final int TRASH_MENU = 1 << 10;
	public static final int NEW_PAL = 1 << 11;
	public static final int PLAY_GAMES = 1 << 12;
	public static final int QUEUE = 1 << 13;
	public static final int QUEUE_BLOCKED = 1 << 14;

	public static final int FLAG_TRUST_FIND_PALS = 1;
	public static final int FLAG_TRUST_HANG_CHATROOMS = 1 << 1;

	private ToolTipType() {
	}
}
