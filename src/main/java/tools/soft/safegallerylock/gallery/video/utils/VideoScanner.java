/*
 * Finds video files by walking storage roots. scanVideos clears the instance lists, takes roots
 * from getStorageRoots and recursively scans each one. scanFile records every file whose
 * lowercased extension is in the list the constructor builds, plus each distinct parent folder,
 * and skips directories named Android or starting with a dot. The static findStorageRoot and
 * findLockerRoot cache the root list on first use and pick the root a path belongs to, falling
 * back to the first root.
 */
package tools.soft.safegallerylock.gallery.video.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tools.soft.safegallerylock.gallery.util.MediaUtils;

/**
 * Searches for videos on the sdcard
 */
public class VideoScanner {

    /**
     * With several roots, picks the first root whose text appears anywhere in path, e.g. roots
     * "/storage/emulated/0" and "/storage/sdcard1" with path "/storage/sdcard1/DCIM/a.mp4" give
     * the second; a single root is returned without checking.
     */
    public static String findStorageRoot(String path) {
        if (storageRoots == null) {
            storageRoots = getStorageRoots();
        }
        String root = "";
        if (storageRoots.length > 1) {
            for (String sdRoot : storageRoots) {
                if (path.contains(sdRoot)) {
                    root = sdRoot;
                    break;
                }
            }
        } else {
            root = storageRoots[0];
        }
        if (TextUtils.isEmpty(root)) {
            root = storageRoots[0];
        }
        Log.e("tag", root);
        return root;
    }

    private static String[] storageRoots;

    /**
     * Yields at most two roots: the EXTERNAL_STORAGE variable if set, else the external storage
     * directory, then SECONDARY_STORAGE if set. A secondary value is cut at its first colon, e.g.
     * "/storage/sdcard1:/storage/usb" becomes "/storage/sdcard1"; the cut value is written back to
     * the static field.
     */
    public static String[] getStorageRoots() {
        List<File> storageRoots = new ArrayList<>();
        if (externalStorageEnv != null) {
            storageRoots.add(new File(externalStorageEnv));
        } else if (externalStorage != null) {
            storageRoots.add(externalStorage);
        }
        if (secondaryStorage != null) {
            if (secondaryStorage.contains(":")) {
                secondaryStorage = secondaryStorage.substring(0, secondaryStorage.indexOf(":"));
            }
            storageRoots.add(new File(secondaryStorage));
        }
        String[] roots = new String[storageRoots.size()];
        for (int x = 0; x < storageRoots.size(); x++) {
            roots[x] = storageRoots.get(x).getAbsolutePath();
        }
        return roots;
    }

    /**
     * With several roots, returns the first one under which "/.GalleryLocker/" plus path exists,
     * e.g. path "Videos/x/123" checks "<root>/.GalleryLocker/Videos/x/123"; a single root is
     * returned unchecked, and no match falls back to the first.
     */
    public static String findLockerRoot(String path) {
        if (storageRoots == null) {
            storageRoots = getStorageRoots();
        }
        String root = "";
        if (storageRoots.length > 1) {
            for (String sdRoot : storageRoots) {
                File imageFile = new File(sdRoot + "/." + "GalleryLocker" + "/" + path);

                if (imageFile.exists()) {
                    root = sdRoot;
                    break;
                }
            }
        } else {
            root = storageRoots[0];
        }
        if (TextUtils.isEmpty(root)) {
            root = storageRoots[0];
        }
        return root;
    }

    /**
     * Read once when the class loads.
     */
    final static String externalStorageEnv = System.getenv("EXTERNAL_STORAGE");
    static String secondaryStorage = System.getenv("SECONDARY_STORAGE");
    public static File externalStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    /**
     * Instance lists that fill up across scanFile calls until scanVideos clears them.
     */
    ArrayList<String> videoPaths = new ArrayList<String>();
    ArrayList<String> folders = new ArrayList<String>();
    ArrayList<String> videoExtensions = new ArrayList<String>();

    /***
     * Sets up the list of known video extensions
     */
    public VideoScanner() {
        videoPaths.clear();
        folders.clear();
        // Entries are lowercase because hasVideoExtension lowercases the name before looking it
        // up.
        videoExtensions.add("mp4");
        videoExtensions.add("3gp");
        videoExtensions.add("flv");
        videoExtensions.add("m4v");
        videoExtensions.add("avi");
        videoExtensions.add("wmv");
        videoExtensions.add("mkv");
        videoExtensions.add("mpeg");
        videoExtensions.add("vob");
        videoExtensions.add("mov");
        videoExtensions.add("mpeg4");
        videoExtensions.add("divx");

    }

    /**
     * Find out if this directory is a system related folder
     */
    private boolean isAndroidDir(File file) {
        // Takes the text after the last slash and compares exactly and case-sensitively, e.g.
        // "/storage/emulated/0/Android" gives "Android".
        String name = file.toString();
        name = name.substring(name.lastIndexOf("/") + 1);
        if (name.equals("Android")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isHiddenDir(File file) {
        String name = file.toString();
        name = name.substring(name.lastIndexOf("/") + 1);
        // Dot-prefixed directories are skipped, which also excludes the .GalleryLocker folders
        // that findLockerRoot looks in.
        if (name.startsWith(".")) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * Find out if this file has a video extension associated or not
     */
    private boolean hasVideoExtension(String file) {
        // Without a dot, lastIndexOf gives -1 and the whole name becomes the extension; "clip.MP4"
        // becomes "mp4" and matches.
        String extension = file.substring(file.lastIndexOf(".") + 1, file.length()).toLowerCase();
        if (videoExtensions.contains(extension)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each recursive call has its own try, so an exception on one entry is printed and scanning
     * goes on with its siblings.
     */
    public void scanFile(File file) {
        try {
            if (file.isFile()) {
                if (hasVideoExtension(file.getName())) {
                    if (!folders.contains(file.getParent())) {
                        folders.add(file.getParent());
                    }
                    videoPaths.add(file.toString());
                }
            } else if (file.isDirectory() && !isAndroidDir(file) && !isHiddenDir(file)) {
                // listFiles returns null for unreadable directories, which are then skipped.
                File[] fileArray = file.listFiles();
                if (fileArray != null) {
                    for (File f : fileArray) {
                        scanFile(f);
                    }
                }
            }

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Returns the live list from the most recent scan, not a copy.
     */
    public ArrayList<String> getFolders() {
        return folders;
    }

    /**
     * Calls getStorageRoots afresh instead of using the cached field, and returns the internal
     * list, so a later scan clears what an earlier caller holds.
     */
    public ArrayList<String> scanVideos() {
        videoPaths.clear();
        folders.clear();
        String[] storageRoots = VideoScanner.getStorageRoots();
        for (String sdCardRoot : storageRoots) {
            MediaUtils.logInfo("sdcards", "@@@@@@@@ :: " + sdCardRoot);
            scanFile(new File(sdCardRoot));
        }
        return videoPaths;
    }
}
