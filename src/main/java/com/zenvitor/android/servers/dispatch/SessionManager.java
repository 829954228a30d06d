/*
 * Keeps one PhrasebookQuizServer per chat room id and routes chat updates to it. Chat service
 * callbacks hand their work to the UI executor, where getSession finds or lazily creates the
 * room's server. Added messages go to addQuestions and removed messages go to addAnswers.
 */
package com.zenvitor.android.servers.dispatch;

import android.text.TextUtils;

import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.chat.service.ChatUpdateListener;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionManager implements ChatUpdateListener {
    private Map<Integer, PhrasebookQuizServer> sessions = new ConcurrentHashMap<Integer, PhrasebookQuizServer>();
    private ProfileContext profile;
    public SessionManager(ProfileContext profile){
        this.profile = profile;
    }
    /**
     * Synchronized so that concurrent callers cannot create two servers for one room. A server is
     * created only for a positive id with a non-empty name. If construction throws, the error is
     * logged, null is returned, and creation is tried again on the next call.
     */
    public synchronized PhrasebookQuizServer getSession(ChatRoom chatRoom) {
        PhrasebookQuizServer server = sessions.get(chatRoom.getId());
        if (server == null && chatRoom.getId() > 0 && !TextUtils.isEmpty(chatRoom.getName())) {
            try {
                server = new PhrasebookQuizServer(profile, chatRoom);
                sessions.put(chatRoom.getId(), server);
            } catch (Exception e) {
                AppLogger.logUntaggedError(e);
            }
        }
        return server;
    }

    @Override
    public void onMessagesAdded(final ChatRoom chatRoom, final List<IMessage> messages) {
        // The room's null check runs inside the task, so a task is queued even for a null room and
        // then does nothing.
        ThreadPools.getUiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (chatRoom != null) {
                    PhrasebookQuizServer server = getSession(chatRoom);
                    if (server != null)
                        server.addQuestions(messages);
                }
            }
        });
    }

    @Override
    public void onMessagesRemoved(final ChatRoom chatRoom, final List<IMessage> removedMessages) {
        if (chatRoom != null) {
            ThreadPools.getUiExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    PhrasebookQuizServer server = getSession(chatRoom);
                    if (server != null) {
                        server.addAnswers(removedMessages);
                    }
                }
            });
        }
    }
}
