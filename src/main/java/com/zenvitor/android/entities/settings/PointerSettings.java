/*
 * Presents a PresetEntity's pointer options as one PtrSettings object and keeps no state of its
 * own. Each accessor fetches the SlideSettings component under its own key and forwards the call
 * to that component's Ptr section. copyFrom moves every option across the same way, so a copy
 * writes straight through to the store.
 */
package com.zenvitor.android.entities.settings;

import com.zenvitor.android.entities.EntityTypes;
import com.zenvitor.android.entities.PresetEntity;
import com.zenvitor.android.entities.interfaces.ColorSettings;
import com.zenvitor.android.entities.interfaces.PtrSettings;

public class PointerSettings extends SettingsBase implements PtrSettings {

    public PointerSettings(PresetEntity presetEntity) {
        super(presetEntity);
    }

    /**
     * The lookup is repeated on every call, so no section reference is kept between calls.
     */
    private PtrSettings section(String name) {
        return getEntity(name).getPtr();
    }

    @Override
    public void setOn(boolean on) {
        section("PtrIsOn").setOn(on);
    }

    @Override
    public boolean isOn() {
        return section("PtrIsOn").isOn();
    }

    @Override
    public void setType(EntityTypes.SingleDefault type) {
        section("PtrType").setType(type);
    }

    @Override
    public EntityTypes.SingleDefault getType() {
        return section("PtrType").getType();
    }

    @Override
    public void setSize(EntityTypes.FontSize size) {
        section("PtrSize").setSize(size);
    }

    @Override
    public EntityTypes.FontSize getSize() {
        return section("PtrSize").getSize();
    }

    /**
     * There is no setter; callers change the returned ColorSettings in place, as copyFrom does.
     */
    @Override
    public ColorSettings getClearColor() {
        return section("PtrClr").getClearColor();
    }

    @Override
    public void setExtraClick(boolean extraClick) {
        section("PtrXtrClck").setExtraClick(extraClick);
    }

    @Override
    public boolean isExtraClick() {
        return section("PtrXtrClck").isExtraClick();
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        section("PtrAutoStart").setAutoStart(autoStart);
    }

    @Override
    public boolean isAutoStart() {
        return section("PtrAutoStart").isAutoStart();
    }

    @Override
    public boolean isShowForMedia() {
        return section("PtrShowForMedia").isShowForMedia();
    }

    @Override
    public void setShowForMedia(boolean showForMedia) {
        section("PtrShowForMedia").setShowForMedia(showForMedia);
    }

    @Override
    public void setMovement(EntityTypes.PlayMode movement) {
        section("PtrMovement").setMovement(movement);
    }

    @Override
    public EntityTypes.PlayMode getMovement() {
        return section("PtrMovement").getMovement();
    }

    @Override
    public void setAutoDelay(int autoDelay) {
        section("PtrAutoDelay").setAutoDelay(autoDelay);
    }

    @Override
    public int getAutoDelay() {
        return section("PtrAutoDelay").getAutoDelay();
    }


    @Override
    public void copyFrom(PtrSettings other) {
        // A null source leaves everything as it is. The clear colour is copied into the existing
        // colour object rather than replaced, which needs both getClearColor results to be
        // non-null.
        if (other != null) {
            this.setOn(other.isOn());
            this.setType(other.getType());
            this.setSize(other.getSize());
            this.getClearColor().copyFrom(other.getClearColor());
            this.setExtraClick(other.isExtraClick());
            this.setAutoStart(other.isAutoStart());
            this.setShowForMedia(other.isShowForMedia());
            this.setMovement(other.getMovement());
            this.setAutoDelay(other.getAutoDelay());
        }
    }
}
