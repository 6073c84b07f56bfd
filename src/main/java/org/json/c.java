package org.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object whose members stay readable as the public map {@link #a} in the order they were
 * put: the compact form the bundled payment and DRM SDK code uses. Parsing and printing go through
 * Android's org.json.
 */
public class c {

    public final Map<String, Object> a = new LinkedHashMap<>();

    public c() {
    }

    public c(String json) throws b {
        try {
            JSONObject parsed = new JSONObject(json);
            for (Iterator<String> keys = parsed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                a.put(key, parsed.get(key));
            }
        } catch (JSONException e) {
            throw new b(e.getMessage());
        }
    }

    /** Puts a member, as JSONObject.put. */
    public c x(String key, Object value) throws b {
        if (key == null) {
            throw new b("Null key.");
        }
        a.put(key, value);
        return this;
    }

    /** The member's value, as JSONObject.get: a missing member is an error. */
    public Object a(String key) throws b {
        if (!a.containsKey(key)) {
            throw new b("JSONObject[\"" + key + "\"] not found.");
        }
        return a.get(key);
    }

    /** The member as an int, as JSONObject.getInt. */
    public int d(String key) throws b {
        Object value = a(key);
        try {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            throw new b("JSONObject[\"" + key + "\"] is not an int.");
        }
    }

    /** The object printed with the given indent, as JSONObject.toString(int). */
    public String C(int indent) throws b {
        try {
            return new JSONObject(a).toString(indent);
        } catch (JSONException e) {
            throw new b(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return new JSONObject(a).toString();
    }
}
