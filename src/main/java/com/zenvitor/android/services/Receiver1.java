/*
 * A broadcast receiver whose onReceive ignores every intent it gets.
 */
package com.zenvitor.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
