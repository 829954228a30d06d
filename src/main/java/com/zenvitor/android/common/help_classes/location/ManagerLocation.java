/*
 * Groups two location sources. LocationWeb keeps, in a static wrapper, the last location looked up
 * over the network. LocationDevice reads positions from the Android LocationManager and turns them
 * into addresses with Geocoder. A ManagerLocation creates its LocationDevice on first use and
 * reuses it afterward. LocationDevice remembers its last successful reverse-geocode result and
 * returns it when a newer lookup finds nothing or fails.
 */
package com.zenvitor.android.common.help_classes.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonEntry;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ManagerLocation {

	private LocationDevice mLocationDevice;
	
	public LocationDevice getDevice() {
		if(mLocationDevice == null)
			mLocationDevice = new LocationDevice();
		return mLocationDevice;
	}
	
	public static class LocationWeb {
		/**
		 * Shared within the package: LocationInfoTask replaces it after each successful lookup,
		 * and it is null until then.
		 */
		static LocationInfoWrapper mLocationInfoWrapper;
		private static SoftReference<Map<String, String>> mCountryAbbreviations = new SoftReference<Map<String,String>>(null);
			
		public interface ILocationInfoListener {
			public void onLocationInfo(LocationInfoWrapper locationInfo);
		}
		
		public static class LocationInfoWrapper {
			private final LocationInfo info;

            public LocationInfoWrapper(LocationInfo locationInfo) {
				info = locationInfo;
			}
		}
	
		public static class LocationInfo extends JsonEntry {
            private String country;
            private String countryCode;
            private String region;
            private String city;
            private String timezone;
			
			public LocationInfo(JSONObject members) throws InstantiationException {
				super(members);
				// Any reply whose status is not "success" throws, so every constructed
				// LocationInfo comes from a successful response.
				if(!readString("status").equals("success"))
                    throw new InstantiationException();
                country = readString("country");
                countryCode = readString("countryCode");
                region = readString("region");
                city = readString("city");
                timezone = readString("timezone");
			}
		}
	}

	public static class LocationDevice {
		
		/**
		 * Last successful reverse-geocode result, returned again when a later lookup is empty or
		 * fails. It is null until the first success.
		 */
		LocationInfo lastInfo = null; 
		 
		public static class LocationInfo {

			private final Address address;

            private final Location location;

            LocationInfo(Address address, Location location) {
				this.address = address;
				this.location = location;

			}

            /**
             * Joins the non-empty parts with ", ". A street number is appended after a space, and
             * only when a street name exists. Country A, city B, street C and number 5 give "A, B,
             * C 5", and without a street the number is dropped.
             */
            public String toAddressString() {
				String countryName = address.getCountryName();
				String cityName = address.getLocality();
				String streetName = address.getThoroughfare();
				String streetNumber = address.getSubThoroughfare();
				
				StringBuilder sb = new StringBuilder();
				
				if(!TextUtils.isEmpty(countryName))
					sb.append(countryName);
				
				if(!TextUtils.isEmpty(cityName)) {
					if(sb.length() > 0)
						sb.append(", ");
					sb.append(cityName);
				}
				
				if(!TextUtils.isEmpty(streetName)) {
					if(sb.length() > 0)
						sb.append(", ");
					sb.append(streetName);
					if(!TextUtils.isEmpty(streetNumber)) {
						sb.append(" ");
						sb.append(streetNumber);
					}
				}
				
				return sb.toString();
			}
		}
		
		/**
		 * Asks Geocoder for at most one address. A null or empty result, or an exception such as a
		 * network failure, returns the previous lastInfo, which may be null.
		 */
		public LocationInfo reverseGeocode(Context context, Locale locId, Location location) {
			try {
				Geocoder geocoder = new Geocoder(context, locId);  
				List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			    if(addresses == null || addresses.isEmpty())
			    	return lastInfo;  
			    lastInfo = new LocationInfo(addresses.get(0), location);  
			} catch (Exception e) {
				LogWriter.logException(e);
			}
		    return lastInfo;  
		}
		
		public boolean isLocationEnabled(Context context) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled = false;
			boolean networkEnabled = false;
			// Each provider is checked in its own try, so a failure counts only that provider as
			// disabled. The result is true if either provider is enabled.
			try {gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch (Exception e) {}
			try {networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);} catch (Exception e) {}
			return networkEnabled || gpsEnabled;  
		}

		public Location getLastKnownLocation(Context context) {
			// Returns null when no provider has a cached fix or when an exception occurs, such as
			// a missing location permission.
			Location location = null;
			try {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				location = findBestLocation(lm, true);							// find among enabled providers
				if(location == null)
					location = findBestLocation(lm, false);					// find among all providers
			} catch(Exception e) {
				LogWriter.logException(e);
			}
			return location;
		}

		private Location findBestLocation(LocationManager lm, boolean enabled) {
			Location resLocation = null;
			List<String> providers = lm.getProviders(enabled);
			for(String provider : providers){
				Location location = lm.getLastKnownLocation(provider);
				if(location == null)
					continue;
				// A smaller accuracy radius means a more precise fix, and ties keep the provider
				// found first. Fixes of 30 m and 10 m select the 10 m one.
				if(resLocation == null || location.getAccuracy() < resLocation.getAccuracy()) {
					resLocation = location;
				}
			}
			return resLocation;
		}
	}
}
