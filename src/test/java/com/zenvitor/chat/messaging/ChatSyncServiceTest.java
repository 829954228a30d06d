/*
 * Drives ChatSyncService one scheduled task at a time: the proxy's schedule, submit and
 * scheduleRepeating answers push each Runnable onto the tasks deque instead of running it, and
 * runNext runs the oldest. The login and uploadMessages answers send real HTTP posts to a loopback
 * HttpServer, which replies from per-path deques of canned JSON, and wrap the bytes with status
 * 200. getSession and setSession go through the one-element stored array, so the saved session can
 * be checked after each step.
 */
package com.zenvitor.chat.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.chat.Fakes;
import com.zenvitor.chat.api_client.ApiClient;
import com.zenvitor.chat.api_client.AuthInfo;
import com.zenvitor.chat.model.MessageEntry;
import com.zenvitor.chat.responses.ServerDataResponse;
import com.zenvitor.chat.responses.SyncResponse;
import com.zenvitor.chat.service.ChatApi;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.state.ChatRoom;
import com.zenvitor.chat.state.IMessage;
import com.zenvitor.chat.state.IntHolder;
import com.zenvitor.chat.state.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sync loop from its start: a session is opened, then the queue is polled against a loopback
 * relay, and each error code takes its own way on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSyncServiceTest {
    /**
     * Bound to port 0 so a free port is picked; post reads the real port back from getAddress.
     */
    private HttpServer relay;
    /**
     * Each request takes the head of the deque for its path, so replies must be added in the order
     * the requests will be made.
     */
    private final Deque<String> loginReplies = new ArrayDeque<>();
    private final Deque<String> pollReplies = new ArrayDeque<>();
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile; it holds
     * the body of the last non-login request.
     */
    private volatile String lastPoll;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    /**
     * A one-element array so the session lambdas can replace the value; it starts as
     * AuthInfo.EMPTY.
     */
    private final AuthInfo[] stored = {AuthInfo.EMPTY};
    private final Fakes fakes = new Fakes();
    private ChatSyncService service;

    @Before
    public void setUp() throws Exception {
        relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", exchange -> {
            String sent = new String(readAll(exchange.getRequestBody()), "utf-8");
            String reply = exchange.getRequestURI().getPath().equals("/login") ? loginReplies.poll() : pollReplies.poll();
            if (!exchange.getRequestURI().getPath().equals("/login"))
                lastPoll = sent;
            byte[] bytes = reply.getBytes("utf-8");
            // Every reply has status 200, so server errors reach the service only as an err field
            // in the JSON body.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        relay.start();

        Fakes.Answer queue = args -> tasks.add((Runnable) args[0]);
        fakes.answers.put("schedule", queue);
        fakes.answers.put("submit", queue);
        fakes.answers.put("scheduleRepeating", queue);
        // cancel drops every pending task, which is how the tests see that syncing stopped: tasks
        // is empty afterwards.
        fakes.answers.put("cancel", (Fakes.Answer) args -> { tasks.clear(); return null; });
        fakes.answers.put("getApiClient", fakes.of(ApiClient.class));
        fakes.answers.put("getSession", (Fakes.Answer) args -> stored[0]);
        fakes.answers.put("setSession", (Fakes.Answer) args -> stored[0] = (AuthInfo) args[0]);
        fakes.answers.put("getCounter", new AtomicInteger());
        fakes.answers.put("getNickname", "34");
        fakes.answers.put("login", (Fakes.Answer) args -> {
            byte[] body = post("/login", String.valueOf(args[1]));
            return ServerDataResponse.create(200, null, body);
        });
        // The poll body is args[2], a bar, and the size of the list in args[0]; with token tok1
        // and one queued entry it reads tok1|1, as the first test checks.
        fakes.answers.put("uploadMessages", (Fakes.Answer) args -> {
            byte[] body = post("/poll", args[2] + "|" + ((List<?>) args[0]).size());
            return SyncResponse.create(200, null, body);
        });
        fakes.answers.put("getApi", fakes.of(ChatApi.class));
        service = new ChatSyncService(RuntimeEnvironment.getApplication(), fakes.of(ChatService.class));
    }

    @After
    public void tearDown() {
        relay.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private byte[] post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + relay.getAddress().getPort() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("utf-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return readAll(in);
        }
    }

    /**
     * Runs the oldest task on the test thread and returns it so callers can check its type; on an
     * empty deque poll gives null and run then throws NullPointerException.
     */
    private Runnable runNext() {
        Runnable task = tasks.poll();
        task.run();
        return task;
    }

    /**
     * The login reply carries tok1, dto 7 and hpdevid dev9; applyState(ZERO) must schedule an
     * OpenSessionTask first, and once it runs the token is both the service name and the stored
     * session.
     */
    private void openSession() {
        loginReplies.add("{\"data\":{\"ct\":\"tok1\",\"dto\":7,\"hpdevid\":\"dev9\"}}");
        service.applyState(IntHolder.ZERO);
        assertTrue(runNext() instanceof OpenSessionTask);
        assertEquals("tok1", service.getName());
        assertEquals("tok1", stored[0].getToken());
    }

    private void queueOne() {
        service.getComponents().getQueue().enqueueChats(
                Collections.<IMessage>singletonList(new MessageEntry(MessageType.TEXT, "g1")));
    }

    @Test
    public void opensSessionThenPollsQueueThroughRelay() {
        openSession();
        assertTrue(fakes.called("setServerId[7]") && fakes.called("setDeviceId[dev9]"));

        queueOne();
        pollReplies.add("{\"data\":{\"dto\":9,\"t\":\"dev2\"}}");
        assertTrue(runNext() instanceof PollTask);
        assertEquals("tok1|1", lastPoll);
        // The poll reply sets the same two values from dto 9 and t dev2, and after a successful
        // poll the queue is empty.
        assertTrue(fakes.called("setServerId[9]") && fakes.called("setDeviceId[dev2]"));
        assertTrue(service.getComponents().getQueue().drainQueue().isEmpty());
    }

    @Test
    public void polledMessagesUpdateStoredEntriesAndTheirChat() {
        ChatRoom room = new ChatRoom();
        room.setServerId(1);
        room.setName("r");
        MessageEntry stored = new MessageEntry(MessageType.TEXT, "g2");
        stored.setAuthor("r");
        stored.setDate(new java.util.Date(0));
        // findChat returns this room and getParticipantById returns this entry for any arguments,
        // so the polled message with id 30 lands on them: code and lastTimestamp become 30 and the
        // title becomes hey.
        fakes.answers.put("findChat", room);
        fakes.answers.put("getParticipantById", stored);
        openSession();
        queueOne();
        pollReplies.add("{\"data\":{\"msgs\":[{\"tid\":11,\"tp\":1,\"id\":30,\"msg_number\":2,\"msg\":\"hey\"}]}}");
        runNext();
        assertEquals(30, stored.getCode());
        assertEquals("hey", stored.getTitle());
        assertEquals(30, room.getLastTimestamp());
        // The recorded argument is the list printed by Arrays.deepToString, hence the doubled
        // brackets around the room's toString.
        assertTrue(fakes.called("updateChats[[" + room + "]]"));
    }

    @Test
    public void pollErrorsReopenOrStopTheSession() {
        openSession();
        // Nothing queued and no state entry: the session is dropped and opened again.
        runNext();
        assertSame(AuthInfo.EMPTY, stored[0]);
        assertTrue(tasks.peek() instanceof OpenSessionTask);
        // Clearing tasks and resetting the service lets the second case open its session from
        // scratch.
        tasks.clear();
        service.reset();

        // A server error 4 requeues the sent message, stops syncing and records the code.
        openSession();
        queueOne();
        pollReplies.add("{\"err\":4}");
        runNext();
        assertTrue(fakes.called("reportPollError[4]"));
        assertNull(service.getName());
        assertTrue(tasks.isEmpty());
        assertEquals(1, service.getComponents().getQueue().drainQueue().size());
    }

    @Test
    public void emptyPollReplyKeepsQueuedMessageAndRoomOrder() {
        ChatRoom room = new ChatRoom();
        room.setName("r5");
        fakes.answers.put("findChat", room);
        openSession();
        queueOne();
        service.getComponents().getSender().add("r5");
        // The reply is an empty body, not JSON; both the queued entry and the sender's r5 entry
        // must survive it.
        pollReplies.add("");
        runNext();
        assertEquals(1, service.getComponents().getQueue().drainQueue().size());
        assertTrue(service.getComponents().getSender().drain().has("r5"));
    }

    @Test
    public void chatUpdateWithAnUnknownMemberStillSavesTheKnownOne() {
        ChatRoom room = new ChatRoom();
        room.setName("r6");
        fakes.answers.put("findChat", room);
        // getMember gives a fresh ChatMember proxy for every id but b, and null for b; the args
        // null check covers calls with no arguments, and only a's rguid record is then expected in
        // saveRecords.
        fakes.answers.put("getMember", (Fakes.Answer) args -> args == null || !"b".equals(args[0]) ? fakes.of(ChatMember.class) : null);
        openSession();
        queueOne();
        pollReplies.add("{\"data\":{\"crs\":[{\"icid\":\"r6\",\"v\":true,\"lvi\":0,\"us\":[\"a\",\"b\"],"
                + "\"rguid\":{\"a\":{\"guid\":\"ga\",\"lvi\":1},\"b\":{\"guid\":\"gb\",\"lvi\":1}}}]}}");
        runNext();
        assertTrue(fakes.called("saveRecords[[{\"guid\":\"ga\",\"lvi\":1}]]"));
    }

    @Test
    public void loginErrorsRetryFiveTimesOrStop() {
        // Seven err 1 replies are queued but only six runs happen: the first try plus five
        // retries, after which nothing is scheduled, so one reply is left over.
        for (int i = 0; i < 7; i++)
            loginReplies.add("{\"err\":1}");
        service.applyState(IntHolder.ZERO);
        int runs = 0;
        while (!tasks.isEmpty()) {
            runNext();
            runs++;
        }
        assertEquals(6, runs);

        // Resetting the throttle allows a new start, and clearing drops the leftover err 1 reply
        // so that the err 3 reply answers this login.
        service.getThrottle().reset();
        loginReplies.clear();
        // err 3 with data t room7 removes that chat, reports the code and schedules nothing
        // further.
        loginReplies.add("{\"err\":3,\"data\":{\"t\":\"room7\"}}");
        service.applyState(IntHolder.ZERO);
        runNext();
        assertTrue(fakes.called("removeChat[room7]") && fakes.called("reportSyncError[3]"));
        assertTrue(tasks.isEmpty());
    }
}
