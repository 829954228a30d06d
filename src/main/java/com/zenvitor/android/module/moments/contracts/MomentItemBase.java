/*
 * Base contract for moment items that adds nothing to IMoment.
 */
package com.zenvitor.android.module.moments.contracts;

public interface MomentItemBase extends IMoment {

}
