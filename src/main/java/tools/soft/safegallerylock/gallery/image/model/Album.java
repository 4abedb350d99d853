/*
 * Serializable named album holding a list of ImageItem entries. items starts as an empty list;
 * getItems returns that same list, and setItems replaces it with the caller's list.
 */
package tools.soft.safegallerylock.gallery.image.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Album implements Serializable {

    public ArrayList<ImageItem> getItems() {
        return items;
    }

    ArrayList<ImageItem> items = new ArrayList<ImageItem>();
    String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<ImageItem> items) {
        this.items = items;
    }

    public String getName() {
        return name;
    }
}
