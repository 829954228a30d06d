package com.zenvitor.android.entities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.rest.request.session.GetSessionRequest;
import com.zenvitor.android.servers.hosting.ProfileTimer;
import com.zenvitor.android.servers.hosting.SessionTimer;
import com.zenvitor.android.servers.hosting.TimedGroup;
import com.zenvitor.standin.AccountApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A signed-in user's session, as the screens start it: the chat relay knows the user by id and
 * keeps one stream, the device session's version commit is sent once, saves keep the account's
 * services, the relay's summary broadcast reaches the receivers, and interface requests carry the
 * login token.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJoinsJobTest {
    @Test
    public void signedInSession() throws Exception {
        StandInSession session = StandInSession.start();
        String id = session.signUp("ann@example.com", "secret1", "Ann");
        Map<String, Object> ann = session.standIn.account.userById(id);
        ProfileContext profile = SessionManager.getCurrentAccount();
        Object chat = profile.getBubbleStore();
        final List<Bundle> broadcasts = new ArrayList<Bundle>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getExtras());
            }
        }, new IntentFilter("ChatStateChanged"));

        // the device session's version commit, once
        StandInSession.await(() -> Integer.valueOf(15609).equals(apps(ann)));
        int commits = count(session, "/Account/v3/TravelCommit");
        profile.getSessionManager().restartSession();
        StandInSession.await(() -> count(session, "/api/Device/v1/StartSession") >= 2);
        for (int i = 0; i < 4; i++)
            StandInSession.settle();
        assertEquals(commits, count(session, "/Account/v3/TravelCommit"));
        assertEquals(Integer.valueOf(15609), apps(ann));
        assertSame(chat, profile.getBubbleStore());

        // a screen's timers: the relay stream is the user's and stays open while it polls
        new TimedGroup(profile, new SessionTimer(profile), new ProfileTimer(profile)).start();
        StandInSession.await(() -> count(session, "method=updatestream") >= 3);
        assertTrue(profile.getFileCache().isRunning());
        assertEquals(id, session.standIn.chat.streamUser(profile.getChatClient().getName()));
        assertEquals(1, count(session, "method=startstream"));

        // a new room of the user's from the relay: the summary broadcast says "message list", with its chat types
        session.standIn.chat.createRoom(id, Arrays.asList(id), 0, null, null);
        StandInSession.await(() -> {
            for (Bundle b : broadcasts)
                if (b.getInt("What") == 2 && b.getIntegerArrayList("ChatType") != null)
                    return true;
            return false;
        });

        String getSession = new String(new GetSessionRequest(profile.getLanguageTools()).getBodyBytes(), "UTF-8");
        assertTrue(getSession, getSession.contains("\"AuthToken\":\"" + ann.get("authorization") + "\""));
        session.stop();
    }

    private static Integer apps(Map<String, Object> user) {
        Object apps = AccountApi.section(user, "publicBase").get("apps");
        return apps instanceof Number ? ((Number) apps).intValue() : null;
    }

    private static int count(StandInSession session, String part) {
        int n = 0;
        for (String line : session.standIn.log)
            if (line.contains(part))
                n++;
        return n;
    }
}
