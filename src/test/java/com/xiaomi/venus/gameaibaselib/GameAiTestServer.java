package com.xiaomi.venus.gameaibaselib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The game-AI server of the test run: one MockWebServer on the port the build reserved, where
 * the hosts (system properties set by surefire) point. A test sets what a path answers and reads
 * the requests that reached it.
 */
public final class GameAiTestServer {

    private static MockWebServer sServer;
    private static final Map<String, MockResponse> sResponses = new ConcurrentHashMap<>();
    private static final List<RecordedRequest> sRequests = new ArrayList<>();

    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = new MockWebServer();
        sServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (sRequests) {
                    sRequests.add(request);
                }
                MockResponse response = sResponses.get(request.getRequestUrl().encodedPath());
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        sServer.start(Integer.getInteger("venus.gameai.server.port"));
    }

    public static void respond(String path, int code, String body) {
        sResponses.put(path, new MockResponse().setResponseCode(code).setBody(body));
    }

    public static List<RecordedRequest> requests(String path) {
        List<RecordedRequest> result = new ArrayList<>();
        synchronized (sRequests) {
            for (RecordedRequest request : sRequests) {
                if (request.getRequestUrl().encodedPath().equals(path)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    public static String url(String path) {
        return sServer.url(path).toString();
    }
}
