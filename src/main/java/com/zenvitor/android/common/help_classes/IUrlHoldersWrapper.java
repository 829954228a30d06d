/*
 * Supplies endpoint lists per build type and builds URL holders for one endpoint or for several.
 */
package com.zenvitor.android.common.help_classes;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.config.EBuildType;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.help_classes.config.UrlsMultiHolder;

import java.util.List;
import java.util.concurrent.TimeoutException;

public interface IUrlHoldersWrapper {
	/**
	 * This is the only method here that declares failures: it may throw MaintenanceException,
	 * which carries a maintenance rule, or TimeoutException, and it takes a minimum count with the
	 * endpoints to use.
	 */
	UrlsMultiHolder getUrlHolders(int countMinimum, EBuildType bt, Endpoint... endpoints) throws MaintenanceException, TimeoutException;
	UrlsMultiHolder getUrlHolders(Endpoint endpoint);
	List<Endpoint> getEndpoints(EBuildType bt);
	List<Endpoint> getFallbackEndpoints(EBuildType bt);
}
