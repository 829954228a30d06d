/*
 * Gates and launches the travel guide and exchanges its profile data with the server. checkAccess
 * decides whether the guide may open, and startGuide opens ActivityTravelGuide. The tpdl step and
 * launch count in UserSettings move forward through advanceTpdlStep and are cleared by resetTpdl
 * after a successful clear or commit request. Profile flag bit 0x40 is set by advanceTpdlStep and
 * bit 0x80 by a successful commit, and checkAuthStatus clears both. The static fields are shared
 * by every GuideLauncher.
 */
package com.zenvitor.android.travel.guide;

import android.app.Activity;
import android.content.Intent;

import com.zenvitor.android.common.ui.dialogs.Dialogs;
import com.zenvitor.android.common.ui.dialogs.DialogsStatistic;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.UserSettings;
import com.zenvitor.android.help_classes.VersionInfoHandler;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.travel.ActivityTravelGuide;
import com.zenvitor.android.travel.TravelRequest;
import com.zenvitor.android.travel.places.AuthStatusResponse;
import com.zenvitor.android.travel.places.ClearProfileRequest;
import com.zenvitor.android.travel.places.CommitProfileRequest;
import com.zenvitor.android.travel.places.ResultStatusResponse;
import com.zenvitor.android.travel.tasks.TravelObjectTask;
import com.zenvitor.android.travel.tasks.TravelResultTask;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.travel.android.R;

import java.util.Date;

public class GuideLauncher implements VersionInfoHandler.VersionCallback{
	
	public static final GuideLauncher instance = new GuideLauncher();
	
	private static Date cachedDate = null;
	private static boolean inProgress = false;
	
	public interface GuideCallback {
		void onResult(boolean result);
	}
	
	public void reset(){
		resetState(false);
	}
	
	/**
	 * Always clears inProgress; cachedDate is cleared only when the argument is true, so reset()
	 * keeps it.
	 */
	public void resetState(boolean clearCachedExpiredProfile){
		inProgress = false;
		if (clearCachedExpiredProfile)
			cachedDate = null;
	}
	
