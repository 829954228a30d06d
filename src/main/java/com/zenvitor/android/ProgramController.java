/*
 * The Android Application object. In the main process, onCreate sets up the following in order:
 * logging, crash reporting, the lifecycle tracker, the HTTP client, analytics, stickers, the
 * permission executor, the shared LinkVariables hub, a connectivity receiver, device services, the
 * RTC engine and the image loader. In a secondary process it returns right after super.onCreate,
 * so those fields stay null there. Most public methods are aliases: each restriction query ends in
 * checkRestricted on the OfflineMode held in appSettings, each activity getter or setter ends in
 * getCurrentActivity or setCurrentActivity, and the session, user and permission getters end in
 * getSession, getCurrentUser and getPermissionExecutor. The controller also keeps the current
 * activity and the simple name of the activity it replaced.
 */
package com.zenvitor.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.crashlytics.android.Crashlytics;
import com.zenvitor.android.agora.AgoraEngine;
import com.zenvitor.android.common.help_classes.ReceiverConnectivity;
import com.zenvitor.android.common.help_classes.permissions.PermissionExecutor;
import com.zenvitor.android.common.media.AudioFocusWrapper;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.AppState;
import com.zenvitor.android.help_classes.CrashLogger;
import com.zenvitor.android.help_classes.ImageLoaderHelper;
import com.zenvitor.android.help_classes.LinkVariables;
import com.zenvitor.android.help_classes.OTFMessageHandler;
import com.zenvitor.android.help_classes.OfflineMode;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.ServerSpeedTest;
import com.zenvitor.android.help_classes.StoragePaths;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.AppPermissionFactory;
import com.zenvitor.android.help_classes.smiles.Smile;
import com.zenvitor.android.help_classes.smiles.SmileyRegistry;
import com.zenvitor.android.net.CommonParams;
import com.zenvitor.android.net.HttpClientManager;
import com.zenvitor.android.net.RequestParams;
import com.zenvitor.android.services.LocalyticsHelper;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.translate.WebTranslator;
import com.zenvitor.android.ui.activities.ActivityManage;
import com.localytics.android.Localytics;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import vc908.stickerfactory.EmojiSettingsBuilder;
import vc908.stickerfactory.StickersManager;

public class ProgramController extends MultiDexApplication {
	public static String deviceName = "Unknown";
    /**
     * A single static tracker, registered in onCreate for both activity lifecycle and component
     * callbacks; getProgramState reads what it records.
     */
    private static AppStateTracker lifecycleTracker = new AppStateTracker();
	/**
	 * Volatile, so an activity set on one thread is seen by reads on any other thread.
	 */
	private volatile Activity currentActivity = null;
    private Vibrator vibrator;
    private String versionName;
    private BufferedReader cmdlineReader;
    private PermissionExecutor permissionExecutor;
    private LinkVariables serviceHub;
    /**
     * Every restriction query, and setMuted, goes through this object.
     */
    private OfflineMode appSettings = new OfflineMode(); // maintenance mode
    private AgoraEngine rtcEngine;
    private boolean paused;
    /**
     * Static, so it is shared by every instance; it holds the simple class name of the activity
     * most recently replaced in setCurrentActivity.
     */
    private static String activityName;
    private AudioFocusWrapper audioFocus;
    public static Map<ServerSpeedTest.TestCase, ServerSpeedTest.TestResult> sessionStates;

