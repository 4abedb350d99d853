/*
 * Collects media and device helpers: a screen density level read from a resource string, readable
 * file sizes, account names that look like email addresses, video duration text, and the info
 * logger used by the database code.
 */
package tools.soft.safegallerylock.gallery.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import tools.soft.safegallerylock.R;

/**
 * This class is used to  make some custom methods which is used by another classes
 */
@SuppressLint("NewApi")
public class MediaUtils
{
	public static int thumbWidth  = 120;
	public static int thumbHeight = 120;
	/**
	 * Maps the dpi_indicator resource to a level: "2" or "3" give 1, "4" gives 2, "5" gives 3, and
	 * any other value keeps the default of 2.
	 */
	public static int  getDpiLevel(Activity ctx) {
		String dpi_indicator = ctx.getResources().getString(R.string.dpi_indicator);
		
		int dpi_int          = 2;
		if (dpi_indicator.equals("2") || dpi_indicator.equals("3")) {
			dpi_int = 1;
		} else if (dpi_indicator.equals("4")) {
			dpi_int = 2;
		} else  if (dpi_indicator.equals("5")) {
		    dpi_int = 3;
        }
		
		return dpi_int;
	}
	
	public static String formatFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups picks the unit by base-1024 magnitude. For 1536, log10(1536)/log10(1024) is
        // about 1.06, which truncates to 1, so 1536/1024 gives "1.5 KB". Zero or negative sizes
        // have already returned "0" before the log.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
	
	public static void logInfo(String tag,String msg)
	{
		Log.i(tag,msg);
	}
	public static ArrayList<String> getAccountEmails(Context ctx)
	{
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(ctx).getAccounts();
        ArrayList<String> possibleEmails = new ArrayList<String>();
        for (Account account : accounts) {
        	// Only account names that match the email pattern are kept, in the order the account
        	// list gives them.
        	if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                possibleEmails.add(possibleEmail);
            }
        }
        return possibleEmails;
	}
	
	public static String getVideoDuration(String path) {
	    // Only paths ending in mp4 or 3gp, in lower or upper case, are read; any other path
	    // returns empty text.
	    if(path.endsWith("mp4") || path.endsWith("MP4") || path.endsWith("3gp") || path.endsWith("3GP")) {	
	        String duration = "";
	        try {
	            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
	            mmr.setDataSource(path);
	            String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	            mmr.release();
	            
	            // Missing duration metadata, or any exception while reading, yields the empty
	            // string.
	            if(time == null) return duration;
	            
	            long timeInmillisec = Long.parseLong(time );
		    if(timeInmillisec < 1000) {
			duration = "0";
		    } else {
			// Example: 3725000 ms becomes 3725 s, that is 1 hour, 2 minutes and 5 seconds, shown
			// as "1:02:05". Under an hour only "mm:ss" is shown, and under one second the result
			// is "0".
			timeInmillisec = timeInmillisec / 1000;
			long hours = timeInmillisec / 3600;
			timeInmillisec = timeInmillisec - (hours * 3600);
			long minutes = timeInmillisec / 60;
			timeInmillisec = timeInmillisec - (minutes * 60);
			long seconds = timeInmillisec;

			if(hours == 0)
			    duration = twoDigits(minutes) + ":" + twoDigits(seconds);
			else
			    duration = hours + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
		    }
	        } catch(Exception e) {
	        }
	        
	        return duration;
	    }
	    else
	        return "";
	}
	
	private static String twoDigits(long n) {
	    return (n<10) ? "0" + n : String.valueOf(n);
	}
}
