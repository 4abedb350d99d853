/*
 * Maps each id in languageIds, 0 through 6, to a two-letter language code string; any other id
 * returns null, because the default case assigns nothing.
 */
package tools.soft.safegallerylock.gallery.gallerylock;

public class LanguageCodes {

	public final static int[] languageIds = { 0, 1, 2, 3, 4, 5, 6 };

	public static String getLanguageCode(int id) {
		String languageCode = null;

		switch (id) {
		case 0:
			languageCode = "en";
			break;
		case 1:
			languageCode = "ca";
			break;
		case 2:
			languageCode = "da";
			break;
		case 3:
			languageCode = "fr";
			break;
		case 4:
			languageCode = "hi";
			break;
		case 5:
			languageCode = "in";
			break;
		case 6:
			languageCode = "ja";
			break;

		default:

		}

		return languageCode;
	}
}
