/*
 * Robolectric tests of the local SQLite layer. They check that OutlineDatabase applies its scripts
 * into the hd_sys and hapcsc databases and places its database copy under the app's external files
 * folder. They also check SqliteUtil's single-statement, batch and query helpers. Every test works
 * through the app context from RuntimeEnvironment and compares query results as fastjson arrays of
 * row objects.
 */
package com.dalvomex.hap.fv.outline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.dalvomex.hap.fv.utils.SqliteUtil;
import com.dalvomex.hap.plugin.weex.sqlitekit.SqliteExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OfflineDatabaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartAppliesTheScriptsOnce() {
        // the app's start ran initTables; a second run finds nothing newer than the recorded version
        new OutlineDatabase(app).initTables();
        String versions = "select app_version from app_local_version where app_name='hapcsc'";
        // Exactly one version row and one csc_app_local row show that the second initTables
        // inserted nothing more.
        assertEquals("[{\"app_version\":\"001\"}]", SqliteUtil.executeQuery(app, "hd_sys", versions).toJSONString());
        assertEquals("[{\"remark1\":\"001\"}]", SqliteUtil.executeQuery(app, "hapcsc", "select remark1 from csc_app_local").toJSONString());
        // Sorting the names inside the subquery keeps the group_concat string deterministic, so
        // the comparison fixes exactly these six csc tables.
        JSONArray tables = SqliteUtil.executeQuery(app, "hapcsc", "select group_concat(name) names from (select name from sqlite_master where type='table' and name like 'csc%' order by name)");
        assertEquals("csc_app_local,csc_fault,csc_fj_app,csc_task,csc_task_item,csc_task_station", tables.getJSONObject(0).getString("names"));
    }

    @Test
    public void databaseCopyStaysInTheAppsOwnFolder() {
        new OutlineDatabase(app).getDatabase();
        assertTrue(new File(app.getExternalFilesDir(null), "hdoutdb/databases/hd_sys").exists());
        // Nothing may be created under the shared external storage root, only under the app's own
        // external files folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "hdoutdb").exists());
    }

    @Test
    public void sqliteUtilQueriesAndWritesInTransactions() {
        SqliteUtil.execute(app, "notes", "create table note(id integer, size real, text varchar(20))");
        // executes runs the whole array in one transaction, so both rows land together.
        SqliteUtil.executes(app, "notes", new JSONArray(Arrays.asList("insert into note values(1, 1.5, 'a')", "insert into note values(2, null, 'b')")));
        // one failing statement rolls back its whole transaction
        SqliteUtil.executes(app, "notes", new JSONArray(Arrays.asList("insert into note values(3, 0, 'c')", "insert into nothing values(1)")));

        JSONArray rows = SqliteUtil.executeQuery(app, "notes", "select * from note order by id");
        // Two rows, not three, show that row 3 was undone along with the failing insert into the
        // missing table.
        assertEquals(2, rows.size());
        // Integer columns come back as strings such as "1", while the real column comes back as
        // the number 1.5 and an SQL null as null.
        assertEquals("1", rows.getJSONObject(0).get("id"));
        assertEquals(1.5, rows.getJSONObject(0).get("size"));
        assertNull(rows.getJSONObject(1).get("size"));
        // A query on a missing table yields an empty array rather than an exception.
        assertEquals(0, SqliteUtil.executeQuery(app, "notes", "select * from nothing").size());
        // executeQuerys runs each query in turn and puts one result array per query, in order,
        // under "data"; count(*) also arrives as the string "2".
        Object both = SqliteExecutor.getInstance().executeQuerys(app, "notes", new JSONArray(Arrays.asList("select text from note where id=1", "select count(*) n from note"))).get("data");
        assertEquals("[[{\"text\":\"a\"}],[{\"n\":\"2\"}]]", JSONArray.toJSONString(both));
    }
}
