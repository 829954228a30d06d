/*
 * Marker type for containers; adds nothing beyond IContainer.
 */
package com.zenvitor.android.common.data_access_layer.providers;

public interface IComposite<T> extends IContainer<T> {	
}
