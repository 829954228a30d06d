/*
 * Base callback with empty hooks for transfer updates and completion; subclasses override only the
 * ones they need.
 */
package com.zenvitor.android.servers;

import com.zenvitor.android.help_classes.TransferFiles;
import com.zenvitor.android.module.moments.contracts.UniqueIdHolder;

public abstract class ServerCallback extends UniqueIdHolder {

    public void onUpdate(TransferFiles p_tfd) {

    }

    public void onCompleted() {

    }
}
