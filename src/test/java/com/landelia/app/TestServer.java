package com.landelia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.landelia.app.activities.ActivitySignInNew;

import com.landelia.app.retrofit.ResponseCallback;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The stand-in server, started once per test sandbox on a free port, with the app pointed at it. */
public final class TestServer {

    public static StandInServer server;

    /** Call before the app's classes read ApiConstants. */
    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = new StandInServer(new File(StandInServer.DEFAULT_DATA));
            String base = "http://127.0.0.1:" + server.start(0) + "/";
            System.setProperty("landelia.baseUrl", base);
            System.setProperty("videocrypt.baseUrl", base);
            System.setProperty("payu.pushServiceUrl", base.substring(0, base.length() - 1));
        }
        return server;
    }

    /** Signs a user in through the app's sign-in screen. */
    public static void signIn(AppHost host, String email, String password) throws InterruptedException {
        ActivitySignInNew signIn = (ActivitySignInNew) host.launch(new Intent(RuntimeEnvironment.getApplication(), ActivitySignInNew.class));
        host.run(100);
        signIn.emailInput.setText(email);
        signIn.passwordInput.setText(password);
        signIn.actionButton.performClick();
        host.runUntil(() -> host.top() != signIn);
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A ResponseCallback that keeps what it receives, in order. */
    public static class Replies implements ResponseCallback {
        public final List<Object> tags = new ArrayList<>();
        public final List<JSONObject> bodies = new ArrayList<>();
        public final List<Throwable> errors = new ArrayList<>();
        public final List<Boolean> loading = new ArrayList<>();

        @Override
        public void onSuccess(Object tag, JSONObject response) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            tags.add(tag);
            bodies.add(response);
        }

        @Override
        public void onFailure(Object tag, Throwable error) {
            tags.add(tag);
            errors.add(error);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            loading.add(isLoading);
        }

        public int count() {
            return tags.size();
        }

        /** Waits for the next reply and returns the last body. */
        public JSONObject next(int before) throws InterruptedException {
            await(() -> count() > before);
            return bodies.isEmpty() ? null : bodies.get(bodies.size() - 1);
        }
    }
}
