/*
 * Wraps an Intent for the splash screen that carries the What, Title, ChatId, token and userId
 * strings, an int error response and a prior-housekeeping flag. Senders fill it through the
 * setters and the splash screen reads the values back; ChatId can only be read or removed through
 * this class.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.ui.activities.ActivitySplash;

/**
 * كلاس منشئ النية لشاشة البداية
 */
public class SplashIntent extends BaseIntent {
    public SplashIntent(Context context) {
        super(context);
    }

    public SplashIntent(Intent intent) {
        super(intent);
    }

    @Override
    protected Class getTargetClass() {
        return ActivitySplash.class;
    }

    @Override
    public String getAction() {
        return null;
    }

    public void setWhat(String value) {
        this.requireIntent().putExtra("What", value);
    }

    public void setTitle(String value) {
        this.requireIntent().putExtra("Title", value);
    }

    public String getWhat() {
        return this.requireIntent().getStringExtra("What");
    }

    public String getTitle() {
        return this.requireIntent().getStringExtra("Title");
    }

    public String getChatId() {
        // Returns null when absent, and removeChatId deletes it so that a later read also returns
        // null.
        return this.requireIntent().getStringExtra("ChatId");
    }

    public void removeChatId() {
        this.requireIntent().removeExtra("ChatId");
    }


    public void setErrorResponse(int value) {
        // Stored as an int; the getter uses -1 when nothing was stored.
        this.requireIntent().putExtra("ErrorResponse", value);
    }

    public int getErrorResponse() {
        // The value -1 means no error response was stored.
        return this.requireIntent().getIntExtra("ErrorResponse", -1);
    }

    public void setToken(String value) {
        this.requireIntent().putExtra("token", value);
    }

    public String getToken() {
        return this.requireIntent().getStringExtra("token");
    }

    public void setUserId(String value) {
        this.requireIntent().putExtra("userId", value);
    }

    public String getUserId() {
        // The key is the lowercase userId, which is not the uId key used for navigation intents.
        return this.requireIntent().getStringExtra("userId");
    }

    public boolean isPrevHouseKeeping() {
        // False unless setPrevHouseKeeping(true) was called.
        return this.requireIntent().getBooleanExtra("prevHouseKeeping", false);
    }

    public void setPrevHouseKeeping(boolean val) {
        this.requireIntent().putExtra("prevHouseKeeping", val);
    }
}
