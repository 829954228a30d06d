/*
 * Checks that ChatRoom.applyServerData takes back what toServerObject writes, and marks the room
 * changed only when something differs. It also checks that an update with lower values leaves
 * counters and text as they were.
 */
package com.zenvitor.chat.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRoomTest {

    @Test
    public void serverObjectAppliesBackToAnEqualRoom() throws Exception {
        ChatRoom a = new ChatRoom();
        a.setMaxSequence(5);
        a.setLastTimestamp(6);
        a.updateUnreadCount(2);
        a.setLastAction("act");
        a.setAccessLevel(3);
        a.updateRevision(4);
        a.updateLastMessageIndex(9);
        a.setLastMessageText("txt");
        a.setLastMessageTime("time");
        a.updateMessageCount(7);
        a.updateMemberCount(8);
        a.setCreatorGuid("cg");
        a.setPreviewText("pv");

        ChatRoom b = new ChatRoom();
        // Going through toString and a new JSONObject makes the update come from JSON text, as it
        // would from the server.
        ChatUpdate sent = new ChatUpdate(new JSONObject(a.toServerObject().toString()));
        b.applyServerData(sent);
        assertTrue(b.isChanged());
        assertEquals(a.toServerObject().toString(), b.toServerObject().toString());
        // Applying the same update again changes nothing, so isChanged turns false; it reflects
        // only the latest apply.
        b.applyServerData(sent);
        assertFalse(b.isChanged());
    }

    @Test
    public void olderServerValuesDoNotMoveCountersBack() throws Exception {
        ChatRoom room = new ChatRoom();
        room.setMaxSequence(5);
        room.updateMessageCount(7);
        room.setLastMessageText("keep");
        // A new room's server object holds only defaults, so each value is lower or empty compared
        // with the room's 5, 7 and keep.
        ChatUpdate older = new ChatUpdate(new JSONObject(new ChatRoom().toServerObject().toString()));
        older.setLastViewId(2);
        room.applyServerData(older);
        assertEquals(5, room.getMaxSequence());
        assertEquals(7, room.getMessageCount());
        assertEquals("keep", room.getLastMessageText());
    }
}
