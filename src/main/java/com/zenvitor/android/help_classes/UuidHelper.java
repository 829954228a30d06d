/*
 * Keeps a device identifier in the login data of the common container and caches it in a static
 * field. When the stored identifier is empty, the version marker from the config is stored if
 * present; otherwise a random one is generated and stored. A second field holds the previous
 * identifier, and isUuidUnchanged reports whether both are non-empty and equal.
 */
package com.zenvitor.android.help_classes;

import android.util.Log;

import com.zenvitor.android.common.data_access_layer.container.common.CommonContainer;
import com.zenvitor.android.common.data_access_layer.container.common.CommonContainerModel;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.help_classes.config.AppConfig;

import java.util.UUID;

public class UuidHelper {
	/**
	 * Cached current identifier, set by a successful read, a restore or generation.
	 */
	private static String uuid;

	private static synchronized boolean restoreUuid()
	{
		String marker = AppConfig.instance.getVersionMarker();
		boolean restored = false;
		if (!StringHelper.isEmpty(marker))
		{
			uuid = storeUuid(marker);
			restored = true;
		}
		return restored;
	}

	public synchronized static String getUuid()
	{
		String value =readUuid(1);
		// readUuid may already have stored a replacement for an empty value, but this call still
		// receives the empty string, so it returns the version marker instead.
		return StringHelper.isEmpty(value) ? AppConfig.instance.getVersionMarker() : value;
	}

	public static String getOrCreateUuid()
	{
		ensureUuid();
		return uuid;
	}

	private synchronized static String getPrevUuid()
	{
		return readUuid(2);
	}
	
	/**
	 * Field 1 is the current identifier and 2 the previous one. Returns "" when the container
	 * marker is absent or loading fails.
	 */
	private synchronized static String readUuid(int fieldNumber)
	{
        String value = "";
		if (CommonContainer.markerExists())
		{
			try {
				CommonContainerModel container = CommonContainer.load();
				if(fieldNumber == 2){//read prev uuid
					value = container.getLoginData().getPrevDeviceId();
				}else{//read uuid
					value = container.getLoginData().getDeviceId();
					if (StringHelper.isEmpty(value)) {
						if (!restoreUuid())
							ensureUuid();
					}else
                        uuid = value;
				}
			} catch (Exception ex) {
                AppLogger.logError("WRONG UUID READ:", ex);
            }
		}
        return value;
	}

	public synchronized static boolean isUuidUnchanged(){
		String uuid = getUuid();
		String prevUuid = getPrevUuid();
          Log.i("uuid", "--uuid--"  + UuidHelper.getUuid());
          Log.i("uuid", "--prevUUID--"  + UuidHelper.getPrevUuid());
          return !StringHelper.isEmpty(uuid) &&
                !StringHelper.isEmpty(prevUuid) && uuid.equals(prevUuid);
	}

	public synchronized static String storePrevUuid(String value) {
        if (StringHelper.isEmpty(value))
            writeUuid("", 2);
		return writeUuid(value, 2);
	}
	
	private synchronized static String storeUuid(String value)
	{
		return writeUuid(value, 1);
	}

    // fieldNumber 1 stores the current uuid, 2 the previous one
    private static String writeUuid(String value, int fieldNumber) {
        // Returns the value written, or "" when the container marker is absent or loading or
        // saving fails; ensureUuid caches that result, so it can hold an empty identifier.
        if (CommonContainer.markerExists()) {
            try {
                CommonContainerModel container = CommonContainer.load();
                if (fieldNumber == 1)
                    container.getLoginData().setDeviceId(value);
                else if(fieldNumber == 2)
                    container.getLoginData().setPrevDeviceId(value);
                CommonContainer.save(container);
            } catch (Exception ex) {
                AppLogger.logError("WRONG UUID READ:", ex);
                value = "";
            }
        } else {
            value = "";
        }
        return value;
    }

    private synchronized static void ensureUuid() {
		if (StringHelper.isEmpty(uuid)) {
			// A random UUID with its dashes removed, which leaves 32 hex characters.
			uuid = storeUuid(UUID.randomUUID().toString().replace("-", ""));
		}
	}
}
