/*
 * Pairs a selection string with its arguments, which bind in order to its ? marks, one argument
 * per mark.
 */
package query;

import kotlin.jvm.internal.Intrinsics;

/**
 * A selection with ? placeholders and the values that fill them.
 */
public final class WhereClause {

    private final String selection;

    private final String[] selectionArgs;

    public WhereClause(String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(selection, "selection");
        this.selection = selection;
        // The arguments may be null when the selection has no ? marks.
        this.selectionArgs = selectionArgs;
    }

    public final String getSelection() {
        return selection;
    }

    public final String[] getSelectionArgs() {
        return selectionArgs;
    }
}
