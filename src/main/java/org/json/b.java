package org.json;

/**
 * The JSON error of the project's own small JSON object and array (c and a), which the payment
 * and DRM SDK code bundled here uses in this compact form.
 */
public class b extends JSONException {
    public b(String message) {
        super(message);
    }
}
