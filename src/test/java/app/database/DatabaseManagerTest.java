/*
 * Checks DatabaseManager against SQLite under Robolectric, which gives each test a fresh
 * application and so an empty database. The static helpers open a manager per instance id, read
 * one column back sorted by its own value, and list tables from sqlite_master; DatabaseUpgradeTest
 * reuses them. The tests cover per-instance isolation, row ids, bulk insert, every query part,
 * update and delete with and without a clause, and reuse after countEntries and after close. They
 * also cover the -1 or null results for a table that does not exist.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import model.SdkInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import query.QueryParams;
import query.WhereClause;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Sorted by name to match tables(), which orders by the name column; the schema must be
     * exactly this set.
     */
    static final String[] TABLES = {"ATTRIBUTE_CACHE", "BATCH_DATA", "CAMPAIGNLIST", "CARDS",
            "DATAPOINTS", "DEVICE_TRIGGERS", "INAPP_STATS", "INAPP_V3", "KEY_VALUE_STORE",
            "MESSAGES", "PUSH_REPOST_CAMPAIGNS", "USERATTRIBUTES"};

    /**
     * JUnit builds a new test object for each test, so each test gets its own manager on instance
     * "first".
     */
    private final DatabaseManager manager = open("first");

    static DatabaseManager open(String instanceId) {
        return new DatabaseManager(RuntimeEnvironment.getApplication(), new SdkInstance(instanceId));
    }

    static List<String> rows(DatabaseManager manager, String table, String column, WhereClause clause) {
        // Results are ordered by the column being read, so they come back sorted by value rather
        // than by insertion order; a limit of -1 returns every row.
        Cursor cursor = manager.query(table,
                new QueryParams(new String[]{column}, clause, null, null, column, -1));
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    static List<String> tables(DatabaseManager manager) {
        // The LIKE pattern drops Android's own metadata table, so only the SDK's tables are
        // compared.
        return rows(manager, "sqlite_master", "name", new WhereClause(
                "type = ? AND name NOT LIKE ?", new String[]{"table", "%_metadata"}));
    }

    private static ContentValues message(String tag, long time) {
        ContentValues values = new ContentValues();
        values.put("msg_tag", tag);
        values.put("gtime", time);
        return values;
    }

    private void insertMessages(String... tags) {
        for (int i = 0; i < tags.length; i++) {
            // gtime is the position in the array, so the rows get gtime 0, 1, 2 and so on.
            manager.insert("MESSAGES", message(tags[i], i));
        }
    }

    @Test
    public void opensOwnDatabaseWithAllTables() {
        insertMessages("a");
        DatabaseManager other = open("second");
        // The second instance gets the full schema but none of the first instance's rows.
        assertEquals(Arrays.asList(TABLES), tables(manager));
        assertEquals(Arrays.asList(TABLES), tables(other));
        assertEquals(0, other.countEntries("MESSAGES"));
    }

    @Test
    public void insertReturnsNewRowId() {
        // Ids start at 1 in a new table and go up by one.
        assertEquals(1, manager.insert("MESSAGES", message("a", 1)));
        assertEquals(2, manager.insert("MESSAGES", message("b", 2)));
        assertEquals(Arrays.asList("a", "b"), rows(manager, "MESSAGES", "msg_tag", null));
    }

    @Test
    public void bulkInsertStoresEveryRow() {
        manager.bulkInsert("MESSAGES", Arrays.asList(message("a", 1), message("b", 2)));
        assertEquals(Arrays.asList("a", "b"), rows(manager, "MESSAGES", "msg_tag", null));
    }

    @Test
    public void bulkInsertKeepsGoodRowsWhenOneFails() {
        ContentValues bad = message("bad", 2);
        bad.put("no_such_column", 1);
        // The middle row names an unknown column and fails on its own while a and c still land, so
        // bulkInsert does not insert all-or-nothing.
        manager.bulkInsert("MESSAGES", Arrays.asList(message("a", 1), bad, message("c", 3)));
        assertEquals(Arrays.asList("a", "c"), rows(manager, "MESSAGES", "msg_tag", null));
    }

    @Test
    public void queryAppliesEveryParam() {
        insertMessages("c", "b", "a", "c", "b", "a", "c", "d");
        // gtime > 0 drops the first c, leaving counts a 2, b 2, c 2, d 1. HAVING keeps a, b and c,
        // DESC gives c, b, a, and the limit of 2 keeps c and b, each with a count of 2.
        Cursor cursor = manager.query("MESSAGES", new QueryParams(
                new String[]{"msg_tag", "COUNT(*)"}, new WhereClause("gtime > ?", new String[]{"0"}),
                "msg_tag", "COUNT(*) > 1", "msg_tag DESC", 2));
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("c", cursor.getString(0));
        assertEquals(2, cursor.getInt(1));
        cursor.moveToNext();
        assertEquals("b", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void updateAndDeleteByClause() {
        insertMessages("a", "b", "a");
        ContentValues clicked = new ContentValues();
        clicked.put("msgclicked", 1);
        WhereClause tagA = new WhereClause("msg_tag = ?", new String[]{"a"});
        assertEquals(2, manager.update("MESSAGES", clicked, tagA));
        // The clicked values in insert order are 1, 0, 1, and rows sorts them as 0, 1, 1.
        assertEquals(Arrays.asList("0", "1", "1"), rows(manager, "MESSAGES", "msgclicked", null));
        assertEquals(2, manager.delete("MESSAGES", tagA));
        assertEquals(Arrays.asList("b"), rows(manager, "MESSAGES", "msg_tag", null));
    }

    @Test
    public void nullClauseUpdatesAndDeletesEveryRow() {
        insertMessages("a", "b", "c");
        ContentValues clicked = new ContentValues();
        clicked.put("msgclicked", 1);
        // A null clause matches every row.
        assertEquals(3, manager.update("MESSAGES", clicked, null));
        assertEquals(Arrays.asList("1", "1", "1"), rows(manager, "MESSAGES", "msgclicked", null));
        assertEquals(3, manager.delete("MESSAGES", null));
        assertEquals(0, manager.countEntries("MESSAGES"));
    }

    @Test
    public void countEntriesClosesDatabaseAndNextCallOpensIt() {
        insertMessages("a", "b");
        assertEquals(2, manager.countEntries("MESSAGES"));
        // The next id shows that the manager still writes to the same table after countEntries.
        assertEquals(3, manager.insert("MESSAGES", message("c", 3)));
        assertEquals(3, manager.countEntries("MESSAGES"));
    }

    @Test
    public void closeKeepsRowsForTheNextOpen() {
        insertMessages("a", "b");
        manager.close();
        // A new manager on the same id reads the rows written before close, so they were stored in
        // the file.
        assertEquals(Arrays.asList("a", "b"), rows(open("first"), "MESSAGES", "msg_tag", null));
    }

    @Test
    public void rejectedCallsReturnSentinelsAndLog() {
        ContentValues values = new ContentValues();
        values.put("x", 1);
        assertEquals(-1, manager.insert("NO_TABLE", values));
        assertEquals(-1, manager.update("NO_TABLE", values, null));
        assertEquals(-1, manager.delete("NO_TABLE", null));
        assertEquals(-1, manager.countEntries("NO_TABLE"));
        assertNull(manager.query("NO_TABLE", new QueryParams(null, null, null, null, null, -1)));
        // Only the update call's message is checked; Log.ERROR shows it was logged at level 1.
        assertTrue(ShadowLog.getLogsForTag("SDK").stream().anyMatch(log ->
                log.type == Log.ERROR && log.msg.equals("Core_BaseDao update() : ")));
    }
}
