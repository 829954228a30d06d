/*
 * Holds app-wide settings persisted through BaseConfig under the store name "settings_utils". The
 * constructor only opens the store; loadSettings must run before the fields hold stored values,
 * and it reads each one with a fallback default. The setters update the field and write the same
 * key, so a key renamed in one place must also be renamed in loadSettings or in the setter.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.common.help_classes.config.BaseConfig;
import com.zenvitor.android.entities.EntityTypes.Constants;
import com.zenvitor.android.entities.EntityTypes.PlayType;

import java.util.Date;

public class SystemSettings extends BaseConfig {

    private int surveyDialogVersion;
    private Date surveyDialogDate;
    private Date doNotShowMsgDate;
    private int surveyNotifyVersion;
    private Date surveyNotifyDate;
    private Date surveyNotifyLastViewDate;
    private String pushUrl;
    private String suLastPage;
    private int pushGroupId;
    private int userTypeMode;
    private boolean surveyAdShown;
    private boolean isFirstStart;
    private boolean rateDontShowAgain;
    private boolean doNotShowMessage;
    private boolean doNotShowNews;
    private long rateLaunchCount;
    private Date rateDateFirstLaunch;
    private String jsonForceUpdate;
    private Date dateRemindLaterMessage;
    private boolean isShowedAccAnswer;
    private boolean doNotShowLargeContent;
    private String dataStamp;
    private int rateCounter;
    private boolean foreground;

    public SystemSettings() {

        super(ProgramHelper.getAppContext(), "settings_utils");
    }

    /**
     * Kept only in memory; unlike the other setters, it writes nothing to the store.
     */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setRateDontShowAgain(boolean rateDontShowAgain) {
        this.rateDontShowAgain = rateDontShowAgain;
        putBoolean("rate_dont_show_again", this.rateDontShowAgain);
    }

    public void setRateDateFirstLaunch(Date rateDateFirstLaunch) {
        this.rateDateFirstLaunch = rateDateFirstLaunch;
        // Stored as an ISO string under the same key that loadSettings parses back.
        putString("rate_date_first_launch", DateHelper.formatIso(this.rateDateFirstLaunch));
    }

    public void loadSettings() {
        surveyDialogVersion = getInt("surdv", 0);
        surveyDialogDate =  DateHelper.parseIso(getString("surdd", ""));

        surveyNotifyVersion = getInt("surnv", 0);
        surveyNotifyDate = DateHelper.parseIso(getString("surnd", ""));
        surveyNotifyLastViewDate = DateHelper.parseIso(getString("surnlvd", ""));

        pushUrl = getString("supu", "");
        suLastPage = getString("sumlp", "");
        // An absent group id falls back to Constants.maxValue, and an absent mode falls back to
        // the NORMAL play type's value.
        pushGroupId = getInt("supgpi", Constants.maxValue);
        userTypeMode = getInt("suptm", PlayType.NORMAL.value);

        surveyAdShown = getBoolean("surad", false);

        // Defaults to true, so it reads true until something stores false under "is_first_start".
        isFirstStart = getBoolean("is_first_start", true);
        rateDontShowAgain = getBoolean("rate_dont_show_again", false);
        doNotShowLargeContent = getBoolean("do_not_show_large_content", false);
        doNotShowMessage = getBoolean("do_not_show_message", false);
        doNotShowNews = getBoolean("do_not_show_news", false);
        // Read with getInt and widened into the long field.
        rateLaunchCount = getInt("rate_launch_count", 0);

        rateDateFirstLaunch = DateHelper.parseIso(getString("rate_date_first_launch", ""));
        dateRemindLaterMessage = DateHelper.parseIso(getString("date_remind_later_Message", ""));
        doNotShowMsgDate = DateHelper.parseIso(getString("do_not_show_msg_date", ""));

        jsonForceUpdate = getString("json_force_update", "");

        rateCounter = getInt("rate_counter", 0);
        isShowedAccAnswer = getBoolean("is_showed_acc_answer", false);
        dataStamp = getString("dstamp", "");

        // When parseIso yields null, the current time becomes the first-launch date and is
        // persisted through setRateDateFirstLaunch, so later loads read that stored date instead
        // of stamping a new one.
        if (rateDateFirstLaunch == null) {
            rateDateFirstLaunch = new Date();
            setRateDateFirstLaunch(rateDateFirstLaunch);
        }
    }

}
