// Stand-in for the landscape video capture library's output file: the path a recording is written to.
package com.jmolsmobile.landscapevideocapture;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoFile {
    private final File file;

    /**
     * Uses the given path; without one, a new time-stamped file in the shared Movies folder (created if missing).
     */
    public VideoFile(String path) {
        if (path == null || path.isEmpty()) {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            folder.mkdirs();
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            file = new File(folder, "video_" + stamp + ".mp4");
        } else {
            file = new File(path);
        }
    }

    /**
     * The full path of the output file, the same on every call.
     */
    public String getFullPath() {
        return file.getAbsolutePath();
    }
}
