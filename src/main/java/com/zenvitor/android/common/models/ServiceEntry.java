/*
 * Holds fixed data set at construction (build type and holders wrapper) plus fields filled in
 * later through setters: the answering url holders, the endpoint and the maintenance rule. The
 * ping timing sits in one PingResult object owned by the entry, which callers change in place.
 */
package com.zenvitor.android.common.models;

import com.zenvitor.android.common.help_classes.IUrlHoldersWrapper;
import com.zenvitor.android.common.help_classes.config.EBuildType;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.help_classes.config.UrlsMultiHolder;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;

/**
 * The outcome of pinging the service of one build type: the url holders and endpoint that
 * answered, or the maintenance rule that was reported instead.
 */
public class ServiceEntry {

    public static class PingResult {
        /**
         * A public mutable field, so whoever holds the PingResult writes the duration straight
         * into it.
         */
        public int duration;
    }

    private final EBuildType buildType;
    private final IUrlHoldersWrapper urlHoldersWrapper;
    /**
     * Made once with the entry and never replaced, so each getPingResult call returns this same
     * object.
     */
    private final PingResult pingResult = new PingResult();
    /**
     * Null until setUrlHolders is called; the endpoint and maintenance fields below likewise stay
     * null until set.
     */
    private UrlsMultiHolder urlHolders;
    private Endpoint endpoint;
    private MaintenanceRule maintenance;

    public ServiceEntry(EBuildType buildType, IUrlHoldersWrapper urlHoldersWrapper) {
        this.buildType = buildType;
        this.urlHoldersWrapper = urlHoldersWrapper;
    }

    public EBuildType getBuildType() {
        return buildType;
    }

    public PingResult getPingResult() {
        return pingResult;
    }

    public UrlsMultiHolder getUrlHolders() {
        return urlHolders;
    }

    public void setUrlHolders(UrlsMultiHolder urlHolders) {
        this.urlHolders = urlHolders;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public MaintenanceRule getMaintenance() {
        return maintenance;
    }

    /**
     * Returns this entry so the call can be chained.
     */
    public ServiceEntry setMaintenance(MaintenanceRule maintenance) {
        this.maintenance = maintenance;
        return this;
    }
}
