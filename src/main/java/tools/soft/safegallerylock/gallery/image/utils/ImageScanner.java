/*
 * Declares an empty class with no fields, constructors or methods.
 */
package tools.soft.safegallerylock.gallery.image.utils;

public class ImageScanner {
}
