/*
 * Gathers app-wide helpers. They choose the API base URL from the session profile's server option
 * or a built-in default, build an endless centre-pivot spin animation, and show a spinner dialog
 * that only its returned controller can close. They also read the stored session id. The two URL
 * constants fix their scheme once, from AppConfig, when the class loads.
 */
package com.zenvitor.android.globle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zenvitor.android.common.ui.dialogs.DialogContainer;
import com.zenvitor.android.common.ui.dialogs.DialogExtended;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.util.UiHelper;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;

public class AppUtils {
    /**
     * The scheme is read from AppConfig.instance once, at class load, so a later change to the
     * secure-connection setting does not alter these constants.
     */
    private static final String REAL_BASE_URL = (AppConfig.instance.isSecureConnection() ? "https" : "http") + "://api.travelapp.example/Interface";
    private static final String V2_REAL_BASE_URL = (AppConfig.instance.isSecureConnection() ? "https" : "http") + "://api.travelapp.example/V2/Interface";
    public static ArrayList<String> cachedList = new ArrayList<String>();

    /**
     * baseurl taken from the profile's server option, or the default one
     */
    public static String resolveBaseUrl(ProfileContext profileContainer) {
        // Falls back to the default whenever any link of the chain is missing: no details, no
        // option, no social URLs, or an empty interface URL. A null interface URL is not caught by
        // the empty-string test and is returned as null.
        if (profileContainer.getDetails() == null)
            return REAL_BASE_URL;
        if (profileContainer.getOption() == null
                || profileContainer.getOption().getSocialUrls() == null
                || "".equals(profileContainer.getOption().getSocialUrls().getInterfaceUrl()))
            return REAL_BASE_URL;

        return profileContainer.getOption().getSocialUrls().getInterfaceUrl();
    }

    /**
     * 普通的baseurl
     */
    public static String getApiBaseUrl() {
        // Same fallback chain as resolveBaseUrl, but read from the current session's profile; with
        // no session it returns the default. Unlike resolveBaseUrl, it does not look at
        // getDetails.
        ProfileContainer profileContainer = SessionManager.getApi();
        if (profileContainer != null) {
            if (profileContainer.getProfile().getOption() == null
                    || profileContainer.getProfile().getOption().getSocialUrls() == null
                    || "".equals(profileContainer.getProfile().getOption().getSocialUrls().getInterfaceUrl())) {
                return REAL_BASE_URL;
            }
            return profileContainer.getProfile().getOption().getSocialUrls().getInterfaceUrl();
        }
        return REAL_BASE_URL;
    }
    /**
     * V2接口的baseurl
     */
    public static String getV2BaseUrl() {
        // Always the fixed V2 address; no profile override applies here.
        return V2_REAL_BASE_URL;
    }



    /**
     * Attaches an endless spin around the view's centre and returns it so the caller can control
     * or cancel it.
     */
    public static RotateAnimation startRotation(View imageButton) {
        RotateAnimation mRotateAnim;
        // Rotates from 0 to 359 degrees with the pivot at 0.5 of width and height, which is the
        // centre. The linear interpolator keeps the speed even, and each turn lasts 1500 ms,
        // repeating without end.
        mRotateAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator mLin = new LinearInterpolator();
        mRotateAnim.setInterpolator(mLin);
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setDuration(1500);
        imageButton.setAnimation(mRotateAnim);
        return mRotateAnim;
    }


    /**
     * Same spin as startRotation but not attached to any view, for callers that attach it
     * themselves.
     */
    public static RotateAnimation createRotationAnimation() {
        RotateAnimation mRotateAnim;
        mRotateAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator mLin = new LinearInterpolator();
        mRotateAnim.setInterpolator(mLin);
        mRotateAnim.setRepeatCount(Animation.INFINITE);
        mRotateAnim.setDuration(1500);
        return mRotateAnim;
    }

    /**
     * Shows a white transparent dialog holding a spinning image and returns its DialogContainer;
     * the caller must keep it to dismiss the dialog.
     */
    public static DialogContainer showProgressDialog( Context context) {
            final DialogExtended dialog = new DialogExtended(context, R.style.dialogBackWhiteTransparency);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.tp_layout_progress_sprite, null);
            View rocket = view.findViewById(R.id.view);//转圈
            RotateAnimation spinningAnimation = createRotationAnimation();
            rocket.setAnimation(spinningAnimation);
            dialog.setContentView(view);
            // Neither the back key nor an outside touch can close it, so only dismissal through
            // the returned controller ends it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // 控制器
            final DialogContainer controller = new DialogContainer(dialog);
            controller.show();
            return controller;
    }
    /**
     * Reads the stored session id through UiHelper.loadPreferenceIn and turns a null result into
     * an empty string, so callers never get null.
     */
    public static String getSessionId(Context ac) {
        String session = UiHelper.loadPreferenceIn(ac, "MyCurrentSession", "session");
        if (session == null)
            session = "";
        return session;
    }
}
