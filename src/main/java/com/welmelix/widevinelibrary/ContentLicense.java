/*
 * Holds one license record as public fields: strings start empty and contentIndex starts at -1.
 * The key-set id is kept as a Base64 string and turned back into bytes on read. getInfo renders
 * every field as "name : value" lines followed by a blank line.
 */
package com.welmelix.widevinelibrary;

import android.util.Base64;

class ContentLicense {

    // --- fields ---

    public int contentIndex;
    public String siteId;
    public String keySetId;
    public String cid;
    public String registeredDate;

    public String playbackDuration;
    public String licenseDuration;

    // --- constructor ---

    public ContentLicense() {
        contentIndex = -1;
        siteId = "";
        keySetId = "";
        cid = "";
        registeredDate = "";
        playbackDuration = "";
        licenseDuration = "";
    }

    // --- methods ---

    public void setKeySetId(byte[] keyId) {
        // NO_WRAP keeps the string on one line, and getKeySetId decodes it with the same flag.
        keySetId = Base64.encodeToString(keyId, Base64.NO_WRAP);
    }

    public byte[] getKeySetId() {
        return Base64.decode(keySetId, Base64.NO_WRAP);
    }

    public String getInfo() {

        String s = "";

        s += "contentIndex : " + contentIndex + "\n";
        s += "siteId : " + siteId + "\n";
        s += "keySetId : " + keySetId + "\n";
        s += "cid : " + cid + "\n";
        s += "playbackDuration : " + playbackDuration + "\n";
        s += "licenseDuration : " + licenseDuration + "\n";
        s += "registeredDate : " + registeredDate + "\n";

        s += "\n";

        return s;
    }
}
