/*
 * Stores an ordered list of FlagBits and offers fixed presets. Two combinations are equal when
 * they have the same length and every position matches through FlagBits.matches, so order matters.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.FlagBits;

import java.util.ArrayList;

public class KeyCombination extends ArrayList<FlagBits>
{
	/**
	 * Each preset holds one entry per argument, in order; PRESET_AB and PRESET_BA hold the same
	 * two flags in opposite order.
	 */
	public static final KeyCombination PRESET_AB = new KeyCombination(FlagBits.BIT_1, FlagBits.BITS_2_4);
	public static final KeyCombination PRESET_ABC = new KeyCombination(FlagBits.BIT_1, FlagBits.BITS_2_4, FlagBits.BIT_1);
	public static final KeyCombination PRESET_BA = new KeyCombination(FlagBits.BITS_2_4, FlagBits.BIT_1);
	public static final KeyCombination PRESET_B = new KeyCombination(FlagBits.BIT_1);
	public static final KeyCombination PRESET_D = new KeyCombination(FlagBits.BIT_4);
	public static final KeyCombination PRESET_DB = new KeyCombination(FlagBits.BIT_4, FlagBits.BIT_1);
	public static final KeyCombination PRESET_A = new KeyCombination(FlagBits.NONE);
	public static final KeyCombination PRESET_V = new KeyCombination(FlagBits.BIT_524288);
	/**
	 * combineAll merges several flags into one value and fromValue turns that value into a single
	 * FlagBits, so each of these presets holds exactly one entry.
	 */
	public static final KeyCombination PRESET_DKF = new KeyCombination(FlagBits.fromValue(FlagBits.BIT_4.combineAll(FlagBits.BIT_8, FlagBits.BIT_256)));
	public static final KeyCombination PRESET_DFKJ = new KeyCombination(FlagBits.fromValue(FlagBits.BIT_4.combineAll(FlagBits.BIT_8, FlagBits.BIT_256, FlagBits.BIT_128)));
	public static final KeyCombination PRESET_BH = new KeyCombination(FlagBits.fromValue(FlagBits.BIT_1.combine(FlagBits.BIT_32)));
	public static final KeyCombination PRESET_AHG = new KeyCombination(FlagBits.fromValue(FlagBits.BIT_1.combineAll(FlagBits.BIT_32, FlagBits.BIT_16)));


	public KeyCombination(FlagBits... afbFlags)
	{
		for (FlagBits fbFlags : afbFlags)
			add(fbFlags);
	}

	@Override
	public boolean equals(Object o)
	{
		// equals delegates to matches, so it compares positions with FlagBits.matches instead of
		// element equals.
		return o instanceof KeyCombination && matches((KeyCombination)o);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Each flag's string is appended with no separator between entries.
		for (FlagBits fbFlags : this)
			sb.append(fbFlags.toString());

		return sb.toString();
	}

	public boolean matches(KeyCombination kbKeyBoard)
	{
		boolean bResult = false;
		// A null argument or a different length gives false at once; e.g. PRESET_ABC (3 entries)
		// never matches PRESET_AB (2).
		if (kbKeyBoard == null || kbKeyBoard.size() != this.size())
			return bResult;
		bResult = true;
		// Two empty combinations match, because the loop never runs and bResult stays true; the
		// first mismatching position stops the loop.
		for (int i = 0; i < this.size(); i++)
		{
			// The argument's element is the receiver of matches, and this list's element at the
			// same index is passed in.
			bResult = kbKeyBoard.get(i).matches(this.get(i));
			if (!bResult)
				break;
		}
		return bResult;
	}
}
