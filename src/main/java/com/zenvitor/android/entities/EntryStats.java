package com.zenvitor.android.entities;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

/**
 * One upload asset row. Text setters ignore null, so parameters, tag and data stay non-null from
 * their "" defaults.
 */
public class EntryStats implements IEntry {

	//PROPERTIES
	private int id;
	private int type;
	private int idA;
	private int idB;
	private int useCount;
	private int state;
	private String parameters = "";
	private String tag = "";
	private String data = "";
	
	//BODY
	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getIdB() {
		return idB;
	}

	public void setIdB(int value) {
		this.idB = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIdA() {
		return idA;
	}

	public void setIdA(int value) {
		this.idA = value;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		if (parameters != null)
			this.parameters = parameters;
	}
	
	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int count) {
		this.useCount = count;
	}
	
	public void increaseUseCount() {
		++useCount;
	}


	public int getState() {
		return state;
	}

	public void setState(int value) {
		this.state = value;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		if (data != null)
			this.data = data;
	}
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		if (tag != null)
			this.tag = tag;
	}
	
	/**
	 * state acts as a type code: 2 means type2 and 1 means type1.
	 */
	public boolean isType2(){
		return getState() == 2;
	}
	
	public boolean isType1(){
		return getState() == 1;
	}
	
	/**
	 * Type2 always passes. Otherwise useCount must reach the given count, so a useCount of 3 meets 3
	 * but not 4.
	 */
	public boolean hasCountAtLeast(int count){
		return isType2() || getUseCount() >= count;
	}
}
