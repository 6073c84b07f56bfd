package com.landelia.app.retrofit;

import org.json.JSONObject;

/**
 * Receives the replies of a RequestManager on the main thread. The tag is the one given with the
 * request, so one callback can tell several requests apart.
 */
public interface ResponseCallback {

    void onSuccess(Object tag, JSONObject response);

    void onFailure(Object tag, Throwable error);

    void onLoadingChanged(boolean isLoading);
}
