package com.zenvitor.android.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.zenvitor.android.StandInSession;
import com.zenvitor.android.Touch;
import com.zenvitor.android.servers.chat.ChatJobBase;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.ui.activities.ActivityNavigationChat;
import com.zenvitor.standin.Json;
import com.zenvitor.travel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * Chat trash job: a chat from a user Ann's trash filter caught (Bob's app marks her trash_st in the
 * room it creates) is behind the chat list's trash row, which opens the trash page listing it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTrashJobTest extends ChatJobBase {
    @Before
    public void bobsTrashedRoom() throws Exception {
        signIn();
        String room = bob.openRoom(Json.map("ust", Json.map(annId, Json.map("ap", 1, "trash_st", 1))), annId);
        bob.say(room, "hello there");
    }

    @Test
    public void trashRowOpensTheTrashedChat() throws Exception {
        Activity nav = Robolectric.buildActivity(ActivityNavigationChat.class).setup().get();
        String trash = ProgramHelper.getString(R.string.trash_chats);
        StandInSession.await(() -> find(nav.getWindow().getDecorView(), trash) != null);
        View row = find(nav.getWindow().getDecorView(), trash);
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        Touch.tap(row);
        StandInSession.await(() -> nav.findViewById(R.id.btnTrash) != null
                && find(nav.findViewById(R.id.lvFreeChats), "Bob") != null);
    }
}
