/*
 * Answers questions about the running app, the device and text layout through three static nested
 * groups: Application for package facts and starting activities, Device for screen, hardware and
 * settings, and Environment for text marks. Most lookups begin at getContext, which finds the
 * process's Application once and caches its context. When no context can be found, several methods
 * fall back to system resources or return "" instead of failing. Activities are started through
 * one helper that adds the new-task flag outside an activity and reports false when nothing
 * handles the intent. Many methods are aliases that return another method's result unchanged.
 */
package com.zenvitor.android.common.help_classes;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Facts about this application, the device and the text environment. The application context is
 * the process's current Application.
 */
public class My {

    /**
     * Built from two tests, a tablet screen size and a density of at least xhdpi; getDeviceType
     * picks the one that fits.
     */
    public enum EDeviceType {
        PHONE,
        PHONE_HD,
        TABLET,
        TABLET_HD
    }

    /**
     * Null until getContext succeeds. Once set, it is kept for the life of the process.
     */
    private static Context appContext;

    static Context getContext() {
        if (appContext == null) {
            try {
                // Reads the current Application from the platform's ActivityThread by reflection,
                // so callers never pass a context in. Any failure is swallowed and the field stays
                // null, so the lookup runs again on the next call and callers must cope with a
                // null result.
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof android.app.Application)
                    appContext = ((android.app.Application) app).getApplicationContext();
            } catch (Exception ignored) {
            }
        }
        return appContext;
    }

    public static class Application {

        /**
         * A null context and a failed package lookup both end in the catch, so either one gives
         * null here.
         */
        private static PackageInfo getPackageInfo() {
            Context context = getContext();
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
                return null;
            }
        }

        public static String getBundleId() {
            Context context = getContext();
            // Gives "" while no context is available.
            return context != null ? context.getPackageName() : "";
        }

        public static String getAppId() {
            return getBundleId();
        }

        public static String a() {
            return getBundleId();
        }

        public static String getVersionName() {
            PackageInfo info = getPackageInfo();
            // Gives "" when the package info or its version name is missing.
            return info != null && info.versionName != null ? info.versionName : "";
        }

        public static String getVersion() {
            return getVersionName();
        }

        public static String getAppVersion() {
            return getVersionName();
        }

        public static String getApplication() {
            return getVersionName();
        }

        /**
         * Version name with the version code, e.g. "2.1.0 (210)".
         */
        @SuppressWarnings("deprecation")
        public static String getVersionString() {
            PackageInfo info = getPackageInfo();
            return info == null ? "" : String.format(Locale.US, "%s (%d)", info.versionName, info.versionCode);
        }

        /**
         * The package that installed the app, or "" when unknown.
         */
        public static String getStoreName() {
            Context context = getContext();
            try {
                // The platform returns null when no installer is recorded. That case and any
                // exception both give "".
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                return installer != null ? installer : "";
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Starts the intent and reports whether an activity took it. Outside an activity the
         * platform requires FLAG_ACTIVITY_NEW_TASK, so the flag is added to the caller's own
         * intent object. Only ActivityNotFoundException becomes false; other exceptions reach the
         * caller.
         */
        private static boolean start(Context context, Intent intent) {
            try {
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        public static boolean openInStore(Context context, String packageName) {
            // Tries the store app's market: link first. Only when no activity takes it does the ||
            // run the second start, with the web page of the same listing.
            return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                    || start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }

        public static boolean openMarket(Context context) {
            return openInStore(context, context.getPackageName());
        }

        /**
         * Opens this app's page in the store, to update it.
         */
        public static boolean openUpdatePage() {
            // The cached context is the application's, not an Activity, so start always adds the
            // new-task flag here.
            return openMarket(getContext());
        }

        public static class Store {
            public static boolean openUpdate() {
                return openUpdatePage();
            }
        }

        public static boolean isStateEnabled(boolean state) { return state; }

        /**
         * True when the activity is not closing and the app's process is in the foreground.
         */
        public static boolean isForeground(Activity activity) {
            if (activity == null || activity.isFinishing())
                return false;
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            // getMyMemoryState fills in the info for this process. Lower importance numbers mean
            // more in view, so IMPORTANCE_FOREGROUND (100) passes and IMPORTANCE_SERVICE (300)
            // fails.
            ActivityManager.getMyMemoryState(info);
            return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        }

        public static boolean openLocationSettings(Context context) {
            return start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }

        public static boolean openLink(Context context, String link) {
            // A null link gives false before any intent is built. Other text is parsed as is, and
            // the result is false when no app handles its scheme.
            return link != null && start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }

        public static boolean callPhone(Context context, String number) {
            // ACTION_DIAL only opens the dialer with the number filled in, so placing the call is
            // left to the user.
            return number != null && start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        }

        /**
         * Starts this app's launcher activity.
         */
        public static boolean launch(Context context) {
            // Null when the package has no launcher activity, which gives false.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            return intent != null && start(context, intent);
        }
    }

    public static class Device {

        public enum ERingerMode {
            Silent,
            Vibrate,
            Normal
        }

        /**
         * Uses the app's resources, or the system resources while no context is available. Every
         * screen-size method below reads its metrics from here.
         */
        private static DisplayMetrics getMetrics() {
            Context context = getContext();
            return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
        }

        public static int getScreenWidth() {
            return getMetrics().widthPixels;
        }

        public static int getScreenHeight() {
            return getMetrics().heightPixels;
        }

        public static int getDisplayHeight() {
            return getScreenHeight();
        }

        public static int getResolutionWidth() {
            return getScreenWidth();
        }

        public static int getResolutionHeight() {
            return getScreenHeight();
        }

        public static float getDensity() {
            return getMetrics().density;
        }

        public static float getDeviceScale() {
            return getDensity();
        }

        public static int getScreenWidthDp() {
            // Converts pixels to density-independent pixels, truncating the result: 1080 px at
            // density 2.625 gives 411.
            return (int) (getScreenWidth() / getDensity());
        }

        /**
         * The shorter side of the screen in pixels.
         */
        public static int getScreenSize() {
            return Math.min(getScreenWidth(), getScreenHeight());
        }

        public static double getScreenInches() {
            DisplayMetrics metrics = getMetrics();
            // Divides pixels by the physical dots per inch on each axis. For example, 1080/420 ≈
            // 2.57 and 2340/420 ≈ 5.57 give a diagonal of about 6.14 inches.
            double width = metrics.widthPixels / (double) metrics.xdpi;
            double height = metrics.heightPixels / (double) metrics.ydpi;
            return Math.sqrt(width * width + height * height);
        }

        public static double getInches() {
            return getScreenInches();
        }

        public static int getStatusBarHeight() {
            Resources resources = getContext() != null ? getContext().getResources() : Resources.getSystem();
            // Looks up the platform's own status bar dimension by name. getIdentifier returns 0
            // when no such resource exists, which gives a height of 0.
            int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        }

        public static boolean openUrl(Context context, String url) {
            return Application.openLink(context, url);
        }

        public static boolean isTablet(Context context) {
            Resources resources = context != null ? context.getResources() : Resources.getSystem();
            // The size bits of screenLayout are ordered from small to xlarge, so >= SIZE_LARGE
            // counts both large and xlarge screens as tablets.
            return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        public static boolean isTablet() {
            // Same test as isTablet(Context), but run on the cached context.
            Resources resources = getContext() != null ? getContext().getResources() : Resources.getSystem();
            return (resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        public static boolean isHighResolution() {
            // DENSITY_XHIGH is 320 dpi, so xhdpi and denser screens count as high resolution.
            return getMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
        }

        public static EDeviceType getDeviceType() {
            // A large screen at 480 dpi gives TABLET_HD; a normal screen at 240 dpi gives PHONE.
            if (isTablet())
                return isHighResolution() ? EDeviceType.TABLET_HD : EDeviceType.TABLET;
            return isHighResolution() ? EDeviceType.PHONE_HD : EDeviceType.PHONE;
        }

        /**
         * High resolution devices count as extended.
         */
        public static boolean isExtended() {
            return isHighResolution();
        }

        public static EDeviceType getDeviceInfo() {
            return getDeviceType();
        }

        /**
         * The device's kind as sent to the servers: type is its flag (see DeviceType).
         */
        public static DeviceInfo getInfo() {
            return new DeviceInfo(DeviceType.getDeviceFlag(getDeviceType()));
        }

        public static class DeviceInfo {
            public final int type;

            DeviceInfo(int type) {
                this.type = type;
            }
        }

        public static EDeviceType getType() {
            return getDeviceType();
        }

        public static String getDeviceId() {
            Context context = getContext();
            // Reads ANDROID_ID from secure settings. Gives "" when there is no context or the
            // setting has no value.
            String id = context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
            return id != null ? id : "";
        }

        public static String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public static String getDeviceName() {
            return Build.MANUFACTURER + " " + Build.MODEL;
        }

        public static String getDeviceModel() {
            return Build.MODEL;
        }

        public static int getCoresCount() {
            // The number of processors available to the VM right now, which can be fewer than the
            // hardware has.
            return Runtime.getRuntime().availableProcessors();
        }

        public static int getCoreCount() {
            return getCoresCount();
        }

        /**
         * True when the device is set up for mainland China.
         */
        public static boolean isChinaDevice() {
            // Only the country is compared, so any language with region CN counts, e.g. en_CN,
            // while zh_TW does not.
            return Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
        }

        public static boolean isAppInstalled(String packageName, Context context) {
            try {
                // Succeeds only when the package manager knows the package. NameNotFoundException
                // means it is not installed.
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public static ERingerMode getRingerMode(Context context) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Without an AudioManager the mode reads as normal, and any platform value other than
            // silent or vibrate also maps to Normal.
            switch (audio != null ? audio.getRingerMode() : AudioManager.RINGER_MODE_NORMAL) {
                case AudioManager.RINGER_MODE_SILENT:
                    return ERingerMode.Silent;
                case AudioManager.RINGER_MODE_VIBRATE:
                    return ERingerMode.Vibrate;
                default:
                    return ERingerMode.Normal;
            }
        }

        public static void shareText(Context context, String chooserTitle, String subject, String text) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Wraps the send intent in a chooser so the user picks the app each time. The new-task
            // flag goes on the chooser, since that is the intent actually started. A missing
            // handler is not caught here, unlike in start.
            Intent chooser = Intent.createChooser(intent, chooserTitle);
            if (!(context instanceof Activity))
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }

    public static class Environment {

        public static String getLineSeparator() {
            // Always a single line feed, whatever the platform's line separator is.
            return "\n";
        }

        public static String newLine() {
            return getLineSeparator();
        }

        public static String getNewLine() {
            return getLineSeparator();
        }

        /**
         * The Unicode mark that keeps following text in the direction of the current locale.
         */
        public static String getDirectionMark() {
            // Gives U+200F, the right-to-left mark, for right-to-left locales such as Arabic or
            // Hebrew, and U+200E, the left-to-right mark, otherwise.
            return android.text.TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL
                    ? "\u200F" : "\u200E";
        }
    }
}
