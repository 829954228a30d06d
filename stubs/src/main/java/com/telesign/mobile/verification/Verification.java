package com.telesign.mobile.verification;

/**
 * Stand-in for the outside TeleSign mobile verification SDK (not served by Maven Central): one
 * phone verification.
 */
public class Verification {
}
