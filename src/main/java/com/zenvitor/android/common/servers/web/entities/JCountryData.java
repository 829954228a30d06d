/*
 * Reads one country's record from JSON: the two-letter code under "iso2" and a phone record stored
 * as a JSON string under "phone". The phone record is parsed on first use and cached.
 * JCountryPhone builds dial prefixes from its code "c" and area codes "ac", and gives the allowed
 * number lengths from "l". Nested data that fails to parse yields empty results instead of
 * exceptions.
 */
package com.zenvitor.android.common.servers.web.entities;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.android.common.serialization.JsonEntry;
import com.zenvitor.android.common.serialization.JsonHelper;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JCountryData extends JsonEntry {

    public JCountryData(JSONObject value) {
        super(value);
    }

    public JCountryData(String value) throws JSONException {
        super(value);
    }

    private String countryCode;
    public String getCountryCode(){
        if (countryCode == null)
            countryCode = getString("iso2");

        return countryCode;
    }

    public String getRegionCode(){
        return getCountryCode();
    }

    /**
     * The country's dial codes, from its phone data.
     */
    public JCountryPhone getDialCodes(){
        return getPhone();
    }

    /**
     * The lengths a phone number of the country may have, from its phone data.
     */
    public JCountryPhone getNumberInfo(){
        return getPhone();
    }

    private JCountryPhone phone;
    public JCountryPhone getPhone(){
        if (phone == null) {
            try {
                // The phone record is a JSON string rather than a nested object; if it does not
                // parse, an empty record is cached, so callers still get an object.
                phone = new JCountryPhone(optString("phone", ""));
            } catch (JSONException e) {
                phone = new JCountryPhone(new JSONObject());
            }
        }
        return phone;
    }

    /**
     * Declared as an inner class, so each instance is tied to the JCountryData that created it.
     */
    public class JCountryPhone extends JsonEntry {
        JCountryPhone(JSONObject value) {
            super(value);
        }

        JCountryPhone(String value) throws JSONException {
            super(value);
        }

        private int phoneCode;
        public int getPhoneCode(){
            // Zero also means "not read yet", so a stored code of 0 is read again on every call.
            if (phoneCode == 0)
                phoneCode = getInt("c");
            return phoneCode;
        }

        private int[] phoneLengths;
        public int[] getPhoneLengths(){
            if (phoneLengths == null){
                try {
                    phoneLengths = JsonHelper.toIntArray(getArray("l"));
                }catch (Exception error){
                    LogWriter.logException(error);
                }
                // Also covers a failed parse: the error is logged and an empty array is cached, so
                // callers never get null.
                if (phoneLengths == null)
                    phoneLengths = new int[]{};
            }
            return phoneLengths;
        }

        private String[] areaCodes;
        String[] getAreaCodes(){
            if (areaCodes == null){
                try {
                    areaCodes = JsonHelper.toStringArray(getArray("ac"));
                }catch (Exception error){
                    LogWriter.logException(error);
                }
                if (areaCodes == null)
                    areaCodes = new String[]{};
            }
            return areaCodes;
        }

        /**
         * Joins the phone code with each area code. With c=1 and ac ["201","202"] the set is
         * {"1201","1202"}; with no area codes it is {"1"}; a code of 0 or less gives an empty set.
         */
        public Set<String> getDialPrefixes(){
            Set<String> result = new HashSet<>();
            if (!isPhoneCodeMissing()){
                String[] areaCodes = getAreaCodes();
                if (areaCodes.length > 0){
                    for(String areaCode : areaCodes)
                        result.add(String.format(Locale.US, "%d%s", getPhoneCode(), areaCode));
                }
                else {
                    result.add(String.format(Locale.US, "%d", getPhoneCode()));
                }
            }
            return result;
        }

        public Set<String> getCodes(){
            return getDialPrefixes();
        }

        /**
         * True when the country has no dial code.
         */
        public boolean isEmpty(){
            return getDialPrefixes().isEmpty();
        }

        public int[] getLengths(){
            return getPhoneLengths();
        }

        public boolean isPhoneCodeMissing(){
            return getPhoneCode() <= 0;
        }
    }
}
