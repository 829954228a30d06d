/*
 * Presents a PresetEntity's playback options through PlaybackSettings and keeps no values, so
 * reads and writes go straight to the store. Each accessor forwards to the Playback section of the
 * SlideSettings component stored under that option's key. copyFrom copies scalar options through
 * the setters. Nested objects (play mode and both background colours) are copied in place through
 * their own copyFrom.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.PresetEntity;
import com.zenvitor.android.entities.interfaces.ColorSettings;
import com.zenvitor.android.entities.interfaces.PlayModeSettings;
import com.zenvitor.android.entities.interfaces.PlaybackSettings;
import com.zenvitor.android.entities.interfaces.SlideSettings;

public class SlideshowSettings extends SettingsBase implements PlaybackSettings {

    public SlideshowSettings(PresetEntity presetEntity) {
        super(presetEntity);
    }

    /**
     * Calls getComponent with SlideSettings.class directly, which is the same lookup getEntity
     * performs.
     */
    private PlaybackSettings section(String name) {
        return this.getStore().getComponent(SlideSettings.class, name).getPlayback();
    }

    @Override
    public PlayModeSettings getPlayMode() {
        return section("PlayMode").getPlayMode();
    }

    @Override
    public int getSlidesCount() {
        return section("SlidesCount").getSlidesCount();
    }

    @Override
    public void setSlidesCount(int slidesCount) {
        section("SlidesCount").setSlidesCount(slidesCount);
    }

    @Override
    public EntityTypes.OrderType getWordsOrder() {
        return section("WordsOrder").getWordsOrder();
    }

    @Override
    public void setWordsOrder(EntityTypes.OrderType wordsOrder) {
        section("WordsOrder").setWordsOrder(wordsOrder);
    }

    @Override
    public boolean isRotateMedia() {
        return section("RotateMedia").isRotateMedia();
    }

    @Override
    public void setRotateMedia(boolean rotateMedia) {
        section("RotateMedia").setRotateMedia(rotateMedia);
    }

    @Override
    public boolean isAllowSound() {
        return section("AllowSound").isAllowSound();
    }

    @Override
    public void setAllowSound(boolean allowSound) {
        section("AllowSound").setAllowSound(allowSound);
    }

    @Override
    public boolean isAllowPicSound() {
        return section("AllowPicSound").isAllowPicSound();
    }

    @Override
    public void setAllowPicSound(boolean allowPicSound) {
        section("AllowPicSound").setAllowPicSound(allowPicSound);
    }

    @Override
    public void setAllowVideo(boolean allowVideo) {
        section("AllowVideo").setAllowVideo(allowVideo);
    }

    @Override
    public boolean isAllowVideo() {
        return section("AllowVideo").isAllowVideo();
    }

    @Override
    public void setAllowPicture(boolean allowPicture) {
        section("AllowPicture").setAllowPicture(allowPicture);
    }

    @Override
    public boolean isAllowPicture() {
        return section("AllowPicture").isAllowPicture();
    }

    /**
     * Neither background colour has a setter; callers edit the returned ColorSettings.
     */
    @Override
    public ColorSettings getBackColor() {
        return section("BackColor").getBackColor();
    }

    @Override
    public ColorSettings getBackMediaColor() {
        return section("BackMediaColor").getBackMediaColor();
    }

    @Override
    public void setForceAudio(boolean forceAudio) {
        section("ForceAudio").setForceAudio(forceAudio);
    }

    @Override
    public boolean isForceAudio() {
        return section("ForceAudio").isForceAudio();
    }

    @Override
    public boolean isWordWithPicture() {
        return section("WordWithPicture").isWordWithPicture();
    }

    @Override
    public void setWordWithPicture(boolean wordWithPicture) {
        section("WordWithPicture").setWordWithPicture(wordWithPicture);
    }

    /**
     * The getter and setter share the key WordWithWideo; changing one without the other would
     * split the value across two components.
     */
    @Override
    public boolean isWordWithVideo() {
        return section("WordWithWideo").isWordWithVideo();
    }

    @Override
    public void setWordWithVideo(boolean wordWithVideo) {
        section("WordWithWideo").setWordWithVideo(wordWithVideo);
    }

    @Override
    public boolean isReduceIfLarge() {
        return section("ReduceIfLarge").isReduceIfLarge();
    }

    @Override
    public void setReduceIfLarge(boolean reduceIfLarge) {
        section("ReduceIfLarge").setReduceIfLarge(reduceIfLarge);
    }

    @Override
    public boolean isKeepVoice() {
        return section("KeepVoice").isKeepVoice();
    }

    @Override
    public void setKeepVoice(boolean keepVoice) {
        section("KeepVoice").setKeepVoice(keepVoice);
    }

    @Override
    public void copyFrom(PlaybackSettings other) {
        this.getPlayMode().copyFrom(other.getPlayMode());
        this.setSlidesCount(other.getSlidesCount());
        this.setWordsOrder(other.getWordsOrder());
        this.setRotateMedia(other.isRotateMedia());
        this.setAllowSound(other.isAllowSound());
        this.setAllowPicSound(other.isAllowPicSound());
        this.setAllowVideo(other.isAllowVideo());
        this.setAllowPicture(other.isAllowPicture());
        this.getBackColor().copyFrom(other.getBackColor());
        this.getBackMediaColor().copyFrom(other.getBackMediaColor());
        this.setWordWithPicture(other.isWordWithPicture());
        this.setWordWithVideo(other.isWordWithVideo());
        this.setReduceIfLarge(other.isReduceIfLarge());
        this.setForceAudio(other.isForceAudio());
        this.setKeepVoice(other.isKeepVoice());
    }
}
