/*
 * Checks model.MessageEntry against its state.MessageEntry payload. Fields set locally must
 * survive a trip through the payload's JSON text. A server copy given to setPayload must update
 * the local entry, or be refused when tp is 257.
 */
package com.zenvitor.chat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zenvitor.chat.state.MessageType;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageEntryTest {

    @Test
    public void payloadTravelsAsJsonAndBack() throws Exception {
        MessageEntry msg = new MessageEntry(MessageType.TEXT, "guid1");
        msg.setText("hi");
        msg.setExtraA(2);
        msg.setExtraB(3);
        msg.setDate(new Date(0));
        msg.setDataJson("{\"pmnum\":4}");
        msg.setStatus(11);
        msg.setHash("u1");
        msg.setAuthor("room");
        msg.setProgressCount(5);

        com.zenvitor.chat.state.MessageEntry payload = msg.getPayload();
        // Server times are UTC.
        assertEquals("1970-01-01 00:00:00.000", payload.getTime());
        // The payload goes through toString and a new JSONObject, so only what the JSON text
        // carries is checked. Getters differ from setters: setText is read by getTitle, setExtraA
        // by getFlags, setExtraB by getServerTime, setStatus by getId, setHash by getMediaUrl,
        // setAuthor by getBody and setProgressCount by getOffset.
        MessageEntry back = MessageEntry.fromMessageData(
                new com.zenvitor.chat.state.MessageEntry(new JSONObject(payload.toString())));
        assertEquals(MessageType.TEXT, back.getChatId());
        assertEquals("guid1", back.getExtra());
        assertEquals("hi", back.getTitle());
        assertEquals(2, back.getFlags());
        assertEquals(3, back.getServerTime());
        assertEquals(0L, back.getDate().getTime());
        assertEquals(4, back.getAttachment(false).getPmNumber());
        assertEquals(11, back.getId());
        assertEquals("u1", back.getMediaUrl());
        assertEquals("room", back.getBody());
        assertEquals(5, back.getOffset());
    }

    @Test
    public void serverCopyUpdatesLocalEntryUnlessServiceType() throws Exception {
        MessageEntry msg = new MessageEntry(MessageType.TEXT, "g");
        msg.setText("old");
        msg.setFlags(6);
        msg.setPayload(new com.zenvitor.chat.state.MessageEntry(new JSONObject(
                "{\"id\":21,\"msg_number\":8,\"time\":\"1970-01-01 00:00:01.000\",\"msg\":\"\",\"tp\":1}")));
        // id 21 becomes the code, msg_number 8 becomes the media size, and a time one second after
        // the epoch becomes 1000 ms; the empty msg leaves the old title in place.
        assertEquals(21, msg.getCode());
        assertEquals(8, msg.getMediaSize());
        assertEquals(3, msg.getLocalId());
        assertEquals(1000L, msg.getDate().getTime());
        assertEquals("old", msg.getTitle());
        // fail runs only if setPayload returns normally; an IllegalArgumentException passes the
        // test.
        try {
            msg.setPayload(new com.zenvitor.chat.state.MessageEntry(new JSONObject("{\"id\":1,\"tp\":257}")));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
