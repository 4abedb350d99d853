/*
 * Works out the device's storage roots, caches them in a static array, and uses them to pick the
 * root for a path and to create hidden locker folders. The primary root comes from
 * EXTERNAL_STORAGE, or from the external storage directory when that variable is unset. A second
 * root, if present, is the first entry of SECONDARY_STORAGE. Each instance can also walk every
 * root depth-first, collecting image file paths and their distinct parent folders into lists that
 * findImages resets on each call. The static lookups fill storageRoots lazily on first use, while
 * findImages always reads the roots afresh.
 */
package tools.soft.safegallerylock.gallery.image.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class PathUtils {
	public static File primaryStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
	static final String externalStorageEnv = System.getenv("EXTERNAL_STORAGE");
	/**
	 * Not final because getStorageRoots cuts it down to its first entry in place, so later calls
	 * see the shortened value.
	 */
	static String		secondaryStorageEnv = System.getenv("SECONDARY_STORAGE");
	/**
	 * Filled by the first static lookup that finds it null and never reassigned after that.
	 */
	private static String[] storageRoots;
	ArrayList<String> imagePaths = new ArrayList<String>();
	ArrayList<String> imageFolders = new ArrayList<String>();
	ArrayList<String> imageExtensions = new ArrayList<String>();
	
	public PathUtils(){
		
		imagePaths.clear();
		imageFolders.clear();
		
		// The match in hasImageExtension is case-sensitive, so only these exact spellings count;
		// "Jpg" would not match.
		imageExtensions.add("jpg");
		imageExtensions.add("JPG");
		imageExtensions.add("png");
		imageExtensions.add("PNG");
		imageExtensions.add("jpeg");
		imageExtensions.add("JPEG");
		
	}
	
	/**
	 * With a single root that root is returned whatever the path. With several roots, the first
	 * one that occurs anywhere in the path wins, and the first root is the fallback. Example:
	 * roots "/storage/emulated/0" and "/storage/sdcard1" with path "/storage/sdcard1/DCIM/a.jpg"
	 * give "/storage/sdcard1".
	 */
	public static String findRootContaining(String path) {
		String foundRoot = "";
		if(storageRoots == null)
			storageRoots = getStorageRoots();
		if (!(storageRoots.length > 1))
			foundRoot = storageRoots[0];
		else {
			for (String root : storageRoots) {
				if (path.contains(root)) {
					foundRoot = root;
					break;
				}
			}
		}
		return (TextUtils.isEmpty(foundRoot)) ? storageRoots[0] : foundRoot;
	}

	public static void createHiddenFolders() {
		if(storageRoots == null)
			storageRoots = getStorageRoots();
		for(String s : storageRoots) {
			// java.io.File collapses the doubled separator, so each root gets
			// "<root>/.GalleryLocker/.thumbnails", and mkdirs creates the parent too; an existing
			// folder is left as is.
			new File(new StringBuilder( String.valueOf(s))
				.append("/." + "GalleryLocker")
				.append("/" + "/" + ".thumbnails").toString()).mkdirs();
		}
	}

	/**
	 * With several roots, returns the first root under which ".GalleryLocker/<directory>" exists,
	 * or "" if none has it; a single root is returned unchecked.
	 */
	public static String findRootWithLocker(String directory) {
		if(storageRoots == null)
			storageRoots = getStorageRoots();
		if (storageRoots.length > 1) {
			for (String s : storageRoots) {
				if (new File(s + "/.GalleryLocker/" + directory).exists())
					return s;
			}
			return "";
		} else {
			return storageRoots[0];
		}
	}

	private boolean isAndroidFolder (File f){
		String path = f.toString();
		String name = path.substring(path.lastIndexOf("/") + 1);
		return name.equals("Android");
	}

	/**
	 * Order matters: the primary root always comes before the secondary one, so index 0 is the
	 * primary and the array holds at most two entries. Example: SECONDARY_STORAGE
	 * "/storage/sdcard1:/storage/usbotg" contributes "/storage/sdcard1".
	 */
	public static String[] getStorageRoots(){
        List<File> storageRootsList = new ArrayList<File>();
        if (externalStorageEnv != null) {
        	storageRootsList.add(new File(externalStorageEnv));
        } else if (primaryStorage  != null) {
        	storageRootsList.add(primaryStorage);
        }
        if (secondaryStorageEnv != null) {
            // keep only the first entry of a colon-separated list
            if (secondaryStorageEnv.contains(":")) {
                secondaryStorageEnv = secondaryStorageEnv.substring(0,
						secondaryStorageEnv.indexOf(":"));
            }
            storageRootsList.add(new File(secondaryStorageEnv));
        }
        String[] result = new String[storageRootsList.size()];
        for (int i =0; i < storageRootsList.size() ; i++){
        	result[i] = storageRootsList.get(i).getAbsolutePath();
        }
        return result;
	}

	private boolean isHiddenFile(File f){
		String path = f.toString();
		String name = path.substring(path.lastIndexOf("/") + 1);
		return name.startsWith(".") ? true : false;
	}
   
   
	private boolean hasImageExtension(String path){
		// The extension is the text after the last dot, so "IMG.jpeg" gives "jpeg"; a name without
		// a dot is tested whole.
		String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
		if(imageExtensions.contains(ext))
			return true;
		else    		
			return false;
    }
    
    /**
     * Works recursively. A file with an image extension adds its path, plus its parent folder
     * once. A directory named exactly "Android", or whose name starts with a dot, is skipped with
     * its whole subtree. An unlistable directory (listFiles returns null) is passed over, and any
     * exception is printed and stops only the current branch.
     */
    public void scanDirectory(File folder){
    	
    	try{
	    	 
	    	if(folder.isFile()){
	    		
	    		if(hasImageExtension(folder.getName())){
		    		
		    		if(!imageFolders.contains(folder.getParent()))
		    			imageFolders.add(folder.getParent());
		    		
		    		imagePaths.add(folder.toString());
		    		
		    	}
	    		
	    	} 
	    	else if(folder.isDirectory()){
	    		
	    		if(isAndroidFolder(folder) || isHiddenFile(folder)){
	       			//do nothing
	       		}
	    		else{
	    			File[] listOfFiles = folder.listFiles();
		    		if(listOfFiles != null){
			    		for(File f : listOfFiles){
				    		scanDirectory(f);
				    	}
		    		}
	    		}
	    	}
    	}catch(Exception e){
    		System.out.println(e);
    	}
    	
    }
    
    /**
     * Returns the live list filled by the last findImages call, not a copy.
     */
    public ArrayList<String> getImageFolders(){
    	return imageFolders;
    }
    
    /**
     * Clearing first keeps repeated calls from duplicating entries; the same list object is
     * returned on every call.
     */
    public ArrayList<String> findImages(){
    	imagePaths.clear();
    	imageFolders.clear();
    	String[] rootsFound = PathUtils.getStorageRoots();
    	for(String path : rootsFound){
			File folder = new File(path);
			scanDirectory(folder);
		}
    	return imagePaths;
    }
}
