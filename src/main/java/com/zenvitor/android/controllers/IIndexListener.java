/*
 * Single callback that reports a new integer index to whoever listens.
 */
package com.zenvitor.android.controllers;

public interface IIndexListener {
	void onIndexChanged(int index);
}
