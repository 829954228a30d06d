/*
 * Identity of a moment: uid, created date and guid, comparable against a plain string.
 */
package com.zenvitor.android.module.moments.contracts;

public interface IMomentKey extends Comparable<String>{
	String getUid();
	String getCreatedDate();
	String getGuid();
}
