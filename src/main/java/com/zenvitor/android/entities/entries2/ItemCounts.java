package com.zenvitor.android.entities.entries2;

/**
 * Getters for counts A through D; only A has a setter.
 */
public interface ItemCounts {
	public int getA();
	public void setA(int value);
	public int getB();
	public int getC();
	public int getD();
}
