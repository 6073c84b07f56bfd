package com.landelia.app.model;

import java.util.ArrayList;

/**
 * One section of the home screen: the values are kept in the order they are given, the section's
 * title, its category id, its video count, and its videos.
 */
public class Category {
    public String title;
    public String id;
    public String videoCount;
    public ArrayList<VideoItem> videos;

    public Category(String title, String id, String videoCount, ArrayList<VideoItem> videos) {
        this.title = title;
        this.id = id;
        this.videoCount = videoCount;
        this.videos = videos;
    }
}
