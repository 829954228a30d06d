/*
 * Takes service configuration from local "SessionVersionInfo" broadcasts, keeping the server rule
 * flags and the feature mask that checkFeature, hasFlag and hasMask test. Versions compare the
 * installed app version (latestVersion) against the newest server version persisted in AppConfig
 * (storedVersion), and an update prompt appears when the installed one is older. Reminder time and
 * the "do not show again" choice are also persisted in AppConfig. Callers that need the
 * configuration wait through VersionCallback, and each listener is called once and then removed.
 */
package com.zenvitor.android.help_classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenvitor.android.common.help_classes.Version;
import com.zenvitor.android.help_classes.AppInfoHelpers.ApplicationHelper;
import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.rest.response.ConfigResponse;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton
 */
public class VersionInfoHandler extends BroadcastReceiver {

    public static final VersionInfoHandler instance = new VersionInfoHandler();
    /**
     * Set once the first config broadcast parses, and never reset, so later addListener calls
     * return true immediately.
     */
    private boolean loaded = false;
    /**
     * The rule flags used until the first config broadcast replaces them.
     */
    private int serverFlags = 0x40;
    private int featureMask = 0;
    /**
     * The installed app version; null when it cannot be parsed, which turns checkVersion into a
     * no-op.
     */
    private Version latestVersion;
    private DialogContainer unsupportedDialog;
    private DialogContainer updateDialog;
    /**
     * When the user last acknowledged the update prompt; showUpdateDialog waits seven days after
     * this.
     */
    private Date lastReminder;
    private boolean neverRemind;
    private Version storedVersion;
    
    public volatile List<VersionCallback> listeners = new ArrayList<VersionInfoHandler.VersionCallback>();
    
