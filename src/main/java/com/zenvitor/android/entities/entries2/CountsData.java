package com.zenvitor.android.entities.entries2;

/**
 * Counts holder. Its public fields can be written without going through ItemCounts.
 */
public class CountsData implements ItemCounts {

	public int setValue;
	public int valueA;
	public int valueB;
	public int valueC;
	public int valueD;
	
	@Override
	public int getA() {
		return valueA;
	}

	@Override
	public void setA(int value) {
		setValue = value;
	}

	@Override
	public int getB() {
		return valueB;
	}

	@Override
	public int getC() {		
		return valueC;
	}

	@Override
	public int getD() {
		return valueD;
	}
	
}
