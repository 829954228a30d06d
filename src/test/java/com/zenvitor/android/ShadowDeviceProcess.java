package com.zenvitor.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * As on a device, the app's own pid has a /proc entry: ProgramController reads its process name there.
 */
@Implements(android.os.Process.class)
public class ShadowDeviceProcess extends ShadowProcess {
    @Implementation
    protected static int myPid() {
        return (int) ProcessHandle.current().pid();
    }
}
