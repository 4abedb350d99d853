/*
 * Plain holder for a media entry's label, position and title, each set by its own setter; getTitle
 * returns the title.
 */
package tools.soft.safegallerylock.gallery.image.model;

public class MediaInfo
{
  String label;
  int position;
  String title;
  
  public String getTitle()
  {
    return this.title;
  }
  
  public void setPosition(int position)
  {
    this.position = position;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
}
