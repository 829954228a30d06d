/*
 * Checks what MessageFactory builds: a text message addressed from a ChatMember proxy, read and
 * update packets, and list messages whose mn count depends on the mode.
 */
package com.zenvitor.chat.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenvitor.chat.Fakes;
import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.model.PhrasebookEntry;
import com.zenvitor.chat.service.ChatMember;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageFactoryTest {

    @Test
    public void builtTextMessageAddressesChatFromSender() throws Exception {
        Fakes fakes = new Fakes();
        fakes.answers.put("getNickname", "34");
        // The nickname 34 comes back as the send status 34, and the chat argument 12 as both the
        // body 12 and the retry count 12.
        MessageEntry msg = MessageFactory.createTextMessage(6, "12", fakes.of(ChatMember.class), "{\"ap\":1}");
        assertEquals(MessageType.SYSTEM, msg.getChatId());
        assertEquals(6, msg.getFlags());
        assertEquals("12", msg.getBody());
        assertEquals(12, msg.getRetryCount());
        assertEquals(34, msg.getSendStatus());
        assertEquals(1, new JSONObject(msg.getSender()).getInt("ap"));
        assertEquals(1, msg.getRole());
        // The id is 2, the chat, digits and 32 hex characters; with an empty chat, newMessageId
        // leaves the chat part out.
        assertTrue(msg.getExtra().matches("2-12-\\d+-[0-9a-f]{32}"));
        assertTrue(MessageFactory.newMessageId("").matches("2-\\d+-[0-9a-f]{32}"));
    }

    @Test
    public void packetsCarryKindLocalIdAndValue() {
        // Arguments 5 and 7 land in extraE and in the attachment's pmNumber, while extraK 4 and
        // audio 1 are set by the factory.
        ChatMessage read = MessageFactory.createReadPacket(5, 7, "x");
        assertEquals(MessageType.SERVICE, read.getChatId());
        assertEquals(4, read.getExtraK());
        assertEquals(5, read.getExtraE());
        PhrasebookEntry info = read.getAttachment(true);
        assertEquals(7, info.getPmNumber());
        assertEquals(1, info.getAudio());

        MessageEntry source = new MessageEntry(MessageType.TEXT, "g");
        source.setCode(9);
        source.setAuthor("room");
        source.setRetryCount(3);
        // The source's code 9 moves into extraE while the packet's own code is -1; retry count 3
        // and author room are copied unchanged.
        ChatMessage update = MessageFactory.createUpdatePacket(source);
        assertEquals(8, update.getExtraK());
        assertEquals(9, update.getExtraE());
        assertEquals(-1, update.getCode());
        assertEquals(3, update.getRetryCount());
        assertEquals("room", update.getBody());
    }

    @Test
    public void listMessageKeepsCountOnlyInModeOne() throws Exception {
        // In mode 1 the 5 is kept as mn in the sender JSON, and in mode 0 it is left out; the
        // first argument 2 becomes the flags.
        IMessage one = MessageFactory.createListMessage(2, 1, 5, Arrays.asList("a", "b"), "d");
        IMessage other = MessageFactory.createListMessage(2, 0, 5, Arrays.asList("a"), "d");
        assertEquals(MessageType.LIST, one.getChatId());
        assertEquals(2, one.getFlags());
        assertEquals(5, new JSONObject(one.getSender()).getInt("mn"));
        assertFalse(new JSONObject(other.getSender()).has("mn"));
    }
}
