/*
 * Base for profile change callbacks; each instance gets a random UUID that ProfileNotifier uses as
 * its registration key.
 */
package com.zenvitor.android.entities.profile;

import java.util.UUID;

public abstract class ChangeListener {
    private final String uuid;

    protected ChangeListener() {
        uuid = UUID.randomUUID().toString();
    }

    public String getUuid() {
        return uuid;
    }

    public abstract void onChanged(String param, int value);
}
