/*
 * Computes hexadecimal MD5 digests of a string's UTF-8 bytes, a file's contents or a byte array,
 * using one MessageDigest that is reset at the start of each call.
 */
package com.zenvitor.android.help_classes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
	/**
	 * MessageDigest keeps state between update calls, so one Md5Hasher must not be used from
	 * several threads at once.
	 */
	private final MessageDigest m_hsh;

	public Md5Hasher() throws NoSuchAlgorithmException {
		m_hsh = MessageDigest.getInstance("MD5");
	}

	public String hashString(String input)
			throws UnsupportedEncodingException {
		m_hsh.reset();
		m_hsh.update(input.getBytes("UTF-8"));
		byte[] hash = m_hsh.digest();
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Single-digit bytes are padded, so byte 0x0a is written as 0a and the string result
			// is always 32 characters.
			if (Integer.toHexString(0xFF & hash[i]).length() == 1)
				hexString.append("0").append(Integer.toHexString(0xFF & hash[i]));
			else
				hexString.append(Integer.toHexString(0xFF & hash[i]));
		}
		return hexString.toString().toLowerCase();
	}

	public String hashFile(File updateFile) throws IOException {
		m_hsh.reset();
		InputStream is = new BufferedInputStream(new FileInputStream(updateFile));
		try {
			byte[] buf = new byte[2048];
			int read;
			while((read = is.read(buf)) > 0)
				m_hsh.update(buf, 0, read);
			byte[] md5sum = m_hsh.digest();
			// Unlike hashString, BigInteger drops leading zeros: a digest whose first byte is 0x0f
			// yields 31 hex digits instead of 32.
			BigInteger bigInt = new BigInteger(1, md5sum);
			String md5 = bigInt.toString(16);
			return md5;
		}
		finally {
			is.close();
		}
	}
	

	public String hashBytes(byte[] value) throws IOException {
		m_hsh.reset();
		m_hsh.update(value, 0, value.length);
		byte[] md5sum = m_hsh.digest();
		BigInteger bigInt = new BigInteger(1, md5sum);
		String md5 = bigInt.toString(16);
		return md5;
	}

}
