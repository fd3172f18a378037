/*
 * Creates and migrates one SdkInstance's SQLite database, and every schema step is handed to the
 * DatabaseUtilityHelper built in the constructor. SQLiteOpenHelper calls onCreate for a new file
 * and onUpgrade when the file's stored version is below DATABASE_VERSION. onUpgrade runs each
 * needed step in ascending order and then calls onCreate, so both paths end with the same twelve
 * tables.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.SdkInstance;

import kotlin.jvm.internal.Intrinsics;

/**
 * Opens the instance's database and builds its schema through DatabaseUtilityHelper.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and raising it sends
     * existing databases through onUpgrade.
     */
    private static final int DATABASE_VERSION = 18;

    private final DatabaseUtilityHelper utilityHelper;

    public DatabaseHelper(Context context, String databaseName, SdkInstance sdkInstance) {
        super(context, databaseName, null, DATABASE_VERSION);
        Intrinsics.checkNotNullParameter(sdkInstance, "sdkInstance");
        this.utilityHelper = new DatabaseUtilityHelper(context, sdkInstance);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        utilityHelper.createMessagesTable(db);
        utilityHelper.createPushRepostCampaignsTable(db);
        utilityHelper.createUserAttributesTable(db);
        utilityHelper.createCampaignListTable(db);
        utilityHelper.createBatchDataTable(db);
        utilityHelper.createKeyValueStoreTable(db);
        utilityHelper.createDataPointsTable(db);
        utilityHelper.createInAppStatsTable(db);
        utilityHelper.createDeviceTriggersTable(db);
        utilityHelper.createCardsTable(db);
        utilityHelper.createInAppV3Table(db);
        utilityHelper.createAttributeCacheTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkNotNullParameter(db, "db");
        // Each step runs when the database is older than it; then the current schema is created.
        if (oldVersion < 5) {
            utilityHelper.upgradeToVersion5(db);
        }
        if (oldVersion < 7) {
            utilityHelper.upgradeToVersion7(db);
        }
        if (oldVersion < 14) {
            utilityHelper.upgradeToVersion14(db);
        }
        if (oldVersion < 18) {
            utilityHelper.upgradeToVersion18(db);
            // This step takes no database handle, so it changes state outside db.
            utilityHelper.convertLastInAppShownTimeToSeconds();
        }
        // onCreate runs after the migrations, so every create helper must cope with a table that
        // already exists.
        onCreate(db);
    }
}
