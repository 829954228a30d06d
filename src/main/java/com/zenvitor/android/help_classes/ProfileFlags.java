/*
 * Counts how many required bits are missing from a profile's count bitmask. Each helper tests one
 * bit or one group of bits and returns 0 or 1, except the base check, which can return up to 2.
 * Every method takes explicit details or, when given null, falls back to profile.getDetails() and
 * returns 0 if that is also null. In the null-details case, profile must not be null.
 */
package com.zenvitor.android.help_classes;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.entities.profile.ProfileCountable;

public class ProfileFlags {
    public static int countMissing(ProfileContext profile) {
        return countMissingIn(null, profile);
    }

    public static int countMissingIn(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        // Sums four checks. Example with count 137 (1+8+128) and VersionInfoHandler flag 64
        // absent: the base check gives 1 for bit 512, bit 8 gives 0, the group gives 1 for bit 64
        // and bit 1024 gives 1, for a total of 3.
        return
                countMissingBaseFlags(details, profile) +
                countMissingFlag8(details, profile) +
                countMissingAnyGroup(details, profile) +
                countMissingFlag1024(details, profile);
    }

    public static int countMissingBaseFlags(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        int missing = 0;
        if ((details.getCount() & 1) != 1)
            ++missing;

        // Bit 512 is required only when VersionInfoHandler.instance lacks flag 64.
        if(!VersionInfoHandler.instance.hasFlag(64))
            if((details.getCount() & 512) != 512)
                ++missing;

        return missing;
    }

    public static int countMissingFlag8(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        return (details.getCount() & 8) != 8 ? 1 : 0;
    }

    public static int countMissingFlag1024(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        return (details.getCount() & 1024) != 1024 ? 1 : 0;
    }

    public static int countMissingExtra(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        // Equals the last two terms of countMissingIn, leaving out the base and bit 8 checks.
        return countMissingAnyGroup(details, profile) + countMissingFlag1024(details, profile);
    }

    public static int countMissingAnyGroup(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        // Treats bits 128, 64 and 256 as one item: the result is 1 if any of them is clear, even
        // when all three are. The checks stop at the first clear bit.
        int missing = 0;
        if (countMissingFlag128(details, profile) > 0)
            missing = 1;
        else if (countMissingFlag64(details, profile) > 0)
            missing = 1;
        else if (countMissingFlag256(details, profile) > 0)
            missing = 1;

        return missing;
    }

    public static int countMissingFlag128(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        return (details.getCount() & 128) != 128 ? 1 : 0;
    }

    public static int countMissingFlag64(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        return (details.getCount() & 64) != 64 ? 1 : 0;
    }

    public static int countMissingFlag256(ProfileCountable details, ProfileContext profile) {
        if (details == null) {
            details = profile.getDetails();
            if (details == null)
                return 0;
        }

        return (details.getCount() & 256) != 256 ? 1 : 0;
    }

}
