/*
 * Base fragment that resolves the profile container and exposes its parts, and manages a blocking
 * progress dialog. The container is resolved lazily and then kept. It comes first from setSession
 * or onAttach; failing those, from the weak-referenced activity, then the host activity if it is
 * an HPActivityBase, and finally SessionManager.getApi(). Most profile getters return null instead
 * of failing when no profile context is available. At most one progress dialog is tracked at a
 * time.
 */
package com.zenvitor.android.ui.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.entities.entries.EntryManager;
import com.zenvitor.android.entities.profile.ProfileComponents;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileDetails;
import com.zenvitor.android.entities.profile.ProfileUpdate;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.help_classes.config.ChatSettings;
import com.zenvitor.android.servers.chat.ChatNotifier;
import com.zenvitor.android.ui.activities.HPActivityBase;
import com.zenvitor.travel.android.R;

import java.lang.ref.WeakReference;

public class HPFragment extends Fragment {

    /**
     * Held weakly so the fragment does not keep its activity alive; it starts empty and is only
     * set in onAttach.
     */
    private WeakReference<HPActivityBase> activityRef = new WeakReference<HPActivityBase>(null);
    private ProfileContainer session;
    private ProfileUpdate cachedRecord;
    private DialogContainer progressDialog;

    public void setSession(ProfileContainer session) {
        // The first non-null container wins, and later calls are ignored.
        if (this.session == null)
            this.session = session;
    }

    public ProfileContainer getSession() {
        // Once resolved, the result is cached, so this fallback chain runs at most until a
        // non-null container is found.
        if (session == null) {
            HPActivityBase activity = activityRef.get();
            if (activity != null)
                session = activity.getAccount();
            else {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null && fragmentActivity instanceof HPActivityBase)
                    session = ((HPActivityBase)fragmentActivity).getAccount();
                else
                    session = SessionManager.getApi();
            }
        }
        return session;
    }

    @Override
    public void onAttach(Context actx) {
        super.onAttach(actx);
        try {
            // Only fills the container if none was set earlier; any exception here is swallowed so
            // attaching still completes.
            if (session == null && actx instanceof HPActivityBase) {
                HPActivityBase activity = (HPActivityBase) actx;
                activityRef = new WeakReference<HPActivityBase>(activity);
                session = activity.getAccount();
            }
        } catch (Exception e) {
        }
    }

    protected final ChatSettings getStateStore() {
        return getProfile() == null ? null : getProfile().getLocation();
    }

    protected final ProfileUpdate getCachedRecord() {
        return loadCachedRecord(false);
    }

    private ProfileUpdate loadCachedRecord(boolean require) {
        // Passing true forces a fresh wrap of the profile details; getCachedRecord passes false
        // and reuses the cached one.
        if (cachedRecord == null || require)
            cachedRecord = SessionManager.wrapItem(getProfileRef());
        return cachedRecord;
    }

    protected final void setCachedRecord(ProfileUpdate value) {
        cachedRecord = value;
    }

    protected final ProfileDetails getProfileRef() {
        // Goes through getSession, so it resolves the container on first use.
        return getSession().getDetails();
    }

    protected final AppConfig getAppStates() {
        return AppConfig.instance;
    }

    protected final ProfileContext getProfile() {
        ProfileContainer session = getSession();
        return session == null ? null : session.getProfile();
    }

    protected String getUserName() {
        return getProfile() != null ? getProfile().getDispatcher().getCode() : null;
    }

    protected final ChatNotifier getServerApi() {
        return getProfile() == null ? null : getProfile().getSocketServer();
    }

    protected final EntryManager getDataSource() {
        ProfileContext context = getProfile();
        return context == null ? null : context.getEntityCache();
    }

    protected final ProfileComponents getProfileMeta() {
        ProfileContext context = getProfile();
        return context == null ? null : context.getSettings();
    }

    protected final String getProfileId() {
        ProfileContext context = getProfile();
        return context == null ? null : context.getId();
    }

    protected DialogContainer createProgressDialog() {
        DialogExtended dialog = new DialogExtended(getActivity(), R.style.dialogBackWhiteTransparency);
        final View progressLayout = LayoutInflater.from(getActivity()).inflate(R.layout.tp_layout_progress_sprite, null);
        final View progressSprite = progressLayout.findViewById(R.id.view);

        // Rotates a full turn around the sprite's center, taking 1500 ms per turn at a steady
        // speed and repeating forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1500);
        progressSprite.setAnimation(rotateAnimation);

        dialog.setContentView(progressLayout);
        // Neither back nor an outside touch closes it, so it stays until dismissProgress or
        // hideProgress is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DialogContainer progressDialog = new DialogContainer(dialog);
        // The dialog is already on screen when returned; showProgress stores it so it can be
        // dismissed later.
        progressDialog.show();
        return progressDialog;
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Dismisses the dialog already shown, then shows a new one.
     */
    public void showProgress() {
        dismissProgress();
        // The earlier dialog is dismissed first, since replacing the field would otherwise leave
        // it open with no way to close it.
        progressDialog = createProgressDialog();
    }

    protected final void hideProgress() {
        // Does the same as dismissProgress but is final and only visible to subclasses.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