	public boolean checkAccess(ProfileContext environment, Activity activity){
		ProfileDetails profile = environment.getDetails();
		// These refusals return false without showing a dialog.
		if (activity == null || profile == null || ProgramHelper.getProgramController().isBusy())
			return false;
		boolean accessStatus = true;
		// The listener registration runs first, and if it returns false the open-dialog count is
		// not checked; either case shows the generic refusal.
		if (!VersionInfoHandler.instance.addListener(this) || DialogsStatistic.instance.getActiveCount() != 0){
			Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_cant_access_content_at_the_moment), ProgramHelper.getString(R.string.ok), null, null, null, null, null);
			accessStatus = false;
		} else if (VersionInfoHandler.instance.hasFlag(32) || profile.getAccessState() != 1){
			Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.sorry_cant_access_content_at_the_moment), ProgramHelper.getString(R.string.ok), null, null, null, null, null);
			accessStatus = false;
		} else if ((profile.getFlags() & 0x80) == 0x80){
			Dialogs.showDialog(activity, null, ProgramHelper.getString(R.string.already_provided_information), ProgramHelper.getString(R.string.ok), null, null, null, null, null);
			accessStatus = false;
		}
		return accessStatus;
	}

	@Override
	public void onReady() {
		Activity activity = ProgramHelper.getProgramController().getCurrentActivity();
		if (activity != null){
			String className = activity.getClass().getSimpleName();
			if (className.compareTo(ActivityNavigationChat.class.getSimpleName()) == 0 || className.compareTo(ActivityNavigationMoments.class.getSimpleName()) != 0){
			}
		}
	}
	
	/**
	 * Pre-increment: a stored step of 3 becomes 4, exceeds 3 and sends a profile update with bit
	 * 0x40 set; from 0 it becomes 1 and only the settings change. The launch count resets on every
	 * call.
	 */
	public void advanceTpdlStep(ProfileContext environment){
		UserSettings settings = AppConfig.instance.getUserSettings();
		int tpdlStep = settings.getTpdlStep();
		settings.setTpdlStep(++tpdlStep);
		settings.setTpdlLaunchCount(0);
		if (tpdlStep > 3){
			ProfileUpdate pu = SessionManager.wrapItem(environment.getDetails());
			pu.setFlags(pu.getFlags() | 0x40);
			SessionManager.sendItem(pu);
		}
	}
	
	private void resetTpdl(){
		UserSettings settings = AppConfig.instance.getUserSettings();
		settings.setTpData("");
		settings.setTpdlStep(0);
		settings.setTpdlLaunchCount(0);
	}
	
	/**
	 * Runs a ClearProfileRequest on ThreadPools.executor; a successful response clears bits 0x40
	 * and 0x80 (flags 0xC1 become 0x01), sends the update and resets the tpdl settings. A null,
	 * unsuccessful or failed response counts as failure, and the callback, if given, gets the
	 * outcome either way.
	 */
	public void checkAuthStatus(final ProfileContext environment, final GuideCallback callback) throws Exception{
		
		new TravelResultTask(){
			@Override
			protected void onPostExecute(AuthStatusResponse response) {handleResponse(response);};
			protected void handleResponse(AuthStatusResponse response){
				// The base onPostExecute runs before the result is handled.
				super.onPostExecute(response);
				boolean failure = response == null || !response.isSuccessful() || !response.isSuccess();
				if (!failure){
					ProfileUpdate pu = SessionManager.wrapItem(environment.getDetails());
					if (pu != null){
						pu.setFlags((pu.getFlags() & ~0x40) 
								& ~0x80);
						SessionManager.sendItem(pu);
					}
					resetTpdl();
				}
				if (callback != null)
					callback.onResult(!failure);
			}
		}.executeOnExecutor(ThreadPools.executor, new ClearProfileRequest(environment.getLanguageTools()));		
	}

	public boolean startGuide() {
		return startGuide(null);
	}

	/**
	 * A null activity falls back to the controller's current one; returns false only when neither
	 * exists.
	 */
	public boolean startGuide(Activity activity) {
		if (activity == null) {
			activity = ProgramHelper.getProgramController().getCurrentActivity();
		}
		boolean launched = false;
		if (activity != null) {
			Intent it = new Intent(activity, ActivityTravelGuide.class);
			activity.startActivity(it);
			launched = true;
		}
		return launched;
	}

	/**
	 * Sends the request as a CommitProfileRequest; on success it clears the tpdl settings, sets
	 * bit 0x80 on pu and sends it. On failure the request is saved as JSON in tp data only when
	 * saveUnsentDataOnFailure is set and the request reports itself complete; a later successful
	 * request clears that data again.
	 */
	public void commitTravelRequest(final ProfileContext environment, final GuideCallback callback, final ProfileUpdate pu, final TravelRequest request, final boolean saveUnsentDataOnFailure) throws Exception {
		new TravelObjectTask() {
			@Override
			protected void onPostExecute(ResultStatusResponse response) {
				handleResult(response);
			};
			
			protected void handleResult(ResultStatusResponse response) {
				super.onPostExecute(response);
				boolean commited = !(response == null || !response.isSuccessful() || !response.isSuccess());
				if (commited){
					GuideLauncher.instance.resetTpdl();
					pu.setFlags(pu.getFlags() | 0x80);
					SessionManager.sendItem(pu);
				} else {
					if (saveUnsentDataOnFailure && request.isComplete()){
						UserSettings settings = AppConfig.instance.getUserSettings();
						settings.setTpData(TravelRequest.toJson(request));
					}					
				}
				if (callback != null)
					callback.onResult(commited);
			}
			
		}.executeOnExecutor(ThreadPools.executor, new CommitProfileRequest(environment.getLanguageTools(), request));
	}
}
