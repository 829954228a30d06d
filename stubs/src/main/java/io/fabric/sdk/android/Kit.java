package io.fabric.sdk.android;

/**
 * Stand-in for the outside Fabric SDK (not served by Maven Central): a feature started through
 * Fabric.with.
 */
public abstract class Kit {
}
