/*
 * Wraps an Android Bundle and reads or writes a user string, an error code and a "What" string
 * under fixed keys.
 */
package com.zenvitor.android.entities.profile;

import android.os.Bundle;

public class ResponseBundle
{
	private final Bundle bundle;
	
	public ResponseBundle()
	{
		this(new Bundle());
	}
	
	/**
	 * The bundle is kept as given, so writes through this object show up in the caller's Bundle
	 * and the reverse.
	 */
	public ResponseBundle(Bundle bundle)
	{
		this.bundle = bundle;
	}
	
	public String getUser() 
	{
		return bundle.getString("User");
	}

	public void setUser(String sUser) 
	{
		bundle.putString("User", sUser);
	}

	public void setErrorResponse(int errorResponse) 
	{
		bundle.putInt("ErrorResponse", errorResponse);
	}

	public int getErrorResponse() 
	{
		// Yields -1 when no error response has been put into the bundle.
		return bundle.getInt("ErrorResponse", -1);
	}

	public String getWhat() 
	{
		return bundle.getString("What");
	}

	public void setWhat(String what) 
	{
		bundle.putString("What", what);
	}

	public String getTitle() 
	{
		return bundle.getString("Title");
	}
	
}
