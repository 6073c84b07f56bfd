/*
 * Checks RequestManager's get and post against a live local server. Both are expected to hand the
 * listener the reply with the caller's tag, and refused connections and HTTP errors to go to the
 * failure path with the same tag. Replies records tags, bodies, errors and loading flags in order
 * of arrival, and each test reads them by index through next(n).
 */
package com.landelia.app.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landelia.app.TestServer;
import com.landelia.app.TestServer.Replies;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private final Replies replies = new Replies();
    private RequestManager manager;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Replies is both the listener and the recorder, so every assertion reads what the manager
        // delivered to it.
        manager = new RequestManager(RuntimeEnvironment.getApplication(), replies);
    }

    @Test
    public void getAndPostReachOnSuccessWithTheirTags() throws Exception {
        manager.get(ApiConstants.categoryListUrl, ApiConstants.categoryListUrl, true);
        JSONObject categories = replies.next(0);
        assertEquals(ApiConstants.categoryListUrl, replies.tags.get(0));
        assertEquals("Action", categories.getJSONArray("ALL_IN_ONE_VIDEO").getJSONObject(0).getString("category_name"));
        // The last argument of get asked for progress, so loading records on then off. The POST
        // below passes false and adds no entries.
        assertEquals(Arrays.asList(true, false), replies.loading);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "2");
        params.put("video_id", "6");
        params.put("payment_gateway", "RazorPay");
        manager.post(ApiConstants.paymentUrl, ApiConstants.paymentUrl, params, false);
        assertEquals(1, replies.next(1).getInt("success"));
        assertEquals(ApiConstants.paymentUrl, replies.tags.get(1));
        // Checks the server side too: the last payment the server recorded must carry the posted
        // video_id.
        assertEquals("the form fields reached the server", "6", TestServer.server.payments.get(TestServer.server.payments.size() - 1).get("video_id"));
        assertEquals("no progress asked for the POST", 2, replies.loading.size());
    }

    @Test
    public void refusedConnectionsAndHttpErrorsReachOnFailure() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port from the system. Closing the socket at once leaves a
        // port with no listener, so the GET below is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        manager.get("http://127.0.0.1:" + closedPort + "/api/home", "home", false);
        replies.next(0);
        assertEquals("home", replies.tags.get(0));
        assertEquals(1, replies.errors.size());

        // An unknown path gets a 404, which must arrive as an error whose message names the code,
        // with no body delivered.
        manager.get(ApiConstants.BASE_URL + "api/no_such_call", "missing", true);
        replies.next(1);
        assertEquals("missing", replies.tags.get(1));
        assertTrue(replies.errors.get(1).getMessage().contains("404"));
        assertTrue(replies.bodies.isEmpty());
        // Only the second GET asked for progress, so exactly one on and one off are recorded
        // across both failures.
        assertEquals(Arrays.asList(true, false), replies.loading);
    }
}
