/*
 * Contract for reading like, comment, view and share counts as ints.
 */
package com.zenvitor.android.module.moments.contracts;

public interface ICounters {
	int getLikeCount();
	int getCommentCount();
	int getViewCount();
	int getShareCount();
}
