/*
 * Keeps password and recovery data in an SQLite database named dbLogin. insertRecord writes one
 * row into whichever table the caller names, and logs any error instead of throwing it.
 */
package tools.soft.safegallerylock.gallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LoginDb {
	public LoginDbHelper helper;
	
	public LoginDb(Context context) {
		helper=new LoginDbHelper(context);
	}
	public class LoginDbHelper extends SQLiteOpenHelper
	{

			public LoginDbHelper(Context context) {
				super(context,"dbLogin",null,1);
			}
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Creates the two tables logininfo and passwordrecovery; "if not exists" makes a
				// rerun harmless.
				db.execSQL("create table if not exists logininfo(password text, datetxt text,TAG integer);");
				db.execSQL("create table if not exists passwordrecovery(question text, answer text,TAG integer);");

			}
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
			
	}

	public void insertRecord(ContentValues pwd,String table)
	{
		try
		{
			// The database is opened and closed again for each insert.
			SQLiteDatabase db=helper.getWritableDatabase();
			db.insert(table, null, pwd);
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("DB Error",e.toString());
		}
	}
}
