/*
 * Abstract BroadcastReceiver with no members of its own; each subclass supplies onReceive.
 */
package com.zenvitor.android.servers.session;

import android.content.BroadcastReceiver;

public abstract class SessionStateReceiver extends BroadcastReceiver {

}
