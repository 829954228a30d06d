/*
 * Abstract broadcast receiver base for moments, declaring no members of its own.
 */
package com.zenvitor.android.module.moments.helpers;

import android.content.BroadcastReceiver;

public abstract class ReceiverMoments extends BroadcastReceiver {
}
