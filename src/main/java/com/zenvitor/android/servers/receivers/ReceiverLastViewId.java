/*
 * Abstract BroadcastReceiver with no members of its own; each subclass supplies onReceive.
 */
package com.zenvitor.android.servers.receivers;

import android.content.BroadcastReceiver;

public abstract class ReceiverLastViewId extends BroadcastReceiver {

}
