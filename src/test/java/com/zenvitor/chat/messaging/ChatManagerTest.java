/*
 * Checks ChatManager.setChatFlags against a Fakes proxy of ChatService by taking one room through
 * three changes. With 2, the flags become 0x08, closeRoom is called and one message is queued.
 * With 3, nothing changes and nothing is called. With 1, the flags are cleared to 0 and a message
 * with flags 2 is queued.
 */
package com.zenvitor.chat.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenvitor.chat.Fakes;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatManagerTest {

    @Test
    public void chatFlagChangesAreStoredAnnouncedAndQueued() {
        Fakes fakes = new Fakes();
        // The post answer runs the given Runnable at once on the test thread, so work the manager
        // posts is done before the assertions below; without it the proxy would only record the
        // call and return null.
        fakes.answers.put("post", (Fakes.Answer) args -> { ((Runnable) args[0]).run(); return null; });
        ChatManager manager = new ChatManager(RuntimeEnvironment.getApplication(), fakes.of(ChatService.class));
        ChatRoom room = new ChatRoom();
        room.setName("7");
        // Name and server id are both 7, so closeRoom[7] and a retry count of 7 hold whichever of
        // the two the manager passes.
        room.setServerId(7);
        
        manager.setChatFlags(room, 2, false);
        assertEquals(0x08, room.getFlags());
        assertTrue(fakes.called("closeRoom[7]"));
        List<IMessage> queued = manager.getQueue().drainQueue();
        assertEquals(1, queued.size());
        assertEquals(1, queued.get(0).getFlags());
        assertEquals(7, queued.get(0).getRetryCount());

        // Clearing the record makes the isEmpty check below see only calls from the next change,
        // and makes the closeRoom check at the end look only at calls made after this point.
        fakes.calls.clear();
        manager.setChatFlags(room, 3, false);
        assertEquals(0x08, room.getFlags());
        assertTrue(fakes.calls.isEmpty());

        manager.setChatFlags(room, 1, false);
        assertEquals(0, room.getFlags());
        IMessage cleared = manager.getQueue().drainQueue().get(0);
        assertEquals(2, cleared.getFlags());
        assertEquals(2, cleared.getServerTime());
        assertFalse(fakes.called("closeRoom[7]"));
    }
}
