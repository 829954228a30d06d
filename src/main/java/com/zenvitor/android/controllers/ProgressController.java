/*
 * Shows a list row with a sprite progress animation. The animation is given the default loading
 * style and started as soon as its view is found, then restarted on every bind. getParent yields
 * new controllers with the same layout resource.
 */
package com.zenvitor.android.controllers;

import android.content.Context;

import com.zenvitor.android.common.controllers.ControllerAdvanced;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.messages.ModelCopy;
import com.zenvitor.travel.android.R;

public class ProgressController extends ControllerAdvanced<ModelCopy> {

    private ControlSpriteAnimator progressView;

    public ProgressController(Context context) {
        this(context, R.layout.layout_li_progress);
    }

    public ProgressController(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    @Override
    protected void initViews() {
        progressView = (ControlSpriteAnimator)getView().findViewById(R.id.progress);
        progressView.setProgressStyle(LoadingStyle.createDefault());
        progressView.startAnimation();
    }

    @Override
    protected void onBind(ModelCopy model) {
        // Stopping before starting resets the animation each time a reused row is bound to a new
        // model.
        progressView.stopAnimation();
        progressView.startAnimation();
    }

    @Override
    public IControllerPrototype getParent() {
        return new ProgressController(context, layoutId);
    }

}
