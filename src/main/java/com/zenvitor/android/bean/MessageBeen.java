/*
 * Holds a status code, a message and a plain-string data payload.
 */
package com.zenvitor.android.bean;

public class MessageBeen {
    public String code;
    public String message;
    public String data;
}
