/*
 * Contract for one migration step: the protocol version it brings the install to, and apply to run
 * it.
 */
package com.zenvitor.android.update_install_protocol;

public interface PatchStep {
	int getVersion();
	void apply(Object o) throws PatchException;
}
