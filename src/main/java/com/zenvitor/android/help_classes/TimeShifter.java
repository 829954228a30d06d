/*
 * Moves a message's date by num times five milliseconds, changing the message itself and returning
 * it.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.chat.state.IMessage;

import java.util.Date;

public class TimeShifter {
	public static <T extends IMessage> T shiftDate(T msg, int num){
		long time = msg.getDate().getTime() + num * 5;
		msg.setDate(new Date(time));
		return msg;
	}
}
