package com.zenvitor.android.common.servers.central;

/**
 * Kinds of relation between accounts, each one bit as sent to the server.
 */
public enum RelationsType {
	FLAG_1(1),
	FLAG_2(2),
	FLAG_16(16),
	FLAG_32(32);

	private final int value;

	RelationsType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
