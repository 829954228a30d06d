/*
 * Joins the JSON contract with IMomentKey; MomentRequestEntry implements it.
 */
package com.zenvitor.android.module.moments.contracts;

import com.zenvitor.android.common.serialization.JsonHelper;

public interface IMomentKeyJson extends JsonHelper.IJson, IMomentKey{
}
