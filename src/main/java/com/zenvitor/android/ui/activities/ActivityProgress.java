/*
 * Shows a full-screen progress layout whose rotation animation runs only while the activity is in
 * the foreground. The animation is built once in onCreate, started on the anchor view in onResume
 * and cancelled in onPause, so it restarts each time the screen comes back.
 */
package com.zenvitor.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.globle.AppUtils;
import com.zenvitor.travel.android.R;

public class ActivityProgress extends ActivityAppCompatBase {

    private RelativeLayout progressPanel;
    private ControlSpriteAnimator spinner;
    private View anchorView;
    private RotateAnimation spinAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        initSpinner();
        initAnimation();
    }

    private void initSpinner(){
        spinner = (ControlSpriteAnimator) findViewById(R.id.progress);
    }

    private void initAnimation(){
        progressPanel = (RelativeLayout) findViewById(com.zenvitor.android.common.R.id.pnlProgress);
        anchorView = findViewById(R.id.view);
        // The animation object is created once here and reused on every resume; onResume and
        // onPause both assume it is non-null.
        spinAnimation = AppUtils.startRotation(anchorView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        anchorView.startAnimation(spinAnimation);
    }

    @Override
    protected  void onPause() {
        super.onPause();
        spinAnimation.cancel();
    }
}
