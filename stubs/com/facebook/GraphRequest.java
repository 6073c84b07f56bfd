/*
 * Part of the stand-in for the Facebook SDK, a sign-in service this build cannot reach. The Graph
 * call /me answers the profile of the account that the stand-in's FacebookActivity signs in,
 * limited to the requested fields, on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = null;
        if (accessToken != null && FacebookActivity.ACCESS_TOKEN.equals(accessToken.getToken())) {
            try {
                JSONObject profile = new JSONObject()
                        .put("id", FacebookActivity.USER_ID)
                        .put("name", FacebookActivity.USER_NAME)
                        .put("email", FacebookActivity.USER_EMAIL);
                me = new JSONObject();
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    me.put(field.trim(), profile.opt(field.trim()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final JSONObject answer = me;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse(answer)));
    }
}
