package com.zenvitor.android.help_classes.config;

import android.text.TextUtils;

public class ServerState {
	/**
	 * The url is empty, so isEmpty() is true and isUsable() is false.
	 */
	public static ServerState EMPTY = new ServerState("", 0, 2);
	private final String url;
	private final int id;
	private int state;
	
	public ServerState(String url, int id, int state) {
		this.url = url;
		this.id = id;
		this.state = state;
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public int getId() {
		return this.id;
	}
	
	/**
	 * Requires a non-empty url, an id of 1 or 2, and state 0.
	 */
	public boolean isUsable() {
		return !isEmpty() && (getId() == 2 || getId() == 1) && getState() == 0;
	}
	
	public int getState() {
		return this.state;
	}	
	
	/**
	 * State 2, the state EMPTY carries: the token may not be used.
	 */
	public boolean isLocked() {
		return getState() == 2;
	}
	
	/**
	 * The registration (id) is neither 1 nor 2, so isUsable() waits for it.
	 */
	public boolean isPending() {
		return getId() != 2 && getId() != 1;
	}
	
	
	public boolean isEmpty() {
		return TextUtils.isEmpty(getUrl());
	}	 
}
