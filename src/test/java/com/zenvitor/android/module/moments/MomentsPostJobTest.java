package com.zenvitor.android.module.moments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.entities.profile.SessionManager;
import com.zenvitor.android.intents.NavigationMomentsIntent;
import com.zenvitor.android.messages.ServerInfo;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.web.SessionService;
import com.zenvitor.android.ui.activities.ActivityMomentsCreate;
import com.zenvitor.android.ui.activities.ActivityNavigationMoments;
import com.zenvitor.travel.android.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Moments as the app runs them: a user signed in through the session service, whose endpoint data
 * points every server at a loopback server that answers the moments methods.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsPostJobTest extends MomentsJobBase {

    @Test
    public void postingAMomentSendsItsText() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityMomentsCreate.class);
        ActivityController<ActivityMomentsCreate> screen = Robolectric.buildActivity(ActivityMomentsCreate.class, open).setup();
        // The screen opens the device session; its answer sets up the profile's services again
        // (their interests reload comes last). The user comes back to the composer after that.
        waitFor(() -> {
            int start = paths.indexOf("/api/Device/v1/StartSession");
            return start >= 0 && paths.subList(start, paths.size()).contains("/v1/iis/Interests");
        });
        Activity create = screen.pause().stop().restart().start().resume().get();
        // Posts go out once the chat session is open again.
        waitFor(() -> !android.text.TextUtils.isEmpty(SessionManager.getCurrentProfile().getChatClient().getName()));
        View root = create.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.etxtPost)).setText("Ferry to the islands");
        root.findViewById(R.id.btnSend).performClick();
        waitFor(() -> !requests("putpost").isEmpty());
        String sent = requests("putpost").get(0);
        assertTrue(sent, sent.contains("Ferry to the islands"));
    }
}
