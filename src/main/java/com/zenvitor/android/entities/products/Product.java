/*
 * Holds one product's metadata, filled either through setters or from a JSON object, and turns it
 * back into JSON text in toString. Each overridden IProduct getter returns one backing field.
 * toString writes most of the fields, reading them through those getters, under the same keys the
 * JSON constructor reads them from, so parsing that text again restores them. The action starts as
 * NONE.
 */
package com.zenvitor.android.entities.products;

import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.common.installation.ProductAction;
import com.zenvitor.android.help_classes.AppLogger;

import org.json.JSONObject;

public class Product implements IProduct {

	/**
	 * getAction hands out this one instance on every call rather than creating a new one.
	 */
	private ProductAction action = new ProductAction(EProductAction.NONE);
	
	private int id;
	@Override
	public int getId(){
		return id;
	}
	
	@Override
	public void setStatus(int value){
		id = value;
	}
	
	private String productId;		
	@Override
	public String getName() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}	
	
	private String title;
	@Override
	public String getDescription() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}	
	
	private String description;
	@Override
	public String getIconUrl() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private int version;
	@Override
	public int getCode() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	private String relativeIconUrl;
	@Override
	public String getLanguage() {
		return relativeIconUrl;
	}

	public void setRelativeIconUrl(String relativeIconUrl) {
		this.relativeIconUrl = relativeIconUrl;
	}	
	
	private String relativeFileUrl;
	@Override
	public String getUrl() {
		return relativeFileUrl;
	}

	public void setRelativeFileUrl(String relativeFileUrl) {
		this.relativeFileUrl = relativeFileUrl;
	}
	
	private int state;
	@Override
	public int getLevel() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	private long size;
	@Override
	public long getTimestamp() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	private int type;
	@Override
	public int getFlags() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	private String data;
	@Override
	public String getPath() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	private int sortKey;
	@Override
	public int getOrder() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}
	
	public Product(){}
	
	/**
	 * Missing keys take the opt defaults: an empty string for text fields and 0 for Version and
	 * Size. SortKey defaults to 1 and Id to -1, so a parsed product without an Id reports -1,
	 * while one made with the no-arg constructor reports 0.
	 */
	public Product(JSONObject entry){
		setProductId(entry.optString("ProductId"));
		setTitle(entry.optString("Title"));
		setDescription(entry.optString("Description"));
		setVersion(entry.optInt("Version"));
		setRelativeIconUrl(entry.optString("RelativeIconUrl"));
		setRelativeFileUrl(entry.optString("RelativeFileUrl"));
		setSize(entry.optLong("Size"));
		setSortKey(entry.optInt("SortKey", 1));
		
		setState(entry.optInt("State", 0));
		setType(entry.optInt("Type", 0));
		setData(entry.optString("Data", ""));
		// The Id value goes through setStatus, which stores it in id, the field getId returns.
		setStatus(entry.optInt("Id", -1));
	}
	
	/**
	 * Builds the JSON text field by field; if anything throws, the error is logged and an empty
	 * string is returned, so toString does not throw from here.
	 */
	private String buildJson(){
		String res = "";
		try{
			JSONObject res_obj = new JSONObject();
			// Each key is paired with the getter whose backing field the constructor filled from
			// that same key, e.g. "Title" comes from getDescription, which returns title.
			res_obj.put("ProductId", getName());
			res_obj.put("Title", getDescription());
			res_obj.put("Description", getIconUrl());
			res_obj.put("Version", getCode());
			res_obj.put("RelativeIconUrl", getLanguage());
			res_obj.put("RelativeFileUrl", getUrl());
			res_obj.put("Size", getTimestamp());
			res_obj.put("State", getLevel());
			res_obj.put("Type", getFlags());
			res_obj.put("Data", getPath());
			res_obj.put("Id", getId());
			res = res_obj.toString();
		}catch(Exception ex){
			AppLogger.logUntaggedError(ex);
		}
		return res;
	}
	
	@Override
	public String toString(){
		return buildJson();
	}

	@Override
	public ProductAction getAction() {
		return action;
	}
}
