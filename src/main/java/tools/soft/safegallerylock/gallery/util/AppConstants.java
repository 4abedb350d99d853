/*
 * Holds mutable app-wide static values that any code can read or reassign at run time.
 */
package tools.soft.safegallerylock.gallery.util;

public class AppConstants 
{
 	public static String optionalValue=null;
 

	public static String companyName="Example Apps Ltd";
	
	public static boolean enabled=false;
	
	public static String defaultText="";	  
}
