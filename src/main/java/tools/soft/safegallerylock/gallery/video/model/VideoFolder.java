/*
 * Serializable holder pairing a folder name with a list of VideoItem entries; setVideos stores the
 * given list reference itself, so later changes to that list show through getVideos.
 */
package tools.soft.safegallerylock.gallery.video.model;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * Holds information about a video folder
 *
 */
public class VideoFolder implements Serializable {
    String name;
    /**
     * Starts empty, so getVideos returns a non-null list unless setVideos has been given null.
     */
    ArrayList<VideoItem> videos = new ArrayList<VideoItem>();

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
