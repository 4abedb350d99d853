// Stand-in for the landscape video capture library's log helper: debug lines, written only in debuggable builds.
package com.jmolsmobile.landscapevideocapture;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class CLog {
    private static boolean enabled;

    /**
     * Switches logging on when the app is a debuggable build.
     */
    public static void toggleLogging(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Writes a debug line when logging is on.
     */
    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
