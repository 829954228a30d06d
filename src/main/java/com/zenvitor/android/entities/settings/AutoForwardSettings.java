/*
 * Exposes a PresetEntity's auto-forward settings through the AutoFlipSettings interface without
 * holding any values itself. Each getter and setter looks up the SlideSettings component stored
 * under a named key and delegates to its AutoFlip section. The lookup is repeated on every call,
 * so reads always reflect the store as it is now.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.PresetEntity;
import com.zenvitor.android.entities.interfaces.AutoFlipSettings;

public class AutoForwardSettings extends SettingsBase implements AutoFlipSettings {

    public AutoForwardSettings(PresetEntity presetEntity) {
        super(presetEntity);
    }

    private AutoFlipSettings section(String name) {
        return getEntity(name).getAutoFlip();
    }

    @Override
    public boolean isUsed() {
        return section("AFIsUsed").isUsed();
    }

    @Override
    public void setUsed(boolean used) {
        section("AFIsUsed").setUsed(used);
    }

    @Override
    public int getSpeed() {
        return section("AFSpeed").getSpeed();
    }

    @Override
    public void setSpeed(int speed) {
        section("AFSpeed").setSpeed(speed);
    }

    @Override
    public int getSlideMinTime() {
        return section("AFSlideMinTime").getSlideMinTime();
    }

    @Override
    public void setSlideMinTime(int slideMinTime) {
        section("AFSlideMinTime").setSlideMinTime(slideMinTime);
    }

    @Override
    public void copyFrom(AutoFlipSettings other) {
        // The three values are written through three separate key lookups, one per setter.
        this.setUsed(other.isUsed());
        this.setSpeed(other.getSpeed());
        this.setSlideMinTime(other.getSlideMinTime());
    }
}
