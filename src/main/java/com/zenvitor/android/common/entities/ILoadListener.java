/*
 * Callback that receives one instance of T through onLoad.
 */
package com.zenvitor.android.common.entities;

public interface ILoadListener<T extends Object> {
	public void onLoad(T instance);
}
