package com.zenvitor.android.common.servers.central;

/**
 * Marks a screen that signs the user in.
 */
public interface ILoginListener {
}
