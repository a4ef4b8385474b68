/*
 * Checks how a push client id is bound to the signed-in phone. An id arriving through the push
 * service's onReceiveClientId or through sendClientId is posted as a signed form to
 * /member/bindDevice. Only a code 0 answer sets bindDevice in the "em" preferences. Any other code
 * is final, while a dropped connection is retried later without blocking the main looper. Nothing
 * is sent for a null id or once the flag is set. Each test gets a fresh MockWebServer from
 * TestBackend and signs a phone in first.
 */
package com.taltanix.daijia.consumer.xiaoluchuxingclient.push;

import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.runMainFor;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.sendClientId;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.service;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.PushExample.signIn;
import static com.taltanix.daijia.consumer.xiaoluchuxingclient.TestBackend.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltanix.daijia.consumer.xiaoluchuxingclient.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** P1: binding the push client id to the signed-in phone. */
@RunWith(RobolectricTestRunner.class)
public class PushBindTest {

    private MockWebServer server;
    /**
     * The Robolectric application context, shared by the code under test and by the assertions.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the bind writes bindDevice into; the tests read them directly to see
     * the outcome.
     */
    private final SharedPreferences em = context.getSharedPreferences("em", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // A phone must be signed in because the bind form carries its number, which the first test
        // checks as 13900000000.
        signIn(context, true, "13900000000", true);
    }

    @After
    public void tearDown() throws Exception {
        // The server listens on the fixed port 18086, so it must be shut down after each test for
        // the next start to bind that port.
        server.shutdown();
    }

    /**
     * Pumps the main looper in 20 ms slices until bindDevice is set or ten seconds of wall-clock
     * time pass. It returns either way, so callers still assert the flag themselves.
     */
    private void awaitBound() {
        long end = System.currentTimeMillis() + 10000;
        while (!em.getBoolean("bindDevice", false) && System.currentTimeMillis() < end) {
            runMainFor(20);
        }
    }

    @Test
    public void clientIdIsPostedSignedAndCodeZeroMarksBound() throws Exception {
        // Code 0 is the one answer that marks the device as bound.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));

        service().onReceiveClientId(context, "cid-1");
        // The answer comes back through the main looper, so the test has to pump it before the
        // flag can change.
        awaitBound();

        assertTrue(em.getBoolean("bindDevice", false));
        // The request is read only after binding, which works because MockWebServer records it in
        // the meantime.
        RecordedRequest request = server.takeRequest();
        assertEquals("/member/bindDevice", request.getPath());
        Map<String, String> fields = form(request);
        assertEquals("13900000000", fields.get("phone"));
        assertEquals("ANDROID", fields.get("deviceType"));
        assertEquals("cid-1", fields.get("cid"));
        assertEquals("YOUR_APP_KEY", fields.get("appKey"));
        // The backend recomputes the token: MD5 of the five fields sorted by name.
        String signed = "appKey=YOUR_APP_KEY&cid=cid-1&deviceType=ANDROID&phone=13900000000&timestamp="
                + fields.get("timestamp");
        // The digest is formatted with %032x so it keeps the leading zeros that BigInteger would
        // drop and always has 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        assertEquals(md5, fields.get("token"));
    }

    @Test
    public void anotherCodeLeavesUnboundWithoutRetry() throws Exception {
        // A non-zero code with a message, which the bind must treat as a failure that it does not
        // retry.
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"message\":\"bad token\"}"));

        sendClientId(context, "cid-2");
        server.takeRequest();
        // Gives a retry 1500 ms of looper time, more than the one-second retry wait, so a retry
        // would have reached the server by now.
        runMainFor(1500);

        assertFalse(em.getBoolean("bindDevice", false));
        // Exactly one request, so no retry was made.
        assertEquals(1, server.getRequestCount());
    }

    /** Two dropped connections, then code 0: each retry waits a second and the third try binds. */
    private void expectRetriedUntilBound(Runnable sendId) throws Exception {
        // MockWebServer serves queued answers in order: the first two attempts lose their
        // connection and the third gets code 0.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // Counts from here because the test runs this helper twice against the same server.
        int before = server.getRequestCount();

        sendId.run();
        // Waits for the first attempt to arrive before the looper is pumped.
        server.takeRequest();
        // 500 ms of looper time lets the failure be delivered but stays under the one-second retry
        // wait.
        runMainFor(500);
        // The failure has reached the main thread; its retry waits for the looper's clock.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        awaitBound();

        assertTrue(em.getBoolean("bindDevice", false));
        // Three requests: the first try plus two retries.
        assertEquals(3, server.getRequestCount() - before);
        // Takes the two retries, so that no request is left waiting for the next round.
        server.takeRequest();
        server.takeRequest();
    }

    @Test
    public void droppedConnectionIsRetriedASecondLaterWithoutHoldingTheMainThread() throws Exception {
        expectRetriedUntilBound(new Runnable() {
            @Override
            public void run() {
                sendClientId(context, "cid-3");
            }
        });
        // Clears the flag set by the first round; otherwise the second id would not be sent at
        // all, as nothingIsSentOnceBoundOrWithoutAnId shows.
        em.edit().remove("bindDevice").commit();
        expectRetriedUntilBound(new Runnable() {
            @Override
            public void run() {
                service().onReceiveClientId(context, "cid-3");
            }
        });
    }

    @Test
    public void nothingIsSentOnceBoundOrWithoutAnId() {
        // A null id through either entry point must send nothing.
        sendClientId(context, null);
        service().onReceiveClientId(context, null);
        // Once bindDevice is set, even a real id must not be sent.
        em.edit().putBoolean("bindDevice", true).commit();
        service().onReceiveClientId(context, "cid-4");
        sendClientId(context, "cid-4");
        // Pumps the looper so that any queued send or retry would have reached the server before
        // the count is read.
        runMainFor(500);

        assertEquals(0, server.getRequestCount());
    }
}
