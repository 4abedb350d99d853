/*
 * Declares an empty class with no fields or methods.
 */
package tools.soft.safegallerylock.gallery.video.utils;

public class VideoHelper {}
