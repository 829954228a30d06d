package com.zenvitor.android.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.common.entities.phrasebook.PhraseBook;
import com.zenvitor.android.entities.profile.MessageInfoEntity;
import com.zenvitor.android.entities.profile.ProfileContainer;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.rest.response.LoginResponse2;
import com.zenvitor.android.servers.mode.PhraseBookListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Phrasebook job: the profile's phrasebook loader asks the phrasebook server named in the
 * login's endpoint data for a language's books and hands the parsed books to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookJobTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private final String books = "[{\"id\":7,\"n\":\"Travel\",\"availableLanguages\":[\"en\",\"de\"]},"
            + "{\"id\":9,\"n\":\"Food\",\"availableLanguages\":[\"en\"]}]";
    private ProfileContext profile;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] out = (status == 200 ? books : "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String login = "{\"userProfile\":{\"publicBase\":{\"userID\":\"u1001\",\"nickname\":\"anna\"}},"
                + "\"endpointData\":{\"mirror\":\"" + base + "\",\"mirrorCdn\":\"" + base + "\",\"chat\":\"" + base + "\",\"id\":0}}";
        ProfileContainer container = new MessageInfoEntity().createContainer(
                LoginResponse2.create(200, new HashMap<>(), login.getBytes(StandardCharsets.UTF_8)));
        assertNotNull(container);
        profile = container.getProfile();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Collection<PhraseBook> loadBooks(String language) throws Exception {
        final List<Collection<PhraseBook>> result = new ArrayList<>();
        final String[] lang = {null};
        profile.getWebServer().loadPhraseBooks(language, new PhraseBookListener() {
            @Override
            public void onPhrasesLoaded(String action, Collection<PhraseBook> models) {
                lang[0] = action;
                result.add(models);
            }
        });
        for (int i = 0; i < 200 && result.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("listener not called once", 1, result.size());
        assertEquals(language, lang[0]);
        return result.get(0);
    }

    @Test
    public void booksOfTheLanguageAreFetchedAndParsed() throws Exception {
        List<PhraseBook> list = new ArrayList<>(loadBooks("de"));
        assertTrue(requests.toString(), bookRequests().get(0).startsWith("GET /v1/phrasebook/lng/de"));
        assertEquals(2, list.size());
        assertEquals(7, list.get(0).getId());
        assertEquals("Travel", list.get(0).getName());
        assertEquals(9, list.get(1).getId());
    }

    @Test
    public void serverFailureRetriesLiveAndGivesNoBooks() throws Exception {
        status = 500;
        assertNull(loadBooks("de"));
        // the cached address failed, so the live one was asked as well
        assertEquals(requests.toString(), 2, bookRequests().size());
    }

    // The signed-in profile loads its lists from the same server; only the phrasebook requests count here.
    private List<String> bookRequests() {
        List<String> books = new ArrayList<>();
        for (String request : new ArrayList<>(requests))
            if (request.startsWith("GET /v1/phrasebook/"))
                books.add(request);
        return books;
    }
}
