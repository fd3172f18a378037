/*
 * Holds the SQL that creates the tables and the steps that migrate data between schema versions.
 * Each create method runs a single CREATE TABLE IF NOT EXISTS, so a repeat call leaves an existing
 * table and its rows unchanged. The upgrade methods drop retired tables, create new ones and move
 * data: version 14 copies the stored unique id out of USERATTRIBUTES into preferences and
 * ATTRIBUTE_CACHE, and version 18 moves the remote configuration from preferences into
 * KEY_VALUE_STORE. Upgrade errors are logged through sdkInstance.logger and not rethrown, so a
 * failed step does not stop the caller.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import model.DataType;
import model.SdkInstance;

import utils.TimeUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

import preferences.PreferenceStore;

import storage.SdkStorage;

public final class DatabaseUtilityHelper {

    /**
     * Used only, together with sdkInstance, to obtain the preference store in the methods that
     * touch preferences.
     */
    private final Context context;

    /**
     * Provides the logger for every log call here and is passed to SdkStorage when fetching
     * preferences.
     */
    private final SdkInstance sdkInstance;

    private final String tag = "Core_DatabaseUtilityHelper";

    public DatabaseUtilityHelper(Context context, SdkInstance sdkInstance) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sdkInstance, "sdkInstance");
        this.context = context;
        this.sdkInstance = sdkInstance;
    }

    public final void createMessagesTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // msgclicked defaults to 0, so a row inserted without it reads as 0 rather than null.
        db.execSQL("CREATE TABLE IF NOT EXISTS MESSAGES ( _id INTEGER PRIMARY KEY, msg TEXT, msgclicked INTEGER DEFAULT 0, msgttl INTEGER, gtime INTEGER, msg_tag TEXT, campaign_id TEXT )");
    }

    public final void createPushRepostCampaignsTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE IF NOT EXISTS PUSH_REPOST_CAMPAIGNS ( _id INTEGER PRIMARY KEY, campaign_id TEXT, campaign_payload TEXT, expiry_time INTEGER );");
    }

    public final void createUserAttributesTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE IF NOT EXISTS USERATTRIBUTES ( _id INTEGER PRIMARY KEY, attribute_name TEXT, attribute_value TEXT ); ");
    }

    public final void createCampaignListTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE IF NOT EXISTS CAMPAIGNLIST ( _id INTEGER PRIMARY KEY, campaign_id TEXT, ttl INTEGER );");
    }

    public final void createBatchDataTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE IF NOT EXISTS BATCH_DATA ( _id INTEGER PRIMARY KEY, batch_data TEXT );");
    }

    public final void createKeyValueStoreTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE IF NOT EXISTS KEY_VALUE_STORE ( _id INTEGER PRIMARY KEY, key TEXT, value TEXT, timestamp INTEGER  ) ");
    }

    public final void createDataPointsTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE IF NOT EXISTS DATAPOINTS ( _id INTEGER PRIMARY KEY, gtime INTEGER, details TEXT  ); ");
    }

    public final void createInAppStatsTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE IF NOT EXISTS INAPP_STATS ( _id INTEGER PRIMARY KEY, timestamp INTEGER, payload TEXT, request_id TEXT  ) ");
    }

    public final void createDeviceTriggersTable(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Every counter and timing column defaults to 0 and priority to 3, so a row inserted with
        // only campaign data has numbers in all of them except expiry_time, which stays null.
        db.execSQL("CREATE TABLE IF NOT EXISTS DEVICE_TRIGGERS ( _id INTEGER PRIMARY KEY, campaign_id TEXT, event_name TEXT, payload TEXT, campaign_payload TEXT, campaign_type TEXT, max_count INTEGER DEFAULT 0, minimum_delay INTEGER DEFAULT 0, should_show_offline INTEGER DEFAULT 0, max_sync_delay_time INTEGER DEFAULT 0, expiry_time INTEGER, priority INTEGER DEFAULT 3, last_show_time INTEGER DEFAULT 0, show_count INTEGER DEFAULT 0, last_updated_time INTEGER DEFAULT 0, status TEXT, should_ignore_dnd INTEGER DEFAULT 0, delay_before_showing INTEGER DEFAULT 0  ) ");
    }

    public final void createCardsTable(SQLiteDatabase database) {
        Intrinsics.checkNotNullParameter(database, "database");
        // Only is_deleted and priority have defaults; the other INTEGER columns read as null when
        // an insert does not set them.
        database.execSQL("CREATE TABLE IF NOT EXISTS CARDS ( _id INTEGER PRIMARY KEY, card_id TEXT, category TEXT, campaign_state TEXT, visibility_status TEXT, last_updated_time INTEGER, campaign_payload TEXT, is_pinned INTEGER, deletion_time INTEGER, is_new_card INTEGER, is_deleted INTEGER DEFAULT 0, priority INTEGER DEFAULT 0  ) ");
    }

    public final void createInAppV3Table(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Only last_received_time has a default; priority, last_updated_time and deletion_time
        // stay null unless set.
        db.execSQL("CREATE TABLE IF NOT EXISTS INAPP_V3 ( _id INTEGER PRIMARY KEY, campaign_id TEXT, type TEXT, status TEXT, state TEXT, priority INTEGER, last_updated_time INTEGER, template_type TEXT, deletion_time INTEGER, last_received_time INTEGER DEFAULT 0, campaign_meta TEXT  ) ");
    }

    public final void createAttributeCacheTable(SQLiteDatabase database) {
        Intrinsics.checkNotNullParameter(database, "database");
        // Logs before creating. Because of IF NOT EXISTS, upgradeToVersion14 can run this even
        // when the table is already there.
        sdkInstance.logger.log(new CreateAttributeCacheLog());
        database.execSQL("CREATE TABLE IF NOT EXISTS ATTRIBUTE_CACHE ( _id INTEGER PRIMARY KEY, name TEXT, value TEXT, last_tracked_time INTEGER DEFAULT 0, datatype TEXT  ) ");
    }

    /**
     * Copies the unique id that was previously stored in the USERATTRIBUTES table to the
     * preferences and to the attribute cache table.
     */
    private void portUserAttributeUniqueId(SQLiteDatabase db) {
        // Declared before the try so the finally block can close it however the method exits.
        Cursor cursor = null;
        try {
            sdkInstance.logger.log(new PortUniqueIdLog());
            db.beginTransaction();
            // Only the first matching row is read. Index 1 is attribute_value, because of
            // the column order in this SELECT.
            cursor = db.rawQuery("SELECT attribute_name, attribute_value FROM USERATTRIBUTES WHERE attribute_name = ?",
                    new String[]{"USER_ATTRIBUTE_UNIQUE_ID"});
            if (cursor != null && cursor.moveToFirst()) {
                String uniqueId = cursor.getString(1);
                // A missing or blank value writes nothing, but the transaction is still marked
                // successful and commits with no change.
                if (uniqueId != null) {
                    if (!StringsKt.isBlank(uniqueId)) {
                        // The preference write is outside the database transaction, so a rollback
                        // after this point leaves the preference set.
                        saveUniqueId(uniqueId);
                        ContentValues deviceIdContentValue = new ContentValues();

                        deviceIdContentValue.put("name", "USER_ATTRIBUTE_UNIQUE_ID");
                        deviceIdContentValue.put("value", uniqueId);
                        // A tracked time of 0 marks the ported value as never tracked. The
                        // ATTRIBUTE_CACHE table's column default is also 0.
                        deviceIdContentValue.put("last_tracked_time", 0);
                        deviceIdContentValue.put("datatype", DataType.STRING.toString());
                        // SQLiteDatabase.insert signals failure by returning -1, not by throwing,
                        // so a failed insert still reaches setTransactionSuccessful.
                        db.insert("ATTRIBUTE_CACHE", null, deviceIdContentValue);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Not rethrown, so upgradeToVersion14 returns normally; because
            // setTransactionSuccessful was skipped, endTransaction rolls back the insert.
            sdkInstance.logger.e(1, e, new PortUniqueIdErrorLog());
        } finally {
            // The cursor is closed before endTransaction. That call commits
            // if setTransactionSuccessful was reached and rolls back otherwise.
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * IF EXISTS makes the drop a no-op when CHATS is absent; a failure is logged and the
     * transaction rolls back.
     */
    public final void upgradeToVersion5(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS CHATS");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            sdkInstance.logger.e(1, e, new UpgradeToVersion5Log());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Creating DATAPOINTS and dropping EVENTS share one transaction, so both commit or, if either
     * throws, neither does. EVENTS is dropped with its rows; nothing is copied into DATAPOINTS.
     */
    public final void upgradeToVersion7(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.beginTransaction();
        try {
            createDataPointsTable(db);
            db.execSQL("DROP TABLE IF EXISTS EVENTS");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            sdkInstance.logger.e(1, e, new UpgradeToVersion7Log());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Order matters here. The port below inserts into ATTRIBUTE_CACHE, so that table has to exist
     * first.
     */
    public final void upgradeToVersion14(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        sdkInstance.logger.log(new UpgradeToVersion14Log());
        // create new attribute cache table
        createAttributeCacheTable(db);
        // port the existing users unique_id to shared preference
        portUserAttributeUniqueId(db);
    }

    /**
     * Moves the remote configuration string from preferences into a KEY_VALUE_STORE row keyed
     * "remote_configuration". Any Throwable from the steps below is logged and not rethrown.
     */
    public final void upgradeToVersion18(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        try {
            sdkInstance.logger.log(new UpgradeToVersion18Log());
            // The table is created outside the transaction opened below, so it remains even if
            // the later steps fail.
            createKeyValueStoreTable(db);

            // proceed with data migration
            PreferenceStore preferences = SdkStorage.instance.getPreferences(context, sdkInstance);

            String remoteConfig = preferences.getString("remote_configuration", null);
            if (remoteConfig == null) {
                // With no stored config there is nothing to migrate; the new table still exists
                // and the preferences are left as they are.
                return;
            }
            // remove config from shared pref
            preferences.remove("remote_configuration");
            // The sync time is removed without being copied. Both removals happen before and
            // outside the database transaction, so they stay removed even if the insert below
            // rolls back.
            preferences.remove("last_config_sync_time");

            // store config in database
            ContentValues values = new ContentValues();
            values.put("key", "remote_configuration");
            values.put("value", remoteConfig);
            values.put("timestamp", TimeUtils.currentMillis());
            db.beginTransaction();
            // No catch here: endTransaction runs first, then any exception goes to the outer catch
            // and is logged.
            try {
                db.insert("KEY_VALUE_STORE", null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Throwable t) {
            sdkInstance.logger.e(1, t, new UpgradeToVersion18ErrorLog());
        }
    }

    /**
     * This functions saves the unique id to the preferences. Previously it was stored
     * in the Database with USERATTRIBUTES table.
     */
    private void saveUniqueId(String uniqueId) {
        // Stores under "user_attribute_unique_id", a different key from the
        // "USER_ATTRIBUTE_UNIQUE_ID" name used in the tables.
        PreferenceStore preferences = SdkStorage.instance.getPreferences(context, sdkInstance);
        preferences.putString("user_attribute_unique_id", uniqueId);
    }

    /**
     * This function will convert previously stored last in-app shown time to seconds.
     */
    public final void convertLastInAppShownTimeToSeconds() {
        // A missing value reads as 0 and is stored as 0. Integer division truncates, so 90500
        // becomes 90. Each call divides again, so a second call would turn 90 into 0; it must run
        // only once per stored value.
        PreferenceStore preferences = SdkStorage.instance.getPreferences(context, sdkInstance);
        preferences.putLong("MOE_LAST_IN_APP_SHOWN_TIME", preferences
                .getLong("MOE_LAST_IN_APP_SHOWN_TIME", 0L) / 1000);
    }

    /**
     * Supplies the message text through invoke; the other log classes here do the same with their
     * own method names, and PortUniqueIdErrorLog returns the same text as this one.
     */
    private final class PortUniqueIdLog extends Lambda<String> implements Function0<String> {
        PortUniqueIdLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return DatabaseUtilityHelper.this.tag + " portUserAttributeUniqueId() : ";
        }
    }

    private final class CreateAttributeCacheLog extends Lambda<String> implements Function0<String> {
        CreateAttributeCacheLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return DatabaseUtilityHelper.this.tag + " createAttributeCacheTableIfRequired() : ";
        }
    }

    private final class PortUniqueIdErrorLog extends Lambda<String> implements Function0<String> {
        PortUniqueIdErrorLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return DatabaseUtilityHelper.this.tag + " portUserAttributeUniqueId() : ";
        }
    }

    private final class UpgradeToVersion14Log extends Lambda<String> implements Function0<String> {
        UpgradeToVersion14Log() {
            super(0);
        }

        @Override
        public final String invoke() {
            return DatabaseUtilityHelper.this.tag + " upgradeToVersion14() : ";
        }
    }

    private final class UpgradeToVersion18ErrorLog extends Lambda<String> implements Function0<String> {
        UpgradeToVersion18ErrorLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return DatabaseUtilityHelper.this.tag + " upgradeToVersion18() : ";
        }
    }

    /**
     * Returns the same text as UpgradeToVersion18ErrorLog; that one is passed to logger.e along
     * with the Throwable.
     */
    private final class UpgradeToVersion18Log extends Lambda<String> implements Function0<String> {
        UpgradeToVersion18Log() {
            super(0);
        }

        @Override
        public final String invoke() {
            return DatabaseUtilityHelper.this.tag + " upgradeToVersion18() : ";
        }
    }

    private final class UpgradeToVersion5Log extends Lambda<String> implements Function0<String> {
        UpgradeToVersion5Log() {
            super(0);
        }

        @Override
        public final String invoke() {
            return DatabaseUtilityHelper.this.tag + " upgradeToVersion5() ";
        }
    }

    /**
     * This text and UpgradeToVersion5Log's end without the " : " separator used by the other log
     * texts.
     */
    private final class UpgradeToVersion7Log extends Lambda<String> implements Function0<String> {
        UpgradeToVersion7Log() {
            super(0);
        }

        @Override
        public final String invoke() {
            return DatabaseUtilityHelper.this.tag + " upgradeToVersion7() ";
        }
    }
}
