/*
 * Starts a JDK HttpServer on loopback that records the headers and URI of the request it gets and
 * answers with a status-0 JSON body. It then sends a bare GET through the app's OkHttp client. The
 * asserts show the client adds the Authorization stored under "authkey" in bnb_preferences and a
 * User-Agent starting with qsbnb/android/1/. They also show it adds an extra_info query parameter
 * while keeping the request's own cursor=0.
 */
package com.qs.bnb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

/** Every request of the app's client carries the stored Authorization, its User-Agent and extra_info. */
@RunWith(RobolectricTestRunner.class)
public class HttpInterceptorTest {

    @Test
    public void eachRequestCarriesAuthorizationUserAgentAndExtraInfo() throws Exception {
        AtomicReference<Headers> headers = new AtomicReference<>();
        AtomicReference<URI> uri = new AtomicReference<>();
        // Port 0 lets the system choose a free port, which the URL reads back through getAddress.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            headers.set(exchange.getRequestHeaders());
            uri.set(exchange.getRequestURI());
            byte[] body = "{\"status\":0,\"message\":\"\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("bnb_preferences", Context.MODE_PRIVATE)
                    .edit().putString("authkey", "Bearer abc").commit();
            String url = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/rooms/list/?cursor=0";
            OkHttpManager.Companion.getInstance().build().newCall(new Request.Builder().url(url).build()).execute().close();
        } finally {
            // stop(0) in finally frees the port even when the call throws.
            recorder.stop(0);
        }
        assertEquals("Bearer abc", headers.get().getFirst("Authorization"));
        assertTrue(headers.get().getFirst("User-Agent").startsWith("qsbnb/android/1/"));
        // extra_info is checked after a second decode, which matches a value encoded once as well
        // as twice.
        String query = URLDecoder.decode(uri.get().getRawQuery(), "UTF-8");
        assertTrue(query, query.contains("cursor=0"));
        assertTrue(query, URLDecoder.decode(query, "UTF-8").contains("extra_info={\"place\":1}"));
    }
}
