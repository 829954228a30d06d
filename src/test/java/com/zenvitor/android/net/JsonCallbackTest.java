/*
 * Feeds a hand-built empty reply straight through JsonCallback's parse and success steps, without
 * sending the call, and checks both a typed callback and the untyped String one.
 */
package com.zenvitor.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvitor.android.bean.FlagBeen;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A reply with an empty body (a 404 from the interface) reaches a typed caller as no data, and an
 * untyped caller as the empty text.
 */
public class JsonCallbackTest {
    @Test
    public void emptyBody() throws Exception {
        final List<Object> delivered = new ArrayList<Object>();
        JsonCallback<FlagBeen> typed = new JsonCallback<FlagBeen>(FlagBeen.class) {
            @Override
            public void onResponse(boolean isFromCache, FlagBeen flags, Request request, Response response) {
                delivered.add(flags);
            }
        };
        Request request = new Request.Builder().url("http://travel.invalid/Interface").build();
        Call call = new OkHttpClient().newCall(request);
        // The call is only built and never executed. parseResponse runs first because onSuccessRaw
        // takes its parsed result, and each step gets a response of its own from empty().
        typed.onSuccessRaw(typed.parseResponse(empty(request)), call, empty(request));
        assertEquals(1, delivered.size());
        assertNull(delivered.get(0));
        assertEquals("", new JsonCallback<String>().parseResponse(empty(request)));
    }

    private static Response empty(Request request) {
        // Request, protocol, code and message are all set because OkHttp's Response.Builder
        // refuses to build a response that lacks any of them.
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(404).message("Not Found")
                .body(ResponseBody.create(null, "")).build();
    }
}
