package com.welmelix.widevinelibrary;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the trusted current time from the time server: the Date header of its answer to a HEAD
 * request. The server is the setting "welmelix.timeServer" (a system property), which points at
 * this machine by default.
 */
class NetworkTimeClient {

    private static final NetworkTimeClient INSTANCE = new NetworkTimeClient();

    public static NetworkTimeClient getInstance() {
        return INSTANCE;
    }

    /** The server's time in seconds since the epoch. */
    public long fetchTime(Context context) throws IOException {
        URL server = new URL(System.getProperty("welmelix.timeServer", "http://127.0.0.1:8080/"));
        HttpURLConnection connection = (HttpURLConnection) server.openConnection();
        try {
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            long date = connection.getHeaderFieldDate("Date", 0);
            if (date == 0) {
                throw new IOException("the time server sent no date");
            }
            return date / 1000;
        } finally {
            connection.disconnect();
        }
    }
}
