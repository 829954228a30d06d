package com.zenvitor.android.common.help_classes;

import java.util.Random;

/**
 * Hands out one random generator shared by the app.
 */
public class RandomHelper {
	private static final Random random = new Random();

	public Random getRandom() {
		return random;
	}
}
