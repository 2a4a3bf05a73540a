package com.github.melvono;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A selection for a content provider query: the text with "?" placeholders and the values that
 * fill them, in order.
 */
public class Where {
    private final String selection;
    private final List<String> args;

    private Where(String selection, List<String> args) {
        this.selection = selection;
        this.args = args;
    }

    private static Where of(String column, String operator, Object value) {
        return new Where(column + " " + operator + " ?", new ArrayList<>(Arrays.asList(String.valueOf(value))));
    }

    public static Where equalTo(String column, Object value) {
        return of(column, "=", value);
    }

    public static Where notEqualTo(String column, Object value) {
        return of(column, "!=", value);
    }

    public static Where contains(String column, Object value) {
        return of(column, "LIKE", "%" + value + "%");
    }

    public static Where startsWith(String column, Object value) {
        return of(column, "LIKE", value + "%");
    }

    /** Both this and where must hold. */
    public Where and(Where where) {
        List<String> all = new ArrayList<>(args);
        all.addAll(where.args);
        return new Where("(" + selection + ") AND (" + where.selection + ")", all);
    }

    public String[] getArgs() {
        return args.toArray(new String[args.size()]);
    }

    @Override
    public String toString() {
        return selection;
    }
}
