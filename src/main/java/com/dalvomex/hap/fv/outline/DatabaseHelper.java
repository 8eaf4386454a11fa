/*
 * SQLiteOpenHelper whose onCreate builds no tables and whose onUpgrade deletes the whole database
 * file, so a version increase discards existing data instead of migrating it.
 */
package com.dalvomex.hap.fv.outline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	String m_dbName;
    Context m_context;
	
	public DatabaseHelper(Context context, String dbName, int version) {
	    super(context, dbName, null, version);
	    m_dbName = dbName;
	    m_context = context;
	}

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		m_context.deleteDatabase(m_dbName); //删除数据库
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    }

}
