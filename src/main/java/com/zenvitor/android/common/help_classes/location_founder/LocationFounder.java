/*
 * Models a looked-up location and holds the shared current location. LocationInfo reads a JSON
 * response and refuses, with InstantiationException, any whose status is not success.
 * LocationInfoWrapper wraps an accepted one and turns its country code into a three-letter code
 * through a lookup table. LocationFetchTask, in the same package, writes currentLocation and hands
 * it to an ILocationInfoListener. The table is held only through a SoftReference, so the garbage
 * collector may drop it when memory runs short and the next lookup rebuilds it.
 */
package com.zenvitor.android.common.help_classes.location_founder;

import android.text.TextUtils;

import com.zenvitor.android.common.serialization.JsonEntry;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationFounder{
 
    /**
     * Package-private so LocationFetchTask can set it; the shown code assigns it only after a
     * successful lookup, so it holds the last good location or null.
     */
    static LocationInfoWrapper currentLocation;
    public interface ILocationInfoListener
    {
    	/**
    	 * Called after each fetch, with a location that can be null when no lookup has succeeded
    	 * yet.
    	 */
    	void onLocationFound(LocationInfoWrapper location);
    }
    
    /**
     * Pairs a LocationInfo with its three-letter country code, computed on first request and then
     * kept.
     */
    public static class LocationInfoWrapper
    {
    	private final LocationInfo info;
    	/**
    	 * Null until getCode first finds a value; keeping it means the table is searched once per
    	 * wrapper.
    	 */
    	private String resolvedCode;
    	
    	public LocationInfoWrapper(LocationInfo info)
    	{
    		this.info = info;
    	}
    	
        public String getCode()
        {
    		// Example: code DE finds DEU in the table and DEU is kept; a code missing from the
    		// table looks up null, so the two-letter code itself is kept instead. If the country
    		// code is null the result stays null and the lookup repeats on every call.
    		if (resolvedCode == null)
    		{
	        	resolvedCode = toAlpha3(info.getCountryCode());
	        	// TextUtils.isEmpty covers both a null lookup and an empty value.
	        	if (TextUtils.isEmpty(resolvedCode))
	        		resolvedCode = info.getCountryCode();
    		}
    		return resolvedCode;
        }
    }
 
    /**
     * Location fields copied from a JSON object through JsonEntry's getString; only countryCode
     * has a getter here.
     */
    public static class LocationInfo extends JsonEntry
    {
        private String country;
        private String countryCode;
        private String region;
        private String city;
        private String timezone;
 
        public LocationInfo(JSONObject obj) throws InstantiationException
        {
            super(obj);
            // Checked before any field is copied, so a failed lookup never gives a partly filled
            // object; callers must handle the exception.
            if (!getString("status").equals("success"))
            	throw new InstantiationException();
            
        	country = getString("country");
        	countryCode = getString("countryCode");
        	region = getString("region");
        	city = getString("city");
        	timezone = getString("timezone");
        }
 
		public String getCountryCode()	{
			return countryCode;		}
    }
    
    /**
     * Starts with no referent, so the first getCountryMap call builds the table; the soft
     * reference lets the collector reclaim the map under memory pressure.
     */
    private static SoftReference<Map<String, String>> countryMapRef = new SoftReference<Map<String, String>>(null);
    
    /**
     * Returns null for a code not in the table, which getCode treats as a miss.
     */
    private static String toAlpha3(String code)
    {
    	return getCountryMap().get(code);
    }
    
    /**
     * Builds the table on demand whenever the soft reference is empty.
     */
    private static Map<String, String> getCountryMap()
    {
    	Map<String, String> map = countryMapRef.get();
    	if (map == null)
    	{
    		// Keys are the country codes a response may carry and values are the three-letter
    		// codes getCode returns.
    		map = new HashMap<String, String>();
	    	map.put("FM" ,"FSM");
	    	map.put("JM" ,"JAM");
	    	map.put("SH" ,"SHN");
	    	map.put("EC" ,"ECU");
	    	map.put("TL" ,"TLS");
	    	map.put("RO" ,"ROU");
	    	map.put("KG" ,"KGZ");
	    	map.put("DZ" ,"DZA");
	    	map.put("VG" ,"VGB");
	    	map.put("DM" ,"DMA");
	    	map.put("MZ" ,"MOZ");
	    	map.put("DO" ,"DOM");
	    	map.put("NO" ,"NOR");
	    	map.put("SY" ,"SYR");
	    	map.put("DE" ,"DEU");
	    	map.put("JP" ,"JPN");
	    	map.put("DK" ,"DNK");
	    	map.put("UZ" ,"UZB");
	    	map.put("DJ" ,"DJI");
	    	map.put("IN" ,"IND");
	    	map.put("AE" ,"ARE");
	    	map.put("SC" ,"SYC");
	    	map.put("MP" ,"MNP");
	    	map.put("MN" ,"MNG");
	    	map.put("ME" ,"MNE");
	    	map.put("SX" ,"SXM");
	    	map.put("ET" ,"ETH");
	    	map.put("ER" ,"ERI");
	    	map.put("IM" ,"IMN");
	    	map.put("EG" ,"EGY");
	    	map.put("EE" ,"EST");
	    	map.put("TJ" ,"TJK");
	    	map.put("KE" ,"KEN");
	    	map.put("GE" ,"GEO");
	    	map.put("GY" ,"GUY");
	    	map.put("GF" ,"GUF");
	    	map.put("GA" ,"GAB");
	    	map.put("XK" ,"XKX");
	    	map.put("SJ" ,"SJM");
	    	map.put("LI" ,"LIE");
	    	map.put("FR" ,"FRA");
	    	map.put("FO" ,"FRO");
	    	map.put("SA" ,"SAU");
	    	map.put("FK" ,"FLK");
	    	map.put("FJ" ,"FJI");
	    	map.put("FI" ,"FIN");
	    	map.put("TM" ,"TKM");
	    	map.put("TK" ,"TKL");
	    	map.put("ML" ,"MLI");
	    	map.put("NP" ,"NPL");
	    	map.put("GT" ,"GTM");
	    	map.put("GU" ,"GUM");
	    	map.put("KW" ,"KWT");
	    	map.put("GQ" ,"GNQ");
	    	map.put("JO" ,"JOR");
	    	map.put("GG" ,"GGY");
	    	map.put("PH" ,"PHL");
	    	map.put("GM" ,"GMB");
	    	map.put("MT" ,"MLT");
	    	map.put("ZM" ,"ZMB");
	    	map.put("UA" ,"UKR");
	    	map.put("NA" ,"NAM");
	    	map.put("SR" ,"SUR");
	    	map.put("TZ" ,"TZA");
	    	map.put("MK" ,"MKD");
	    	map.put("SD" ,"SDN");
	    	map.put("GH" ,"GHA");
	    	map.put("TH" ,"THA");
	    	map.put("LK" ,"LKA");
	    	map.put("AT" ,"AUT");
	    	map.put("YT" ,"MYT");
	    	map.put("GN" ,"GIN");
	    	map.put("AS" ,"ASM");
	    	map.put("AR" ,"ARG");
	    	map.put("AQ" ,"ATA");
	    	map.put("AX" ,"ALA");
	    	map.put("AW" ,"ABW");
	    	map.put("AU" ,"AUS");
	    	map.put("SN" ,"SEN");
	    	map.put("AZ" ,"AZE");
	    	map.put("BA" ,"BIH");
	    	map.put("GI" ,"GIB");
	    	map.put("MY" ,"MYS");
	    	map.put("AD" ,"AND");
	    	map.put("AG" ,"ATG");
	    	map.put("AF" ,"AFG");
	    	map.put("AL" ,"ALB");
	    	map.put("AI" ,"AIA");
	    	map.put("AO" ,"AGO");
	    	map.put("ST" ,"STP");
	    	map.put("HN" ,"HND");
	    	map.put("AM" ,"ARM");
	    	map.put("SZ" ,"SWZ");
	    	map.put("BW" ,"BWA");
	    	map.put("BY" ,"BLR");
	    	map.put("TD" ,"TCD");
	    	map.put("BS" ,"BHS");
	    	map.put("BR" ,"BRA");
	    	map.put("ZA" ,"ZAF");
	    	map.put("BT" ,"BTN");
	    	map.put("KI" ,"KIR");
	    	map.put("CA" ,"CAN");
	    	map.put("BZ" ,"BLZ");
	    	map.put("VN" ,"VNM");
	    	map.put("TW" ,"TWN");
	    	map.put("CH" ,"CHE");
	    	map.put("BF" ,"BFA");
	    	map.put("SV" ,"SLV");
	    	map.put("BG" ,"BGR");
	    	map.put("BH" ,"BHR");
	    	map.put("BI" ,"BDI");
	    	map.put("BB" ,"BRB");
	    	map.put("SE" ,"SWE");
	    	map.put("BD" ,"BGD");
	    	map.put("BE" ,"BEL");
	    	map.put("BN" ,"BRN");
	    	map.put("BO" ,"BOL");
	    	map.put("BQ" ,"BES");
	    	map.put("BJ" ,"BEN");
	    	map.put("BM" ,"BMU");
	    	map.put("CZ" ,"CZE");
	    	map.put("HK" ,"HKG");
	    	map.put("CY" ,"CYP");
	    	map.put("TG" ,"TGO");
	    	map.put("CX" ,"CXR");
	    	map.put("CI" ,"CIV");
	    	map.put("CW" ,"CUW");
	    	map.put("CV" ,"CPV");
	    	map.put("CU" ,"CUB");
	    	map.put("NL" ,"NLD");
	    	map.put("SG" ,"SGP");
	    	map.put("CF" ,"CAF");
	    	map.put("CC" ,"CCK");
	    	map.put("MH" ,"MHL");
	    	map.put("CD" ,"COD");
	    	map.put("CR" ,"CRI");
	    	map.put("CO" ,"COL");
	    	map.put("CM" ,"CMR");
	    	map.put("SK" ,"SVK");
	    	map.put("CN" ,"CHN");
	    	map.put("SI" ,"SVN");
	    	map.put("CK" ,"COK");
	    	map.put("PW" ,"PLW");
	    	map.put("CL" ,"CHL");
	    	map.put("NF" ,"NFK");
	    	map.put("UG" ,"UGA");
	    	map.put("TT" ,"TTO");
	    	map.put("KR" ,"KOR");
	    	map.put("YE" ,"YEM");
	    	map.put("CG" ,"COG");
	    	map.put("PG" ,"PNG");
	    	map.put("HT" ,"HTI");
	    	map.put("RW" ,"RWA");
	    	map.put("TC" ,"TCA");
	    	map.put("MX" ,"MEX");
	    	map.put("PM" ,"SPM");
	    	map.put("ID" ,"IDN");
	    	map.put("MW" ,"MWI");
	    	map.put("MM" ,"MMR");
	    	map.put("VU" ,"VUT");
	    	map.put("TN" ,"TUN");
	    	map.put("TR" ,"TUR");
	    	map.put("PL" ,"POL");
	    	map.put("TV" ,"TUV");
	    	map.put("NG" ,"NGA");
	    	map.put("VA" ,"VAT");
	    	map.put("PA" ,"PAN");
	    	map.put("GW" ,"GNB");
	    	map.put("BL" ,"BLM");
	    	map.put("MV" ,"MDV");
	    	map.put("PK" ,"PAK");
	    	map.put("RS" ,"SRB");
	    	map.put("MG" ,"MDG");
	    	map.put("VE" ,"VEN");
	    	map.put("WS" ,"WSM");
	    	map.put("UY" ,"URY");
	    	map.put("HU" ,"HUN");
	    	map.put("MD" ,"MDA");
	    	map.put("MU" ,"MUS");
	    	map.put("KN" ,"KNA");
	    	map.put("OM" ,"OMN");
	    	map.put("SS" ,"SSD");
	    	map.put("NU" ,"NIU");
	    	map.put("VC" ,"VCT");
	    	map.put("LAS" ,"LAS");
	    	map.put("US" ,"USA");
	    	map.put("NZ" ,"NZL");
	    	map.put("GP" ,"GLP");
	    	map.put("LA" ,"LAO");
	    	map.put("MQ" ,"MTQ");
	    	map.put("PF" ,"PYF");
	    	map.put("NI" ,"NIC");
	    	map.put("PY" ,"PRY");
	    	map.put("EH" ,"ESH");
	    	map.put("PT" ,"PRT");
	    	map.put("IL" ,"ISR");
	    	map.put("KZ" ,"KAZ");
	    	map.put("HR" ,"HRV");
	    	map.put("SL" ,"SLE");
	    	map.put("PN" ,"PCN");
	    	map.put("SB" ,"SLB");
	    	map.put("LS" ,"LSO");
	    	map.put("PR" ,"PRI");
	    	map.put("LB" ,"LBN");
	    	map.put("IT" ,"ITA");
	    	map.put("LR" ,"LBR");
	    	map.put("KP" ,"PRK");
	    	map.put("MS" ,"MSR");
	    	map.put("LY" ,"LBY");
	    	map.put("QA" ,"QAT");
	    	map.put("WF" ,"WLF");
	    	map.put("IQ" ,"IRQ");
	    	map.put("IO" ,"IOT");
	    	map.put("LC" ,"LCA");
	    	map.put("IR" ,"IRN");
	    	map.put("IS" ,"ISL");
	    	map.put("NC" ,"NCL");
	    	map.put("NR" ,"NRU");
	    	map.put("MC" ,"MCO");
	    	map.put("IE" ,"IRL");
	    	map.put("GL" ,"GRL");
	    	map.put("JE" ,"JEY");
	    	map.put("PS" ,"PSE");
	    	map.put("SM" ,"SMR");
	    	map.put("MR" ,"MRT");
	    	map.put("ES" ,"ESP");
	    	map.put("VI" ,"VIR");
	    	map.put("PE" ,"PER");
	    	map.put("GR" ,"GRC");
	    	map.put("GD" ,"GRD");
	    	map.put("LU" ,"LUX");
	    	map.put("ZW" ,"ZWE");
	    	map.put("GB" ,"GBR");
	    	map.put("LV" ,"LVA");
	    	map.put("KH" ,"KHM");
	    	map.put("MF" ,"MAF");
	    	map.put("NE" ,"NER");
	    	map.put("KM" ,"COM");
	    	map.put("KY" ,"CYM");
	    	map.put("MA" ,"MAR");
	    	map.put("LT" ,"LTU");
	    	map.put("AN" ,"ANT");
	    	map.put("SO" ,"SOM");
	    	map.put("RU" ,"RUS");
	    	map.put("MO" ,"MAC");
	    	map.put("TO" ,"TON");
	    	// A new reference is stored because a SoftReference cannot be given a new referent
	    	// once cleared.
	    	countryMapRef = new SoftReference<Map<String,String>>(map);
    	}
    	// Returns the local strong reference rather than countryMapRef.get(), so the map cannot be
    	// collected between building and use.
    	return map;
    }
 
}
