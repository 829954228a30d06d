package com.zenvitor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains light-weight UI helper functions.
 */
public class UiHelper {
	/**
	 * One preferences file name shared by savePreference, loadPreference, getDefaultPrefs and the
	 * helpers built on it, so their keys share one namespace.
	 */
	private static final String APP_PREF = "data";
	
	/**
	 * Sets textView's text by str. If str is null, empty or "0", the "select" string resource is used.
	 * 
	 * @param textView
	 * @param str
	 */
	public static void setTextOrSelect(TextView textView, String str) {
		// The null test comes first so str.equals is never called on null; "0" is treated as "not
		// chosen" like an empty value.
		if ((null == str) || ("").equals(str) || (str.equals("0")))
			textView.setText(ProgramHelper.getContextString(R.string.select));
		else
			textView.setText(str);
	}
	
	/**
	 * Shows the "no sure" placeholder for null or empty input; unlike setTextOrSelect, "0" is
	 * shown as is.
	 */
	public static void setTextOrNoSure(TextView textView, String str) {
		if ((null == str) || ("").equals(str))
			textView.setText(ProgramHelper.getContextString(R.string.no_sure));
		else
			textView.setText(str);
	}
	
	/**
	 * Sets editText's text by str, if str is not null and not empty.
	 * 
	 * @param editText
	 * @param str
	 */
	public static void setEditTextIfNotEmpty(EditText editText, String str) {
		if ((null == str) || ("").equals(str))
			return;
		else
			editText.setText(str);
	}
	
	/**
	 * Returns the value, or an empty string in case value is empty, "0" or matches the "select" string.
	 * 
	 * @param value
	 * @return
	 */
	public static String stripSelectValue(String value) {
		// Turns a shown placeholder back into "". Any value setTextOrSelect would replace, and the
		// "select" text itself, map to "".
		if ((null == value) || ("").equals(value) || ProgramHelper.getContextString(R.string.select).equals(value) || "0".equals(value))
			return "";
		else
			return value;
	}
	
	/**
	 * Returns the value, or an empty string in case value is empty or matches the "no sure" string.
	 * 
	 * @param value
	 * @return
	 */
	public static String stripNoSureValue(String value) {
		// Counterpart of setTextOrNoSure: the "no sure" placeholder and null both come back as "".
		if ((null == value) || ("").equals(value) || ProgramHelper.getContextString(R.string.no_sure).equals(value))
			return "";
		else
			return value;
	}
	
	/**
	 * Puts str into textView if non-empty; otherwise displays "------", and makes linearLayout visible.
	 * 
	 * @param str
	 * @param textView
	 * @param linearLayout
	 */
	public static void setTextOrDash(String str, TextView textView, LinearLayout linearLayout) {
		// This only ever makes linearLayout visible and never hides it, so a reused layout keeps
		// its old visibility when str is non-empty.
		if (null == str || ("").equals(str)) {
			linearLayout.setVisibility(View.VISIBLE);
			textView.setText("------");
		} else
			textView.setText(str);
	}
	
