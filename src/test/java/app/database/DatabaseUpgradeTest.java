/*
 * Checks migration from a version 4 file. The test writes the instance's database by hand with two
 * old tables and a USERATTRIBUTES row, sets its version to 4, then opens it through
 * DatabaseManager so every upgrade step runs. The assertions cover the final table set, where the
 * unique id lands, and which preference values move into KEY_VALUE_STORE, are removed or are
 * converted. A second case covers a blank id with no remote configuration.
 */
package app.database;

import static app.database.DatabaseManagerTest.TABLES;
import static app.database.DatabaseManagerTest.rows;
import static app.database.DatabaseManagerTest.tables;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import model.SdkInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.PreferenceStore;

import query.WhereClause;

import storage.SdkStorage;
import storage.StorageUtils;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private final SdkInstance instance = new SdkInstance("old");

    /**
     * Setup and assertions read and write the instance's preferences from the test side.
     */
    private final PreferenceStore preferences = SdkStorage.instance.getPreferences(context, instance);

    /** Writes the instance's database as version 4 left it, with the given unique id. */
    private void createVersion4Database(String uniqueId) {
        // The same name helper places the file where the manager opens it, so the manager upgrades
        // this file instead of creating a new one.
        File file = context.getDatabasePath(StorageUtils.databaseName(instance));
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE CHATS ( _id INTEGER PRIMARY KEY, msg TEXT )");
        db.execSQL("CREATE TABLE EVENTS ( _id INTEGER PRIMARY KEY, details TEXT )");
        db.execSQL("CREATE TABLE USERATTRIBUTES ( _id INTEGER PRIMARY KEY, attribute_name TEXT, attribute_value TEXT )");
        db.execSQL("INSERT INTO USERATTRIBUTES (attribute_name, attribute_value) VALUES (?, ?)",
                new Object[]{"USER_ATTRIBUTE_UNIQUE_ID", uniqueId});
        // Version 4 is below every step in onUpgrade, so opening the file runs all four
        // migrations.
        db.setVersion(4);
        db.close();
    }

    private static WhereClause column(String name, String value) {
        return new WhereClause(name + " = ?", new String[]{value});
    }

    @Test
    public void upgradesVersion4DatabaseAndMovesStoredValues() {
        createVersion4Database("unique-1");
        preferences.putString("remote_configuration", "{\"sync\":true}");
        preferences.putLong("last_config_sync_time", 99L);
        preferences.putLong("MOE_LAST_IN_APP_SHOWN_TIME", 1_700_000_123_456L);

        DatabaseManager manager = new DatabaseManager(context, instance);

        // CHATS and EVENTS are not in TABLES, so the upgrade leaves neither of them behind.
        assertEquals(Arrays.asList(TABLES), tables(manager));
        assertEquals("unique-1", preferences.getString("user_attribute_unique_id", null));
        WhereClause uniqueId = column("name", "USER_ATTRIBUTE_UNIQUE_ID");
        // The id is also copied into ATTRIBUTE_CACHE with datatype STRING and last_tracked_time 0.
        assertEquals(Arrays.asList("unique-1"), rows(manager, "ATTRIBUTE_CACHE", "value", uniqueId));
        assertEquals(Arrays.asList("STRING"), rows(manager, "ATTRIBUTE_CACHE", "datatype", uniqueId));
        assertEquals(Arrays.asList("0"), rows(manager, "ATTRIBUTE_CACHE", "last_tracked_time", uniqueId));
        assertEquals(Arrays.asList("{\"sync\":true}"), rows(manager, "KEY_VALUE_STORE", "value",
                column("key", "remote_configuration")));
        // The remote configuration has moved to KEY_VALUE_STORE and left preferences; the sync
        // time was removed, so the -1 default comes back.
        assertNull(preferences.getString("remote_configuration", null));
        assertEquals(-1L, preferences.getLong("last_config_sync_time", -1L));
        // Milliseconds become seconds by dividing by 1000: 1_700_000_123_456 gives 1_700_000_123,
        // and the 456 is dropped.
        assertEquals(1_700_000_123L, preferences.getLong("MOE_LAST_IN_APP_SHOWN_TIME", 0L));
    }

    @Test
    public void upgradeWithoutRemoteConfigOpensAndSkipsBlankUniqueId() {
        // A blank id stays in USERATTRIBUTES but is copied neither to ATTRIBUTE_CACHE nor to
        // preferences, and the upgrade also runs with no remote configuration stored.
        createVersion4Database(" ");

        DatabaseManager manager = new DatabaseManager(context, instance);

        assertEquals(Arrays.asList(TABLES), tables(manager));
        assertEquals(Arrays.asList(" "), rows(manager, "USERATTRIBUTES", "attribute_value", null));
        assertEquals(0, manager.countEntries("ATTRIBUTE_CACHE"));
        assertNull(preferences.getString("user_attribute_unique_id", null));
    }
}
