/*
 * Shows an intro pager and a sign-in button that appears once the pager reaches its last page.
 * That completion is stored in AppConfig, so later visits show the button at once. Tapping sign-in
 * requests the storage permission and tells the StartListener when it is granted. If the listener
 * reports the intro is not done, the pager is swapped for a spinning progress view. onResume
 * restarts the pager's auto scroll and hides the progress view; onPause stops the scroll, and a
 * timed analytics event spans the two.
 */
package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.permissions.EPermission;
import com.zenvitor.android.common.help_classes.permissions.IPermissionListener;
import com.zenvitor.android.common.ui.interfaces.IFragmentBase;
import com.zenvitor.android.controllers.StartScreenPagerController;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.help_classes.config.AppConfig;
import com.zenvitor.android.services.AnalyticsTracker;
import com.zenvitor.android.ui.activities.ActivityFacadeNew;
import com.zenvitor.travel.android.R;

public class FragmentFacadeStart extends Fragment implements View.OnClickListener, IFragmentBase {
    private LayoutInflater layoutInflater;

    private TextView signInButton;
    private StartScreenPagerController pager;

    private StartListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_facadestart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews();
        bindListeners();
    }

    private void bindViews() {
        View view = getView();
        if (view != null) {
            signInButton = (TextView) view.findViewById(R.id.btnSignIn);

            // The pager is told whether the intro was already completed on an earlier visit.
            pager = new StartScreenPagerController(view.findViewById(R.id.pagerGetStarted), AppConfig.instance.isGetStartedComplete());
            pager.setListener(new StartScreenPagerController.PagerFinishedListener() {
                @Override
                public void onLastPageReached() {
                    // Reaching the last page reveals the button and records completion, which
                    // bindViews and hideProgress read later.
                    signInButton.setVisibility(View.VISIBLE);
                    AppConfig.instance.setGetStartedComplete(true);
                }
            });
            signInButton.setVisibility(AppConfig.instance.isGetStartedComplete() ? View.VISIBLE : View.INVISIBLE);

            // These fields are declared further down; showProgress and hideProgress check
            // progressLayout for null, which covers a layout without it.
            progressLayout = view.findViewById(R.id.progressLayout);
            progressImage = (ImageView)view.findViewById(R.id.progress);

        }
    }

    private void bindListeners() {
        signInButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == signInButton.getId()) {

            Activity activity = ProgramHelper.getApp().getCurrentActivity();
            // Without a current activity no permission is requested, and only the intro check that
            // may show progress runs.
            if (activity != null) {
                ProgramHelper.getApp().getPermissionManager().request(activity, EPermission.STORAGE, new IPermissionListener() {
                    @Override
                    public void onResult(EPermission permission, boolean isGranded, boolean isChecked) {
                        if (listener != null){
                            // A grant is reported only when both flags are true; the intro check
                            // below runs whatever the result.
                            if (isGranded && isChecked){
                                listener.onPermissionGranted();
                            }
                            if (!listener.isIntroDone())
                                showProgress();
                        }
                    }
                });
            }
            else if (listener != null && !listener.isIntroDone())
                showProgress();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pager is created in bindViews, which must have found the view.
        pager.startAutoScroll();
        // Each resume resets the screen from any progress state left by an earlier tap.
        hideProgress();

        AnalyticsTracker.logEventTimed("Show Get Started", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        pager.stopAutoScroll();

        AnalyticsTracker.endTimedEvent("Show Get Started");
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void setListener(StartListener listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentType() {
        return ActivityFacadeNew.FacadeState.START.value;
    }

    private RotateAnimation spinAnimation;

    private View progressLayout;
    private ImageView progressImage;

    private void showProgress(){
        signInButton.setVisibility(View.INVISIBLE);
        if (progressLayout != null){
            progressLayout.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            // A new animation is made on each call; hideProgress cancels only the latest one.
            spinAnimation = AppUtils.createRotationAnimation();
            progressImage.setAnimation(spinAnimation);
        }
    }

    private void hideProgress(){
        // The button returns only if the intro was completed, matching the rule in bindViews.
        if (AppConfig.instance.isGetStartedComplete())
            signInButton.setVisibility(View.VISIBLE);

        if (progressLayout != null){
            progressLayout.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            if (spinAnimation != null)
                spinAnimation.cancel();
        }
    }

    /**
     * Implemented by the host to receive the grant and to tell whether the progress view is
     * needed.
     */
    public interface StartListener{
        void onPermissionGranted();
        boolean isIntroDone();
    }
}
