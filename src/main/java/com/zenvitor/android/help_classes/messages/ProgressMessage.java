/*
 * Records a title, a subtitle and four step counters set through void setters, and exposes them
 * through TextItem getters under other names. getUrl returns the title, getThumb the subtitle,
 * getWidth the step progress, getHeight the step index, getDuration the step count and
 * getSizeBytes the step total.
 */
package com.zenvitor.android.help_classes.messages;

import com.zenvitor.chat.service.items.TextItem;
import com.zenvitor.chat.model.ChatEventType;

public class ProgressMessage extends MessageBase implements TextItem {
    private String title;
    private String subtitle;
    /**
     * Every counter stays 0 until its setter runs.
     */
    private int stepProgress;
    private int stepIndex;
    private int stepCount;
    private int stepTotal;

    public ProgressMessage(String key, ChatEventType type) {
        super(key, type);
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getUrl() {
        return title;
    }

    @Override
    public String getThumb() {
        return subtitle;
    }

    public void setStepProgress(int stepProgress) {
        this.stepProgress = stepProgress;
    }

    @Override
    public int getWidth() {
        return stepProgress;
    }

    @Override
    public int getHeight() {
        return stepIndex;
    }

    @Override
    public int getDuration() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    @Override
    public int getSizeBytes() {
        return stepTotal;
    }

    public void setStepTotal(int stepTotal) {
        this.stepTotal = stepTotal;
    }

}
