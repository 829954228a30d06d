/*
 * Item-level moment contract that adds nothing to IMoment.
 */
package com.zenvitor.android.module.moments.contracts;

public interface IMomentItem extends IMoment{
}
