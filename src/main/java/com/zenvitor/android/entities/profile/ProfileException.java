/*
 * An exception that carries a separate detail string beside its message. The package-visible
 * constructor sets the message to an empty string and the cause to null.
 */
package com.zenvitor.android.entities.profile;

class ProfileException extends Exception
{
    private final String detail;
    ProfileException(final String detail)
    {
    	this(detail, "");
    }

    private ProfileException(final String detail, final String detailMessage)
    {
        this(detail, detailMessage, null);
    }

    private ProfileException(final String detail, final String message, final Throwable cause)
    {
        super(message, cause);
        this.detail = detail;
    }
    
	public String getDetail ()
	{
		return detail;
	}
}
