/*
 * Contract pairing a uid with boxed photo, video and text counts.
 */
package com.zenvitor.android.module.moments.contracts;

public interface IMomentCounts {
	String getUid();
	Integer getPhotoCount();
	Integer getVideoCount();
	Integer getTextCount();
}
