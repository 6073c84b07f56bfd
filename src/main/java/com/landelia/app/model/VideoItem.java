package com.landelia.app.model;

/**
 * One video of the server's lists. The screens fill and read it under several names: the names of
 * one list screen (for example videoTitle, videoDuration, thumbnailUrl and viewCount on the home
 * screen; title, duration, thumbnail and views on the latest and favourite lists) belong together.
 * It travels between screens as JSON (Gson).
 */
public class VideoItem {
    public String id;
    public String videoId;
    public String categoryName;
    public String premium;
    public String price;

    public String videoTitle;
    public String title;

    public String videoDuration;
    public String duration;

    public String videoDescription;
    public String description;

    public String thumbnailUrl;
    public String videoThumbnail;
    public String thumbnail;

    public String viewCount;
    public String totalViewer;
    public String views;

    public String videoPrice;
    public String genre;
    public String year;
}
