/*
 * Runs one DatabaseManager through insert, bulkInsert, query, update, delete, countEntries and
 * close on the MESSAGES table of instance "example", printing each result. message() sets only
 * msg, msg_tag and gtime, so every other column takes its table default.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import model.SdkInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import query.QueryParams;
import query.WhereClause;

import java.util.ArrayList;
import java.util.List;

/**
 * Example: stores, reads and changes messages of one SdkInstance, printing each result.
 * Run it with: mvn -B -ntp test -Dtest=DatabaseManagerExample
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerExample {

    @Test
    public void run() {
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication(),
                new SdkInstance("example"));

        // On the fresh Robolectric database this first row gets id 1.
        System.out.println("insert: row id " + manager.insert("MESSAGES", message("welcome", "news", 1)));

        List<ContentValues> rows = new ArrayList<>();
        rows.add(message("sale today", "offers", 2));
        rows.add(message("sale tomorrow", "offers", 3));
        rows.add(message("weekly digest", "news", 4));
        // These become rows 2 to 4, two tagged offers and one tagged news.
        manager.bulkInsert("MESSAGES", rows);
        System.out.println("bulkInsert: " + rows.size() + " rows");

        // Keeps the two offers rows, orders them newest gtime first and takes one, so it prints
        // row 3, "sale tomorrow".
        Cursor cursor = manager.query("MESSAGES", new QueryParams(new String[]{"_id", "msg"},
                new WhereClause("msg_tag = ?", new String[]{"offers"}), null, null, "gtime DESC", 1));
        while (cursor.moveToNext()) {
            System.out.println("query: newest offer " + cursor.getLong(0) + " " + cursor.getString(1));
        }
        // The cursor is closed here, before the manager is closed.
        cursor.close();

        ContentValues clicked = new ContentValues();
        clicked.put("msgclicked", 1);
        // Both news rows, "welcome" and "weekly digest", match, so the printed count is 2.
        System.out.println("update: " + manager.update("MESSAGES", clicked,
                new WhereClause("msg_tag = ?", new String[]{"news"})) + " rows clicked");
        // The "1" is bound as a string, like every selection argument.
        System.out.println("delete: " + manager.delete("MESSAGES",
                new WhereClause("msgclicked = ?", new String[]{"1"})) + " rows deleted");
        System.out.println("countEntries: " + manager.countEntries("MESSAGES") + " rows left");

        manager.close();
        System.out.println("close: done");
    }

    /**
     * gtime doubles as the ordering key for the query above.
     */
    private static ContentValues message(String text, String tag, long time) {
        ContentValues values = new ContentValues();
        values.put("msg", text);
        values.put("msg_tag", tag);
        values.put("gtime", time);
        return values;
    }
}
