package com.zenvitor.android.entities.entries2;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

/**
 * Mutable holder. The ints start at 0 and the strings at null until a setter runs.
 */
public class EntryData implements IEntry {
	
	private int id;
	private int fieldA;
	private int fieldB;
	private int fieldC;
	private String fieldD;
	private String fieldE;
	private int fieldF;
	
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

	public int getFieldF() {
		return fieldF;
	}
	
	public void setFieldF(int value){
		fieldF = value;
	}
}
