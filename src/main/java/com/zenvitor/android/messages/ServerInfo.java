/*
 * Describes the central server configuration for the live build: the current ApiUrls endpoint, an
 * optional maintenance rule, and compatibility flags gathered per location. Setting URLs, directly
 * or from an Endpoint, records the endpoint's compatibilities under its location and each meta
 * entry's under its id minus one. Both maps are only added to, never cleared. getCompatibilities
 * looks up the current endpoint's location, prefers the meta map, and falls back to
 * Compatibilities.NONE. The URL and region checks give false when no endpoint is set.
 */
package com.zenvitor.android.messages;

import com.zenvitor.android.common.help_classes.config.Compatibilities;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.help_classes.config.INamedItem;
import com.zenvitor.android.common.help_classes.config.UrlsMultiHolder;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.help_classes.LiveStatusLabels;
import com.zenvitor.android.help_classes.config.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class ServerInfo implements INamedItem {
	private Map<Integer, Compatibilities> compatibilities = new HashMap<Integer, Compatibilities>();
	private Map<Integer, Compatibilities> metaCompatibilities = new HashMap<Integer, Compatibilities>();
	private ApiUrls endpoint;
	private MaintenanceRule maintenanceRule;
	
	public String getName() {
		return LiveStatusLabels.getLabel(getBuildType());
	}
	
	/**
	 * The servers described here are the live build (1), the type their name is labelled with.
	 */
	public int getBuildType() {
		return 1;
	}
	
	public void setEndpoint(Endpoint e) {
		// ApiUrls.forEndpoint builds the URL set, and setUrls then stores it and records its
		// compatibilities.
		setUrls(ApiUrls.forEndpoint(e));
	}
	
	public boolean isAvailable() {
		return endpoint != null && endpoint.isValid();
	}

	public MaintenanceRule getMaintenanceRule() {
		return maintenanceRule;
	}

	public ServerInfo setMaintenanceRule(MaintenanceRule value) {
		maintenanceRule = value;
		return this;
	}

	public UrlsMultiHolder getUrls() {
		return endpoint;
	}
	
	public void setUrls(ApiUrls urls) {
		endpoint = urls;
		// A null or invalid endpoint is still stored, but it records no compatibilities and makes
		// isAvailable false.
		if (endpoint != null && endpoint.isValid()) {
			applyEndpoint(endpoint.getEndpoint());
		}
	}
	
	private void applyEndpoint(Endpoint ep) {
		Compatibilities cp = compatibilities.get(ep.getLocation());
		// An existing entry is kept only when the new endpoint reports 0. For example, a location
		// first seen with 5 and then with 0 keeps 5, while a later 7 replaces it.
		if (cp == null || ep.getCompatibilities() != 0)
			compatibilities.put(ep.getLocation(), new Compatibilities(ep.getCompatibilities()));
		
		// Meta ids are shifted down by one, so a meta entry with id 1 is stored under key 0 and
		// applies to the endpoint at location 0.
		if (ep.getEndpoints() != null)
			for (Endpoint.EndpointMeta meta : ep.getEndpoints()) 
				metaCompatibilities.put(meta.getId() - 1, meta.getCompatibilities());
	}

	public String describe() {
		// Builds the name, a separator and the central server's name. An endpoint with isAuto true
		// shows its display name, and a missing or invalid endpoint shows Error.
		StringBuilder sb = new StringBuilder(getName());
		sb.append(" : ");
		sb.append("Central - ");
		if (endpoint != null && endpoint.isValid()) {
			Endpoint ep = endpoint.getEndpoint();
			sb.append(ep.isAuto() ? ep.getDisplayName() : ep.getName()); 
		}
		else
			sb.append("Error");
		return sb.toString();
	}

	@Override
	public String getItemName() {
		return getName();
	}

	// Meta compatibilities take precedence over the endpoint's own ones
	public Compatibilities getCompatibilities() {
		if (endpoint != null && endpoint.isValid()) {
			// A meta entry for this location wins even when the compatibilities map also has one.
			Compatibilities cp = metaCompatibilities.get(endpoint.getEndpoint().getLocation()); 
			if (cp == null) {
				cp = compatibilities.get(endpoint.getEndpoint().getLocation());
				if (cp == null)
					cp = Compatibilities.NONE;
			}
			return cp;
		}
		else
			return Compatibilities.NONE;
	}
	
	public boolean hasMetaCompatibilities() {
		return metaCompatibilities.size() > 0;
	}

	public boolean hasAccountUrls() {
		return endpoint != null && endpoint.hasAccountUrls();
	}
	
	public boolean hasTravelUrls() {
		return endpoint != null && endpoint.hasTravelUrls();
	}

	public boolean hasSpeedUrls() {
		return endpoint != null && endpoint.hasSpeedUrls();
	}

	public boolean hasSocialUrls() {
		return endpoint != null && endpoint.hasSocialUrls();
	}	

	/**
	 * The region of the endpoint's location; all four are false without an endpoint.
	 */
	public boolean isOutsideChina() {
		return endpoint != null && endpoint.getEndpoint().isLocation0();
	}

	public boolean isChina() {
		return endpoint != null && endpoint.getEndpoint().isLocation1();
	}

	public boolean isUsa() {
		return endpoint != null && endpoint.getEndpoint().isLocation2();
	}

	public boolean isAsiaDev() {
		return endpoint != null && endpoint.getEndpoint().isLocation3();
	}
}
