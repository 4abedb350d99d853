/*
 * ContentProvider registered under the "media" authority in tests. It records the where clause of
 * each delete in a static list and reports one row deleted; queries, inserts and type lookups
 * return null, and updates return 0.
 */
package tools.soft.safegallerylock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Test stand-in for the phone's media store ("media" authority): records the where of each delete it gets. */
public class FakeMedia extends ContentProvider {
    /**
     * Static, so tests read it without the provider instance; each onCreate clears it.
     */
    public static final List<String> deleted = new ArrayList<>();

    @Override public boolean onCreate() { deleted.clear(); return true; }
    @Override public int delete(Uri uri, String where, String[] args) { deleted.add(where); return 1; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
