package io.fabric.sdk.android.services.concurrency;

/**
 * Stand-in for the outside Fabric SDK's background task class (not served by Maven Central): runs
 * as the platform's android.os.AsyncTask does.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
