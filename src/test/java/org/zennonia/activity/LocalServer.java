package org.zennonia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * The tests' own channel server, on the port that application_absolute_url names: answers each
 * path with the body given to answer(), anything else with 404, and keeps the requested URIs.
 * A test rule: it listens while each test runs.
 */
public class LocalServer extends ExternalResource {

    static final String BASE = "/content/channel/zennonia";
    static final String LIVE = BASE + "/live/zennonia.player.json";
    static final String ALBUMS = BASE + ".albums.json";

    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        // The port is fixed, so two servers cannot listen at once. Each test's rule stops the
        // server before the next one starts.
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            // Raw path and raw query are kept, so a request without a query is stored with
            // "?null". count() matches on path + "?".
            requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            // Looked up by path alone, so one answer serves every query.
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // -1 tells the server there is no body, for a 404 or an empty answer.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    LocalServer answer(String path, String body) {
        answers.put(path, body);
        return this;
    }

    /** Answers Main's two reads: the live feed's connection counts and the channel's albums. */
    LocalServer menu(String counts, String albums) {
        // counts go into mediaPaths and albums into items, so each argument is a comma-separated
        // list of JSON objects.
        return answer(LIVE, "{\"mediaPaths\":[" + counts + "]}").answer(ALBUMS, "{\"items\":[" + albums + "]}");
    }

    long count(String path) {
        return requests.stream().filter(r -> r.startsWith(path + "?")).count();
    }

    /** Waits up to ten seconds for a request of path, as images are fetched on threads of their own. */
    void await(String path) throws InterruptedException {
        // 100 tries of 100 ms give the ten seconds.
        for (int i = 0; i < 100 && count(path) == 0; i++) {
            Thread.sleep(100);
        }
        // min(1, count) lets a path that was requested more than once pass too. The message names
        // the path.
        org.junit.Assert.assertEquals(path, 1, Math.min(1, count(path)));
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /**
     * The host's part: lets the app's AsyncTasks finish and runs what they post to the main looper.
     */
    static void settle() throws InterruptedException {
        // Each round waits until the serial executor has run what was queued before the marker,
        // then runs the main looper, which may queue more tasks. Five rounds cover chains that
        // deep. The wait's timeout result is ignored.
        for (int i = 0; i < 5; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            latch.await(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
