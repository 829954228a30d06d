/*
 * Returns the step for a protocol version: 3 gives MoveDatabaseStep, 4 gives CopyDatabaseStep, and
 * any other value gives null.
 */
package com.zenvitor.android.update_install_protocol;

public class PatchStepFactory {

	public PatchStep createStep(int version) {
		switch (version) {
			case 3:
				return new MoveDatabaseStep();
			case 4:
				return new CopyDatabaseStep();
		}
		return null;
	}

}
