package com.taltanix.daijia.consumer.xiaoluchuxingclient;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The tests' own backend: a MockWebServer at the address the app is pointed at. */
public class TestBackend {

    public static MockWebServer start() throws IOException {
        System.setProperty("backend.url", "http://localhost:18086/");
        MockWebServer server = new MockWebServer();
        server.start(18086);
        return server;
    }

    /** The form fields of a request. */
    public static Map<String, String> form(RecordedRequest request) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return fields;
    }
}
