/*
 * Static helpers for Android screens. They split comma, dash or space separated id strings, turn
 * ids and bit flags into localized labels and role icons, and write names, addresses, dates and
 * verification states into TextViews and ImageViews. They also hash request signatures from the
 * signed-in profile. Many methods read the current session through SessionManager and resolve
 * codes through a profile's cache helper, then return "" or leave the view unchanged when the
 * session or an entry is missing. Pending launch arguments live in two static fields:
 * setLaunchArgs stores them and launchPendingArgs routes and then clears them.
 */
package com.zenvitor.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.ProgramController;
import com.zenvitor.android.bean.MyInvitationDetailBeen;
import com.zenvitor.android.bean.RequestDetailBean;
import com.zenvitor.android.common.help_classes.BannedWords;
import com.zenvitor.android.common.help_classes.IConvert;
import com.zenvitor.android.common.help_classes.StringHelper;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileHelper;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.entities.profile.item.BillLog;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.AppLanguageHelper;
import com.zenvitor.android.help_classes.DeepLinkParser;
import com.zenvitor.android.help_classes.LaunchRouter;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.RatedItem;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.map.TPLocationBean;
import com.zenvitor.android.servers.web.geo.CountryEntry;
import com.zenvitor.android.servers.web.geo.LanguageEntry;
import com.zenvitor.android.servers.web.geo.OptionEntry;
import com.zenvitor.android.ui.activities.ActivityAppCompatBase;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DisplayFormatter {

	/**
	 * Parses a comma list of integer ids and returns them as strings in numeric order, so "10,2,1"
	 * gives ["1","2","10"] where a string sort would give ["1","10","2"]. Null or empty input
	 * gives an empty list. Pieces are not trimmed one by one, so "1, 2" makes Integer.parseInt
	 * throw NumberFormatException on " 2". The role icon methods cast the result to ArrayList,
	 * which holds because the list is created here as one.
	 */
	public static List toSortedIdList(String items) {
		List<String> results = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		
		if(items == null || "".equals(items)) return results;

		items = items.trim();
		String[] role_items = items.split(",");
		
		for (int i = 0; i < role_items.length; i++) {
			String str = role_items[i];
			if(str == null || "".equals(str)) continue;
			// Literal "null" pieces are dropped before parsing, so "1,null,2" gives ["1","2"].
			if("null".equals(str)) continue;
			ids.add(Integer.parseInt(str));
		}
		// Sorting the Integer list, not the strings, is what gives numeric order.
		Collections.sort(ids);
		for (int i = 0; i < ids.size(); i++) {
			results.add(""+ids.get(i));
		}
		return results;
	}
	
	/**
	 * Drops empty pieces, so ",a,,b" gives ["a","b"]. Inner spaces stay, so "a, b" gives ["a","
	 * b"], because only the whole string is trimmed. joinSpaceList builds on this.
	 */
	public static List splitCommaList(String items) {
		List<String> results = new ArrayList<String>();
		if(items == null || "".equals(items)) return results;
		
		items = items.trim();
		String[] check = items.split(",");
			
		for (int i = 0; i < check.length; i++) {
			if(check[i] == null || "".equals(check[i]))
				continue;
			results.add(check[i]);
		}
		return results;
	}
	
	/**
	 * Same rule as splitCommaList with "-" as separator, so "x--y-" gives ["x","y"].
	 */
	public static List splitDashList(String items) {
		List<String> results = new ArrayList<String>();
		if(items == null || "".equals(items)) return results;
			
		items = items.trim();
		String[] check = items.split("-");
		for (int i = 0; i < check.length; i++) {
			if(check[i] == null || check[i].equals(""))
				continue;
			results.add(check[i]);
		}
		return results;
	}
	
	/**
	 * Splits on single spaces. Runs of spaces produce empty pieces, which are skipped, so "a  b"
	 * gives ["a","b"].
	 */
	public static List splitSpaceList(String items) {
		List<String> results = new ArrayList<String>();
		if(items == null || "".equals(items)) return results;
		
		items = items.trim();
		String[] check = items.split(" ");
		for (int i = 0; i < check.length; i++) {
			if(check[i] == null || check[i].equals("")) continue;
			results.add(check[i]);
		}
		return results;
	}
	
	/**
	 * Returns "last first" with each part trimmed when both are non-empty, so ("A ", " B") gives
	 * "A B". When only one is non-empty it returns that one trimmed, and when both are null or
	 * empty it returns "". A part of only spaces counts as non-empty and trims to "", and the
	 * final trim then removes the space left between the parts.
	 */
	public static String joinNames(String last , String first){
		StringBuffer buffer = new StringBuffer();
		if((last == null || "".equals(last)) || (first == null || "".equals(first))){
			if((last == null || "".equals(last)) && (first == null || "".equals(first))){
				buffer.append("");
			}else{
				if(first == null || "".equals(first)){
					if(last != null && !"".equals(last)){
						buffer.append(last.trim());
					}else{
						buffer.append("");
					}
				}else{
					buffer.append(first.trim());
				}
			}
		}else{
			buffer.append(last.trim()).append(" ").append(first.trim());
		}
		return buffer.toString().trim();
	}
	
	/**
	 * Stores the role under "manage_role" plus the user id inside the "TYPE_ROLE" preference
	 * group, so each user keeps a separate value. loadManageRole reads the same key.
	 */
	public static void saveManageRole(String user_id, String roleType){
		UiHelper.savePreferenceIn(ProgramHelper.getContext(), "manage_role" + user_id, roleType, "TYPE_ROLE");
	}
	
	/**
	 * Any stored value other than null or "TRAVEL" is reported as "HOST". A user with nothing
	 * stored gets "TRAVEL".
	 */
	public static String loadManageRole(String user_id){
		String roleType = UiHelper.loadPreferenceIn(ProgramHelper.getContext(), "manage_role" + user_id, "TYPE_ROLE");
		if(roleType == null || "TRAVEL".equals(roleType)){
			return "TRAVEL";
		}else{
			return "HOST";
		}
	}
	
	/**
	 * Fills the layout with one 12 dp icon per known role id (1, 2, 4 or 8) in ascending numeric
	 * order. Earlier children are cleared first, so repeated calls do not stack icons. Null or
	 * empty input hides the layout as INVISIBLE, which keeps its space in the parent. Other ids
	 * are skipped, and non-numeric ids make toSortedIdList throw.
	 */
	public static void showRoleIcons(ViewGroup layout, String role_type) {

		if (role_type == null || "".equals(role_type)) {
			layout.setVisibility(View.INVISIBLE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		List<String> items = (ArrayList<String>) toSortedIdList(role_type);
		layout.removeAllViews();
		// The icon at position 0 uses this params object with no margin. Each position i above 0
		// gets a fresh params object with a 4 dp left margin, which places the gap between icons.
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));

		for (int i = 0; i < items.size(); i++) {
			String role = items.get(i);
			if (!"1".equals(role)&& !"2".equals(role)
				&& !"4".equals(role)&& !"8".equals(role))
				continue;
			ImageView imageView = new ImageView(ProgramHelper.getContext());
			if ("1".equals(role)) {
				imageView.setImageResource(R.drawable.icon_place_to_stay);
			} else if ("2".equals(role)) {
				imageView.setImageResource(R.drawable.icon_meal_together);
			} else if ("4".equals(role)) {
				imageView.setImageResource(R.drawable.icon_tavel_guide);
			} else if ("8".equals(role)) {
				imageView.setImageResource(R.drawable.icon_advice);
			}
			if (i > 0) {
					imgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));
					imgParam.setMargins(DisplayUtils.dipToPx(ProgramHelper.getContext(), 4.0F), 0, 0, 0);
			}
			imageView.setLayoutParams(imgParam);
			layout.addView(imageView);
		}
	}
	
	/**
	 * Same layout logic as showRoleIcons, using the gray drawable for each role id.
	 */
	public static void showGrayRoleIcons(ViewGroup layout, String role_type) {
		
		if (role_type == null || "".equals(role_type)) {
			layout.setVisibility(View.INVISIBLE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		List<String> items = (ArrayList<String>) toSortedIdList(role_type);
		layout.removeAllViews();
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));

		for (int i = 0; i < items.size(); i++) {
			String role = items.get(i);
			if (!"1".equals(role) && !"2".equals(role)
				&& !"4".equals(role) && !"8".equals(role))
				continue;
			ImageView imageView = new ImageView(ProgramHelper.getContext());
			if ("1".equals(role)) {
				imageView.setImageResource(R.drawable.icon_place_to_stay_gray);
			} else if ("2".equals(role)) {
				imageView.setImageResource(R.drawable.icon_meal_together_gary);
			} else if ("4".equals(role)) {
				imageView.setImageResource(R.drawable.icon_tavel_guide_gray);
			} else if ("8".equals(role)) {
				imageView.setImageResource(R.drawable.icon_advice_gary);
			}
			if (i > 0) {
				imgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));
				imgParam.setMargins(DisplayUtils.dipToPx(ProgramHelper.getContext(), 4.0F), 0, 0, 0);
			}
			imageView.setLayoutParams(imgParam);
			layout.addView(imageView);
		}
	}

	/**
	 * Builds an upper-cased, space-separated text from a comma list of ids. Each id is looked up
	 * with getPrimaryItem in the profile cache and replaced by its translation for the user's
	 * language, or kept as the raw id when the cache has no entry. Returns "" without a profile or
	 * with null or empty ids.
	 */
	public static String getUserNamesText(String ids) {
		ProfileContainer profileContainer = SessionManager.getApi();
		if (profileContainer == null || profileContainer.getProfile() == null) {
			return "";
		}
		ProfileContext profileAdapter = profileContainer.getProfile();
		if (ids == null || "".equals(ids))
			return "";
		List<String> items = new ArrayList<String>();
		// Only a value containing a comma is split. Otherwise the whole string is looked up as one
		// id, and it appears only when the cache knows it; if not, the result is "".
		if (ids.contains(",")) {
			ids = ids.trim();
			String[] check = ids.split(",");
			int len = check.length;
			for (int i = 0; i < len; i++) {
				if(check[i] == null || "".equals(check[i]))	continue;
					
				LanguageEntry entry = profileAdapter.getCacheHelper().getPrimaryItem(check[i]);
					if (entry == null)
						items.add(check[i]);
					else
						items.add(AppLanguageHelper.getTranslationOrDefault(entry, AppLanguageHelper.getUserLanguage(profileAdapter)));
			}
			// Every item is still listed, and this only appends the count beyond five. The count
			// uses the raw split length, which includes empty pieces, so seven ids append "+2...".
			if (len > 5)
				items.add(String.format("+%s...", String.valueOf(len - 5)));
		} else {
			LanguageEntry entry = profileAdapter.getCacheHelper().getPrimaryItem(ids);
				if (entry != null)
					items.add(AppLanguageHelper.getTranslationOrDefault(entry,AppLanguageHelper.getUserLanguage(profileAdapter)));
		}
		// upperCaseConverter upper-cases each item before StringHelper.joinConverted joins them
		// with single spaces. trim drops any outer whitespace.
		return StringHelper.joinConverted(items, upperCaseConverter, " ").toString().trim();
	}
	
	/**
	 * Like getUserNamesText, but keeps at most the first two resolved items and adds no count
	 * suffix, so "a,b,c" gives the first two labels only. getOverflowCount supplies the "+N..."
	 * text for the rest.
	 */
	public static String getShortUserNames(String ids) {
		ProfileContainer profileContainer = SessionManager.getApi();
		if (profileContainer == null || profileContainer.getProfile() == null) {
			return "";
		}
		ProfileContext profileAdapter = profileContainer.getProfile();
		if (ids == null || "".equals(ids))
			return "";
		List<String> items = new ArrayList<String>();
		List<String> itemsLimit = new ArrayList<String>();
		if (ids.contains(",")) {
			ids = ids.trim();
			String[] check = ids.split(",");
			int len = check.length;
			for (int i = 0; i < len; i++) {
				if(check[i] == null || "".equals(check[i]))	continue;

				LanguageEntry entry = profileAdapter.getCacheHelper().getPrimaryItem(check[i]);
				if (entry == null)
					items.add(check[i]);
				else
					items.add(AppLanguageHelper.getTranslationOrDefault(entry, AppLanguageHelper.getUserLanguage(profileAdapter)));
			}
			// items holds only non-empty pieces, so the cut applies to resolved entries: "a,,b"
			// has two items and is returned whole.
			if(items.size() > 2){
				itemsLimit.add(items.get(0));
				itemsLimit.add(items.get(1));
				return StringHelper.joinConverted(itemsLimit, upperCaseConverter, " ").toString().trim();
			}else{
				return StringHelper.joinConverted(items, upperCaseConverter, " ").toString().trim();
			}
		} else {
			LanguageEntry entry = profileAdapter.getCacheHelper().getPrimaryItem(ids);
			if (entry != null)
				items.add(AppLanguageHelper.getTranslationOrDefault(entry,AppLanguageHelper.getUserLanguage(profileAdapter)));
		}
		return StringHelper.joinConverted(items, upperCaseConverter, " ").toString().trim();
	}
	
	/**
	 * Shared by both name methods. It maps null to "" so the joined text never contains "null",
	 * and it upper-cases with the default locale.
	 */
	private static final IConvert<String, String> upperCaseConverter = new IConvert<String, String>() {
		@Override
		public String convert(String item) {
			return item == null ? "" : item.toUpperCase();
		}
	};
	
	/**
	 * Counts the items beyond the two shown by getShortUserNames, so "a,b,c,d" gives "+2...".
	 * Input without a comma, or with at most two non-empty pieces, gives "". The raw length check
	 * skips the loop for short lists, and the second check excludes empty pieces, so "a,,b" gives
	 * "".
	 */
	public static String getOverflowCount(String ids) {
		if (ids == null || "".equals(ids))
			return "";
		if (ids.contains(",")) {
			ids = ids.trim();
			String[] check = ids.split(",");
			List<String> items = new ArrayList<String>();
			int len = check.length;
			if(len > 2){
				for (int i = 0; i < len; i++) {
					if(check[i] == null || "".equals(check[i]))	continue;
					items.add(check[i]);
				}
				int count = items.size();
				if (count > 2)
					return "+"+(count - 2)+"...";
			}
		}
		return "";
	}
	
	/**
	 * Maps a comma list of country codes to names joined by ", " through getLanguageItem in the
	 * profile cache, leaving out codes with no entry. A value without a comma is returned as is,
	 * without any lookup, and null or empty gives "". The session is read inside the loop, so with
	 * no profile every code is skipped and the result is "".
	 */
	public static String getCityNames(String codes) {
		if(codes == null || "".equals(codes)) return "";
		
		if (!codes.contains(","))	return codes;
			
		codes = codes.trim();
		String[] check = codes.split(",");
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < check.length; i++) {
				if (check[i] == null)
					continue;
				ProfileContainer profileContainer = SessionManager.getApi();
				if (profileContainer == null || profileContainer.getProfile() == null) {
					continue;
				}
				CountryEntry entry = profileContainer.getProfile().getCacheHelper().getLanguageItem(check[i]);
				if (entry != null) {
					if (i > 0 && i <= check.length - 1)
						buffer.append(", ");
					buffer.append(entry.getName());
				}
		}
		return buffer.toString();
	}
	
	/**
	 * Same joining as getCityNames, taking each code from a RatedItem. Null items and items whose
	 * code is "" are skipped, and a null or empty list gives "".
	 */
	public static String getCityNamesFromList(List<RatedItem> ratedItems){
		if (ratedItems == null || ratedItems.size() == 0) return "";
		if(ratedItems.size() > 0){
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < ratedItems.size(); i++) {
					if (ratedItems.get(i) == null)
						continue;
					RatedItem ratedItem = ratedItems.get(i);
					// "".equals(null) is false, so a null code is not skipped here and reaches
					// getLanguageItem.
					if(ratedItem == null || "".equals(ratedItem.getCode())){
						continue;
					}
					ProfileContainer profileContainer = SessionManager.getApi();
					if (profileContainer == null || profileContainer.getProfile() == null) {
						continue;
					}
					CountryEntry entry = profileContainer.getProfile().getCacheHelper().getLanguageItem(ratedItem.getCode());
					if (entry != null) {
						if (i > 0 && i <= ratedItems.size() - 1)
							buffer.append(", ");
						buffer.append(entry.getName());
					}
			}
			return buffer.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * With a resolved code, writes "city, country", or the country name alone when no city is
	 * given. With an unresolved code, writes the city name or "". With no signed-in profile it
	 * returns before touching the view, so the old text stays.
	 */
	public static void setCityText(String code, String cityName, TextView textView){
		ProfileContainer profileContainer = SessionManager.getApi();
		if (profileContainer == null || profileContainer.getProfile() == null) {
			return;
		}
		CountryEntry entry = profileContainer.getProfile().getCacheHelper().getLanguageItem(code);
		if(entry != null){
			if(cityName != null && !"".equals(cityName)){
				textView.setText(cityName + ", " + entry.getName());
			}else{
				textView.setText(entry.getName());
			}
		}else{
			if(cityName != null && !"".equals(cityName)){
				textView.setText(cityName);
			}else{
				textView.setText("");
			}
		}
	}
	
	/**
	 * Writes "city (country)", or the country alone when there is no city. With an empty country
	 * the view is left unchanged, even when a city name is given. formatLocation returns the same
	 * shape as a string and also covers the city-only case.
	 */
	public static void setNameWithId(String countryName, String cityName, TextView textView){
		if(countryName != null && !"".equals(countryName)){
			if(cityName != null && !"".equals(cityName)){
				textView.setText(cityName+" ("+countryName+")");
			}else{
				textView.setText(countryName);
			}
		}else{
			return;
		}
		
	}
	
	/**
	 * Maps each comma piece 1, 2 and 4 to the bed, sofa and mattress labels and joins them with
	 * spaces, so "1,4" gives the bed and mattress labels. Other pieces are ignored without
	 * parsing, so "3" gives "". Only one to three labels are joined. With four or more matching
	 * pieces, such as "1,1,2,4", no branch applies and the result is "".
	 */
	public static String getSleepTypeLabels(String type){
		if(type == null || "".equals(type)) return "";
		
		List<String> items = new ArrayList<String>();
		List<String> alertType = new ArrayList<String>();
		type = type.trim();
		String[] check = type.split(",");
		for (int i = 0; i < check.length; i++) {
			items.add(check[i]);
		}
		if(items.size() > 0){
			int len = items.size();
			for (int i = 0; i < len; i++) {
				String typeS = items.get(i);
				if("1".equals(typeS)){
					alertType.add(ProgramHelper.getString(R.string.pop_sleep_bed));
				}else if("2".equals(typeS)){
					alertType.add(ProgramHelper.getString(R.string.pop_sleep_sofa));
				}else if("4".equals(typeS)){
					alertType.add(ProgramHelper.getString(R.string.pop_sleep_mattress));
				}
			}
		}
		String result = "";
		if(alertType.size() == 1){
			result = alertType.get(0);
		}else if(alertType.size() == 2){
			result = alertType.get(0) + " " + alertType.get(1);
		}else if(alertType.size() == 3){
			result = alertType.get(0) + " " + alertType.get(1) + " " + alertType.get(2);
		}
		return result;
	}
	
	/**
	 * Any comma lists both kinds as "shared,private". A single "2" shows shared and "1" shows
	 * private. Any other value, null or empty shows the not-sure label.
	 */
	public static void setRoomTypeText(String roomType, TextView roomTypeTV){
		if(roomType != null && !"".equals(roomType)){
			if(roomType.contains(",")){
				roomTypeTV.setText(ProgramHelper.getContext().getString(R.string.pop_shared) + "," + ProgramHelper.getContext().getString(R.string.private_room_space));
			}else if("2".equals(roomType)){
				roomTypeTV.setText(ProgramHelper.getContext().getString(R.string.pop_shared));
			}else if("1".equals(roomType)){
				roomTypeTV.setText(ProgramHelper.getContext().getString(R.string.private_room_space));
			}else{
				roomTypeTV.setText(ProgramHelper.getContext().getString(R.string.no_sure));
			}
		}else{
			roomTypeTV.setText(ProgramHelper.getContext().getString(R.string.no_sure));
		}
	}
	
	/**
	 * Prefers oldCity over city, giving "oldCity (country)" or "city (country)", and falls back to
	 * the country name alone. An empty code clears the view, while a code the cache cannot resolve
	 * leaves it unchanged. pa must be non-null when code is set, because its cache is read
	 * directly.
	 */
	public static void setLocationText(ProfileContext pa, String code, String city, String oldCity, TextView textView){
		if(textView == null) return;
		if(code == null || "".equals(code)){
			textView.setText("");
			return;
		}
			
		CountryEntry entry = pa.getCacheHelper().getLanguageItem(code);
		if(entry != null){
			if(oldCity != null && !"".equals(oldCity)){
				textView.setText(oldCity + " "+ "(" + entry.getName() + ")");
			}else{
				if(city != null && !"".equals(city)){
					textView.setText(city + " "+ "(" + entry.getName() + ")");
				}else{
					textView.setText(entry.getName());
				}
			}
		}
	}
	
	/**
	 * Shows a from-location and an optional to-location, each built by joinAddressParts and joined
	 * as "from/ to". The first city must be non-empty or the view is cleared, so a to-location
	 * alone is never shown. When every to-part is empty, only the from text appears.
	 */
	public static void setLocationPairText(String city, String state, String country, String city2,String city3, String state3, String country3, String city4,TextView textView){

		if(city == null || "".equals(city)){
			textView.setText("");
			return;
		}

		String  fromAddressContext = joinAddressParts(city, state , country, city2);
		String  toAddressContext   = joinAddressParts(city3, state3, country3, city4);
		
		if(fromAddressContext == null || "".equals(fromAddressContext)){
			textView.setText("");
			return;
		}
		
		if(toAddressContext == null || "".equals(toAddressContext)){
			textView.setText(fromAddressContext);
			return;
		}
		
		textView.setText(fromAddressContext + "/ " + toAddressContext);
	}
	
	// Joins the non-empty parts in reverse order, separated by ", "
	public static String joinAddressParts(String city, String state, String country, String city2){
		// For example ("C", "S", "K", "") gives "K, S, C": city2 comes first, then country, state
		// and city. Null and "" parts are dropped before joining, so no doubled separators appear,
		// and all-empty input gives "".
		StringBuffer buffer = new StringBuffer();
		List<String> items = new ArrayList<String>();
		if(city2 != null && !"".equals(city2)){
			items.add(city2);
		}
		if(country != null && !"".equals(country)){
			items.add(country);
		}
		if(state != null && !"".equals(state)){
			items.add(state);
		}
		if(city != null && !"".equals(city)){
			items.add(city);
		}
		if(items.size() > 0){
			int len = items.size();
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					buffer.append(items.get(i));
				} else {
					buffer.append(", " + items.get(i));
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Picks the most detailed form the parts allow: "city (state, country)", "state (country)" or
	 * the country alone. Without a country it uses "city (state)", the state, or the city. A state
	 * of a single space counts as missing. With a country but no usable state, the city is not
	 * shown at all.
	 */
	public static void setAddressLine(String country, String state, String city, TextView addressTV){
		
		if(country != null && !"".equals(country)){
			if(state != null && !"".equals(state) && !" ".equals(state)){
				if(city != null && !"".equals(city)){
					addressTV.setText(city +" (" + state + ", " + country + ")");
				}else{
					addressTV.setText(state +" (" + country + ")" );
				}
			}else{
				addressTV.setText(country);
			}
		}else{
			if(state != null && !"".equals(state) && !" ".equals(state)){
				if(city != null && !"".equals(city)){
					addressTV.setText(city +" (" + state + ")");
				}else{
					addressTV.setText(state);
				}
			}else{
				if(city != null && !"".equals(city) && !" ".equals(city)){
					addressTV.setText(city);
				}else{
					addressTV.setText("");
				}
			}
		}
		
	}
	
	/**
	 * Same scheme as setAddressLine one level deeper, with the street first and the larger parts
	 * in parentheses, so all four parts give "street (city, state, country)". With a country but
	 * no state, the country shows alone even when city and street are set. Without both country
	 * and state, "street (city)", the city or the street still show.
	 */
	public static void setFullAddressText(String country, String state1, String city1, String street1,TextView fullAddressTV){
		
		if(country != null && !"".equals(country)){
			if(state1 != null && !"".equals(state1)){
				if(city1 != null && !"".equals(city1)){
					if(street1 != null && !"".equals(street1)){
						fullAddressTV.setText(street1 + " ("+city1+", "+state1+", "+ country +")");
					}else{
						fullAddressTV.setText(city1 + " ("+state1+", "+ country +")");
					}
				}else{
					fullAddressTV.setText(state1 +" (" + country + ")" );
				}
			}else{
				fullAddressTV.setText(country);
			}
		}else{
			if(state1 != null && !"".equals(state1)){
				if(city1 != null && !"".equals(city1)){
					if(street1 != null && !"".equals(street1)){
						fullAddressTV.setText(street1 + " (" + city1 +", "+ state1 +")");
					}else{
						fullAddressTV.setText(city1 + " (" + state1 + ")");
					}
				}else{
					fullAddressTV.setText(state1);
				}
			}else{
				if(city1 != null && !"".equals(city1)){
					if(street1 != null && !"".equals(street1)){
						fullAddressTV.setText(street1 + " ("+city1+")");
					}else{
						fullAddressTV.setText(city1);
					}
				}else{
					if(street1 != null && !"".equals(street1)){
						fullAddressTV.setText(street1);
					}else{
						fullAddressTV.setText("");
					}
				}
			}
		}
		
	}
	
	/**
	 * The zero timestamp "0000-00-00 00:00:00", null and "" show the not-sure label instead of a
	 * date. The night count comes from DateFormatter.getNightCount using both values. "0" and "1"
	 * take the singular word and any other count the plural, so "3" gives "3" plus the nights
	 * label. An empty or null count shows not-sure.
	 */
	public static void setDateNightsText(String sleepDate, String stayNight, TextView sleepDateTV, TextView stayNightTV){
		if(sleepDate != null && !"".equals(sleepDate) && !"0000-00-00 00:00:00".equals(sleepDate)){
			sleepDateTV.setText(DateFormatter.formatDate(sleepDate));
		}else{
			sleepDateTV.setText(ProgramHelper.getString(R.string.no_sure));
		}
		
		String nightNums = DateFormatter.getNightCount(stayNight, sleepDate);
		if(nightNums != null && !"".equals(nightNums)){
			if(nightNums.equals("1") || nightNums.equals("0")){
				stayNightTV.setText(nightNums + " " + ProgramHelper.getString(R.string.night));
			}else{
				stayNightTV.setText(nightNums + " " + ProgramHelper.getString(R.string.nights));
			}
		}else{
			stayNightTV.setText(ProgramHelper.getString(R.string.no_sure));
		}
	}
	
	/**
	 * Same as setDateNightsText, except the date is formatted for the given profile through
	 * DateFormatter.formatProfileDate.
	 */
	public static void setDateNightsTextWithAccount(ProfileContext pa, String sleepDate, String stayNight, TextView sleepDateTV, TextView stayNightTV){
		if(sleepDate != null && !"".equals(sleepDate) && !"0000-00-00 00:00:00".equals(sleepDate)){
			sleepDateTV.setText(DateFormatter.formatProfileDate(pa,sleepDate));
		}else{
			sleepDateTV.setText(ProgramHelper.getString(R.string.no_sure));
		}
		
		String nightNums = DateFormatter.getNightCount(stayNight, sleepDate);
		if(nightNums != null && !"".equals(nightNums)){
			if(nightNums.equals("1") || nightNums.equals("0")){
				stayNightTV.setText(nightNums + " " + ProgramHelper.getString(R.string.night));
			}else{
				stayNightTV.setText(nightNums + " " + ProgramHelper.getString(R.string.nights));
			}
		}else{
			stayNightTV.setText(ProgramHelper.getString(R.string.no_sure));
		}
	}
	
	/**
	 * Returns "city (province, country)", "province (country)", "city (country)" or the country
	 * name, with the country name looked up from the code in pa's cache. An empty code, or a code
	 * whose entry or name is missing, gives "" whatever the other parts hold. buildCityLabel
	 * produces the same output.
	 */
	public static String formatCityLabel(ProfileContext pa, String countryCode, String provinceName, String cityName){
		StringBuffer buffer = new StringBuffer();
		if(countryCode!=null && !"".equals(countryCode)){
			CountryEntry countryEntry = pa.getCacheHelper().getLanguageItem(countryCode);
			if(countryEntry == null || countryEntry.getName() == null || "".equals(countryEntry.getName())){
				buffer.append("");
			}else{
				if(provinceName != null && !"".equals(provinceName)){
					if(cityName != null && !"".equals(cityName)){
						buffer.append(cityName).append(" (").append(provinceName).append(", ").append(countryEntry.getName()).append(")");
					}else{
						buffer.append(provinceName).append(" (").append(countryEntry.getName()).append(")");
					}
				}else{
					if(cityName != null && !"".equals(cityName)){
						buffer.append(cityName).append(" (").append(countryEntry.getName()).append(")");
					}else{
						buffer.append(countryEntry.getName());
					}
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Gives the same result as formatCityLabel for every input.
	 */
	public static String buildCityLabel(ProfileContext pa, String countryCode, String provinceName, String cityName){
		StringBuffer buffer = new StringBuffer();
		if(countryCode != null && !"".equals(countryCode)){
			CountryEntry countryEntry = pa.getCacheHelper().getLanguageItem(countryCode);
			if(countryEntry == null || countryEntry.getName() == null || "".equals(countryEntry.getName())){
				buffer.append("");
			}else{
				if(provinceName != null && !"".equals(provinceName)){
					if(cityName != null && !"".equals(cityName)){
						buffer.append(cityName).append(" (").append(provinceName).append(", ").append(countryEntry.getName()).append(")");
					}else{
						buffer.append(provinceName).append(" (").append(countryEntry.getName()).append(")");
					}
				}else{
					if(cityName != null && !"".equals(cityName)){
						buffer.append(cityName).append(" (").append(countryEntry.getName()).append(")");
					}else{
						buffer.append(countryEntry.getName());
					}
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Puts the suffix in front and the name in parentheses, so ("X", "Y") gives "Y (X)". Without a
	 * suffix the name alone is returned. Without a name the result is "", even when a suffix is
	 * set.
	 */
	public static String formatNameWithSuffix(String cityName, String szSuffix){
		StringBuffer buffer = new StringBuffer();
		if(cityName != null && !"".equals(cityName)){
			if(szSuffix != null && !"".equals(szSuffix)){
				buffer.append(szSuffix).append(" (").append(cityName).append(")");
			}else{
				buffer.append(cityName);
			}
		}else{
			buffer.append("");
		}
		return buffer.toString();
	}
	
	/**
	 * Math.random() lies in [0, 1), so the result is 0 to 999 inclusive.
	 */
	public static int randomInt(){
		return (int)(Math.random() * 1000);
	}
	
	public static void onBaseActivity(ActivityAppCompatBase activity){
	}
	
	/**
	 * Uses the male pair of background and icon for gender "1", the female pair for "2", and the
	 * neutral pair for any other value or null. It then always writes the age computed from
	 * birthDay. The layout is made visible only when gender is non-null; with null its visibility
	 * stays as it was. If any view is null, it returns without changes.
	 */
	public static void setGenderView(String gender,String birthDay, LinearLayout gridLB, ImageView profileIV, TextView profileAgeE) {
		if (gridLB == null || profileIV == null || profileAgeE == null)
			return;
		if (gender != null) {
			gridLB.setVisibility(View.VISIBLE);
			if (gender.equals("1")) {
				gridLB.setBackgroundResource(R.drawable.profile_background_male);
				profileIV.setImageResource(R.drawable.item_plan_male);
			} else if (gender.equals("2")) {
				gridLB.setBackgroundResource(R.drawable.profile_background_female);
				profileIV.setImageResource(R.drawable.item_plan_female);
			} else {
				gridLB.setBackgroundResource(R.drawable.profile_background_none);
				profileIV.setImageResource(R.drawable.ic_profile_nogender);
			}
		} else {
			gridLB.setBackgroundResource(R.drawable.profile_background_none);
			profileIV.setImageResource(R.drawable.ic_profile_nogender);
		}
		profileAgeE.setText(DateFormatter.getAge(birthDay));
	}
	
	/**
	 * True only when the current account has both a user id and an auth url from
	 * getLocation().getAuthState().getUrl(). These are the same two values buildSignature
	 * requires.
	 */
	public static Boolean isProfileComplete(){
		if(SessionManager.getCurrentAccount() != null && SessionManager.getCurrentAccount().getDetails() != null && SessionManager.getCurrentAccount().getDetails().getUserId() != null
				 && SessionManager.getCurrentAccount() != null && SessionManager.getCurrentAccount().getLocation().getAuthState() != null && SessionManager.getCurrentAccount().getLocation().getAuthState().getUrl() != null){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns "" instead of null when any link is missing, so callers can concatenate the result
	 * directly.
	 */
	public static String getUserId(ProfileContext pa){
		if(pa != null && pa.getDetails() != null && pa.getDetails().getUserId() != null){
			return pa.getDetails().getUserId();
		}else{
			return "";
		}
	}
	
	/**
	 * The returned name is the auth state's url value, and getAuthToken returns the same. Returns
	 * "" when pa or any later link is null. pa.getLocation() must be non-null whenever pa is.
	 */
	public static String getAccountName(ProfileContext pa){
		if(pa != null && pa.getLocation().getAuthState() != null && pa.getLocation().getAuthState().getUrl() != null){
			return pa.getLocation().getAuthState().getUrl();
		}else{
			return "";
		}
	}
	
	/**
	 * Hashes, with no separators, the base url from AppUtils.resolveBaseUrl(pa), then path, then
	 * the auth url, then the user id. The order is part of the input, so any change gives a
	 * different hash. Returns "" when pa, the auth url or the user id is missing. sign and
	 * makeSignature both delegate here.
	 */
	public static String buildSignature(ProfileContext pa, String path){
		if(pa!= null && pa.getLocation().getAuthState() != null && pa.getLocation().getAuthState().getUrl() != null && pa != null && pa.getDetails() != null && pa.getDetails().getUserId() != null){
			return HashHelper.hash(AppUtils.resolveBaseUrl(pa) + path + pa.getLocation().getAuthState().getUrl() + pa.getDetails().getUserId());
		}else{
			return "";
		}
	}

	/**
	 * Same value as getAccountName.
	 */
	public static String getAuthToken(ProfileContext pa){
		return getAccountName(pa);
	}

	/**
	 * Delegates to buildSignature with the same arguments.
	 */
	public static String sign(ProfileContext pa, String path){
		return buildSignature(pa, path);
	}

	/**
	 * Delegates to buildSignature with the same arguments.
	 */
	public static String makeSignature(ProfileContext pa, String path){
		return buildSignature(pa, path);
	}

	/**
	 * False when the system returns no ConnectivityManager or there is no active network. True
	 * only when the active network reports connected.
	 */
	public static boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) ProgramHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Gives "city (country)", or whichever of the two is present.
	 */
	public static String formatLocation(String countryName, String cityName){
		boolean hasCountry = countryName != null && !"".equals(countryName);
		if(cityName != null && !"".equals(cityName)){
			return hasCountry ? cityName + " (" + countryName + ")" : cityName;
		}
		return hasCountry ? countryName : "";
	}

	/**
	 * Turns a comma-separated list into one separated by spaces, skipping empty items.
	 */
	public static String joinSpaceList(String items){
		// For example "a,,b" gives "a b". A space is added only before the second and later parts,
		// so there is no leading or trailing space.
		List<String> parts = splitCommaList(items);
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			if (builder.length() > 0) builder.append(" ");
			builder.append(part);
		}
		return builder.toString();
	}

	// Hashes the base url, the path and the parameters sorted by key as key=value pairs joined with "&"
	public static String buildSignedQuery(String path, Map<String, String> params) {
		// For example {"b":"2","a":"1"} hashes the base url from AppUtils.getV2BaseUrl(), the path
		// and "a=1&b=2". Keys are ordered by String.compareTo, which is case-sensitive, so "B"
		// sorts before "a". Null or empty params hash the base url and path alone. A null value is
		// appended as "null". With two or more entries, a null key makes compareTo throw.
		StringBuffer keyQuery = new StringBuffer();
		if (params != null && params.size() > 0) {
			List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(params.entrySet());
			// The raw Comparator forwards to compareEntries, which casts each element back to a
			// map entry and compares only the keys.
			Collections.sort(entries, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareEntries((Map.Entry<String, String>) o1, (Map.Entry<String, String>) o2);
				}
				public int compareEntries(Map.Entry<String, String> e1, Map.Entry<String, String> e2) {
					return e1.getKey().compareTo(e2.getKey());
				}
			});

			for (int i = 0; i < entries.size(); i++) {
				if (i != 0) {
					keyQuery.append("&");
				}
				Map.Entry<String, String> entry = entries.get(i);
				keyQuery.append(entry.getKey()).append("=" ).append(entry.getValue());
			}
		}
		return HashHelper.hash(AppUtils.getV2BaseUrl() + path + keyQuery.toString());
	}
	
	/**
	 * Lower-cases the text before BannedWords.validate, so the check does not depend on letter
	 * case. Returns true only for the WORDS_EXISTS result. A null argument throws
	 * NullPointerException.
	 */
	public static boolean containsBannedWord(String realRequestStr){
		String szFilterResult = realRequestStr.toLowerCase();
		return BannedWords.validate(szFilterResult) == BannedWords.EValidationResult.WORDS_EXISTS;
	}
	
	/**
	 * Shows the value unchanged, outer spaces included, only when its trimmed form contains no
	 * banned word. In every other case, including null or empty input, the view is cleared.
	 */
	public static void setFilteredText(String value, TextView textView) {
		if (value == null || "".equals(value)) {
			textView.setText("");
			return;
		}
		if (!containsBannedWord(value.trim())) {
			textView.setText(value);
		} else {
			textView.setText("");
		}
	}
	
	/**
	 * Resolves each code with getCategoryItem in pa's cache and joins the non-empty texts with ",
	 * ", skipping codes that do not resolve. If none resolve, the view is cleared. A null or empty
	 * list returns before touching the view, so the old text stays.
	 */
	public static void setCityNames(ProfileContext pa, List<String> optionCodes, TextView cityTV){
		if(optionCodes == null || optionCodes.size() <= 0) return;
		
		List<String> cityNames = new ArrayList<String>();
		for (String code : optionCodes) {
			if(code == null || "".equals(code)) continue;
			
			OptionEntry optionEntry = pa.getCacheHelper().getCategoryItem(code);
			if(optionEntry != null && optionEntry.getText() != null && !"".equals(optionEntry.getText())){
				cityNames.add(optionEntry.getText());
			}
		}
		
		if(cityNames != null && cityNames.size() > 0){
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < cityNames.size(); i++) {
				if(i > 0){
					buffer.append(", ").append(cityNames.get(i));
				}else{
					buffer.append(cityNames.get(i));
				}
			}
			cityTV.setText(buffer.toString());
		}else{
			cityTV.setText("");
		}
	}

	/**
	 * Tests for the character '1' anywhere in the string, not for a bit, so "10" and "21" both
	 * give true.
	 */
	public static boolean containsOneFlag(String flags){
		return flags != null && !"".equals(flags) && flags.contains("1");
	}
	
	public static void setVerificationStatus(String flag, TextView description, ImageView verifiedIcon){
		
		// Null or empty becomes "0", so no bit is set and the red state with the none label
		// follows.
		flag = flag == null || "".equals(flag) ? "0" : flag;
		int intFlag = Integer.parseInt(flag);
		
		// Bit 1 adds the email label, bit 2 phone and bit 4 document, joined with ", ". level
		// starts at 1 and each set bit overwrites it, so the highest set bit decides. "5" gives
		// level 4 and the green icon, "1" gives level 2 and yellow. A non-numeric flag makes
		// Integer.parseInt throw NumberFormatException.
		List<String> verificationStatus = new ArrayList<String>();
		int level = 1;
		
		if(hasFlag(intFlag, 1)){
			level = 2;
			verificationStatus.add(ProgramHelper.getString(R.string.email));
		}
		
		if(hasFlag(intFlag, 2)){
			level = 3;
			verificationStatus.add(ProgramHelper.getString(R.string.phone));
		}
		
		if(hasFlag(intFlag, 4)){
			level = 4;
			verificationStatus.add(ProgramHelper.getString(R.string.document));
		}
		
		// Levels 3 and 4, meaning phone or document is set, give green. Level 2, email only, gives
		// yellow.
		if(level >= 3){
			verifiedIcon.setImageResource(R.drawable.ic_verify_profile_verified_green);
		}else if(level < 3 && level > 1){
			verifiedIcon.setImageResource(R.drawable.ic_verify_profile_verified_yellow);
		}else{
			verifiedIcon.setImageResource(R.drawable.ic_verify_profile_unverified_red);
		}
		
		if(verificationStatus == null || verificationStatus.size() == 0){
			description.setText(ProgramHelper.getString(R.string.none));
		}else{
			StringBuffer buffer = StringHelper.join(verificationStatus, ", ");
			description.setText(buffer.toString());
		}
	}
	
	
	/**
	 * True only when every bit of toTest is set in flags: hasFlag(6, 2) is true, and hasFlag(6, 3)
	 * is false because bit 1 is clear.
	 */
	public static boolean hasFlag(int flags, int toTest){
		return ((flags & toTest) == toTest);
	}
	
	/**
	 * Null or empty becomes "zh-CN". "ja", "ko" and "vi" become "jp", "kl" and "vn", and any other
	 * code, such as "en", is returned unchanged.
	 */
	public static String mapLocaleCode(String locale_code){
		if(locale_code == null || "".equals(locale_code)){
			locale_code = "zh-CN";
		}else {
			if(locale_code.equals("ja")){
				locale_code = "jp" ;
			} else if(locale_code.equals("ko")){
				locale_code = "kl";
			} else if(locale_code.equals("vi")){
				locale_code = "vn";
			}
		}
		return locale_code;
	}
	
	/**
	 * Hides the view when flag is null or empty, even for a star user. Otherwise is_star "1" shows
	 * the star icon, which takes precedence over the trusted icon. The trusted icon shows when
	 * isTrustedFlag accepts flag, and the view is hidden in every other case.
	 */
	public static void setStarBadge(ImageView imageView, String is_star, String flag) {
		if (imageView == null)
			return;
		if (flag != null && !flag.equals("")) {
			if (is_star != null && is_star.equals("1")) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.ic_star_user);
			} else {
				if (isTrustedFlag(flag)) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.ic_trusted_users);
				} else {
					imageView.setVisibility(View.GONE);
				}
			}
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
	
	// Trusted when all three flag bits (1, 2 and 4) are set
	private static boolean isTrustedFlag(String data_flags){
		// Null or empty returns false before parsing. A non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		if(data_flags == null || "".equals(data_flags)) return false;
		return ProfileHelper.hasMask(Integer.parseInt(data_flags), 7);
	}
	
	/**
	 * Starts from getTsDef() of the session's trust values and adds getTsEmail(), getTsPhone() and
	 * getTsDoc() when ProfileHelper.hasMask accepts masks 1, 2 and 4. Null or empty flags return
	 * the default alone, and non-numeric flags throw. The session and its trust values must exist,
	 * because they are read before the flag is checked.
	 */
	public static int calculateServiceFee(String data_flags){
		LinkVariables.VariablesData.TrustValues tsv =  ProgramHelper.getProgramController().getSession().getTrustValues();
		int serviceFee = tsv.getTsDef();
		if(data_flags == null || "".equals(data_flags)) return serviceFee;
		int flag = Integer.parseInt(data_flags);
		if(ProfileHelper.hasMask(flag, 1))
			serviceFee = tsv.getTsEmail()+serviceFee;
		if(ProfileHelper.hasMask(flag, 2))
			serviceFee = tsv.getTsPhone()+serviceFee;
		if(ProfileHelper.hasMask(flag, 4))
			serviceFee = tsv.getTsDoc()+serviceFee;
		return serviceFee;
	}
	
	/**
	 * The marker icon is hidden and the city name (or "") is shown when there is no address
	 * string, or when the bean parsed by TPLocationBean.fromJsonString is null or has a null or
	 * empty address. Otherwise the marker is shown together with the parsed address.
	 */
	public static void setLocationLabel(String address, String city_name, TextView cName, ImageView orderType) {
		if(address == null || "".equals(address)) {
			orderType.setVisibility(View.GONE);
			if(city_name != null){
				cName.setText(city_name);
			}else{
				cName.setText("");
			}
		} else {
			TPLocationBean defaultAddress = TPLocationBean.fromJsonString(address);
			if(defaultAddress == null || defaultAddress.getAddress() == null || defaultAddress.getAddress().equals("")){
				orderType.setVisibility(View.GONE);
				if(city_name != null){
					cName.setText(city_name);
				}else{
					cName.setText("");
				}
			}else{
				orderType.setVisibility(View.VISIBLE);
				cName.setText(defaultAddress.getAddress());
			}
		}
	}
	
	/**
	 * Makes the same choice as setLocationLabel for an EditText. The city-name fallback leaves the
	 * field enabled and focusable in touch mode. A parsed address puts the cursor at position 0,
	 * then disables the field and turns off focus in touch mode, so the address cannot be edited.
	 */
	public static void setLocationEditor(String address, String city_name, EditText cName, ImageView orderType) {
		if(address == null || "".equals(address)){
			orderType.setVisibility(View.GONE);
			cName.setEnabled(true);
			cName.setFocusableInTouchMode(true);
			if(city_name != null){
				cName.setText(city_name);
			}else{
				cName.setText("");
			}
		}else{
			TPLocationBean defaultAddress = TPLocationBean.fromJsonString(address);
			if(defaultAddress == null || defaultAddress.getAddress() == null || defaultAddress.getAddress().equals("")){
				orderType.setVisibility(View.GONE);
				cName.setEnabled(true);
				cName.setFocusableInTouchMode(true);
				if(city_name != null){
					cName.setText(city_name);
				}else{
					cName.setText("");
				}
			}else{
				orderType.setVisibility(View.VISIBLE);
				cName.setText(defaultAddress.getAddress());
				cName.setSelection(0);
				cName.setEnabled(false);
				cName.setFocusableInTouchMode(false);
			}
		}
	}
	
	// Removes the entries whose bill operation is "7"
	public static <T> List<T> removeCancelledItems(List<T> result){
		// Collects matching indices in ascending order, then removes them. Each removal shifts
		// later items left by one, so the i-th stored index is reduced by i: indices [1, 3] remove
		// position 1 and then 2. The list is changed in place and returned, so it must allow
		// removal. Items of other types are kept, a null bill op throws, and null or empty input
		// is returned as is.
		if(result == null || result.size() <= 0) return result;
		int len = result.size();
		List<Integer> items= new ArrayList<Integer>();
		
		for (int j = 0; j < len; j++) {
			if(result.get(j) instanceof BillLog ){
				if(((BillLog)result.get(j)).getBillOp().equals("7")){
					items.add(j);
				}
			}else if(result.get(j) instanceof RequestDetailBean.MessageInfo){
				if(((RequestDetailBean.MessageInfo) result.get(j)).bill_op.equals("7")){
					items.add(j);
				}
			}else if(result.get(j) instanceof MyInvitationDetailBeen.MyInvitation){
				if(((MyInvitationDetailBeen.MyInvitation) result.get(j)).bill_op.equals("7")){
					items.add(j);
				}
			}
		}
		if(items != null && items.size() > 0){
			for (int i = 0; i < items.size(); i++) {
				// items.get(i) - i is an int, so List.remove(int) removes by position rather than
				// searching for an equal object.
				result.remove(items.get(i)-i);
			}
		}
		return result;
	}
	
	/**
	 * These two fields hold pending launch arguments from setLaunchArgs until launchPendingArgs
	 * consumes them. They are static, so the last pair set wins across all activities.
	 */
	static Intent launchIntent;
	static DeepLinkParser.LaunchArgs launchCallback;
	/**
	 * Stores both values for the next launchPendingArgs call; nothing is routed until then.
	 */
	public static void setLaunchArgs(Intent intent, DeepLinkParser.LaunchArgs arguments){
		DisplayFormatter.launchIntent = intent;
		DisplayFormatter.launchCallback = arguments;
	}
	
	/**
	 * Runs only when both fields are set, passing the stored callback and the current account to
	 * LaunchRouter.routeInstruction. When the result reports no app security, the main activity is
	 * started on a new, cleared task and this activity is finished. In every case the "LaunchArgs"
	 * preferences are cleared.
	 */
	public static void launchPendingArgs(final ActivityAppCompatBase activity){
		if(launchIntent != null && launchCallback != null){
			LaunchRouter.routeInstruction(SessionManager.getCurrentAccount(),new LaunchRouter.ResultCallback() {
				@Override
				public void onResult(boolean app_security) {
					if(!app_security){
						Intent launch = new Intent(activity, ProgramController.getMainActivityClass());
						launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						activity.startActivity(launch);
						activity.finish();
					}
					UiHelper.clearPreferencesIn(ProgramHelper.getContext(), "LaunchArgs");
					
				}
			}, launchCallback, activity, true);
			// Both fields are cleared right after routeInstruction returns, without waiting for
			// onResult, so the same arguments are not routed a second time. The callback only uses
			// the captured activity.
			launchCallback = null;
			launchIntent = null;
		}
	}
	
	/**
	 * Like showRoleIcons, but the layout is always visible: null or empty role text shows one
	 * placeholder icon with a 7 dp left margin instead of hiding the layout. With roles, the icon
	 * at position 0 gets a 7 dp left margin and later ones 6 dp.
	 */
	public static void showRoleIconsWithPlaceholder(ViewGroup layout, String role_type) {
		
		if (role_type == null || "".equals(role_type)) {
			layout.setVisibility(View.VISIBLE);
			layout.removeAllViews();
			ImageView imageView = new ImageView(ProgramHelper.getContext());
			imageView.setImageResource(R.drawable.ic_service_empty);
			LinearLayout.LayoutParams imageViewNoService = new LinearLayout.LayoutParams(
					DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));
			imageViewNoService.setMargins(DisplayUtils.dipToPx(ProgramHelper.getContext(), 7.0F), 0, 0, 0);
			layout.addView(imageView,imageViewNoService);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		List<String> items = (ArrayList<String>) toSortedIdList(role_type);
		layout.removeAllViews();
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));

		for (int i = 0; i < items.size(); i++) {
			String role = items.get(i);
			if (!"1".equals(role)&& !"2".equals(role)
				&& !"4".equals(role)&& !"8".equals(role))
				continue;
			ImageView imageView = new ImageView(ProgramHelper.getContext());
			if ("1".equals(role)) {
				imageView.setImageResource(R.drawable.icon_place_to_stay);
			}else if ("2".equals(role)) {
				imageView.setImageResource(R.drawable.icon_meal_together);
			} else if ("4".equals(role)) {
				imageView.setImageResource(R.drawable.icon_tavel_guide);
			} else if ("8".equals(role)) {
				imageView.setImageResource(R.drawable.icon_advice);
			}
			if (i > 0) {
				imgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));
				imgParam.setMargins(DisplayUtils.dipToPx(ProgramHelper.getContext(), 6.0F), 0, 0, 0);
			}else{
				imgParam.setMargins(DisplayUtils.dipToPx(ProgramHelper.getContext(), 7.0F), 0, 0, 0);
			}
			imageView.setLayoutParams(imgParam);
			layout.addView(imageView);
		}
	}
	
	/**
	 * Gray version of showRoleIconsWithPlaceholder. In the empty case the placeholder is added
	 * before the layout is made visible, with the same end result.
	 */
	public static void showGrayRoleIconsWithPlaceholder(ViewGroup layout, String role_type) {
		
		if (role_type == null || "".equals(role_type)) {
			layout.removeAllViews();
			ImageView imageView = new ImageView(ProgramHelper.getContext());
			imageView.setImageResource(R.drawable.ic_service_empty);
			LinearLayout.LayoutParams imageViewNoService = new LinearLayout.LayoutParams(
					DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));
			imageViewNoService.setMargins(DisplayUtils.dipToPx(ProgramHelper.getContext(), 7.0F), 0, 0, 0);
			layout.addView(imageView,imageViewNoService);
			layout.setVisibility(View.VISIBLE);
			return;
		}
		layout.setVisibility(View.VISIBLE);
		List<String> items = (ArrayList<String>) toSortedIdList(role_type);
		layout.removeAllViews();
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));

		for (int i = 0; i < items.size(); i++) {
			String role = items.get(i);
			if (!"1".equals(role) && !"2".equals(role)
				&& !"4".equals(role) && !"8".equals(role))
				continue;
			ImageView imageView = new ImageView(ProgramHelper.getContext());
			if ("1".equals(role)) {
				imageView.setImageResource(R.drawable.icon_place_to_stay_gray);
			} else if ("2".equals(role)) {
				imageView.setImageResource(R.drawable.icon_meal_together_gary);
			} else if ("4".equals(role)) {
				imageView.setImageResource(R.drawable.icon_tavel_guide_gray);
			} else if ("8".equals(role)) {
				imageView.setImageResource(R.drawable.icon_advice_gary);
			}
			if (i > 0) {
				imgParam = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F),DisplayUtils.dipToPx(ProgramHelper.getContext(), 12.0F));
				imgParam.setMargins(DisplayUtils.dipToPx(ProgramHelper.getContext(), 6.0F), 0, 0, 0);
			}else{
				imgParam.setMargins(DisplayUtils.dipToPx(ProgramHelper.getContext(), 7.0F), 0, 0, 0);
			}
			imageView.setLayoutParams(imgParam);
			layout.addView(imageView);
		}
	}
	
	/**
	 * Returns the most specific single name: the city, else the province, else the country name.
	 * An empty country code, or one whose entry or name is missing, gives "" even when a city is
	 * given. pa must be non-null when the code is set.
	 */
	public static String resolveCityName(ProfileContext pa, String countryCode, String provinceName, String cityName) {
		String cityLabel = "";
		if(countryCode == null || "".equals(countryCode)) return cityLabel;
		
		CountryEntry countryEntry = pa.getCacheHelper().getLanguageItem(countryCode);
		if (countryEntry == null || countryEntry.getName() == null || "".equals(countryEntry.getName())) 
			return cityLabel;
		
			if (cityName != null && !"".equals(cityName))
				cityLabel = cityName;
			else if(provinceName != null && !"".equals(provinceName))
				cityLabel = provinceName;
			else
				cityLabel = countryEntry.getName();
		return cityLabel;
	}
}
