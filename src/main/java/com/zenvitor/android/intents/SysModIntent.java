/*
 * Builds an Intent named only by the sysmod.enabled action string, with no target class.
 */
package com.zenvitor.android.intents;

import android.content.Context;

import com.zenvitor.android.common.intents.BaseIntent;

/**
 * كلاس منشئ نية بالإجراء sysmod.enabled دون نشاط هدف
 */
public class SysModIntent extends BaseIntent {

    public SysModIntent(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.zenvitor.android.sysmod.enabled";
    }

    @Override
    protected Class getTargetClass() {
        // Null supplies no activity class, so the action string alone identifies this intent.
        return null;
    }

}
