package org.json;

/**
 * A JSON array in the compact form the bundled payment SDK code uses: built empty or parsed from
 * text, and printed back as text.
 */
public class a {

    private final JSONArray values;

    public a() {
        values = new JSONArray();
    }

    public a(String json) throws b {
        try {
            values = new JSONArray(json);
        } catch (JSONException e) {
            throw new b(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
