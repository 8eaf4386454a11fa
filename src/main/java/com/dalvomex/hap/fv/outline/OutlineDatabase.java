/*
 * Keeps local SQLite schemas in step with SQL scripts shipped under assets/localsql, one asset
 * folder per database, and records which script each database last ran. Construction makes sure
 * the version table exists in hd_sys. initTables or initTable then read the stored version,
 * collect newer script files in name order and run them in one transaction on the target database.
 * They then write the last script name back as that database's version. getDatabase separately
 * copies the app's databases folder to external storage.
 */
package com.dalvomex.hap.fv.outline;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutlineDatabase {
	
	private Context m_context;
    /**
     * getDB looks helpers up here by database name and builds a fresh one when no entry is found.
     */
    private HashMap<String, DatabaseHelper> m_dbHMap;
    
    private static final String PATH = "localsql";// assets目录下
    private static final String SYS_DATABASE = "hd_sys";
    private static final String CSC_DATABASE = "hapcsc";
    
    private static final String SUCCESS = "success";
    /**
     * initTable returns this when an SQLException is caught while running scripts or writing the
     * version row.
     */
    private static final String FAILED = "faild";
	
	public OutlineDatabase(Context context) {
		this.m_context = context;
		this.m_dbHMap = new HashMap<String, DatabaseHelper>();
        // Runs before any initTable call so that getDBVersion can query app_local_version.
        initLocalVersion();
	}
	
	/** 创建 本地版本号信息表 */
	private void initLocalVersion() {
		// Creates the table that maps each database name to the last script version applied. The
		// helper is closed even if the statement fails.
		DatabaseHelper dbHelper = getDB(SYS_DATABASE);
		String sql = "create table if not exists app_local_version(id integer primary key autoincrement,app_name varchar(40),app_version varchar(40),app_remark varchar(40));";
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
        	dbHelper.close();
        }
	}
	
	/**
	 * 初始化所有表
	 */
	public String initTables() {
        try {
    		// Each entry of assets/localsql is treated as a database name whose folder holds that
    		// database's scripts.
    		String[] dirFileNames = m_context.getAssets().list(PATH);
    		for(String fileName: dirFileNames) {
    			if(!"readme.md".equals(fileName))
    				initTable(fileName);
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
	    }
        // The status strings from each initTable call are not collected.
        return null;
	}
	
	/**
	 * 初始化表
	 * @param databaseName
	 */
	public String initTable(String databaseName) {
		// This is null when neither app_local_version nor, for hapcsc, csc_app_local has a record,
		// which makes every script file eligible.
		String appVersion = this.getDBVersion(databaseName);// 表 版本号
		List<Map<String, String>> listSqls = this.getDbSqls(appVersion, databaseName);
	    // With no newer scripts, no database is opened and SUCCESS is returned.
	    if(listSqls.size() > 0) {
	    	DatabaseHelper dbHelper = this.getDB(databaseName);
			SQLiteDatabase db = dbHelper.getWritableDatabase();// 需要更新版本
			
	    	DatabaseHelper sysHelper = this.getDB(SYS_DATABASE);
	    	SQLiteDatabase sysDB = sysHelper.getWritableDatabase();
	    	try {
	    		// Only the target database is in the transaction. The version row goes to hd_sys
	    		// outside it.
	    		db.beginTransaction();
	    		String version = null;
	    		for(Map<String, String> mapSql : listSqls) {
	    			String sql = mapSql.get("sqls");
	    			// Statements are split on ';', and String.split drops trailing empty pieces,
	    			// so a script ending in ';' yields no empty statement.
	    			String[] sqls = sql.split(";");
	    			for(String sql_item : sqls) 
	    				db.execSQL(sql_item);
	    			
	    			// The list is sorted ascending, so after the loop this holds the highest
	    			// script name applied.
	    			version = mapSql.get("version");
	    		}		
	    		db.setTransactionSuccessful();
	    		
	    		// 执行成功  版本号入库
	    		if(version != null) {
		    		if(appVersion == null) {//表中没有版本记录 增加一条
		    			String insertVersionSql = "insert into app_local_version(app_name, app_version, app_remark) values('%s', '%s', '%s');";
		    			insertVersionSql = String.format(insertVersionSql, databaseName, version, databaseName);
		    			sysDB.execSQL(insertVersionSql);
		    		} else {// 有版本记录  更新
		    			String updateVersionSql = "update app_local_version set app_version='%s' where app_name='%s'";
		    			updateVersionSql = String.format(updateVersionSql, version, databaseName);
		    			sysDB.execSQL(updateVersionSql);
		    		}
	    		}
			} catch(SQLException e) {
				e.printStackTrace();
				return FAILED;
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached. Otherwise
				// every script of this run is rolled back on the target database.
				db.endTransaction();
				db.close();
				sysDB.close();
			}
	    }
	    return SUCCESS;
	}
	
	/**
	 * 获取sql目录下所有sql文件
	 * @param appVersion
	 * @param databaseName
	 * @return
	 */
	private List<Map<String, String>> getDbSqls(String appVersion, String databaseName) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			// Lists assets/localsql/<databaseName>, where each file name serves as a version
			// string.
			String[] dirFileNames = m_context.getAssets().list(String.format("%s/%s", PATH, databaseName));
			if(dirFileNames == null)
				return list;

			for(String dirFileName : dirFileNames) {
				// Names are compared as strings. With stored version "002", files "001" and "002"
				// are skipped and "003" is loaded.
				if(appVersion == null || (appVersion.compareTo(dirFileName) < 0)) {
					String sqls = loadSqls(databaseName, dirFileName);
					// A file holding only comment or blank lines gives an empty string and is left
					// out.
					if(!"".equals(sqls)) {
						Map<String, String> map = new HashMap<String, String>();
			    		map.put("version", dirFileName);
			    		map.put("sqls", sqls);
			    		list.add(map);
					}
				}
			}
			
			// Sorting by version string sets the order in which initTable runs the scripts, lowest
			// first.
			Collections.sort(list, new Comparator<Map<String, String>>(){
				@Override
				public int compare(Map<String, String> map1, Map<String, String> map2) {
					return map1.get("version").compareTo(map2.get("version"));
				}
			});
		} catch (IOException e) {
    		e.printStackTrace();
	    }
		return list;
	}
	
	/**
	 * 读取sql
	 * @param databaseName
	 * @param dirFileName
	 * @return
	 */
	private String loadSqls(String databaseName, String dirFileName) {
		// On an IOException, whatever was read before the failure is returned, which may be an
		// empty string.
		StringBuilder content = new StringBuilder();
		InputStream inStream = null;
        try {
            inStream = m_context.getAssets().open(String.format("%s/%s/%s", PATH, databaseName, dirFileName));
            BufferedReader buf = new BufferedReader(new InputStreamReader(inStream));
            for (String line = buf.readLine(); line != null; line = buf.readLine()) {
            	// Lines whose trimmed text starts with '#' or is empty are dropped. Kept lines are
            	// appended with no newline, so statements are separated only by their ';'.
            	if(!line.trim().startsWith("#") && !"".equals(line.trim()))
            		content.append(line);
            }
		} catch (IOException e) {
            e.printStackTrace();
		} finally {
			if(inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content.toString();
	}
	
	/** 数据库版本 */
	private String getDBVersion(String databaseName) {
		String sql = "select app_version from app_local_version where app_name='%s'";
		sql = String.format(sql, databaseName);
		
		String appVersion = null;
		DatabaseHelper dbHelper = this.getDB(SYS_DATABASE);
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			List<JSONObject> list = this.calQueryData(db.rawQuery(sql, null));
			// Only the first matching row is read if several rows share the name.
			if(list.size() > 0) {
				appVersion = list.get(0).getString("app_version");
			} else if(CSC_DATABASE.equals(databaseName)) {// outline
				appVersion = this.getCscVersion();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return appVersion;
	}

	/** OUTLINE数据库版本 */
	private String getCscVersion() {
		DatabaseHelper dbHelper = this.getDB(CSC_DATABASE);
		String appVersion = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// remark1 is aliased as app_version so that it is read under the same key as in
			// getDBVersion.
			String sql = "select remark1 app_version from csc_app_local where remark0='localversion'";
			List<JSONObject> list = this.calQueryData(db.rawQuery(sql, null));
			if(list.size() > 0) {
				appVersion = list.get(0).getString("app_version");
			}
		} catch (SQLException e) {
		} finally {
			dbHelper.close();
		}
		return appVersion;
	}
	
	// 组装查询数据
	private List<JSONObject> calQueryData(Cursor cursor) {
		// Turns each cursor row into a JSONObject keyed by column name. An empty cursor gives an
		// empty list, and the cursor is closed after reading.
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (cursor.moveToFirst()) {
			do {
				JSONObject result = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_NULL:
						result.put(cursor.getColumnName(i), null);
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						// Integer columns are stored as strings, so callers read integer and text
						// columns the same way.
						result.put(cursor.getColumnName(i), cursor.getString(i));
						break;
					case Cursor.FIELD_TYPE_STRING:
						result.put(cursor.getColumnName(i), cursor.getString(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						result.put(cursor.getColumnName(i), cursor.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						result.put(cursor.getColumnName(i), cursor.getBlob(i));
						break;
					}
				}
				list.add(result);
			} while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	private DatabaseHelper getDB(String databaseName) {
		DatabaseHelper dbHelper = this.m_dbHMap.get(databaseName);
    	if(dbHelper == null) {
    		// Each new helper is opened with schema version 1.
    		dbHelper = new DatabaseHelper(this.m_context, databaseName, 1);
    	}
    	return dbHelper;
	}
    
	/** 获取sqlite数据库 */
    public void getDatabase() {
		
        String filesPath = m_context.getFilesDir().getPath();
        // Derives the databases folder from the files folder. "/data/data/pkg/files" is cut before
        // its last "files" to "/data/data/pkg/", and "/databases" is appended, giving
        // "/data/data/pkg//databases".
        String databasesPath = filesPath.substring(0, filesPath.lastIndexOf("files")) + "/databases";

        //把 /data/data/项目名/databases 下的目录 复制到 sd卡的 hdoutdb 目录下
        File sourceDir = new File(databasesPath);
        String sdPath = m_context.getExternalFilesDir(null).getPath();
        File targetDir = new File(sdPath + "/hdoutdb/");
        // Copies the databases directory to the app's own external files folder, hdoutdb/databases/.
        copy(sourceDir, targetDir, true);
    }
    
    // file和directory的复制
    private void copy(File source, File target, boolean isFirst) {
        // A missing source is ignored without any error.
        if(!source.exists()) {
            return;
        }
        if(source.isDirectory()) {

            // For a directory with isFirst set, a folder of the same name is made under target and
            // copying continues inside it. Children are passed isFirst true, so nested folders are
            // recreated the same way.
            if(isFirst) {
                File current = new File(target + "/" + source.getName());
                if(!current.exists()) {
                    current.mkdirs();
                }
                target = current;
            }

            File[] children = source.listFiles();
            if(children != null) {

                for(File child : children) {
                    copy(child, target, true);
                }
            }
        } else {
            FileInputStream fi = null;
            FileOutputStream fo = null;
            try {
                fi = new FileInputStream(source);
                fo = new FileOutputStream(target + "/" + source.getName());
                // Files are copied in 1024-byte chunks. Any exception while copying is swallowed,
                // and the streams are closed again in finally.
                byte[] cache = new byte[1024];
                int length;
                while((length = fi.read(cache)) != -1) {
                    fo.write(cache, 0, length);
                }
                fo.close();
                fi.close();
            } catch(Exception e) {
            } finally {
                try{
                    if(fo != null) {
                        fo.close();
                    }
                    if(fi != null) {
                        fi.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /////////////////////////////////////////////////
    // 数据库帮助类
    /////////////////////////////////////////////////
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Within OutlineDatabase, getDB's DatabaseHelper refers to this nested class rather than
		 * the package-level one. onUpgrade deletes the database file and onCreate creates nothing,
		 * so every table comes from the asset scripts.
		 */
		String m_dbName;
        Context m_context;
		
		DatabaseHelper(Context context, String dbName, int version) {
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
	
}
