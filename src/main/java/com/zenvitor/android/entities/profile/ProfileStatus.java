/*
 * Holds a mutable filter state made of a flag bit set, a gender integer and a millisecond
 * timestamp string, and converts it to and from JSON. Each flag toggle goes through setFlags,
 * which also restamps with the current local time, so the stamp records the last flag change.
 * Named toggles map filter names to single bits. Flag 32 is tied to the low gender bit. Equality
 * compares all three fields.
 */
package com.zenvitor.android.entities.profile;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileStatus implements ProfileState {

    /**
     * Creation time in the default time zone; a new instance starts with flag 1 set and gender 0.
     */
    private String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    private int flags = 0x1;
    private int gender = 0;

    public ProfileStatus() {
    }

    /**
     * A null source keeps the defaults, including a fresh stamp.
     */
    public ProfileStatus(ProfileState ustatus) {
        if (ustatus != null) {
            flags = ustatus.getFlags();
            gender = ustatus.getGender();
            stamp = ustatus.getStamp();
        }
    }

    /**
     * Missing keys keep the defaults, so an empty object gives flags 1, gender 0 and the current
     * stamp.
     */
    public ProfileStatus(JSONObject json) {
        if (json != null) {
            flags = json.optInt("flags", flags);
            gender = json.optInt("gender", gender);
            stamp = json.optString("stamp", stamp);
        }
    }

    @Override
    public boolean equals(Object object) {
        // Anything other than a ProfileStatus falls back to Object's identity comparison.
        return object instanceof ProfileStatus ? isSameAs((ProfileStatus)object) : super.equals(object);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields isSameAs compares, so equal instances hash equally.
        int result = flags;
        result = 31 * result + gender;
        result = 31 * result + (stamp == null ? 0 : stamp.hashCode());
        return result;
    }

    public boolean isSameAs(ProfileStatus status) {
        return status != null
                && flags == status.flags
                && gender == status.gender
                && stamp.equals(status.stamp);
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    private void setFlags(int flags) {
        this.flags = flags;
        // Every flag change restamps, so two statuses with the same flags can still differ in
        // stamp.
        stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    public boolean hasFlag(int flag) {
        return (getFlags() & flag) == flag;
    }

    private void toggleFlag(int flag) {
        // XOR flips only the given bits: flags 1 toggled with 128 gives 129, and toggling again
        // gives 1.
        setFlags(getFlags() ^ flag);
    }

    @Override
    public String getStamp() {
        return stamp;
    }

    @Override
    public boolean isFlag128Set() {
        return hasFlag(128);
    }

    public void toggleFlag128() {
        toggleFlag(128);
    }

    @Override
    public boolean isFlag256Set() {
        return hasFlag(256);
    }

    public void toggleFlag256() {
        toggleFlag(256);
    }

    @Override
    public boolean isFlag1Set() {
        return hasFlag(1);
    }

    public void toggleFlag1() {
        toggleFlag(1);
    }

    @Override
    public boolean isFlag2Set() {
        return hasFlag(2);
    }

    public void toggleFlag2() {
        toggleFlag(2);
    }

    @Override
    public boolean isFlag4Set() {
        return hasFlag(4);
    }

    public void toggleFlag4() {
        toggleFlag(4);
    }

    @Override
    public boolean isFlag8Set() {
        return hasFlag(8);
    }

    public void toggleFlag8() {
        toggleFlag(8);
    }

    @Override
    public boolean isFlag16Set() {
        return hasFlag(16);
    }

    public void toggleFlag16() {
        toggleFlag(16);
    }

    // Flag 32 counts only together with the lowest gender bit
    @Override
    public boolean isFlag32Active() {
        return hasFlag(32) && (getGender() & 1) == 1;
    }

    public void toggleFlag32() {
        // Turning 32 on also sets gender bit 0, so isFlag32Active then holds; turning it off
        // leaves gender as it is.
        toggleFlag(32);
        if (hasFlag(32))
            gender |= 1;
    }

    @Override
    public boolean isFlag64Set() {
        return hasFlag(64);
    }

    public void toggleFlag64() {
        toggleFlag(64);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Writes the three keys the JSON constructor reads, so a round trip keeps all values.
        JSONObject json = new JSONObject();
        json.put("flags", getFlags());
        json.put("gender", getGender());
        json.put("stamp", stamp);
        return json;
    }

    // Copy with the flags 128 and 256 cleared
    @Override
    public ProfileState copyClearingFlags() {
        ProfileStatus status = new ProfileStatus();
        // 0x180 is 128 | 256, so flags 0x181 become 0x001; the stamp is copied, not refreshed.
        status.flags = flags & ~0x180;
        status.gender = gender;
        status.stamp = stamp;
        return status;
    }

    /**
     * Toggles by filter name; ProfileState lists which bit each name stands for.
     */
    public void toggleSafeRules() {
        // Each named toggle flips one bit through the same restamping path.
        toggleFlag1();
    }

    public void toggleNoLanguageMatch() {
        toggleFlag2();
    }

    public void toggleFluentLanguageNotExist() {
        toggleFlag4();
    }

    public void toggleUnverifiedUser() {
        toggleFlag8();
    }

    public void toggleNewUser() {
        toggleFlag16();
    }

    public void toggleOppositeGender() {
        toggleFlag32();
    }

    public void toggleAllNewChats() {
        toggleFlag64();
    }

    public void toggleLowTrustScore() {
        toggleFlag128();
    }

    public void toggleGoodTrustScore() {
        toggleFlag256();
    }
}
