/*
 * Checked failure that a patch step throws; it carries no message or cause.
 */
package com.zenvitor.android.update_install_protocol;

public class PatchException extends Exception {
}
