/*
 * Plain holder for one listed app: its display name, the link opened on tap, and its icon image
 * URL. Each field stays null until its setter is called.
 */
package tools.soft.safegallerylock.splash.model;

public class AppInfo {
    private String name, link, iconLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }
}
