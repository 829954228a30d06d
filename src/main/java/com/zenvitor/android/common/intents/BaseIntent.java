/*
 * Wraps an Android Intent that subclasses describe through a target class and an action. It builds
 * an explicit intent when a target class exists and an action-only intent otherwise.
 */
package com.zenvitor.android.common.intents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseIntent {
    private Intent intent;
    /**
     * getTargetClass and getAction run here before subclass fields are initialised, so overrides
     * must not read instance fields.
     */
    public BaseIntent(Context context) {
        if (getTargetClass() != null) {
            intent = new Intent(context, getTargetClass());
            intent.setAction(getAction());
        } else {
            intent = new Intent(getAction());
        }
    }
    public BaseIntent(Intent intent) {
        this.intent = intent;
    }
    protected Intent requireIntent() {
        return intent;
    }
    public Intent getIntent() {
        return intent;
    }
    /**
     * setFlags replaces any flags set earlier, unlike addFlags.
     */
    public void setDefaultFlags() {
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
    }
    protected String getAction() {
        return null;
    }
    protected abstract Class getTargetClass();
    public Intent withExtras(Bundle bundle) {
        intent.putExtras(bundle);
        return intent;
    }
    public Intent addFlags(int flags) {
        return intent.addFlags(flags);
    }
}
