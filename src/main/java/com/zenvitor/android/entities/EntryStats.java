package com.zenvitor.android.entities;

import com.zenvitor.android.common.data_access_layer.providers.IEntry;

/**
 * Text setters ignore null, so title, subtitle and description stay non-null from their ""
 * defaults.
 */
public class EntryStats implements IEntry {

	//PROPERTIES
	private int id;
	private int count1;
	private int count2;
	private int count3;
	private int count4;
	private int count5;
	private String title = "";
	private String subtitle = "";
	private String description = "";
	
	//BODY
	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getCount3() {
		return count3;
	}

	public void setCount3(int count) {
		this.count3 = count;
	}

	public int getCount1() {
		return count1;
	}

	public void setCount1(int count1) {
		this.count1 = count1;
	}

	public int getCount2() {
		return count2;
	}

	public void setCount2(int count2) {
		this.count2 = count2;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		if (title != null)
			this.title = title;
	}
	
	public int getCount4() {
		return count4;
	}

	public void setCount4(int count) {
		this.count4 = count;
	}
	
	public void increaseCount4() {
		++count4;
	}


	public int getCount5() {
		return count5;
	}

	public void setCount5(int count) {
		this.count5 = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		if (description != null)
			this.description = description;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		if (subtitle != null)
			this.subtitle = subtitle;
	}
	
	/**
	 * count5 acts as a type code: 2 means type2 and 1 means type1.
	 */
	public boolean isType2(){
		return getCount5() == 2;
	}
	
	public boolean isType1(){
		return getCount5() == 1;
	}
	
	/**
	 * Type2 always passes. Otherwise count4 must reach the given count, so a count4 of 3 meets 3
	 * but not 4.
	 */
	public boolean hasCountAtLeast(int count){
		return isType2() || getCount4() >= count;
	}
}
