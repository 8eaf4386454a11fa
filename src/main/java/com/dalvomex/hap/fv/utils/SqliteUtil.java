/*
 * Gives static access to SqliteExecutor for a database named by its code, turning query results
 * into a JSONArray and passing statements straight through.
 */
package com.dalvomex.hap.fv.utils;

import android.content.Context;
import android.database.SQLException;

import com.alibaba.fastjson.JSONArray;
import com.dalvomex.hap.plugin.weex.sqlitekit.SqliteExecutor;

import java.util.Map;

public class SqliteUtil {
    public static JSONArray executeQuery(Context context,String dataBaseCode,String sql) throws SQLException {
        Map<String, Object> resultParam = SqliteExecutor.getInstance().executeQuery(context, dataBaseCode, sql);
        JSONArray jsonArray=new JSONArray();
        // When the query fails, an empty array is returned instead of null, so callers can check
        // size() directly.
        if ((Boolean) resultParam.get("isSuccess")){
            jsonArray= (JSONArray) resultParam.get("data");
        }
        return jsonArray;
    }
    public static void executes(Context context,String dataBaseCode,JSONArray sqls) throws SQLException {
        // Runs a whole array of statements in one call to the executor.
        SqliteExecutor.getInstance().executeSqls(context, dataBaseCode, sqls);
    }
    public static void execute(Context context,String dataBaseCode,String sql) throws SQLException {
        SqliteExecutor.getInstance().executeSql(context, dataBaseCode, sql);
    }

}
