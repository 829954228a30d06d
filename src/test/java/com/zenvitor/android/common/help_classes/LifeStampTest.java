package com.zenvitor.android.common.help_classes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Screens' timers hold the stamp from start to stop (ProfileContextImpl): the chat list starts, the
 * room it opens starts, then the list stops. The stamp stays alive while the room is shown, past
 * the delay, and lapses the delay after the room stops, a lapse read once (the relay renews its
 * session once, then keeps it).
 */
public class LifeStampTest {
    @Test
    public void aliveWhileAnyHolderIsOpen() throws Exception {
        LifeStamp stamp = new LifeStamp(150);
        long list = stamp.getTimestamp();
        long room = stamp.getTimestamp();
        stamp.setTimestamp(list);
        Thread.sleep(250);
        assertTrue(stamp.isAlive());
        stamp.setTimestamp(room);
        assertTrue(stamp.isAlive());
        Thread.sleep(250);
        assertFalse(stamp.isAlive());
        assertTrue(stamp.isAlive());
    }
}
