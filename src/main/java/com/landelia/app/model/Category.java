package com.landelia.app.model;

import java.util.ArrayList;

/**
 * One section of the home screen: the values are kept in the order they are given, the section's
 * title, its category id, its video count, and its videos.
 */
public class Category {
    public String categoryId;
    public String categoryName;
    public String categoryImage;
    public ArrayList<VideoItem> videos;

    public Category(String categoryId, String categoryName, String categoryImage, ArrayList<VideoItem> videos) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        this.videos = videos;
    }
}
