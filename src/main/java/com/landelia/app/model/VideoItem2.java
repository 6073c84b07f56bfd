package com.landelia.app.model;

/**
 * A subscription plan of the server's plan list, carried to the payment screens as JSON (Gson):
 * videoId holds the plan id, title its name, url its price and thumbnail its number of days.
 */
public class VideoItem2 {
    public String videoId;
    public String title;
    public String url;
    public String thumbnail;
}
