/*
 * Wraps a SQLiteOpenHelper's database with insert, bulk insert, query, count, update and delete
 * calls. Each of these catches every Throwable, logs it through Logger.defaultLogger with a
 * message supplier from one of the inner classes, and returns a fallback instead of throwing. The
 * fallback is -1 for insert, count, update and delete, and null for query, so callers check
 * results rather than catch exceptions. bulkInsert goes through insert row by row, and
 * countEntries and close both close the helper's database, which the next call reopens through the
 * helper.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import logging.Logger;

import query.QueryParams;
import query.WhereClause;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class BaseDao {

    /**
     * Every operation asks the helper for a database on each call instead of keeping one, so a
     * database closed by countEntries or close is reopened by the next call.
     */
    private final SQLiteOpenHelper databaseHelper;

    private final String tag = "Core_BaseDao";

    public BaseDao(SQLiteOpenHelper databaseHelper) {
        Intrinsics.checkNotNullParameter(databaseHelper, "databaseHelper");
        this.databaseHelper = databaseHelper;
    }

    /**
     * Returns what SQLiteDatabase.insert returns, which is the new row's id and not a count; -1
     * means the insert failed or threw. With no null-column hack, an empty ContentValues cannot be
     * inserted and gives -1.
     */
    public final long insert(String tableName, ContentValues contentValue) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(contentValue, "contentValue");
        long recordsInserted = -1;
        try {
            recordsInserted = databaseHelper.getWritableDatabase()
                    .insert(tableName, null, contentValue);

        } catch (Throwable e) {
            Logger.defaultLogger.log(1, e, new InsertLog());
        }
        return recordsInserted;
    }

    /**
     * Rows go in one at a time with no surrounding transaction. Since insert catches its own
     * failures, a bad row is logged and skipped, the remaining rows are still inserted, and the
     * caller gets no per-row result.
     */
    public final void bulkInsert(String tableName, List<ContentValues> contentValues) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(contentValues, "contentValues");
        try {
            Iterator<ContentValues> iterator = contentValues.iterator();
            while (iterator.hasNext()) {
                insert(tableName, iterator.next());
            }
        } catch (Throwable e) {
            Logger.defaultLogger.log(1, e, new BulkInsertLog());
        }
    }

    /**
     * A null WhereClause passes no selection and no args. A limit of -1 passes no LIMIT, so limit
     * 20 becomes the string "20" while -1 becomes null. The caller owns the returned Cursor and
     * must close it; it is null when the query threw.
     */
    public final Cursor query(String tableName, QueryParams queryParams) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(queryParams, "queryParams");
        Cursor cursor = null;
        try {
            cursor = databaseHelper.getWritableDatabase()
                    .query(
                            tableName,
                            queryParams.getColumns(),
                            queryParams.getWhereClause() != null ? queryParams.getWhereClause().getSelection() : null,
                            queryParams.getWhereClause() != null ? queryParams.getWhereClause().getSelectionArgs() : null,
                            queryParams.getGroupBy(),
                            queryParams.getHaving(),
                            queryParams.getOrderBy(),
                            queryParams.getLimit() != -1
                                    ? String.valueOf(queryParams.getLimit())
                                    : null

                    );

        } catch (Throwable e) {
            Logger.defaultLogger.log(1, e, new QueryLog());
        }
        return cursor;
    }

    /**
     * A table with no rows gives 0, while -1 means the count threw; in that case the close below
     * is skipped.
     */
    public final long countEntries(String tableName) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        long recordsCount = -1;
        try {
            recordsCount = DatabaseUtils.queryNumEntries(databaseHelper.getReadableDatabase(),
                    tableName);

            databaseHelper.getReadableDatabase().close();

        } catch (Throwable e) {
            Logger.defaultLogger.log(1, e, new QueryNumEntriesLog());
        }
        return recordsCount;
    }

    /**
     * Returns the number of rows changed, or -1 on failure. A null clause passes no WHERE, so
     * every row in the table receives contentValue.
     */
    public final int update(String tableName, ContentValues contentValue, WhereClause clause) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(contentValue, "contentValue");
        int rowsUpdated = -1;
        try {
            rowsUpdated = databaseHelper.getWritableDatabase()
                    .update(
                            tableName,
                            contentValue,
                            clause != null ? clause.getSelection() : null,
                            clause != null ? clause.getSelectionArgs() : null
                    );

        } catch (Throwable e) {
            Logger.defaultLogger.log(1, e, new UpdateLog());
        }
        return rowsUpdated;
    }

    /**
     * Returns the number of rows removed, or -1 on failure. A null clause passes no WHERE, so all
     * rows of the table are deleted.
     */
    public final int delete(String tableName, WhereClause clause) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        int rowsDeleted = -1;
        try {
            rowsDeleted = databaseHelper.getWritableDatabase()
                    .delete(
                            tableName,
                            clause != null ? clause.getSelection() : null,
                            clause != null ? clause.getSelectionArgs() : null
                    );

        } catch (Throwable e) {
            Logger.defaultLogger.log(1, e, new DeleteLog());
        }
        return rowsDeleted;
    }

    /**
     * Unlike the other methods it has no try/catch, so a failure to open or close reaches the
     * caller.
     */
    public final void close() {
        databaseHelper.getWritableDatabase().close();
    }

    /**
     * Supplies the insert() message prefix to the logger through invoke; the other inner classes
     * follow the same pattern with their own method names.
     */
    private final class InsertLog extends Lambda<String> implements Function0<String> {
        InsertLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return BaseDao.this.tag + " insert() : ";
        }
    }

    private final class UpdateLog extends Lambda<String> implements Function0<String> {
        UpdateLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return BaseDao.this.tag + " update() : ";
        }
    }

    private final class DeleteLog extends Lambda<String> implements Function0<String> {
        DeleteLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return BaseDao.this.tag + " delete() : ";
        }
    }

    private final class QueryLog extends Lambda<String> implements Function0<String> {
        QueryLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return BaseDao.this.tag + " query() : ";
        }
    }

    private final class BulkInsertLog extends Lambda<String> implements Function0<String> {
        BulkInsertLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return BaseDao.this.tag + " bulkInsert() : ";
        }
    }

    private final class QueryNumEntriesLog extends Lambda<String> implements Function0<String> {
        QueryNumEntriesLog() {
            super(0);
        }

        @Override
        public final String invoke() {
            return BaseDao.this.tag + " queryNumEntries() : ";
        }
    }
}
