/*
 * Bean implementing IEntry: an id, three int fields, three strings and a NestedValueMap, each with
 * a plain getter and setter and no validation. getPrimaryKey and getSecondaryKey read fieldB and
 * fieldC directly, so setting those two fields changes the keys as well.
 */
package com.zenvitor.android.entities.entries;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

import com.zenvitor.android.entities.valuemap.NestedValueMap;

public class EntryData implements IEntry {
	
	private int id;
	private int fieldA;
	private int fieldB;
	private int fieldC;
	private String fieldD;
	private String fieldE;
	private String fieldF;
	private NestedValueMap fieldG;
	
	/**
	 * Ints start at 0 and the strings and map at null until the setters run.
	 */
	public EntryData(){ 
	}
	
	@Override
	public int getId() {
		return id;
	}
	
	public void setId(int value){
		id = value;
	}

	public int getFieldA() {
		return fieldA;
	}
	
	public void setFieldA(int value){
		fieldA = value;
	}

	public int getFieldB() {
		return fieldB;
	}
	
	public void setFieldB(int value){
		fieldB = value;
	}

	public int getFieldC() {
		return fieldC;
	}
	
	public void setFieldC(int value){
		fieldC = value;
	}

	public String getFieldD() {
		return fieldD;
	}
	
	public void setFieldD(String value){
		fieldD = value;
	}

	public String getFieldE() {
		return fieldE;
	}
	
	public void setFieldE(String value){
		fieldE = value;
	}

	public String getFieldF() {
		return fieldF;
	}
	
	public void setFieldF(String value){
		fieldF = value;
	}

	public NestedValueMap getFieldG() {
		return fieldG;
	}

	public void setFieldG(NestedValueMap value){
		fieldG = value;
	}

	/**
	 * The product the entry belongs to (field B).
	 */
	public int getPrimaryKey() {
		return fieldB;
	}

	/**
	 * The id of the entity within its product (field C).
	 */
	public int getSecondaryKey() {
		return fieldC;
	}
}
