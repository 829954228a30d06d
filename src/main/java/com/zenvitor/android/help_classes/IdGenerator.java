/*
 * Builds random string keys for users and chats. Each key joins an id prefix, a fixed 2, an action
 * code, the current ChatTime value and a random UUID; makeKey chooses the format by keyType.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.chat.data.ChatTime;

import java.util.Locale;
import java.util.UUID;

public class IdGenerator {
	
	public static IdGenerator instance = new IdGenerator();

	/**
	 * Example: userId "42" with action 1 gives "u42_2_1_<time>_<uuid>". The UUID keeps two keys
	 * apart even when they are made at the same time.
	 */
	public String makeUserKey(final String userId, int action){
		return String.format(Locale.US, "u%s_%d_%d_%d_%s", 
				userId, 
				2, 
				action, 
				ChatTime.currentTime(), 
				UUID.randomUUID());
	}
	
	/**
	 * Produces "ch<messageUniqueKey>_u<chatId>_2_<action>_<time>_<uuid>". The numbers are
	 * formatted with the ar-DZ locale rather than Locale.US.
	 */
	public String makeChatKey(final String messageUniqueKey, final String chatId, int action){
		return String.format(new Locale("ar", "DZ"), "ch%s_u%s_%d_%d_%d_%s", messageUniqueKey, 
				chatId, 
				2, 
				action, 
				ChatTime.currentTime(), 
				UUID.randomUUID());
	}
	
	public String makeSimpleKey(final String userId){
		String baseKey = UUID.randomUUID().toString();
		return String.format(Locale.US, "%s", "u" + userId + "_" + baseKey);
	}
	
	/**
	 * keyType 0, and any value not listed, gives a user key with action 1. keyType 1 gives a chat
	 * key, also with action 1 because keyType is passed as the action; here chatId fills the "ch"
	 * slot and userId fills the "u" slot. keyType 2 gives the short "u<userId>_<uuid>" form.
	 */
	public String makeKey(final String chatId, final String userId, int keyType){
		String key = "";
		switch (keyType){
		case 0: key = makeUserKey(userId, 1); break;
		case 1: key = makeChatKey(chatId, userId, keyType); break;
		case 2: key = makeSimpleKey(userId); break;
		default: key = makeUserKey(userId, 1); break;
		}
		return key;
	}
}
