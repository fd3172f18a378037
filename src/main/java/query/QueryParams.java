/*
 * Immutable bundle of the arguments of an SQLite query, handed whole to a query method and read
 * back through the getters.
 */
package query;

/**
 * Parts of a query. A null part is left out of the query; a limit of -1 means no limit.
 */
public final class QueryParams {

    /**
     * Null selects every column. The array is stored and returned as given, so changing it later
     * changes this query.
     */
    private final String[] columns;

    private final WhereClause whereClause;

    private final String groupBy;

    private final String having;

    private final String orderBy;

    private final int limit;

    public QueryParams(String[] columns, WhereClause whereClause, String groupBy, String having,
                       String orderBy, int limit) {
        this.columns = columns;
        this.whereClause = whereClause;
        this.groupBy = groupBy;
        this.having = having;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public final String[] getColumns() {
        return columns;
    }

    public final WhereClause getWhereClause() {
        return whereClause;
    }

    public final String getGroupBy() {
        return groupBy;
    }

    public final String getHaving() {
        return having;
    }

    public final String getOrderBy() {
        return orderBy;
    }

    /**
     * This value caps the rows returned after ordering; for example, 2 keeps the first two rows.
     */
    public final int getLimit() {
        return limit;
    }
}
