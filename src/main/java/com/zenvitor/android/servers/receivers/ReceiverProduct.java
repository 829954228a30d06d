/*
 * Base receiver for the "ProductInstallation" action. getIntentFilter builds the filter to
 * register it with. onReceive reads the "Id" string extra and calls the subclass's onProductId
 * only when that ID is non-empty.
 */
package com.zenvitor.android.servers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public abstract class ReceiverProduct extends BroadcastReceiver {

    public static IntentFilter getIntentFilter() {
        return new IntentFilter("ProductInstallation");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String productId = intent.getExtras().getString("Id");
        if (!TextUtils.isEmpty(productId))
            onProductId(productId);
    }

    abstract public void onProductId(String productId);
}
