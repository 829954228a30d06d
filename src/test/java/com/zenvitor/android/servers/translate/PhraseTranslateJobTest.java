package com.zenvitor.android.servers.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.entities.profile.MessageInfoEntity;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.rest.response.LoginResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Translation job: the text goes to the translate method of the chat server named in the
 * login's endpoint data, and the server's answer reaches the dispatcher's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseTranslateJobTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private volatile String reply = "{\"data\":{\"txt\":\"Hallo Welt\",\"fl\":\"en\",\"translit\":\"ha-lo\"}}";
    private ProfileContext profile;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                body.write(buf, 0, n);
            requests.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String login = "{\"userProfile\":{\"publicBase\":{\"userID\":\"u1001\",\"nickname\":\"anna\"}},"
                + "\"endpointData\":{\"chat\":\"" + base + "\",\"session\":\"" + base + "\",\"id\":0}}";
        ProfileContainer container = new MessageInfoEntity().createContainer(
                LoginResponse2.create(200, new HashMap<>(), login.getBytes(StandardCharsets.UTF_8)));
        assertNotNull(container);
        profile = container.getProfile();
        // the session's config broadcast: rule 4 sends translations to the chat server
        Intent config = new Intent("SessionVersionInfo").putExtra("What", 1).putExtra("Tag", "{\"rules\":69}");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Translation translate(String text, String from, String to) throws Exception {
        final AtomicReference<Translation> result = new AtomicReference<>();
        final boolean[] done = {false};
        new TranslationDispatcher(profile) {
            @Override
            public void onTranslated(String t, String f, String l, Translation translation) {
                result.set(translation);
                done[0] = true;
            }
        }.translate(text, from, to);
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no translation delivered", done[0]);
        return result.get();
    }

    @Test
    public void textIsSentToTheTranslateMethodAndTheAnswerDelivered() throws Exception {
        Translation t = translate("Hello world", "en", "de");
        assertEquals(1, requests.size());
        String req = requests.get(0);
        assertTrue(req, req.contains("method=translate"));
        assertTrue(req, req.contains("Hello world"));
        assertTrue(req, req.contains("\"tl\":\"de\""));
        assertEquals("Hallo Welt", t.getText());
        assertEquals("ha-lo", t.getTransliteration());
    }

    @Test
    public void serverErrorGivesNoTranslationAndTheLimitToast() throws Exception {
        status = 500;
        reply = "{\"err\":{\"code\":1}}";
        assertNull(translate("Hello", "en", "de"));
        assertEquals(1, requests.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.zenvitor.travel.android.R.string.translation_limit_exceeded),
                ShadowToast.getTextOfLatestToast());
    }
}
