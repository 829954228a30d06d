/*
 * A pair of ints read as a span from start to end.
 */
package com.zenvitor.android.help_classes;

public class IntRange {
    public static IntRange EMPTY = new IntRange(0, 0);
    public final int start;
    public final int end;
    public IntRange(int start, int end) {
        this.start = start; this.end = end;
    }

    public boolean isInvalid() {
        // (0,0), which includes EMPTY, counts as invalid, while (3,7) is valid with a length of 4.
        return (start == 0 && end == 0) || (start > end);
    }

    public int length(){
        return end - start;
    }
}
