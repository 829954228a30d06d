package com.zenvitor.android.common.models;

import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.common.media.IProgressListener;

/**
 * Follows the download progress of a product and the changes of its installation action.
 */
public interface IProductProgressListener extends IProgressListener {
    void onActionChanged(EProductAction action);
}
