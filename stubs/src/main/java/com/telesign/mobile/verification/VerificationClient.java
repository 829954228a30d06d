package com.telesign.mobile.verification;

/**
 * Stand-in for the outside TeleSign mobile verification SDK (not served by Maven Central): a client
 * running a phone verification. The service cannot be reached from here, so no verification is
 * ever running.
 */
public class VerificationClient {
    public boolean isActive() {
        return false;
    }

    public void cancel() {
    }
}
