/*
 * Serializable record for one image: name, path, folder, thumbnail path, an index and a selection
 * flag that starts false, each set by its own setter.
 */
package tools.soft.safegallerylock.gallery.image.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
    int index;
    String name;
    String path;
    String folder;
    String thumbnailPath;

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    boolean selected;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFolder() {
        return this.folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Returns the name after a fixed "@@@@@@@@ " prefix, so an item named a.jpg prints as
     * "@@@@@@@@ a.jpg" and a null name prints "@@@@@@@@ null".
     */
    public String toString() {
        return "@@@@@@@@ " + this.name;
    }
}
