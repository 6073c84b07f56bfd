package com.landelia.app.model;

/**
 * A key, a value and a type: for a category, its id, its name and its image URL.
 */
public class ProfileInfo {
    public String key;
    public String value;
    public String type;
}
