/*
 * Wraps integer bit masks in shared constants and keeps a value-keyed lookup of them, built once
 * by reflection over this class's fields of its own type. fromValue returns the registered
 * constant for a known value, or a fresh unregistered instance for any other value. Equality and
 * hashing go by value alone, so the two compare equal. combine and combineAll return plain int
 * masks, not new instances.
 */
package com.zenvitor.android.entities;

import android.util.SparseArray;

import com.zenvitor.android.help_classes.AppLogger;

import java.lang.reflect.Field;

public class FlagBits {
    /**
     * Created before the constants and filled only in the static block below, after every constant
     * exists, keyed by each constant's value.
     */
    private static final SparseArray<FlagBits> registry = new SparseArray<FlagBits>();

    public static final FlagBits NONE = new FlagBits(0);
    public static final FlagBits BIT_1 = new FlagBits(0x1);
    public static final FlagBits BIT_2 = new FlagBits(0x2);
    public static final FlagBits BIT_4 = new FlagBits(0x4);
    /**
     * Mask 6, the OR of 2 and 4; it is built from BIT_2 and BIT_4, so it must stay declared below
     * them.
     */
    public static final FlagBits BITS_2_4 = new FlagBits(BIT_2.combine(BIT_4));
    public static final FlagBits BIT_8 = new FlagBits(0x8);
    public static final FlagBits BIT_16 = new FlagBits(0x10);
    public static final FlagBits BIT_32 = new FlagBits(0x20);
    public static final FlagBits BIT_64 = new FlagBits(0x40);
    public static final FlagBits BIT_128 = new FlagBits(0x80);
    public static final FlagBits BIT_256 = new FlagBits(0x100);
    public static final FlagBits BIT_512 = new FlagBits(0x200);
    public static final FlagBits BIT_1024 = new FlagBits(0x400);
    public static final FlagBits BIT_2048 = new FlagBits(0x800);
    public static final FlagBits BIT_4096 = new FlagBits(0x1000);
    public static final FlagBits BIT_8192 = new FlagBits(0x2000);
    public static final FlagBits BIT_16384 = new FlagBits(0x4000);
    public static final FlagBits BIT_32768 = new FlagBits(0x8000);
    public static final FlagBits BIT_65536 = new FlagBits(0x10000);
    public static final FlagBits BIT_131072 = new FlagBits(0x20000);
    public static final FlagBits BIT_262144 = new FlagBits(0x40000);
    public static final FlagBits BIT_524288 = new FlagBits(0x80000);
    public static final FlagBits BIT_1048576 = new FlagBits(0x100000);

    public static final FlagBits BITS_1_4 = new FlagBits(BIT_4.combine(BIT_1));
    public static final FlagBits BIT_21 = new FlagBits(21);

    public final int value;

    static {
        // Only fields whose declared type is FlagBits are registered; if two constants had the
        // same value, only one of them would remain in the registry.
        Field[] fields = FlagBits.class.getDeclaredFields();
        try {
            for (Field f : fields) {
                if (f.getType().equals(FlagBits.class)) {
                    FlagBits m = (FlagBits) f.get(null);
                    registry.put(m.value, m);
                }
            }
        } catch (Exception ex) {
            // A reflection failure is logged and leaves the registry partly filled, so fromValue
            // then creates new instances for the missing values.
            AppLogger.logUntaggedError(ex);
        }
    }

    private FlagBits(int value) {
        this.value = value;
    }

    public boolean matches(FlagBits m) {
        return value == m.value;
    }

    public int combine(FlagBits m) {
        return value | m.value;
    }

    /**
     * ORs this mask with each argument, and with no arguments returns this value; for example,
     * BIT_1.combineAll(BIT_2, BIT_8) is 11.
     */
    public int combineAll(FlagBits... flags) {
        int res = value;
        for (FlagBits m : flags)
            res |= m.value;
        return res;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        FlagBits that = (FlagBits) o;
        return this.value == that.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    public static FlagBits fromValue(int value) {
        FlagBits m = registry.get(value);
        return m == null ? new FlagBits(value) : m;
    }
}
