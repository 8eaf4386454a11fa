/*
 * Runs SQL against named app databases on one shared worker thread, so statements from every
 * caller run one at a time in submit order. Each public method submits its matching do* task and
 * blocks on the Future until it finishes. Each task opens a fresh helper and connection and closes
 * the connection afterwards. Results are maps holding "isSuccess" plus either "data" or "msg";
 * failures inside a task and failures while waiting both come back as isSuccess false.
 */
package com.dalvomex.hap.plugin.weex.sqlitekit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类SqliteExecutor.java的实现描述：单线程池操作数据库
 * 
 */
public class SqliteExecutor {

	private SqliteExecutor() {
	}

	/**
	 * The JVM initializes this holder once, on the first getInstance call, so the singleton is
	 * created lazily and without locking.
	 */
	private static class Instance {
		public static SqliteExecutor sqliteExecutor = new SqliteExecutor();
	}

	public static SqliteExecutor getInstance() {

		return Instance.sqliteExecutor;
	}

	/* 1个核心线程数，1个最大线程数，额外线程空状态生存时间：100，时间单位：秒 100个任务的阻塞队列 */

	private ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 1, 100, TimeUnit.SECONDS,
			new ArrayBlockingQueue<Runnable>(100));

	/**
	 * Blocks the calling thread until the worker returns. doQuery catches its own query errors. An
	 * exception thrown while opening the database escapes the task instead, so get() wraps it in
	 * an ExecutionException, and "msg" then holds that wrapper's message.
	 */
	public Map<String, Object> executeQuery(final Context context, final String database, final String sql) {

		// The pool has one thread and a 100-slot queue. Under the default abort policy a submit
		// into a full queue throws RejectedExecutionException, and that happens here, outside the
		// try.
		Future<Map<String, Object>> future = executorService
				.submit(new Callable<Map<String, Object>>() {
					public Map<String, Object> call() throws Exception {
						return doQuery(context, database, sql);
					}
				});
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("isSuccess", false);
			result.put("msg", e.getMessage());
			return result;
		}
	}

	/**
	 * The database is opened before the try, so an open failure is reported by the caller's catch,
	 * not here. The finally closes the connection on both success and query failure.
	 */
	private Map<String, Object> doQuery(Context context, String database, String sql) {

		SQLiteDatabase db = null;
		Map<String, Object> result = new HashMap<String, Object>();
		DatabaseHelper helper = getDB(context, database);
		db = helper.getReadableDatabase();
		try {
			Cursor rawQuery = db.rawQuery(sql, null);
			JSONArray data = calQueryData(rawQuery);
			result.put("isSuccess", true);
			result.put("data", data);
			rawQuery.close();
		} catch (Exception e) {
			result.put("isSuccess", false);
			result.put("msg", e.getMessage());
		} finally {
			db.close();
		}
		return result;
	}

	public Map<String, Object> executeQuerys(final Context context, final String database, final JSONArray sqls) {

		Future<Map<String, Object>> future = executorService
				.submit(new Callable<Map<String, Object>>() {
					public Map<String, Object> call() throws Exception {
						return doQuerys(context, database, sqls);
					}
				});
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("isSuccess", false);
			result.put("msg", e.getMessage());
			return result;
		}
	}

	private Map<String, Object> doQuerys(Context context, String database, JSONArray sqls) {

		SQLiteDatabase db = null;
		Map<String, Object> result = new HashMap<String, Object>();
		DatabaseHelper helper = getDB(context, database);
		db = helper.getReadableDatabase();
		try {
			JSONArray total = new JSONArray();
			// Each query's rows become one inner array, in the order of sqls. For example, two
			// queries returning 2 rows and 0 rows give [[{...},{...}],[]]. If any query fails, the
			// whole result is isSuccess false with no data. Each entry is cast to String, and a
			// non-string entry fails the same way.
			for (int i = 0; i < sqls.size(); i++) {
				Cursor rawQuery = db.rawQuery((String) sqls.get(i), null);
				JSONArray data = calQueryData(rawQuery);
				total.add(data);
				rawQuery.close();
			}
			result.put("isSuccess", true);
			result.put("data", total);
		} catch (Exception e) {
			result.put("isSuccess", false);
			result.put("msg", e.getMessage());
		} finally {
			db.close();
		}
		return result;
	}

	/**
	 * Copies each cursor row into a JSON object keyed by column name, choosing the getter by that
	 * cell's storage type. An empty cursor makes moveToFirst false, so the result is an empty
	 * array.
	 */
	private JSONArray calQueryData(Cursor rawQuery) {
		JSONArray data = new JSONArray();
		if (rawQuery.moveToFirst()) {
			do {
				JSONObject row = new JSONObject();
				for (int i = 0; i < rawQuery.getColumnCount(); i++) {
					switch (rawQuery.getType(i)) {
					case Cursor.FIELD_TYPE_STRING:
						row.put(rawQuery.getColumnName(i), rawQuery.getString(i));
						break;
					// Integers are read with getString, so JS receives them as text, for example
					// 42 as "42". Floats stay doubles.
					case Cursor.FIELD_TYPE_INTEGER:
						row.put(rawQuery.getColumnName(i), rawQuery.getString(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row.put(rawQuery.getColumnName(i), rawQuery.getDouble(i));
						break;
					case Cursor.FIELD_TYPE_BLOB:
						row.put(rawQuery.getColumnName(i), rawQuery.getBlob(i));
						break;
					case Cursor.FIELD_TYPE_NULL:
						// The key is kept in the row map with a null value.
						row.put(rawQuery.getColumnName(i), null);
						break;
					default:
						break;
					}
				}
				data.add(row);
			} while (rawQuery.moveToNext());
		}
		return data;
	}

	public Map<String, Object> executeSqls(final Context context, final String database, final JSONArray sqls) {
		Future<Map<String, Object>> future = executorService
				.submit(new Callable<Map<String, Object>>() {
					public Map<String, Object> call() throws Exception {
						return doExecuteSqls(context, database, sqls);
					}
				});
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("isSuccess", false);
			result.put("msg", e.getMessage());
			return result;
		}
	}

	/**
	 * All statements run in one transaction, and setTransactionSuccessful is reached only if every
	 * statement succeeds. endTransaction then commits everything or rolls everything back. For
	 * example, if the second of three statements fails, the first one's change is undone and "msg"
	 * holds the second one's error.
	 */
	private Map<String, Object> doExecuteSqls(Context context, String database, JSONArray sqls) {
		Map<String, Object> result = new HashMap<String, Object>();
		SQLiteDatabase db = null;
		DatabaseHelper helper = getDB(context, database);
		db = helper.getWritableDatabase();

		try {
			db.beginTransaction();
			for (int i = 0; i < sqls.size(); i++) {
				db.execSQL(sqls.getString(i));
			}
			db.setTransactionSuccessful();
			result.put("isSuccess", true);
		} catch (Exception e) {
			result.put("isSuccess", false);
			result.put("msg", e.getMessage());
		} finally {
			db.endTransaction();
			db.close();
		}
		return result;
	}

	public Map<String, Object> executeSql(final Context context, final String database, final String sql) {
		Future<Map<String, Object>> future = executorService
				.submit(new Callable<Map<String, Object>>() {
					public Map<String, Object> call() throws Exception {
						return doExecuteSql(context, database, sql);
					}
				});
		try {
			return future.get();
		} catch (Exception e) {
			e.printStackTrace();
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("isSuccess", false);
			result.put("msg", e.getMessage());
			return result;
		}
	}

	/**
	 * Runs a single statement with no explicit transaction, so it commits on its own.
	 */
	private Map<String, Object> doExecuteSql(Context context, String database, String sql) {
		Map<String, Object> result = new HashMap<String, Object>();
		SQLiteDatabase db = null;
		DatabaseHelper helper = getDB(context, database);
		db = helper.getWritableDatabase();
		try {
			db.execSQL(sql);
			result.put("isSuccess", true);
		} catch (Exception e) {
			result.put("isSuccess", false);
			result.put("msg", e.getMessage());
		}finally {
			db.close();
		}
		return result;
	}

	/**
	 * Builds a new helper on each call and always asks for version 1. onCreate does nothing, so
	 * tables exist only if the SQL sent creates them.
	 */
	private DatabaseHelper getDB(Context context, String database) {
		return new DatabaseHelper(context, database, 1);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		String m_dbName;
		Context m_context;

		DatabaseHelper(Context context, String dbName, int version) {
			super(context, dbName, null, version);
			m_dbName = dbName;
			m_context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade deletes the database file instead of migrating its data.
			m_context.deleteDatabase(m_dbName);
		}

	}

}
