package com.zenvitor.android;

import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.standin.StandIn;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Job tests' fixture: the stand-in for the app's servers (stubs/server) in-process on a free
 * loopback port, and the app pointed at it by settings only, as the README's start does: the
 * programmer setting "secure connection" off, and the JVM's HTTP proxy at the stand-in.
 */
public final class StandInSession {
    public final StandIn standIn;

    private StandInSession(StandIn standIn) {
        this.standIn = standIn;
    }

    /** Starts the stand-in and points the app at it; call before the app loads its address tables. */
    public static StandInSession start() throws Exception {
        StandIn standIn = StandIn.start(0, new File("stubs/server/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
        System.setProperty("http.nonProxyHosts", "");
        AppConfig.instance.setSecureConnection(false);
        return new StandInSession(standIn);
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, so posted replies are delivered. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    public void stop() {
        standIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
