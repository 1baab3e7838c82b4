/*
 * Builds an SQL selection string and its bound arguments for a query: each where call adds one
 * parenthesised condition, joined to earlier ones with AND. Some methods inline their value into
 * the text, while others add a ? placeholder and push the value onto args, so args stay in the
 * same order as the placeholders.
 */
package com.cyvirix.substruct.db;

import com.cyvirix.substruct.util.Code;
import com.cyvirix.substruct.util.Joiner;

import java.util.ArrayList;
import java.util.List;

public class QueryConditions {
    private final List<String> args = new ArrayList();
    private final StringBuilder conditions = new StringBuilder();

    private QueryConditions appendCondition(String condition) {
        // The first condition gets no leading AND; for example, whereEquals then whereIsTrue gives
        // two parenthesised terms separated by AND, with args [val, "1"].
        if (this.conditions.length() != 0) {
            this.conditions.append(" AND ");
        }

        this.conditions
                .append("(")
                .append(condition)
                .append(")");

        return this;
    }

    public final QueryConditions whereNonNegative(String column) {
        appendCondition(Code.format("%s >= %d", column, Integer.valueOf(0)));
        return this;
    }

    public final QueryConditions whereGreaterThan(String column, double val) {
        // Double.toString inlines the value, so 1.5 becomes 1.5 and 1e10 becomes 1.0E10.
        appendCondition(Code.format("%s > %s", column, Double.toString(val)));
        return this;
    }

    public final QueryConditions whereEquals(String column, String val) {
        appendCondition(Code.format("%s = ?", column));
        this.args.add(val);
        return this;
    }

    public final QueryConditions whereIntEquals(String column, int val) {
        appendCondition(Code.format("%s = %d", column, Integer.valueOf(val)));

        return this;
    }

    public final QueryConditions whereIsTrue(String column) {
        appendCondition(Code.format("%s = ?", column));
        this.args.add("1");

        return this;
    }

    public final QueryConditions whereNotLike(String column, String val) {
        appendCondition(Code.format("%s NOT LIKE ?", column));
        this.args.add(val);
        return this;
    }

    public final QueryConditions whereIn(String column, Object[] values) {
        Joiner joiner = Joiner.forSeparator(", ");
        List<String> valuesStrings = new ArrayList();
        int len = values.length;

        int i;
        for (i = 0; i < len; ++i) {
            Object value = values[i];
            valuesStrings.add("?");
            // Each value needs to be non-null, since toString is called on it.
            this.args.add(value.toString());
        }

        appendCondition(Code.format("%s IN (%s)", column, joiner.join(valuesStrings)));
        return this;
    }

    protected final String getSelection() {
        return this.conditions.toString();
    }

    protected final String[] getSelectionArgs() {
        // Returns a new array on each call, so callers can't change the stored args.
        String[] result = new String[this.args.size()];
        this.args.toArray(result);
        return result;
    }
}
