package com.zenvitor.android.common.help_classes;

/**
 * An app version in the form major.minor.patch.build, compared by its build number, which grows
 * with every release: "2.2.0.40810" is build 40810; a plain number is taken as it is. It reads as
 * given.
 */
public class Version implements Comparable<Version> {
	private final int number;
	private final String text;

	public Version(int number) {
		this(number, String.valueOf(number));
	}

	private Version(int number, String text) {
		this.number = number;
		this.text = text;
	}

	/**
	 * @throws NumberFormatException when the text holds no build number
	 */
	public static Version parse(String text) {
		if (text == null)
			throw new NumberFormatException("null");
		String value = text.trim();
		int dot = value.lastIndexOf('.');
		return new Version(Integer.parseInt(dot >= 0 ? value.substring(dot + 1) : value), value);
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
		return text;
	}
}
