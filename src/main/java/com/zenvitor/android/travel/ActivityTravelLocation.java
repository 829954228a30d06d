/*
 * Runs a step-by-step location picker: country, then province, city and city/county, each level
 * shown by its own fragment in content_frame. One TravelSelection carries the chosen path;
 * showLevel calls clearFromLevel on it with the target level's code, reuses or creates that
 * level's fragment by tag, and bindFragment hands the fragment to the matching load method before
 * the fragment is swapped in. Each load method gives the fragment a listener and a list, taken
 * from a soft-referenced cache or fetched by a background task while a full-screen progress is
 * shown. Fragment callbacks lead to handleSelection (go deeper or finish), goBack (previous level
 * or close) and finishWithResult, which returns the selection as JSON in the "Tag" extra with
 * RESULT_OK. The current level and selection survive recreation as the level ordinal and the
 * selection's JSON.
 */
package com.zenvitor.android.travel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.zenvitor.android.common.ui.custom.IFullScreenProgress;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.travel.area.CityArea;
import com.zenvitor.android.travel.area.CityCountyArea;
import com.zenvitor.android.travel.area.CountryArea;
import com.zenvitor.android.travel.area.ProvinceArea;
import com.zenvitor.android.travel.area.TravelArea;
import com.zenvitor.android.travel.places.CityListRequest;
import com.zenvitor.android.travel.places.CityListResponse;
import com.zenvitor.android.travel.places.CountryListRequest;
import com.zenvitor.android.travel.places.CountryListResponse;
import com.zenvitor.android.travel.places.CountyListRequest;
import com.zenvitor.android.travel.places.CountyListResponse;
import com.zenvitor.android.travel.places.ProvinceListRequest;
import com.zenvitor.android.travel.places.ProvinceListResponse;
import com.zenvitor.android.travel.tasks.GenericTravelTask;
import com.zenvitor.android.travel.fragments.FragmentTPCity;
import com.zenvitor.android.travel.fragments.FragmentTPCityCounty;
import com.zenvitor.android.travel.fragments.FragmentTPCountry;
import com.zenvitor.android.travel.fragments.FragmentTPProvince;
import com.zenvitor.android.ui.activities.HPActivityBase;
import com.zenvitor.android.ui.custom.FullScreenProgress;
import com.zenvitor.android.ui.fragments.HPFragment;
import com.zenvitor.travel.android.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityTravelLocation extends HPActivityBase {

    /**
     * Built during field initialization, before onCreate. It is replaced by the saved copy in
     * onRestoreInstanceState and by any non-null selection that bindFragment receives.
     */
    private TravelSelection selection = new TravelSelection(getProfile());

    /**
     * Level currently on screen. Its enum name is also the fragment tag used to find that fragment
     * again, and goBack steps back from it.
     */
    private LocationLevel level;
    /**
     * The country list is not keyed by any earlier choice. The soft reference lets the garbage
     * collector drop the list under memory pressure, after which get() returns null and
     * loadCountries fetches it again.
     */
    private SoftReference<List<CountryArea>> countriesCache = new SoftReference<>(null);
    /**
     * Keyed by the area id of the selection path's current item. Entries whose referents were
     * cleared stay in the map and simply count as misses.
     */
    private Map<String, SoftReference<List<ProvinceArea>>> provincesCache = new HashMap<>();
    private Map<String, SoftReference<List<CityArea>>> citiesCache = new HashMap<>();
    private Map<String, SoftReference<List<CityCountyArea>>> countiesCache = new HashMap<>();
    /**
     * Created lazily by createFullScreenProgress.
     */
    private FullScreenProgress fullScreenProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already started finishing the activity, no layout is inflated
        // and no level is set.
        if(isFinishing())
            return;
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_travellocation, null));
        // onRestoreInstanceState runs after onCreate and may overwrite this value. onResume then
        // shows whichever level is set.
        level = LocationLevel.COUNTRY;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the current level on every return to the foreground. This reattaches listeners
        // and reloads the list, either from cache or by fetching it.
        showLevel(level, selection);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as the ordinal, so reordering LocationLevel's constants changes how older saved
        // states are read back.
        if(level != null)
            outState.putInt("fragment", level.ordinal());
        if(selection != null)
            outState.putString("data", TravelSelection.toJson(selection));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if(savedInstanceState.containsKey("fragment")) {
            int idx = savedInstanceState.getInt("fragment");
            // An out-of-range ordinal falls back to COUNTRY. For example, a stored 7 with four
            // constants gives COUNTRY.
            level = idx >= 0 && idx < LocationLevel.values().length ? LocationLevel.values()[idx] : LocationLevel.COUNTRY;
        }

        // Replaces the selection built at construction with the saved one, read together with the
        // current profile.
        if(savedInstanceState.containsKey("data"))
            selection = TravelSelection.fromJson(getProfile(), savedInstanceState.getString("data"));
    }

    /**
     * Switches the screen to newLevel. It reuses the fragment already registered under the level's
     * tag or creates one, and gives HPFragment instances the account session. It then binds data
     * and a listener and replaces content_frame with a fade animation.
     */
    private void showLevel(LocationLevel newLevel, TravelSelection travelSelection) {
        travelSelection.clearFromLevel(levelToCode(newLevel));
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(newLevel.toString());
        if(fragment == null)
            fragment = createFragment(newLevel);
        if(fragment instanceof HPFragment)
            ((HPFragment)fragment).setSession(getAccount());
        bindFragment(fragment, travelSelection);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(com.zenvitor.android.common.R.anim.fadein, com.zenvitor.android.common.R.anim.fadeout);
        // replace removes whatever fragment occupies content_frame. The tag is the level name,
        // which currentFragment and the lookup above depend on.
        fragmentTransaction.replace(R.id.content_frame, fragment, newLevel.toString());
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();

        // goBack and currentFragment read this field, so it must name the level just shown.
        level = newLevel;
    }

    /**
     * Keeps the activity's selection in sync with the one being shown; a null argument keeps the
     * old one. It then dispatches on the fragment's concrete type, and a fragment of any other
     * type receives no data.
     */
    private void bindFragment(Fragment fragment, TravelSelection travelSelection) {
        if(travelSelection != null)
            selection = travelSelection;
        if(fragment instanceof FragmentTPCountry)
            loadCountries((FragmentTPCountry)fragment, travelSelection);
        else if(fragment instanceof FragmentTPProvince)
            loadProvinces((FragmentTPProvince) fragment, travelSelection);
        else if(fragment instanceof FragmentTPCity)
            loadCities((FragmentTPCity) fragment, travelSelection);
        else if(fragment instanceof FragmentTPCityCounty)
            loadCounties((FragmentTPCityCounty) fragment, travelSelection);
    }

    /**
     * Serves countries from countriesCache while the soft reference still holds the list;
     * otherwise it shows the progress overlay and fetches on ThreadPools.EXECUTOR. On success the
     * list is cached and handed to the fragment. A null or unsuccessful response, or an exception
     * while handling it, shows a toast and finishes the activity, whereas deeper levels fall back
     * to an upper level instead.
     */
    private void loadCountries(final FragmentTPCountry fragment, TravelSelection travelSelection) {
        fragment.setLocation(travelSelection);
        fragment.setListener(new FragmentTPCountry.CountryCallback() {
            @Override
            public void onCountrySelected(TravelSelection selected) {
                handleSelection(selected);
            }
        });
        // Read on the UI thread before the task starts, so the request carries a plain value.
        final String userName = getUserName();

        List<CountryArea> areas = countriesCache != null ? countriesCache.get() : null;
        if(areas == null) {
            showProgress(true);
            new GenericTravelTask<CountryListRequest, CountryListResponse>() {
                @Override
                protected void onPostExecute(CountryListResponse o) {
                    // The task hands back the response for the request passed to
                    // executeOnExecutor, so the response matches that request type.
                    handleResponse(o);
                }

                // Runs on the UI thread through onPostExecute. super.onPostExecute is called here
                // because the override above does not call it, so the base task's post-execute
                // step still runs.
                protected void handleResponse(CountryListResponse response) {
                    super.onPostExecute(response);
                    showProgress(false);

                    try {
                        // All three checks must pass. Any failure falls through to the shared
                        // error path below the try.
                        if(response != null && response.isSuccessful() && response.isSuccess()) {
                            List<CountryArea> areas = response.getCountries();
                            countriesCache = new SoftReference<>(areas);
                            fragment.setCountries(areas);
                            // Returning here skips the toast-and-finish path that follows the try.
                            return;
                        }                   }
                    catch (Exception ex) {
                        // An exception while reading the response or filling the fragment is
                        // logged and treated like an unsuccessful response.
                        AppLogger.logUntaggedError(ex);
                    }

                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }.executeOnExecutor(ThreadPools.EXECUTOR, new CountryListRequest(getProfile(), userName));
        }else{
            // Cache hit: the list is shown with no progress overlay and no request.
            fragment.setCountries(areas);
        }
    }

    /**
     * Uses the same cache-or-fetch flow as loadCountries, keyed by the area id of the path's
     * current item, and the request also carries the country name. The listener adds back
     * navigation and direct item picks, which end the activity through finishWithResult. On
     * failure the user returns to the country level instead of the activity finishing.
     */
    private void loadProvinces(final FragmentTPProvince fragment, TravelSelection travelSelection) {
        fragment.setLocation(travelSelection);
        fragment.setListener(new FragmentTPProvince.OnProvinceActionListener() {
            @Override
            public void onLocationSelected(TravelSelection selected) {
                handleSelection(selected);
            }

            @Override
            public void onBackClicked(TravelSelection selected) {
                goBack(selected);
            }

            @Override
            public void onItemSelected(TravelSelection selected, TravelArea area) {
                finishWithResult(selected, area);
            }
        });
        final String userName = getUserName();
        final TravelSelection.SelectionPath.PathItem item = travelSelection.getPath().getCurrentItem();
        // A null current item skips the cache lookup.
        SoftReference<List<ProvinceArea>> refProv = item != null ? provincesCache.get(item.getEntry().getAreaId()) : null;
        List<ProvinceArea> areas = refProv == null ? null : refProv.get();
        if(areas == null) {
            showProgress(true);
            new GenericTravelTask<ProvinceListRequest, ProvinceListResponse>() {
                @Override
                protected void onPostExecute(ProvinceListResponse o) {
                    handleResponse(o);
                }

                protected void handleResponse(ProvinceListResponse response) {
                    super.onPostExecute(response);
                    showProgress(false);

                    try {
                        if(response != null && response.isSuccessful() && response.isSuccess()) {
                            List<ProvinceArea> areas = response.getProvinces();
                            // Stored under the same key the lookup above uses, so the next visit
                            // with this parent hits the cache.
                            provincesCache.put(item.getEntry().getAreaId(), new SoftReference<>(areas));
                            fragment.setProvinces(areas);
                            return;
                        }                   }
                    catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    }

                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
                    // Falls back to the country level, passing the selection that was captured
                    // when the request began.
                    showLevel(LocationLevel.COUNTRY, travelSelection);
                }
            }.executeOnExecutor(ThreadPools.EXECUTOR, new ProvinceListRequest(getProfile(), userName, item.getEntry().getAreaId())
                    .setCountryName(travelSelection.getCountryName()));
        }else{
            fragment.setProvinces(areas);
        }
    }

    /**
     * Follows the same pattern one level deeper. The request carries the country and province
     * names with the parent area id. On failure the user returns to the province level.
     */
    private void loadCities(final FragmentTPCity fragment, TravelSelection travelSelection)  {
        fragment.setLocation(travelSelection);
        fragment.setListener(new FragmentTPCity.CityCallback() {
            @Override
            public void onCitySelected(TravelSelection selected) {
                handleSelection(selected);
            }

            @Override
            public void onBack(TravelSelection selected) {
                goBack(selected);
            }

            @Override
            public void onCityItemSelected(TravelSelection selected, TravelArea area) {
                finishWithResult(selected, area);
            }
        });
        final String userName = getUserName();
        final TravelSelection.SelectionPath.PathItem item = travelSelection.getPath().getCurrentItem();
        SoftReference<List<CityArea>> refCities = item != null ? citiesCache.get(item.getEntry().getAreaId()) : null;
        List<CityArea> areas = refCities == null ? null : refCities.get();
        if(areas == null) {
            showProgress(true);
            new GenericTravelTask<CountyListRequest, CityListResponse>() {
                @Override
                protected void onPostExecute(CityListResponse o) {
                    handleResponse(o);
                }

                protected void handleResponse(CityListResponse response) {
                    super.onPostExecute(response);
                    showProgress(false);
                    try {
                        if(response != null && response.isSuccessful() && response.isSuccess()) {
                            List<CityArea> areas = response.getCities();
                            // The result is cached only when a current item exists to supply the
                            // key.
                            if(item != null)
                                citiesCache.put(item.getEntry().getAreaId(), new SoftReference<>(areas));
                            fragment.setCities(areas);
                            return;
                        }                   }
                    catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    }

                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
                    showLevel(LocationLevel.PROVINCE, travelSelection);
                }
            }.executeOnExecutor(ThreadPools.EXECUTOR, new CountyListRequest(getProfile(), userName, item.getEntry().getAreaId())
                    .setCountryName(travelSelection.getCountryName())
                    .setProvinceName(travelSelection.getProvinceName()));
        }else{
            fragment.setCities(areas);
        }
    }

    /**
     * Follows the same pattern for the deepest level, and the request also includes the city name.
     * The cache key is the current item's area id, as at the other levels. On failure the user
     * returns to the province level.
     */
    private void loadCounties(final FragmentTPCityCounty fragment, TravelSelection travelSelection)  {
        fragment.setLocation(travelSelection);
        fragment.setListener(new FragmentTPCityCounty.CityCountyCallback() {
            @Override
            public void onCountySelected(TravelSelection selected) {
                handleSelection(selected);
            }

            @Override
            public void onBack(TravelSelection selected) {
                goBack(selected);
            }

            @Override
            public void onCountyItemSelected(TravelSelection selected, TravelArea area) {
                finishWithResult(selected, area);
            }
        });
        final String userName = getUserName();
        final TravelSelection.SelectionPath.PathItem item = travelSelection.getPath().getCurrentItem();
        SoftReference<List<CityCountyArea>> refCounties = countiesCache.get(item.getEntry().getAreaId());
        List<CityCountyArea> areas = refCounties == null ? null : refCounties.get();
        if(areas == null) {
            showProgress(true);
            new GenericTravelTask<CityListRequest, CountyListResponse>() {
                @Override
                protected void onPostExecute(CountyListResponse o) {
                    handleResponse(o);
                }

                protected void handleResponse(CountyListResponse response) {
                    super.onPostExecute(response);
                    showProgress(false);
                    try {
                        if(response != null && response.isSuccessful() && response.isSuccess()) {
                            List<CityCountyArea> areas = response.getCounties();
                            countiesCache.put(item.getEntry().getAreaId(), new SoftReference<>(areas));
                            fragment.setCountyList(areas);
                            return;
                        }                   }
                    catch (Exception ex) {
                        AppLogger.logUntaggedError(ex);
                    }

                    Toast.makeText(ProgramHelper.getContext(), ProgramHelper.getString(R.string.oops_something_went_wrong), Toast.LENGTH_SHORT).show();
                    showLevel(LocationLevel.PROVINCE, travelSelection);
                }
            }.executeOnExecutor(ThreadPools.EXECUTOR, new CityListRequest(getProfile(), userName, item.getEntry().getAreaId())
                    .setCountryName(travelSelection.getCountryName())
                    .setProvinceName(travelSelection.getProvinceName())
                    .setCityName(travelSelection.getCityName()));
        }else{
            fragment.setCountyList(areas);
        }
    }

    /**
     * Ends the picker with a result. It records the picked area as the selected entry and calls
     * clear() on the selection. It then puts the selection's JSON in the "Tag" extra with
     * RESULT_OK. If the selection or the area is null, the activity stays open and nothing
     * changes.
     */
    private void finishWithResult(TravelSelection travelSelection, TravelArea area) {
        if(travelSelection == null || area == null)
            return;
        travelSelection.setSelectedEntry(area);
        travelSelection.clear();
        final Intent data = new Intent();
        data.putExtra("Tag", TravelSelection.toJson(travelSelection));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Decides where a pick leads. A current item at province level ends the picker with that
     * item's entry. Otherwise the path's nextLevel code becomes a level and that level is shown;
     * for example, "2" gives CITY. A missing or unknown next level, or no current item, sends the
     * user to the country level. A null selection does nothing.
     */
    private void handleSelection(TravelSelection travelSelection) {
        if(travelSelection != null) {
            TravelSelection.SelectionPath path = travelSelection.getPath();
            TravelSelection.SelectionPath.PathItem item = path.getCurrentItem();
            if(item != null) {
                if(item.isProvinceLevel()) {
                    finishWithResult(travelSelection, item.getEntry());
                    return;
                }

                String levelStr = path.nextLevel(item);
                if (levelStr != null) {
                    LocationLevel lev = levelFromCode(levelStr);
                    if (lev != null) {
                        showLevel(lev, travelSelection);
                        return;
                    }
                }
            }


            showLevel(LocationLevel.COUNTRY, travelSelection);
        }
    }

    /**
     * Asks the path for the level code before the one on screen. A known code shows that level;
     * null or an unrecognized code closes the activity. The method returns true whenever a
     * selection is given, so onKeyDown treats Back as consumed; it returns false only for null.
     */
    private boolean goBack(TravelSelection travelSelection) {
        if(travelSelection == null)
            return false;

        String previous = travelSelection.getPath().previousLevel(levelToCode(level));
        if(previous != null) {
            LocationLevel lev = levelFromCode(previous);
            if(lev != null) {
                showLevel(lev, travelSelection);
                return true;
            }
        }

        finish();
        return true;
    }

    /**
     * Inverse of levelToCode: each code is the constant's value written as a string, so "3" gives
     * CITY_COUNTY. Any other code gives null, which callers treat as no level. The code must not
     * be null, because compareTo is called on it.
     */
    private LocationLevel levelFromCode(String code) {
        if(code.compareTo("0") == 0) {
            return LocationLevel.COUNTRY;
        }else if(code.compareTo("1") == 0) {
            return LocationLevel.PROVINCE;
        }else if(code.compareTo("2") == 0){
            return LocationLevel.CITY;
        }else if(code.compareTo("3") == 0){
            return LocationLevel.CITY_COUNTY;
        }

        return null;
    }

    /**
     * Each code is the string form of the constant's value field. The default branch returns null
     * for anything outside the four constants.
     */
    private String levelToCode(LocationLevel locationLevel) {
        switch (locationLevel) {
            case COUNTRY: return "0";
            case PROVINCE: return "1";
            case CITY: return "2";
            case CITY_COUNTY: return "3";
            default: return null;
        }
    }

    /**
     * The visible fragment gets the key first. If the fragment does not consume it and the key is
     * Back, the activity steps back a level, and anything still unhandled goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ok = false;
        final Fragment fragment = currentFragment();
        if(fragment instanceof IFragmentBase)
            ok = ((IFragmentBase)fragment).onKeyEvent(keyCode, event);

        if(!ok && keyCode == KeyEvent.KEYCODE_BACK)
            ok = goBack(selection);

        return ok || super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up the fragment under the level-name tag used by showLevel. It returns null while no
     * level is set.
     */
    private Fragment currentFragment() {
        return level != null ? getSupportFragmentManager().findFragmentByTag(level.toString()) : null;
    }


    /**
     * Each fragment is given this activity through attachContext before it is returned.
     */
    private Fragment createFragment(LocationLevel level) {

        HPFragment fragment = null;
        switch (level) {
            case COUNTRY:
                fragment = new FragmentTPCountry().attachContext(this);break;
            case PROVINCE:
                fragment = new FragmentTPProvince().attachContext(this);break;
            case CITY:
                fragment = new FragmentTPCity().attachContext(this);break;
            case CITY_COUNTY:
                fragment = new FragmentTPCityCounty().attachContext(this);break;
        }
        return fragment;
    }

    @Override
    protected IFullScreenProgress createFullScreenProgress() {
        if (fullScreenProgress == null)
            fullScreenProgress = new FullScreenProgress(this);
        return fullScreenProgress;
    }

    /**
     * value matches the string codes used by levelToCode and levelFromCode. onSaveInstanceState
     * stores ordinal() instead, which equals value under the current ordering.
     */
    public static enum LocationLevel {
        COUNTRY(0),
        PROVINCE(1),
        CITY(2),
        CITY_COUNTY(3);

        public final int value;

        LocationLevel(int value) {
            this.value = value;
        }
    }

}
