/*
 * Lists one row per country dial prefix and maps a typed prefix back to its country. The
 * constructor walks the repository once, filling the item list, phoneToCountry and a
 * comma-delimited string of the kept prefixes. It then starts a background task that finds the
 * prefixes that are not the start of any longer kept prefix, and that result replaces
 * availableCodes in onPostExecute. Until the task finishes, isAvailable checks the empty set made
 * in the constructor and returns false for every code.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.servers.web.entities.JCountryData;
import com.zenvitor.android.controllers.ImageTextViewHolder;
import com.zenvitor.android.controllers.ValueViewHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.messages.CountryItem;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.ui.custom.SectionalListView;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterCountryPhone extends SectionalListView.SectionalListAdapter<CountryItem> {
    private LayoutInflater inflater;
    private Map<String, CountryEntry> phoneToCountry;
    /**
     * Volatile because it is replaced in onPostExecute after the background task and read by
     * isAvailable.
     */
    private volatile Set<String> availableCodes;
    /**
     * Length of the longest prefix that won a map entry.
     */
    private int maxCodeLength;
    private boolean hasSelection;
    private String selectedCode;

    public AdapterCountryPhone(Context context, ProfileContext environment) {
        super(environment);
        inflater = LayoutInflater.from(context);
        phoneToCountry = new HashMap<>();
        availableCodes = new HashSet<>();
        List<CountryItem> list = new ArrayList<>();
        List<CountryEntry> profileCountries = environment.getCountryRepository().getLanguageList();
        // Starts with a comma so every appended prefix sits between commas, for example
        // ",1,44,7,".
        StringBuilder numbers = new StringBuilder(",");
        for (CountryEntry country : profileCountries) {
            JCountryData.JCountryPhone jPhone = country.getData().getPhone();
            // Countries without a phone code add no rows.
            if (jPhone.isPhoneCodeMissing())
                continue;
            for (String codePrefix : jPhone.getDialPrefixes()) {
                // Every prefix gets a row, even one that loses the map entry to an earlier
                // country.
                list.add(new CountryItem(environment, country).setLabel(codePrefix));
                // The first country wins a shared prefix, except that "1" always goes to the USA.
                if (!phoneToCountry.containsKey(codePrefix)
                        || (codePrefix.equals("1") && country.getShortName().equals("USA"))) {
                    phoneToCountry.put(codePrefix, country);
                    // When USA takes over "1", the prefix is appended again; the repeat cannot
                    // match the longer-code pattern, so it changes nothing.
                    numbers.append(String.format("%s,", codePrefix));
                    maxCodeLength = Math.max(maxCodeLength, codePrefix.length());
                }
            }
        }

        // Runs on ThreadPools.executor with the prefix string and the map's key set as its single
        // Pair argument.
        new AsyncTask<Pair<String, Set<String>>, Void, Set<String>>() {

            // Keeps the codes that are not the start of a longer listed code.
            @Override
            protected Set<String> doInBackground(Pair<String, Set<String>>... params) {

                Set<String> availableCodes = new HashSet<>();
                Pair<String, Set<String>> args = params[0];
                String phoneCodes = args.first;
                for (String code : args.second) {
                    // Example: with ",1,1242,44," the pattern ",1[0-9]+," matches ",1242,", so "1"
                    // is dropped, while "1242" and "44" find no longer code and are kept.
                    Pattern pattern = Pattern.compile(String.format(",%s[0-9]+,", code));
                    Matcher matcher = pattern.matcher(phoneCodes);
                    if (!matcher.find())
                        availableCodes.add(code);
                }

                return availableCodes;
            }

            @Override
            protected void onPostExecute(Set<String> codes) {
                super.onPostExecute(codes);
                AdapterCountryPhone.this.availableCodes = codes;
            }
        }.executeOnExecutor(ThreadPools.executor, new Pair<>(numbers.toString(), phoneToCountry.keySet()));

        setItems(list);
    }

    /**
     * Reports at least 4 even when every prefix is shorter, and stores the raised value.
     */
    public int getMaxCodeLength() {
        if (maxCodeLength < 4)
            maxCodeLength = 4;
        return maxCodeLength;
    }

    public boolean isAvailable(String code) {
        return availableCodes.contains(code);
    }

    /**
     * Exact match on a prefix; only the country that won the map entry for it is returned.
     */
    public CountryEntry getCountryForCode(String code) {
        return phoneToCountry.get(code);
    }

    /**
     * Returns the first row whose code matches, so for a country with several prefixes the row of
     * its first prefix is chosen; 0 also means no match unless hasSelection is true.
     */
    public int setSelectedCountry(String code) {
        hasSelection = false;
        this.selectedCode = code;
        if (!TextUtils.isEmpty(this.selectedCode)) {
            List<CountryItem> list = getItems();
            for (int i = 0; i < list.size(); ++i) {
                CountryItem item = list.get(i);
                if (item.getCode().compareTo(code) == 0) {
                    hasSelection = true;
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a standalone icon-and-text view for one country, not tied to any list row.
     */
    public View createCountryView(CountryEntry country) {
        ImageTextViewHolder holder = ImageTextViewHolder.create(inflater, R.layout.control_icontext, new CountryItem(getEnvironment(), country));
        return holder.getView();
    }

    @Override
    public View getView(int pos, View view, ViewGroup container) {
        CountryItem item = getItemAt(pos);
        ValueViewHolder holder;
        if (view == null)
            holder = ValueViewHolder.create(inflater, R.layout.layout_countryphone);
        else
            holder = (ValueViewHolder) view.getTag();

        // The shading only applies after a successful setSelectedCountry.
        if (hasSelection && item.getCode().equals(selectedCode))
            holder.getView().setBackgroundResource(com.zenvitor.android.common.R.color.lrp_gray7_transparency);
        else
            holder.getView().setBackgroundResource(R.color.lrp_white);

        holder.bind(item);

        return holder.getView();
    }

}
