/*
 * Runs ConcurrentPing against a local JDK HttpServer with three fixed routes: /ok answers 200 with
 * {}, /down answers 500 with no body, and /maintenance answers 503 with a maintenance JSON. The
 * tests check which endpoint is returned, the AdvancedConnection header sent when the flag is
 * true, and that a maintenance reply is reported instead of a timeout.
 */
package com.zenvitor.android.common.tasks.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConcurrentPingTest {
    private HttpServer server;
    /**
     * volatile because the server's handler thread writes it and the test thread reads it.
     */
    private volatile String advancedHeader;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which endpoint() reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        reply("/ok", 200, "{}");
        reply("/down", 500, "");
        reply("/maintenance", 503, "{\"maintenance\":{\"code\":1}}");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(String path, final int status, final String body) {
        server.createContext(path, exchange -> {
            // Only /ok records the header, so the assertion reflects the request that answered.
            if (path.equals("/ok"))
                advancedHeader = exchange.getRequestHeaders().getFirst("AdvancedConnection");
            byte[] bytes = body.getBytes("utf-8");
            // A length of -1 tells HttpServer there is no response body, which is why the stream
            // is only opened for non-empty bodies.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
            exchange.close();
        });
    }

    private InternetEndpointWrapper endpoint(String path) {
        return new InternetEndpointWrapper("http://localhost:" + server.getAddress().getPort() + path);
    }

    @Test
    public void firstAnsweringEndpointIsReturned() throws Exception {
        InternetEndpointWrapper ok = endpoint("/ok");
        // /down answers 500 and /ok 200, so the exact /ok wrapper instance must be returned.
        assertSame(ok, new ConcurrentPing<>(1, true, endpoint("/down"), ok).pingFirstAvailable());
        // With the flag true the request carried AdvancedConnection set to 1.
        assertEquals("1", advancedHeader);
    }

    @Test
    public void failedPingsReportMaintenanceBeforeTimeout() throws Exception {
        try {
            // /down fails and /maintenance answers 503 carrying code 1, so pingFirstAvailable
            // throws MaintenanceException holding that rule instead of timing out.
            new ConcurrentPing<>(1, false, endpoint("/down"), endpoint("/maintenance")).pingFirstAvailable();
            fail();
        } catch (MaintenanceException e) {
            assertEquals(1, ((MaintenanceRule) e.getRule()).getCode());
        }
        try {
            // A failing endpoint alone, with no maintenance answer, ends in TimeoutException.
            new ConcurrentPing<>(2, false, endpoint("/down")).pingFirstAvailable();
            fail();
        } catch (TimeoutException expected) {
        }
    }
}
