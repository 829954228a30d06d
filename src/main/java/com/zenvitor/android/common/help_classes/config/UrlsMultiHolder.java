package com.zenvitor.android.common.help_classes.config;

/**
 * Url holder bound to one endpoint: subclasses fill their urls in refreshUrls once an endpoint
 * with an address has been applied.
 */
public abstract class UrlsMultiHolder extends UrlsHolder {
    private Endpoint endpoint;

    protected abstract void refreshUrls();

    protected void applyEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
        refreshUrls();
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    protected Endpoint getServer() {
        return endpoint;
    }

    protected boolean isReady() {
        return endpoint != null && endpoint.hasAddress();
    }

    public boolean isValid() {
        return isReady();
    }

    /**
     * The location of the endpoint, or -1 without one.
     */
    public int getLocation() {
        return endpoint != null ? endpoint.getLocation() : -1;
    }
}
