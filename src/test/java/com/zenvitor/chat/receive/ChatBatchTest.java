/*
 * Checks what ChatBatch.applyMaxIdToChat returns and writes into its room, and which ids
 * getMessageIdList collects. It covers a local plus remote pair, a single entry with FLAG_8192,
 * and an empty batch.
 */
package com.zenvitor.chat.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenvitor.chat.model.ChatMessage;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.MessageFlags;
import com.zenvitor.chat.state.MessageType;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatBatchTest {

    /**
     * Builds a local entry whose guid is g followed by the code, with that code and the epoch as
     * its date.
     */
    private static MessageEntry local(int chatId, int code) {
        MessageEntry m = new MessageEntry(chatId, "g" + code);
        m.setCode(code);
        m.setDate(new Date(0));
        return m;
    }

    @Test
    public void highestSyncedCodeMovesTheChatForward() {
        ChatRoom room = new ChatRoom();
        ChatBatch batch = new ChatBatch(room);
        MessageEntry a = local(MessageType.TEXT, 12);
        a.setMediaType(4);
        ChatMessage b = new ChatMessage(4, "b");
        b.setCode(15);
        b.setExtraE(99);
        batch.addLocal(a);
        batch.addRemote(b);

        // Local code 12 and remote code 15: the higher one, 15, becomes both maxSequence and
        // lastTimestamp. The id list holds the local entry's code 12 but the remote entry's extraE
        // 99, not its code.
        assertEquals(3, batch.applyMaxIdToChat());
        assertEquals(15, room.getMaxSequence());
        assertEquals(15, room.getLastTimestamp());
        assertEquals(4, room.getMessageCount());
        assertEquals(a.getContent(), room.getLastMessageTime());
        assertTrue(batch.getMessageIdList().contains(12) && batch.getMessageIdList().contains(99));
    }

    @Test
    public void markedGroupEntryOnlyMovesTheTimestamp() {
        ChatRoom room = new ChatRoom();
        ChatBatch batch = new ChatBatch(room);
        MessageEntry m = local(MessageType.TEXT | MessageFlags.FLAG_8192, 20);
        m.setExtraA(2);
        m.setExtraB(2);
        batch.addLocal(m);

        // With FLAG_8192 in the chat id, code 20 moves only lastTimestamp: maxSequence stays 0 and
        // 20 is not listed. A new, empty batch returns 0.
        assertEquals(1, batch.applyMaxIdToChat());
        assertEquals(20, room.getLastTimestamp());
        assertEquals(0, room.getMaxSequence());
        assertFalse(batch.getMessageIdList().contains(20));
        assertEquals(0, new ChatBatch(room).applyMaxIdToChat());
    }
}
