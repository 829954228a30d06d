/*
 * Defines a bit-flag set of compatibility features on top of AbstractFlags. NONE has no bits, and
 * each other constant sets one bit from 0x1 to 0x10, named by its decimal value.
 */
package com.zenvitor.android.common.help_classes.config;

import com.zenvitor.android.common.help_classes.AbstractFlags;

public class Compatibilities extends AbstractFlags<Compatibilities> {

	public static final Compatibilities NONE = new Compatibilities(0x0);
	public static final Compatibilities BIT_1 = new Compatibilities(0x1);
	public static final Compatibilities BIT_2 = new Compatibilities(0x2);
	public static final Compatibilities BIT_4 = new Compatibilities(0x4);
	public static final Compatibilities BIT_8 = new Compatibilities(0x8);
	public static final Compatibilities BIT_16 = new Compatibilities(0x10);

	public Compatibilities(int f) {
		super(f);
	}

	public boolean supports(Compatibilities required) {
		// Delegates entirely to AbstractFlags.hasFlags for the matching rule.
		return hasFlags(required);
	}
}
