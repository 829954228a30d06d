/*
 * Wraps one int that cannot change after construction; ZERO is a shared instance holding 0.
 */
package com.zenvitor.chat.state;

public class IntHolder {
	public static final IntHolder ZERO = new IntHolder(0);

	private final int value;

	public IntHolder(final int value) {
		this.value = value;
	}

	public int getValue() {
		return (value);
	}
}
