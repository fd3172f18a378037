package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import model.SdkInstance;

import query.QueryParams;
import query.WhereClause;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import storage.StorageUtils;

/**
 * Entry point to the storage layer for one SdkInstance. The database name comes from
 * StorageUtils.databaseName(sdkInstance). Every operation goes through BaseDao, which logs errors
 * instead of throwing them.
 */
public final class DatabaseManager {

    private final Context context;

    private final SdkInstance sdkInstance;

    private final DatabaseHelper databaseHelper;

    private final BaseDao baseDao;

    public DatabaseManager(Context context, SdkInstance sdkInstance) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(sdkInstance, "sdkInstance");
        this.context = context;
        this.sdkInstance = sdkInstance;
        String databaseName = StorageUtils.databaseName(sdkInstance);
        this.databaseHelper = new DatabaseHelper(context, databaseName, sdkInstance);
        this.baseDao = new BaseDao(this.databaseHelper);
    }

    // This method is responsible for deleting entries in the given table
    public final int delete(final String tableName, WhereClause clause) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        return this.baseDao.delete(tableName, clause);
    }

    /*
     * This function is used to fetch number of entries in the table
     * */
    public final long countEntries(String tableName) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        return this.baseDao.countEntries(tableName);
    }

    // This is the base method to be called for bulk inserts.
    // It inserts every ContentValues object of the list into the table.
    public final void bulkInsert(final String tableName, List<ContentValues> contentValues) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(contentValues, "contentValues");
        this.baseDao.bulkInsert(tableName, contentValues);
    }

    /**
     * The method responsible for insertion in a given general table
     *
     * @param tableName    specifies the table in which entry is to be made
     * @param contentValue uses ContentValues object to make entry in the table
     */

    public final long insert(final String tableName, ContentValues contentValue) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(contentValue, "contentValue");
        return this.baseDao.insert(tableName, contentValue);
    }

    /**
     * Use this function if you want to get a cursor to query a particular table.<br/>
     * <p>
     * <b>Params</b>
     * </p>
     * <ul>
     * <li>tableName - name of the table from which the query should be executed</li>
     * <li>queryParams - columns, where clause, group by, having, order by and limit of the query</li>
     * </ul>
     */
    public final Cursor query(final String tableName, QueryParams queryParams) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(queryParams, "queryParams");
        return this.baseDao.query(tableName, queryParams);
    }

    /**
     * With a null clause, every row is updated. Returns the number of rows changed, or -1 on
     * error.
     */
    public final int update(final String tableName, ContentValues contentValue, WhereClause clause) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(contentValue, "contentValue");
        return this.baseDao.update(tableName, contentValue, clause);
    }

    public final void close() {
        this.baseDao.close();
    }
}
