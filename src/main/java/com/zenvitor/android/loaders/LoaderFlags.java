/*
 * Wraps an int flag value in AbstractFlags typed to itself, adding no members.
 */
package com.zenvitor.android.loaders;

import com.zenvitor.android.common.help_classes.AbstractFlags;

public class LoaderFlags extends AbstractFlags<LoaderFlags>{
	
	public LoaderFlags(int initialFlags) {
		super(initialFlags);
	}

}
