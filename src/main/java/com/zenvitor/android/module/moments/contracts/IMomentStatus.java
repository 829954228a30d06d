/*
 * JSON-capable uid and date record whose status and uid can be set.
 */
package com.zenvitor.android.module.moments.contracts;

import com.zenvitor.android.common.serialization.JsonHelper;

public interface IMomentStatus extends JsonHelper.IJson, IdAndDate{
	void setStatus(int status);
	void setUid(String value);
}
