/*
 * Stores records of locked files in an SQLite table on external storage. Each public method opens
 * a writable database, runs one insert, update or delete against the table the caller names, then
 * closes it. If anything throws, the method only prints the stack trace, so callers get no failure
 * signal. Rows are matched by the fileid, filepath or thumbnailpath text columns.
 */
package tools.soft.safegallerylock.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class LockedFilesDb
{
	public LockedFilesHelper helper;
	public LockedFilesDb(Context context)
	{
		helper = new LockedFilesHelper(context);
	}
	public void insertRecord(ContentValues contentValues,String table)
	{
		try
	 	{
			SQLiteDatabase db=helper.getWritableDatabase();
			db.insert(table, null, contentValues);
			db.close();
	 	}
		catch(Exception e)
 		{
 			e.printStackTrace();
 		}
	}
	
	 public void deleteByPath(String table,String path)
		{
			try
			{
			 	SQLiteDatabase db=helper.getWritableDatabase();
				// Removes every row whose filepath equals the given path, not just the first one.
				db.delete(table, "filepath=?", new String[]{path});
				db.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	 public void updateFilePathById(String newPath,String updateId,String table)
		{
			try
			{
	  			SQLiteDatabase db=helper.getWritableDatabase();
				ContentValues cv=new ContentValues();
				cv.put("filepath", newPath);
				// Rewrites filepath on every row with the given fileid; an id with no match leaves
				// the table unchanged.
				db.update(table, cv, "fileid=?", new String[]{updateId});
				db.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	 public void deleteById(String table,String id)
 		{
 			try
 			{
 				SQLiteDatabase db=helper.getWritableDatabase();
 				db.delete(table, "fileid=?", new String[]{id});
 				db.close();
 			}
 			catch(Exception e)
 			{
 				e.printStackTrace();
 			}
 		}
	 public void updateFilePathByPath(String newPath,String oldPath,String table)
		{
			try
			{
	  			SQLiteDatabase db=helper.getWritableDatabase();
				ContentValues cv=new ContentValues();
				cv.put("filepath", newPath);
				db.update(table, cv, "filepath=?", new String[]{oldPath});
				db.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	 public void updateThumbnailPath(String newPath,String oldPath,String table)
		{
			try
			{
	  			SQLiteDatabase db=helper.getWritableDatabase();
				ContentValues cv=new ContentValues();
				cv.put("thumbnailpath", newPath);

				// Matches on the old thumbnail path itself, so every row that shares that
				// thumbnail is updated.
				db.update(table, cv, "thumbnailpath=?", new String[]{oldPath});
				MediaUtils.logInfo("update", "PAth NEW  UPDATED :::: "+newPath);
				MediaUtils.logInfo("update", "PAth OLD UPDATED :::: "+oldPath);
				MediaUtils.logInfo("update", "PAth TABLE NAME UPDATED :::: "+table);
				db.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}


	public class LockedFilesHelper extends SQLiteOpenHelper{


		public LockedFilesHelper(Context context) {
			// The database file is filelock inside .GalleryLockerDB under the external storage
			// root, at schema version 1, so it sits on shared storage rather than in the app's
			// private folder.
			super(context,Environment.getExternalStorageDirectory()+ File.separator+".GalleryLockerDB"+File.separator+"filelock",null,1);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL("create table if not exists lockedfiles(fileid text, filepath text, filename text, thumbnailpath text, duration text, filesize text, type text,TAG integer);");
		}

		/**
		 * This method is empty, so raising the version number leaves the existing schema as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
