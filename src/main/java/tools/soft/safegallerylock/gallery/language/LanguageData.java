/*
 * Holds one language row: code, label and selected flag, starting empty and false.
 */
package tools.soft.safegallerylock.gallery.language;

public class LanguageData {
	public String code;
	public String displayName;
	public boolean selected;
	
	public LanguageData() {
		code = "";
		displayName = "";
		selected = false;
	}
}
