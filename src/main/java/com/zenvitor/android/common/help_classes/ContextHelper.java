/*
 * Keeps one process-wide Context in a static field and offers static shortcuts built on it for
 * strings, resources, drawables, colors, toasts, the clipboard and the app version. It also has
 * API-level switches for view backgrounds and WebView plugins. initContext must run before the
 * context-based helpers, because each of them dereferences the stored context and throws
 * NullPointerException while it is null.
 */
package com.zenvitor.android.common.help_classes;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContextHelper {
	private static Context context;
	private static String versionName;
	public static ArrayList<String> stringList = new ArrayList<String>();
	
	public static Context getContext() {
		return context;
	}

	protected static Context peekContext() {
		return context;
	}

	/**
	 * Only the first non-null context is kept, and later calls through either method leave it
	 * unchanged, so the first caller decides which context every helper uses for the rest of the
	 * process.
	 */
	public static void initContext(Context context) {
		if (ContextHelper.context == null)
			ContextHelper.context = context;
	}
	
	public static void setContext(Context context) {
		initContext(context);
	}

	/**
	 * The cast throws ClassCastException if the stored context is not an Application.
	 */
	public static Application getApplication() {
		return (Application)peekContext();
	}

	public static String getContextString(int resId) {
		return getContext().getString(resId);
	}

	public static void showToast(int textId, int duration) {
		showToast(getContextString(textId), duration);
	}

	public static void showToast(String text, int duration) {
		Toast.makeText(getContext(), text, duration).show();
	}

	public static Resources getContextResources() {
		return getContext().getResources();
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawableCompat(int resId) {
		// From API 23 (M) the theme-aware overload resolves theme attributes against the stored
		// context's theme; older levels use the deprecated one-argument call.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext().getResources().getDrawable(resId, peekContext().getTheme()) : getContext().getResources().getDrawable(resId);
	}

	@SuppressWarnings("deprecation")
	public static int getColorCompat(int resId) {
		// Uses the same API 23 split as getDrawableCompat.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext().getResources().getColor(resId, peekContext().getTheme()) : getContext().getResources().getColor(resId);
	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(String s) {
        // API 11 (HONEYCOMB) and later use the content ClipboardManager with a labelled plain-text
        // clip; older levels use the text-only clipboard class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager)  peekContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", s);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) peekContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(s);
        }
	}

	/**
	 * Устанавливает background drawable во вью с учетом версии API
	 */
	@SuppressWarnings("deprecation")
	public static void setViewBackground(View view, Drawable drawable){
		// setBackground exists from API 16 (JELLY_BEAN); older levels fall back to
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}
	
	/**
	 * Включает плагины для WebView с учетом версии API
	 */
	public static void enablePlugin(WebView webView, android.webkit.WebSettings.PluginState state){
		// The plugin state is applied only up to API 18 (JELLY_BEAN_MR2); on newer levels the call
		// does nothing.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
			webView.getSettings().setPluginState(state);
	}
	
	public static String getVersionString() {
		String version = versionName;
		// The package lookup and reformatting run only when versionName is null or empty, and the
		// result is returned without being stored.
		if(version == null || version.equals(""))
		{
			Pattern pVersion = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d)(\\d)(\\d)(\\d+)");

			// This fallback is used when the package manager cannot find this package, and it goes
			// through the same reordering below.
			version = "2.2.0.40810";

			try {
				PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// Reorders a four-part version whose last part has at least four digits: for
			// 1.2.3.4567 the groups are 1, 2, 3, 4, 5, 6 and 7, and the format gives 4.5.6.1237. A
			// version that does not match is returned as it is.
			Matcher m = pVersion.matcher(version);
			if (m.find()) {
				version = String.format("%s.%s.%s.%s%s%s%s", m.group(4), m.group(5), m.group(6), m.group(1),  m.group(2),  m.group(3), m.group(7));
			}
		}
		
		return version;
	}

}
