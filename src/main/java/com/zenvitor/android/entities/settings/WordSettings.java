/*
 * Forwards a PresetEntity's word display options to the Word section of the SlideSettings
 * component looked up under each option's key, keeping no values itself. Scalar options have
 * setters, while the colours and font name are returned as objects to be changed in place.
 * copyFrom sets the scalars first and then copies each nested object into the existing one.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.PresetEntity;
import com.zenvitor.android.entities.interfaces.ColorSettings;

import java.util.EnumSet;

public class WordSettings extends SettingsBase implements com.zenvitor.android.entities.interfaces.WordSettings {

    public WordSettings(PresetEntity presetEntity) {
        super(presetEntity);
    }

    private com.zenvitor.android.entities.interfaces.WordSettings section(String name) {
        return getEntity(name).getWord();
    }

    @Override
    public void setLetterCase(EntityTypes.CaseMode letterCase) {
        section("WordLetterCase").setLetterCase(letterCase);
    }

    @Override
    public EntityTypes.CaseMode getLetterCase() {
        return section("WordLetterCase").getLetterCase();
    }

    @Override
    public void setDisplayMode(EnumSet<EntityTypes.VoiceSplitMode> displayMode) {
        section("WordDisplayMode").setDisplayMode(displayMode);
    }

    @Override
    public EnumSet<EntityTypes.VoiceSplitMode> getDisplayMode() {
        return section("WordDisplayMode").getDisplayMode();
    }

    @Override
    public boolean isUseSplitAudio() {
        return section("WordUseSplitAudio").isUseSplitAudio();
    }

    @Override
    public void setUseSplitAudio(boolean useSplitAudio) {
        section("WordUseSplitAudio").setUseSplitAudio(useSplitAudio);
    }


    @Override
    public boolean isDoubleSpace() {
        return section("WordDoubleSpace").isDoubleSpace();
    }

    @Override
    public void setDoubleSpace(boolean doubleSpace) {
        section("WordDoubleSpace").setDoubleSpace(doubleSpace);
    }

    /**
     * The shadow, text and outline colours and the outline width are all looked up under the
     * WordDisplayMode key, the same component that holds the display mode.
     */
    @Override
    public ColorSettings getShadowColor() {
        return section("WordDisplayMode").getShadowColor();
    }

    @Override
    public ColorSettings getTextColor() {
        return section("WordDisplayMode").getTextColor();
    }

    @Override
    public ColorSettings getOutlineColor() {
        return section("WordDisplayMode").getOutlineColor();
    }

    /**
     * Returns the typed font-name holder, which is changed through its own copyFrom.
     */
    @Override
    public TypedSettings<FontSettings> getFontName() {
        return section("FontName").getFontName();
    }

    @Override
    public int getFontGroupId() {
        return section("FontGroupId").getFontGroupId();
    }

    @Override
    public void setFontGroupId(int fontGroupId) {
        section("FontGroupId").setFontGroupId(fontGroupId);
    }

    @Override
    public int getFontSize() {
        return section("WordFontSize").getFontSize();
    }

    @Override
    public void setFontSize(int fontSize) {
        section("WordFontSize").setFontSize(fontSize);
    }


    @Override
    public void copyFrom(com.zenvitor.android.entities.interfaces.WordSettings other) {
        // A null source is ignored. The outline width has no setter and is not copied here.
        if (other != null) {
            this.setLetterCase(other.getLetterCase());
            this.setDisplayMode(other.getDisplayMode());
            this.setUseSplitAudio(other.isUseSplitAudio());
            this.setDoubleSpace(other.isDoubleSpace());
            this.setFontGroupId(other.getFontGroupId());
            this.setFontSize(other.getFontSize());
            this.getTextColor().copyFrom(other.getTextColor());
            this.getOutlineColor().copyFrom(other.getOutlineColor());
            this.getShadowColor().copyFrom(other.getShadowColor());
            this.getFontName().copyFrom(other.getFontName());
        }
    }

    /**
     * Read-only here: there is no matching setter in this class.
     */
    @Override
    public int getOutlineWidth() {
        return section("WordDisplayMode").getOutlineWidth();
    }
}
