/*
 * Wraps an Intent that opens the browser screen, holding the URL, header text, back-button flag,
 * show type, reference name and open-external flag as extras under fixed string keys. A sender
 * chains the setters on a Context-built instance, and the receiving screen wraps its incoming
 * Intent and reads the same keys back, each getter with its own default.
 */
package com.zenvitor.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.BaseIntent;
import com.zenvitor.android.ui.activities.ActivityBrowser;

/**
 * كلاس منشئ نية المتصفح
 */
public class BrowserIntent extends BaseIntent {
    /**
     * Each setter and its getter use the same constant, which is the only thing that makes the
     * write and the read match.
     */
    private final String keyUrl = "url";
    private final String keyHeaderText = "headerText";
    private final String keyShowBackButton = "showBackButton";
    private final String keyShowType = "showType";
    private final String keyReferenceName = "referenceName";
    private final String keyOpenExternal = "openExternal";
    /**
     * The show type travels as its int code rather than as the enum, so each code must stay unique
     * and unchanged.
     */
    public enum ShowType {
        DEFAULT(0),
        TUTORIAL(1),
        NEWS(2),
        LEARNING_LANGUAGE(3);
        public final int code;
        private ShowType(int val) {
            code = val;
        }
        /**
         * Linear search over the values; an unknown code, such as 7, finishes the loop and throws
         * IllegalArgumentException instead of returning null.
         */
        public static ShowType fromInt(int code) {
            for(ShowType item : ShowType.values())
            {
                if (item.code == code)
                    return item;
            }
            throw new IllegalArgumentException("EShowType - fromInt");
        }
    }

    public BrowserIntent(Context context) {
        super(context);
    }
    public BrowserIntent(Intent intent) {
        super(intent);
    }
    @Override
    public String getAction() {
        return null;
    }
    @Override
    protected Class getTargetClass() {
        return ActivityBrowser.class;
    }

    public BrowserIntent setUrl(String value)
    {
        this.requireIntent().putExtra(keyUrl, value);
        return this;
    }
    public String getUrl()
    {
        return this.requireIntent().getStringExtra(keyUrl);
    }

    public BrowserIntent setHeaderText(String value)
    {
        this.requireIntent().putExtra(keyHeaderText, value);
        return this;
    }
    public String getHeaderText()
    {
        return this.requireIntent().getStringExtra(keyHeaderText);
    }

    public BrowserIntent setShowBackButton(boolean value)
    {
        this.requireIntent().putExtra(keyShowBackButton, value);
        return this;
    }
    public boolean isShowBackButton()
    {
        // Defaults to true when the extra was never set.
        return this.requireIntent().getBooleanExtra(keyShowBackButton, true);
    }

    public BrowserIntent setShowType(ShowType value)
    {
        this.requireIntent().putExtra(keyShowType, value.code);
        return this;
    }
    public ShowType getShowType()
    {
        // A missing extra gives DEFAULT's code 0 and so DEFAULT; a stored code that no constant
        // holds makes fromInt throw.
        return ShowType.fromInt(this.requireIntent().getIntExtra(keyShowType, ShowType.DEFAULT.code));
    }

    public String getReferenceName() {
        return this.requireIntent().getStringExtra(keyReferenceName);
    }

    /**
     * Returns void, so unlike the setters above it cannot be used in a chain.
     */
    public void setReferenceName(String referenceName) {
        this.requireIntent().putExtra(keyReferenceName, referenceName);
    }

    public void setOpenExternal(boolean val) {
        this.requireIntent().putExtra(keyOpenExternal, val);
    }

    public boolean isOpenExternal() {
        // False unless setOpenExternal(true) was called.
        return this.requireIntent().getBooleanExtra(keyOpenExternal, false);
    }
}