    public AudioFocusWrapper getAudioFocus() {
        return audioFocus;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public LinkVariables getServiceHub() {
        return serviceHub;
    }
    /**
     * Delegates to serviceHub, which onCreate creates only in the main process. Before that, or in
     * a secondary process, the field is null and the call throws NullPointerException.
     */
    public LinkVariables.VariablesData getSession(){
        return serviceHub.getVariables();
    }

    /**
     * Walks getValues and then getPostSettings on the session data, so it has the same
     * precondition as getSession.
     */
    public LinkVariables.VariablesData.TrustValues.PostSettings getCurrentUser(){
        return getSession().getValues().getPostSettings();
    }
    public PermissionExecutor getPermissionExecutor() {
        return permissionExecutor;
    }

    /**
     * Every no-argument query from here to isInCall returns isRestricted(), that is
     * checkRestricted(false). The name does not change the answer, and no message is shown.
     */
    public boolean isOffline() {
        return isRestricted();
    }

    public boolean isOfflineMode() {
        return isRestricted();
    }

    public boolean isLoggedIn() {
        return isRestricted();
    }

    public boolean isLoggedOut() {
        return isRestricted();
    }

    public boolean isGuest() {
        return isRestricted();
    }

    public boolean isLocalMode() {
        return isRestricted();
    }

    public boolean isSessionLost() {
        return isRestricted();
    }

    public boolean isSessionExpired() {
        return isRestricted();
    }

    public boolean isBusy() {
        return isRestricted();
    }

    public boolean isLocked() {
        return isRestricted();
    }

    public boolean isActive() {
        return isRestricted();
    }

    public boolean isRequesting() {
        return isRestricted();
    }

    public boolean isProfileComplete() {
        return isRestricted();
    }

    public boolean isOnline() {
        return isRestricted();
    }

    public boolean isInCall() {
        return isRestricted();
    }

    /**
     * Every method from here to handleFullRegistration returns checkRestricted with the given
     * flag, whatever its name. The chat adapters in this document go ahead with a send only when
     * checkRestricted(true) returns false.
     */
    public boolean blockIfRestricted(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean canProceed(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkAccess(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkAllowed(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkAvailable(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkBlocked(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkConnection(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkGpsAccess(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkLoginRequired(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkNetwork(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkOffline(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkOverlay(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkSession(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean checkState(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean hasLocationAccess(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean hasLocationPermission(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isActionBlocked(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isActionLocked(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isAuthorized(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isBlocked(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isBusy(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isDenied(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isDialogOpen(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isLocationEnabled(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isLocked(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isLoginRequired(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isNetworkUnavailable(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isOffline(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isOnline(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isPictureAccessGranted(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isPopupShown(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean isRestarting(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean tryLock(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean tryStart(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    public boolean handleFullRegistration(boolean showMessage) {
        return checkRestricted(showMessage);
    }

    /**
     * Calls the check only for what checkRestricted does with the flag; the result is dropped.
     */
    public void setShowOfflineNotice(boolean showMessage) {
        checkRestricted(showMessage);
    }

    /**
     * Goes through setMuted, which stores the value with OfflineMode.setOfflineMode.
     */
    public void setOfflineMode(boolean value) {
        setMuted(value);
    }

    /**
     * These four getters all return the same volatile field.
     */
    public Activity getActivity() {
        return getCurrentActivity();
    }

    public Activity getTopActivity() {
        return getCurrentActivity();
    }

    public Activity getProgramActivity() {
        return getCurrentActivity();
    }

    public Activity requestActivity() {
        return getCurrentActivity();
    }

    /**
     * These three setters all go through setCurrentActivity, so they get its notification cancel
     * and its name bookkeeping.
     */
    public void setActivity(Activity activity) {
        setCurrentActivity(activity);
    }

    public void register(Activity activity) {
        setCurrentActivity(activity);
    }

    public void registerActivity(Activity activity) {
        setCurrentActivity(activity);
    }

    /**
     * Returns the name recorded by setCurrentActivity, which belongs to the outgoing activity, not
     * to the one set last.
     */
    public String getTopActivityName() {
        return getActivityName();
    }

    public void setLocale(Locale locale) {
        applyLocale(locale);
    }

    public AudioFocusWrapper getAudioFocusWrapper() {
        return getAudioFocus();
    }

    public PermissionExecutor getPermissionManager() {
        return getPermissionExecutor();
    }

    public PermissionExecutor getPermissions() {
        return getPermissionExecutor();
    }

    public PermissionExecutor getPermissionGate() {
        return getPermissionExecutor();
    }

    public PermissionExecutor getPermissionHelper() {
        return getPermissionExecutor();
    }

    public PermissionExecutor getPermissionChecker() {
        return getPermissionExecutor();
    }

    public PermissionExecutor getRequester() {
        return getPermissionExecutor();
    }

    public LinkVariables.VariablesData getVariables() {
        return getSession();
    }

    public LinkVariables.VariablesData getSettings() {
        return getSession();
    }

    public LinkVariables.VariablesData.TrustValues.PostSettings getPostSettings() {
        return getCurrentUser();
    }

    public LinkVariables.VariablesData.TrustValues.PostSettings getAccount() {
        return getCurrentUser();
    }

    //Set Language
    public void applyLocale(Locale locale) {
        // Writes the locale into the configuration of the application's Resources. Any exception
        // is logged and not rethrown.
        try {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.locale = locale;
            resources.updateConfiguration(conf, dm);
        } catch (Exception e) {
            AppLogger.logUntaggedError(e);
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline for this process's pid. On a read failure the
     * stack trace is printed and null is returned; an opened reader is closed in finally.
     */
    private String readProcessName() {
        String processName = null;
        try {
            File cmdline = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            cmdlineReader = new BufferedReader(new FileReader(cmdline));
            processName = cmdlineReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return processName;
    }

	@Override
	public void onCreate() {
        // super.onCreate runs in every process, before the process check.
        super.onCreate();
        // secondary processes of the app skip the initialization
        if (readProcessName().startsWith("com.zenvitor.travel.android:"))
            return;

        Context context = getApplicationContext();
        ProgramHelper.init(context);
        CrashLogger.install(context);
        AppLogger.setupLogger(StoragePaths.getLogcatPath());
        // Registered for both interfaces, so the tracker gets lifecycle calls and memory-trim
        // calls for the whole app.
        registerActivityLifecycleCallbacks(lifecycleTracker);
        registerComponentCallbacks(lifecycleTracker);
        SessionManager.startSessionService(context);
        // Sets the user agent and the HttpClientManager defaults; see initNetwork.
        initNetwork();
        audioFocus = new AudioFocusWrapper(this);
        Localytics.autoIntegrate(this);
        LocalyticsHelper.initialize(this);
        Fabric.with(this, new Crashlytics());
        AppState.setContext(context);
        initStickers();

        OTFMessageHandler.instance.register();
        VersionInfoHandler.instance.register();

        // getPermissionExecutor and its aliases return null until this assignment runs.
        permissionExecutor = new PermissionExecutor(this, new AppPermissionFactory());
        serviceHub = new LinkVariables(this);
        // From here on, the shared receiver gets connectivity change broadcasts.
        registerReceiver(ReceiverConnectivity.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initDevices();

        rtcEngine = AgoraEngine.getInstance(this, "YOUR_AGORA_APP_ID");
        ImageLoaderHelper.initialize(this);
	}

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Builds an insertion-ordered map from emoji name to description, so the emoji settings keep
     * SmileyRegistry's order. A repeated name keeps its first position but takes the last
     * description. Content localization is then fixed to English.
     */
    private void initStickers() {
        StickersManager.initialize("YOUR_STICKERS_API_KEY", this);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for(Smile smile: SmileyRegistry.INSTANCE.smileys) {
            map.put(smile.name, smile.description);
        }
        EmojiSettingsBuilder emojiSettingsBuilder =
                new EmojiSettingsBuilder()
                        .setCustomEmojiMap(map)
                        .setResourceLocation(EmojiSettingsBuilder.EmojiResourceLocation.DRAWABLE);
        StickersManager.setEmojiSettingsBuilder(emojiSettingsBuilder);
        StickersManager.setCustomContentLocalization("en");
    }
	
    /**
     * Refreshes the WebTranslator cookies as a side effect on every call, then returns
     * ActivityManage.class.
     */
    public static Class getMainActivityClass(){
    	WebTranslator.refreshCookies();

        Class activityClass = ActivityManage.class;
        return activityClass;
    }
    public Activity getCurrentActivity()
	{
		return currentActivity;
	}

	public void setCurrentActivity(Activity activity)
	{
        // Cancels notification 1 only when moving from no activity to some activity. It does not
        // cancel when switching between activities or when clearing to null.
        if(currentActivity == null && activity != null){
            cancelNotification(1);
        }
        // Records the outgoing activity's name before replacing it. Setting A and then B leaves
        // the simple name of A. A null outgoing activity leaves the name unchanged.
        updateActivityName(currentActivity);
		currentActivity = activity;
    }

    public void updateActivityName(Activity activity) {
        if(activity == null)
            return;

        String sName = activity.getClass().getSimpleName();
        // The outcome equals an unconditional assignment: an empty or different name is replaced,
        // and an equal one stays.
        if (TextUtils.isEmpty(activityName) || !activityName.equals(sName)) {
            activityName = sName;
        }
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * Returns a fixed literal, not the package version code; versionName in initNetwork is read
     * from PackageManager instead.
     */
    public static int getBuildCode() {
        return 166;
    }

    /**
     * Posts the cancel to ThreadPools.executor and returns at once; any failure on that thread is
     * silently swallowed.
     */
    public void cancelNotification(final int id){
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(id);
                } catch (Exception ex) {
                }
            }
        });
    }

    public void setMuted(boolean value) {
        appSettings.setOfflineMode(value);
    }

    /**
     * Whether an activity of the app is in the foreground, as the lifecycle tracker last saw it.
     */
    public boolean getProgramState() {
        return AppStateTracker.isForeground();
    }

    /**
     * Passes false, so callers of the no-argument queries never reach the message path.
     */
    public boolean isRestricted(){
        return checkRestricted(false);
    }

    public boolean checkRestricted(boolean showMessage){
        return appSettings.checkOffline(showMessage);
    }

    /**
     * The rule check is done by OfflineMode.isBlockedByRule; nothing here caches the result.
     */
    public boolean isUnderMaintenance(MaintenanceRule rule) {
        return appSettings.isBlockedByRule(rule);
    }

    public void initNetwork() {
        try {
            // If the package is not found, versionName keeps its earlier value, which is null on
            // the first call, and the user agent then starts with "null-". A found package gives,
            // for example, "2.0-<brand>-9-<model>" for version 2.0 on release 9.
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Request Params
        RequestParams headerParams = new RequestParams();
        RequestParams.setUserAgent(versionName + "-" + Build.BRAND + "-" + Build.VERSION.RELEASE + "-" + Build.MODEL);
        // Added to the common headers, so every request through HttpClientManager asks the server
        // to close the connection after the response.
        headerParams.addHeader("Connection", "close");
        CommonParams commonParams = new CommonParams();
        // Manager
        HttpClientManager.init(this);
        // Each timeout is 60 * 1000 ms, which is 60 seconds, for connect, read and write alike.
        HttpClientManager.getInstance()
                .setConnectTimeout(60 * 1000)
                .setReadTimeout(60 * 1000)
                .setWriteTimeout(60 * 1000)
                .addCommonHeaders(headerParams)
                .addCommonParams(commonParams);
    }

    /**
     * Keeps the system vibrator service and initializes the Baidu map SDK, both with the
     * application context.
     */
    private void initDevices(){
        vibrator=(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
    }
}
