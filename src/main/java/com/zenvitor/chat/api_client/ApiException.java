/*
 * Carries an integer error code plus optional text for API failures. Instances come only from the
 * static factories, which either assign a fixed negative code to each local failure kind or pass a
 * server code through, and setMessage returns the same instance so it can be chained.
 */
package com.zenvitor.chat.api_client;

public class ApiException extends Exception
{
	private int code;
	private String message;
	
	private ApiException(int code)
	{
		this.code = code;
	}
	
	public int getCode() 
	{
		return code;
	}	
	
 	public ApiException setMessage(String message) 
	{
		this.message = message;
		return this;
	}
 	
 	public String getText()
 	{
 		// Returns an empty string instead of null when setMessage was never called.
 		return message == null ? "" : message;
 	}

	public static ApiException networkError()
	{
		return new ApiException(-1);
	}
	public static ApiException cancelledError()
	{
		return new ApiException(-3);
	}
	public static ApiException serverError()
	{
		return new ApiException(-2);
	}
	public static ApiException fromCode(int errorCode)
	{
		return new ApiException(errorCode);
	}
	public static ApiException timeoutError()
	{
		return new ApiException(-4);
	}
	public static ApiException authError()
	{
		return new ApiException(-5);
	}
	public static ApiException rateLimitError()
	{
		return new ApiException(-6);
	}
}
