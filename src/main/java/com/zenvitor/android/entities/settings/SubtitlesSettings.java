/*
 * Forwards a PresetEntity's subtitle options to the Subtitles section of the SlideSettings
 * component under each option's key. The class has the same name as the interface it implements,
 * so the interface is written fully qualified.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.PresetEntity;
import com.zenvitor.android.entities.interfaces.FontSettings;

public class SubtitlesSettings extends SettingsBase implements com.zenvitor.android.entities.interfaces.SubtitlesSettings {

    public SubtitlesSettings(PresetEntity presetEntity) {
        super(presetEntity);
    }

    private com.zenvitor.android.entities.interfaces.SubtitlesSettings section(String name) {
        return getEntity(name).getSubtitles();
    }

    @Override
    public void setCurrent(boolean current) {
        section("SubtitlesCurrent").setCurrent(current);
    }

    @Override
    public boolean isCurrent() {
        return section("SubtitlesCurrent").isCurrent();
    }

    /**
     * The setter and getter both use the key with a trailing space; they must stay identical for a
     * value to round-trip.
     */
    @Override
    public void setNext(boolean next) {
        section("SubtitlesNext ").setNext(next);
    }

    @Override
    public boolean isNext() {
        return section("SubtitlesNext ").isNext();
    }

    @Override
    public FontSettings getFont() {
        return section("SubtitlesFont").getFont();
    }

    @Override
    public void copyFrom(com.zenvitor.android.entities.interfaces.SubtitlesSettings other) {
        // A null source is ignored; the font is copied into the existing font object.
        if (other != null) {
            this.setCurrent(other.isCurrent());
            this.setNext(other.isNext());
            this.getFont().copyFrom(other.getFont());
        }
    }
}
