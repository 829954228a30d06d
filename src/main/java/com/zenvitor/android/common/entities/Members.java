/*
 * Empty abstract base shared by MembersArray and MembersHash.
 */
package com.zenvitor.android.common.entities;

public abstract class Members {
}
