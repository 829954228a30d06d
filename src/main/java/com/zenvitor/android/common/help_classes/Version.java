package com.zenvitor.android.common.help_classes;

/**
 * An app version by its build number, which grows with every release. "2.2.0.40810" is build
 * 40810; a plain number is taken as it is.
 */
public class Version implements Comparable<Version> {
	private final int number;

	public Version(int number) {
		this.number = number;
	}

	/**
	 * @throws NumberFormatException when the text holds no build number
	 */
	public static Version parse(String text) {
		if (text == null)
			throw new NumberFormatException("null");
		String value = text.trim();
		int dot = value.lastIndexOf('.');
		return new Version(Integer.parseInt(dot >= 0 ? value.substring(dot + 1) : value));
	}

	public int getNumber() {
		return number;
	}

	@Override
	public int compareTo(Version other) {
		return number < other.number ? -1 : (number == other.number ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && ((Version) o).number == number;
	}

	@Override
	public int hashCode() {
		return number;
	}

	@Override
	public String toString() {
		return String.valueOf(number);
	}
}
