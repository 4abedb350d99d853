/*
 * Serializable bean describing one video: path, parent folder, folder name, title, duration and
 * thumbnail strings, plus a selection flag and an index. Each field is read and written only
 * through plain getters and setters, with no checks or derived values; toString reports just the
 * title.
 */
package tools.soft.safegallerylock.gallery.video.model;

import java.io.Serializable;

/***
 * Holds information about a single video
 *
 */
public class VideoItem implements Serializable {
    String path;
    String folder;
    String thumbnail;
    /**
     * Defaults to false until setSelected is called, so a new item reports not selected.
     */
    boolean selected;
    String folderName;
    String title;
    String duration;
    /**
     * Defaults to 0 and is written only by setIndex.
     */
    int index;


    public String getThumbnail() {
        return thumbnail;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Yields the fixed prefix followed by the title, e.g. a title of "clip" gives "@@@@@@@@ clip";
     * a null title shows as "null".
     */
    @Override
    public String toString() {
        return "@@@@@@@@ " + title;

    }


}
