package com.zenvitor.chat.service;

/**
 * Encrypts, decrypts and digests the texts TextCipher hands over.
 */
public interface BillId {
	String encrypt(String value);

	String decrypt(String value);

	String digest(String value);
}
