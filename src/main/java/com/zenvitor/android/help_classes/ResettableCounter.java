/*
 * A countdown that starts at maxCounter. decrementHasRemaining returns true while the decremented
 * value is still positive, so with maxCounter 3 it gives true, true, false, and then false again
 * as the value goes negative. reset restores the start value, and isFull is true only when no
 * decrement has happened since construction or the last reset; AtomicInteger keeps concurrent
 * decrements from being lost.
 */
package com.zenvitor.android.help_classes;

import java.util.concurrent.atomic.AtomicInteger;

public class ResettableCounter {

    private final int maxCount;
    private final AtomicInteger counter;

    public ResettableCounter(int maxCounter) {
        maxCount = maxCounter;
        counter = new AtomicInteger(maxCount);
    }

    public boolean decrementHasRemaining() {
        return counter.decrementAndGet() > 0;
    }

    public void reset(){
        counter.set(maxCount);
    }

    public boolean isFull(){
        return counter.get() == maxCount;
    }

}
