/*
 * Static facade that forwards encrypt, decrypt and digest to the helper taken from the chat
 * service; init must run first, since the helper field starts null.
 */
package com.zenvitor.chat.api_client;

import com.zenvitor.chat.service.BillId;
import com.zenvitor.chat.service.ChatService;

public class TextCipher
{
	private static BillId cipher;

	public static void init(ChatService chatService){
		cipher = chatService.getHelper();
	}

	public static String encrypt(CharSequence value){
		return cipher.encrypt(value.toString());
	}

	public static String decrypt(CharSequence value){
		return cipher.decrypt(value.toString());
	}
	
	public static String digest(CharSequence value){
		return cipher.digest(value.toString());
	}
}
