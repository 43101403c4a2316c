package com.xiaomi.venus.gameaibaselib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The game-AI server of a test: a MockWebServer where the hosts point (surefire sets them to the
 * port the build reserved). A test starts it, sets what a path answers and reads the requests.
 */
public final class GameAiTestServer {

    private static MockWebServer sServer;
    private static final Map<String, MockResponse> sResponses = new ConcurrentHashMap<>();
    private static final List<RecordedRequest> sRequests = new CopyOnWriteArrayList<>();

    /** Called by each test at its start: the answers and requests of earlier tests are dropped. */
    public static synchronized void start() throws IOException {
        sResponses.clear();
        sRequests.clear();
        if (sServer != null) {
            return;
        }
        sServer = new MockWebServer();
        sServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                sRequests.add(request);
                MockResponse response = sResponses.get(request.getRequestUrl().encodedPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        URL host = new URL(GameAiEnvConstants.NET_HOST);
        sServer.start(InetAddress.getByName(host.getHost()), host.getPort());
    }

    public static synchronized void stop() throws IOException {
        if (sServer != null) {
            sServer.shutdown();
            sServer = null;
        }
    }

    public static void respond(String path, int code, String body) {
        sResponses.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    public static List<RecordedRequest> requests(String path) {
        List<RecordedRequest> result = new ArrayList<>();
        for (RecordedRequest request : sRequests) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    public static String url(String path) {
        return sServer.url(path).toString();
    }
}
