/*
 * Maps a device kind to a flag value.
 */
package com.zenvitor.android.common.help_classes;

public class DeviceType {
	/**
	 * PHONE, PHONE_HD, TABLET and TABLET_HD give 16, 32, 64 and 128, one distinct bit each; any
	 * other constant gives -1, and a null argument throws in the switch.
	 */
	public static int getDeviceFlag(My.EDeviceType value){
		int retVal = -1;
		switch(value){
			case PHONE:
				retVal = 16;
				break;
			case PHONE_HD:
				retVal = 32;
				break;
			case TABLET:
				retVal = 64;
				break;
			case TABLET_HD:
				retVal = 128;
				break;
		}
		
		return retVal;
	}
}
