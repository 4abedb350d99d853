/*
 * Deletes, copies and moves files on local storage. Copying and moving both stream bytes through a
 * 1 KB buffer and then delete the source, so both end as moves. Moving tries a rename first and
 * falls back to that copy. Recursive delete walks directories depth first.
 */
package tools.soft.safegallerylock.gallery.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
	/**
	 * Deletes children before their directory, because a directory that still has entries cannot
	 * be deleted. The result reports only the top-level delete, and is false for null or a path
	 * that does not exist.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		boolean	deleted = false;
		if (fileOrDirectory!=null && fileOrDirectory.exists()) {
		    if (fileOrDirectory.isDirectory()) {
		    	File[] files = fileOrDirectory.listFiles();
		    	// listFiles gives null when the directory cannot be read, but the directory delete
		    	// is still tried.
		    	if (files != null) {
		    		if (files.length > 0) {
				    	for (int i=0, cnt = files.length; i<cnt; i++) {
				    		deleteRecursive(files[i]);
				    	}
		    		}
		    	}
			    deleted = fileOrDirectory.delete();
		    } else {
		    	deleted = fileOrDirectory.delete();
		    }
		}
	    return deleted;
	}
    public void deleteFile(String path)
    {
        File file=new File(path);        
        file.delete();
    }

    
    /**
     * Creates any missing parent folders of the target first. The source is deleted only after
     * both streams are closed, so if reading or writing throws, the source stays and a partial
     * target may be left.
     */
    public void copyFile(String sourceLocation, String targetLocation) throws IOException {
    	File targetFile = new File(targetLocation);
    	if(!targetFile.getParentFile().exists())
    	{
    		targetFile.getParentFile().mkdirs();
    	}
        InputStream in = new  FileInputStream(sourceLocation);
        try {
        OutputStream out = new FileOutputStream(targetLocation);
        try {

        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop, and each write takes only the len
        // bytes just read.
        while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
        }
        } finally {
        out.close();
        }
        } finally {
        in.close();
        }
        File file=new File(sourceLocation);
        if(file.exists())
        	file.delete();
    }
    
    /**
     * Moves a file, copying it when renaming does not work.
     *
     * @param inputFile to move.
     * @param outputFile destination to move to.
     * @throws IOException
     */
    public void moveFile(String inputFile, String outputFile) throws IOException {
        Log.d("filepath", "input File targetLocation__"+inputFile+"\n"+"target File :::"+outputFile);
        Log.d("filepath", "input File sourceLocation__"+inputFile+"\n"+"target File :::"+inputFile);
        File file = new  File(inputFile);
        // renameTo can fail, for example across storage volumes. The fallback then copies the
        // bytes and deletes the input, as copyFile does.
        boolean success = file.renameTo(new File(outputFile));  
        if (!success) {  
	        File outFile = new File(outputFile);
	    	if(!outFile.getParentFile().exists())
	    	{
	    		outFile.getParentFile().mkdirs();
	    	}			
	        InputStream in = new  FileInputStream(inputFile);
	        try {
	        OutputStream out = new FileOutputStream(outputFile);
	        try {
	
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	        }
	        } finally {
	        out.close();
	        }
	        } finally {
	        in.close();
	        }
	        File file1=new File(inputFile);
	        if(file1.exists())
	        	file1.delete();
        }
        else
        {
        	Log.d("filepath", "target File Rename SuccessFully :::"+outputFile);
        }
    }

}