	/**
	 * Makes linearLayout visible if both strings are empty.
	 * 
	 * @param str1
	 * @param str2
	 * @param linearLayout
	 */
	public static void showIfBothEmpty(String str1, String str2, LinearLayout linearLayout) {
		// Like setTextOrDash, this only shows the layout; when either string has text, the
		// visibility is left as it was.
		if ((null == str1 || ("").equals(str1)) && (null == str2 || ("").equals(str2))) {
			linearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/*
	 * Selection encoding of two check boxes:
	 * "1" - only guest selected, "2" - only host selected, "0" - both selected, "" - none selected.
	 */
	
	/**
	 * Encodes the value of two check boxes per above explanation.
	 * 
	 * @param guest ImageView
	 * @param host ImageView
	 * @return
	 */
	public static String encodeSelection(ImageView guest, ImageView host) {
		String value = "";
		
		// Example: guest selected, host not, gives "1"; both selected gives "0"; neither gives "".
		if (guest.isSelected() && host.isSelected() == false)
			value = "1";
		else if (host.isSelected() && guest.isSelected() == false)
			value = "2";
		else if (host.isSelected() && guest.isSelected())
			value = "0";
		else
			value = "";
		
		return value;
	}
	
	/**
	 * Sets check boxes according to the value as per explanation above.
	 * 
	 * @param value
	 * @param guest
	 * @param host
	 */
	public static void applySelection(String value, ImageView guest, ImageView host) {
		// Null, "" and any code other than "0", "1" or "2" leave both views as they are. Applying
		// "" does not clear an earlier selection.
		if ("".equals(value) || null == value)
			return;
		else if (value.equals("0")) {
			guest.setSelected(true);
			host.setSelected(true);
		} else if (value.equals("1")) {
			guest.setSelected(true);
			host.setSelected(false);
		} else if (value.equals("2")) {
			guest.setSelected(false);
			host.setSelected(true);
		}
	}
	
	/**
	 * Sets text for TextView if the string passed is non-empty and not "0"; otherwise sets to "".
	 * 
	 * @param str
	 * @param textView
	 */
	public static void setTextOrBlank(String str, TextView textView) {
		if (TextUtils.isEmpty(str) || ("0").equals(str)) {
			textView.setText("");
		} else {
			textView.setText(str);
		}
	}
	
	/**
	 * Parses a list of flag ids and selects (positive id) or deselects (negative id) the matching images.
	 * @param list
	 * @param flag1
	 * @param flag2
	 * @param flag3
	 */
	public static void applyFlagList(String list, ImageView flag1, ImageView flag2, ImageView flag3) {
		List<String> chosenFlags = (ArrayList<String>) DisplayFormatter.splitCommaList(list);
		
		int id = 0;
		
		if (null != chosenFlags && chosenFlags.size() > 0) {
			for (int i = 0; i < chosenFlags.size(); i++) {
				if (null == chosenFlags.get(i) || "".equals(chosenFlags.get(i))) {
					id	= 0;
				} else {
					// Entries must be integers; anything else throws NumberFormatException out of
					// this method.
					id = Integer.parseInt(chosenFlags.get(i));
				}
				
				// Only ids 1, 2, 4 and their negatives do anything; others are ignored. Entries
				// apply in order, so "1,-1" leaves flag1 deselected and "1,-2" selects flag1 and
				// deselects flag2.
				if (0 < id) {
					if (1 == id) {
						flag1.setSelected(true);
					} else if (2 == id) {
						flag2.setSelected(true);
					} else if (4 == id) {
						flag3.setSelected(true);
					}
				} else if (0 > id) {
					if (-1 == id) {
						flag1.setSelected(false);
					} else if (-2 == id) {
						flag2.setSelected(false);
					} else if (-4 == id) {
						flag3.setSelected(false);
					}
				}
			}
		}
	}
	
	/**
	 * Selected views give the values 1, 2, 4 and 8 in that order, comma-joined. For example, flag1
	 * and flag3 give "1,4"; none selected gives "".
	 */
	public static String encodeFlags(ImageView flag1, ImageView flag2, ImageView flag3, ImageView flag4) {
		List<String> flags = new ArrayList<String>();
		String flag = "";
		if (flag1.isSelected()) {
			flag = "1";
			flags.add(flag);
		}
		
		if (flag2.isSelected()) {
			flag = "2";
			flags.add(flag);
		}
		
		if (flag3.isSelected()) {
			flag = "4";
			flags.add(flag);
		}
		
		if (flag4.isSelected()) {
			flag = "8";
			flags.add(flag);
		}
		
		StringBuffer buffer = new StringBuffer();
		if (0 < flags.size()) {
			for (int i=0; i < flags.size(); i++) {
				if (0 < i) {
					buffer.append("," + flags.get(i));
				} else {
					buffer.append(flags.get(i));
				}
			}
		} else {
			buffer.append("");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Sets the formatted text and marks the view selected if str is non-empty; otherwise shows "no sure".
	 * @param str
	 * @param textView
	 */
	public static void setLookupText(String str, TextView textView) {
		// The selected state marks whether a real value is shown: false with the placeholder, true
		// with formatted text.
		if (TextUtils.isEmpty(str)) {
			textView.setText(ProgramHelper.getContextString(R.string.no_sure));
			textView.setSelected(false);
		} else {
			textView.setText(DateFormatter.format(SessionManager.getCurrentAccount(), str));
			textView.setSelected(true);
		}
	}
	
	public static void applyBitmaskToViews(String flags, TextView flag1, TextView flag2, TextView flag3, TextView flag4) {
		// Null or empty input leaves all four views untouched rather than clearing them.
		if (null == flags || "".equals(flags))
			return;
			
		// Each flag comes from a substring test on the whole string, not from parsed entries.
		// "1,4" selects flag1 and flag3 and clears flag2 and flag4.
		if (flags.contains("1"))
			flag1.setSelected(true);
			else flag1.setSelected(false);
		if (flags.contains("2"))
			flag2.setSelected(true);
			else flag2.setSelected(false);
		if (flags.contains("4"))
			flag3.setSelected(true);
			else flag3.setSelected(false);
		if (flags.contains("8"))
			flag4.setSelected(true);
			else flag4.setSelected(false);
	}
	
	public static void applyBitmaskToImages(String flags, ImageView flag1, ImageView flag2, ImageView flag3, ImageView flag4) {
		if (null == flags || "".equals(flags))
			return;
			
		// Same substring rule as applyBitmaskToViews, for ImageViews; null or empty input changes
		// nothing.
		if (flags.contains("1"))
			flag1.setSelected(true);
			else flag1.setSelected(false);
		if (flags.contains("2"))
			flag2.setSelected(true);
			else flag2.setSelected(false);
		if (flags.contains("4"))
			flag3.setSelected(true);
			else flag3.setSelected(false);
		if (flags.contains("8"))
			flag4.setSelected(true);
			else flag4.setSelected(false);
	}
	
	public static boolean hasUserId() {
		
		ProfileContainer pc = SessionManager.getApi();
		// False when there is no session profile, no details, or a null or empty user id.
		if (null == pc || null == pc.getDetails() || null == pc.getDetails().getUserId() 
				|| "".equals(pc.getDetails().getUserId()))
			return false;
		
		return true;
	}
	
	/**
	 * Puts string into the textView text.
	 * 
	 * @param textView
	 * @param str
	 */
	public static void setTextRaw (TextView textView, String str) {
			textView.setText(str);
	}
	
	public static void setTextOrDefault (TextView textView, String str) {
		if (TextUtils.isEmpty(str)) {
			textView.setText(ProgramHelper.getContextString(R.string.no_sure));
		} else {
			textView.setText(str);
		}
	}
	
	public static void setEditText (EditText editText, String str) {
		editText.setText(str);
	}
	
	public static void savePreference(Context context, String value, String key) {
		if (null != context) {
			SharedPreferences prefs = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putString(key, value);
	        // commit() writes to disk synchronously on the calling thread; a null context skips
	        // the write without notice.
	        editor.commit();
		}
    }

	/**
	 * A missing key gives null, but a null context gives "", so callers must handle both.
	 */
	public static String loadPreference(Context context, String key) {
		if (null != context) {
			SharedPreferences prefs = context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
			return prefs.getString(key, null);
		}
		else return "";
	}
	
	public static void savePreferenceIn(Context context, String pref, String value, String key) {
		if (null != context) {
			SharedPreferences prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
	        editor.putString(key, value);
	        editor.commit();
		}
    }
	
	public static String loadPreferenceIn(Context context, String pref, String key) {
		if (null != context) {
			SharedPreferences prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
			return prefs.getString(key, null);
		}
		else return "";
	}
	/**
	 * Removes every key in the named file, not just one.
	 */
	public static void clearPreferences(Context context, String pref) {
		if (null != context) {
			SharedPreferences prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}

	public static void clearPreferencesIn(Context context, String pref) {
		if (null != context) {
			SharedPreferences prefs = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	public static boolean loadBoolean(Context context, String key, boolean def) {
		if (null != context)
			return getDefaultPrefs(context).getBoolean(key, def);
		else
			return def;
	}
	
	/**
	 * There is no null check here: context must be non-null, unlike loadBoolean.
	 */
	public static void saveBoolean(Context context, String key, boolean value) {
		getDefaultPrefs(context).edit().putBoolean(key, value).commit();
	}
	
	public static void saveString(Context context, String key, String value) {
		getDefaultPrefs(context).edit().putString(key, value).commit();
	}
	
	/**
	 * Returns "" both for a null context and for a missing key.
	 */
	public static String loadString(Context context, String key) {
		if (null == context)
			return "";
		else return getDefaultPrefs(context).getString(key, "");
	}
	
	/**
	 * Same file as savePreference and loadPreference, so a key written by either side is visible
	 * to the other.
	 */
	public static SharedPreferences getDefaultPrefs(Context context) {
		return context.getSharedPreferences(APP_PREF, Context.MODE_PRIVATE);
	}

}
