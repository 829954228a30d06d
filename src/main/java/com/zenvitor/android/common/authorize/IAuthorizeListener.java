/*
 * Callback that receives a class-keyed status and data, and supplies its Activity.
 */
package com.zenvitor.android.common.authorize;

import android.app.Activity;

public interface IAuthorizeListener {
	void onResult(Class key, int status, Object data);
	Activity getActivity();
}
