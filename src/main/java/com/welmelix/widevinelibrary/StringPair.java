/*
 * Holds one key and one value string, both starting empty.
 */
package com.welmelix.widevinelibrary;

class StringPair {

    // --- fields ---

    public String key;
    public String value;

    // --- constructor ---

    public StringPair() {
        key = "";
        value = "";
    }
}
