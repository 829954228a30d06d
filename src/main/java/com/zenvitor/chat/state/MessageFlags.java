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