    /**
     * storedVersion falls back to 0 when the saved value cannot be parsed, so any server version
     * compares as newer.
     */
    private VersionInfoHandler() {
    	try{
    		latestVersion = Version.parse(ApplicationHelper.getAppVersion());    		
    	}catch(Exception ex){
    		latestVersion = null;
    	}
    	try{
    		storedVersion = Version.parse(AppConfig.instance.getLastVer());
    	}catch(Exception ex){
    		storedVersion = new Version(0);
    	}
    	lastReminder = new Date(AppConfig.instance.getLastVerShw());
    	neverRemind = AppConfig.instance.isLastVerOff();
    }
    
    
    /**
     * resets stored version, reminder timer & suppress mode
     */
    public void resetStoredVersion(){
    	// Writing zeros back means the next config broadcast with any version is treated as new
    	// and can prompt again.
    	storedVersion = new Version(0);
    	lastReminder = new Date(0L);
    	neverRemind = false;
    	
    	AppConfig.instance.setLastVerOff(neverRemind);
    	AppConfig.instance.setLastVer(storedVersion.toString());
    	AppConfig.instance.setLastVerShw(lastReminder.getTime());
    }
    
    
    /**
     * adds a version listener, only once will get triggered
     * @param callback
     * @return listener ready state, if true you don't need to use callback at all
     */
    public boolean addListener(VersionCallback callback){ 	    	
    	// Before config arrives, the callback is added once (duplicates ignored) and false is
    	// returned. After config arrives, true is returned and the callback is not stored. For
    	// example, a call at startup returns false and the callback fires later in
    	// notifyListeners.
    	boolean ready = loaded;
    	if(callback != null && !loaded){
			if (!listeners.contains(callback)){
				listeners.add(callback);
			}
    		if(loaded)
    			notifyListeners();
    		ready = false;
    	}
    	return ready;
    }
    
    
    /**
     * removes a version listener
     * @param callback
     */
    public void removeListener(VersionCallback callback){ 	
   		listeners.remove(callback);
    }
    
    
    /**
     * Walks from the end and removes each entry before calling it, so every callback fires once
     * and the indices stay valid.
     */
    private void notifyListeners(){
    	synchronized (VersionInfoHandler.instance) {
    		for(int i = listeners.size() - 1; i >= 0; i--){
    			VersionCallback callback = listeners.remove(i);
    			if(callback != null)
    				callback.onReady();
    		}
		}
    }
    
    
    public void register(){
    	LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).registerReceiver(this, new IntentFilter("SessionVersionInfo"));    	
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        // Only What == 1 is handled; its "Tag" extra carries the service info JSON.
        int what = intent.getIntExtra("What", -1);
        if (what == 1) {
            try{
                JSONObject o = new JSONObject(extras.getString("Tag"));
                ConfigResponse.ServiceInfo p = new ConfigResponse.ServiceInfo(o);
                serverFlags = p.getRules();
                // Runs after serverFlags is replaced, so the session token reflects the new flags.
                refreshFlags();
                featureMask = p.getSvcFeatures();
                // A failed version check is isolated so that loaded and notifyListeners still run.
                try{
                    checkVersion(p.getLastVersion());
                }catch(Exception ex){
                    Log.w("VersionInfoHandler", "Version check failed", ex);
                }
                loaded = true;
                notifyListeners();
            }catch(Exception ex){
                // If the JSON itself fails, loaded stays false and listeners keep waiting for a
                // later broadcast.
                Log.w("VersionInfoHandler", "Config broadcast ignored", ex);
            }
        }
    }
    
    
    private void refreshFlags() {
        saveSessionToken();
    }
    
    
    /**
     * Stores the current app version in user settings when bit 0x2000 is set, and "" otherwise.
     * isSessionOwner is then true only if the stored value equals the running version.
     */
    private void saveSessionToken() {
        final int FLAG = 0x2000;
        if ((serverFlags & FLAG) == FLAG)
            AppConfig.instance.getUserSettings().setDafVersion(ApplicationHelper.getAppVersion());
        else
        	AppConfig.instance.getUserSettings().setDafVersion("");
    }

    public boolean isSessionOwner() {
        return AppConfig.instance.getUserSettings().getDafVersion().equals(ApplicationHelper.getAppVersion());
    }

    /**
     * An equal version only re-offers the prompt, subject to the reminder rules. A newer server
     * version closes any open prompt, adopts that version, clears the reminder time and the
     * never-remind choice, saves them and prompts. An older server version changes nothing.
     */
    private synchronized void checkVersion(Version lastVersion) {
        if(latestVersion == null)
        	return;
    	
        lastVersion = resolveVersion(lastVersion);
        int comp = storedVersion.compareTo(lastVersion);
        if (comp == 0) {
        	showUpdateDialog();        	
        } else if (comp < 0) {
            if (updateDialog != null){
                updateDialog.close();
                updateDialog = null;
            }
            storedVersion = lastVersion;
            lastReminder = new Date(0L);
            if (neverRemind) {
                neverRemind = false;
                AppConfig.instance.setLastVerOff(neverRemind);
            }
            
            AppConfig.instance.setLastVer(storedVersion.toString());
            AppConfig.instance.setLastVerShw(lastReminder.getTime());

            showUpdateDialog();
        }
    }

    /**
     * When the simulate option is on, the server version is replaced with one above the larger of
     * installed and stored. For example, installed 10 and stored 8 give 11; installed 10 and
     * stored 12 give 13.
     */
    private Version resolveVersion(Version lastVersion) {
        if(AppConfig.instance.getNetworkConfig().isSimVerUnsup())
            if (latestVersion.compareTo(storedVersion) > 0)
                lastVersion = new Version(latestVersion.getNumber() + 1);
            else
                lastVersion = new Version(storedVersion.getNumber() + 1);
        return lastVersion;
    }

    
    /**
     * Prompts only when the installed version is older than the stored one, no prompt is open, and
     * "do not show again" is off.
     */
    private void showUpdateDialog() {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (neverRemind)
            return;
        if (activity == null)
            return;
        if (updateDialog != null)
            return;

        if (latestVersion.compareTo(storedVersion) < 0) {
            long duration = System.currentTimeMillis() - lastReminder.getTime();
            // A negative duration means lastReminder lies in the future, after a clock change. It
            // is reset to 0 and the prompt is shown now.
            if (duration < 0) {
                lastReminder = new Date(0L);
                AppConfig.instance.setLastVerShw(lastReminder.getTime());
            }
            // 604800000 = 7 days in millis
            if (duration < 0 || duration > 604800000) {
                updateDialog = Dialogs.createDialog(
                		activity,
                		ProgramHelper.getString(R.string.app_upate_is_available), 
                		String.format(ProgramHelper.getString(R.string.nf_your_app_version_is_old_please_update_to_latest_version), 
                        String.valueOf(storedVersion), 
                        String.valueOf(latestVersion)), 
                        ProgramHelper.getString(R.string.update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	// Both Update and OK stamp the reminder time, so the prompt waits
                            	// another seven days. "Do not show again" lasts until checkVersion
                            	// sees a newer server version.
                            	lastReminder = new Date(System.currentTimeMillis());
                            	AppConfig.instance.setLastVerShw(lastReminder.getTime());
                            	ApplicationHelper.openMarket(activity);
                            }
                        }, ProgramHelper.getString(R.string.do_not_show_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                neverRemind = true;
                                AppConfig.instance.setLastVerOff(neverRemind);
                            }
                        }, ProgramHelper.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	lastReminder = new Date(System.currentTimeMillis());
                            	AppConfig.instance.setLastVerShw(lastReminder.getTime());
                            }
                        });
                updateDialog.setCancelable(false);
                updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field lets showUpdateDialog create a new prompt later.
                        updateDialog = null;
                    }
                });
            }
        }
    }

    /**
     * 
     * @param mask
     * @return true when supports supplied mask
     */
    public boolean hasMask(int mask){
    	// Every bit of mask must be present. With featureMask 0b0110, mask 0b0100 gives true and
    	// 0b0101 gives false; mask 0 always gives true.
    	return (featureMask & mask) == mask;
    }
    
    /**
     * 
     * @param flag
     * @return true when supports supplied flag
     */
    public boolean hasFlag(int flag){
    	return (serverFlags & flag) == flag;
    }
    
    /**
     * @param flag
     * @return true when the feature is available; otherwise the unsupported dialog is shown
     */
    public boolean checkFeature(int flag){
    	// A flag with missing bits is unsupported, except that 0x02 counts as available in
    	// developer mode and 0x01 counts as available when isSimulateGoogleBroken is on.
    	boolean unsupported = false;
    	if((serverFlags & flag) != flag
    			&& (flag != 0x02 || !AppConfig.instance.getNetworkConfig().isDeveloperMode())
    			&& (flag != 0x01 || !AppConfig.instance.getNetworkConfig().isSimulateGoogleBroken()))
    		unsupported = true;
		
		if (unsupported)
			showUnsupportedDialog();
		return !unsupported;
    }

    
    private void showUnsupportedDialog() {
        Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
        if (activity == null)
            return;
        if (unsupportedDialog != null)
            return;

        // The version-specific message is used only when the installed version is known and older
        // than the stored one; otherwise the generic text is used.
        String msg = latestVersion != null && latestVersion.compareTo(storedVersion) < 0 ? String.format(
                ProgramHelper.getString(R.string.nf_your_app_version_is_to_old_for_this_feature),
                String.valueOf(latestVersion), String.valueOf(storedVersion)) : ProgramHelper
                .getString(R.string.nf_your_app_version_is_to_old_for_this_feature_without_masks);
        // OK has no listener and simply closes the dialog; Update opens the market page.
        unsupportedDialog = Dialogs.createDialog(activity, ProgramHelper.getString(R.string.not_supported_anymore), msg,
                ProgramHelper.getString(R.string.ok), null, null, null, ProgramHelper.getString(R.string.update),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	ApplicationHelper.openMarket(activity);
                    }
                });
        unsupportedDialog.setCancelable(false);
        unsupportedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unsupportedDialog = null;
            }
        });
        
    }
    
    
    /**
     * Called once, on the thread that delivers the config broadcast, after the first config has
     * loaded.
     */
    public interface VersionCallback{
    	public void onReady();
    }

}
