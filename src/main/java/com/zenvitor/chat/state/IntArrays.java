/*
 * Holds one public static array holding 0, 1 and 3.
 */
package com.zenvitor.chat.state;

public class IntArrays {
	public static int[] VALUES = new int[] {0,1,3};	
}
