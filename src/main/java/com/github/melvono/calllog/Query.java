/*
 * Builds a call log query. Where methods add constraints on field columns, include narrows which
 * columns are fetched, and the private helpers turn a cursor row into a CallLogInfo. Constraints
 * accumulate in defaultWhere: the first is stored as it is and each later one is joined to it with
 * and(), so calls can be chained in any order.
 */
package com.github.melvono.calllog;

import android.content.Context;
import android.provider.CallLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.melvono.Where;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"UnusedReturnValue", "WeakerAccess", "unused"})
public class Query {
    private final Context context;
    private Where defaultWhere = null;
    // Starts with every Field, so a query fetches all columns until include replaces the set.
    private Set<CallLogInfo.Field> include = new HashSet<>();

    Query(Context context) {
        this.context = context;
        include.addAll(Arrays.asList(CallLogInfo.Field.values()));
    }

    public Query whereContains(CallLogInfo.Field column, Object value) {
        addNewConstraint(Where.contains(column.getColumn(), value));
        return this;
    }

    public Query whereStartsWith(CallLogInfo.Field column, Object value) {
        addNewConstraint(Where.startsWith(column.getColumn(), value));
        return this;
    }

    public Query whereEqualTo(CallLogInfo.Field column, Object value) {
        addNewConstraint(Where.equalTo(column.getColumn(), value));
        return this;
    }

    public Query whereNotEqualTo(CallLogInfo.Field column, Object value) {
        addNewConstraint(Where.notEqualTo(column.getColumn(), value));
        return this;
    }

    // Uses the raw NUMBER column name, the same column as Field.CallNumber, to exclude rows whose
    // number is an empty string.
    public Query hasPhoneNumber() {
        this.defaultWhere = addWhere(this.defaultWhere, Where.notEqualTo(CallLog.Calls.NUMBER, ""));
        return this;
    }

    // Replaces the set rather than adding to it. With no arguments the set ends up empty, and
    // buildProjection then returns an empty array.
    public Query include(CallLogInfo.Field... fields) {
        include.clear();
        include.addAll(Arrays.asList(fields));
        return this;
    }

    public void addNewConstraint(Where where) {
        this.defaultWhere = addWhere(this.defaultWhere, where);
    }

    // Only non-null values are copied, so a column missing from the cursor keeps the instance's
    // current value. For example, a fresh object keeps duration 0, and an INCOMING type then reads
    // back as MISSED.
    private void updateCallLog(CallLogInfo callLogInfo, CursorHelper cursorHelper) {
        String cachedName = cursorHelper.getCachedName();
        if (cachedName != null) {
            callLogInfo.setCachedName(cachedName);
        }
        String callNumber = cursorHelper.getCallNumber();
        if (callNumber != null) {
            callLogInfo.setCallNumber(callNumber);
        }
        @Nullable Integer callType = cursorHelper.getCallType();
        if (callType != null) {
            callLogInfo.setCallType(CallLogInfo.Type.fromValue(callType));
        }
        @Nullable Long callTime = cursorHelper.getCallTime();
        if (callTime != null) {
            callLogInfo.setCallTime(callTime);
        }
        @Nullable Integer duration = cursorHelper.getDuration();
        if (duration != null) {
            callLogInfo.setDuration(duration);
        }

    }


    // Collecting into a HashSet drops duplicate columns, and the order of the resulting array is
    // unspecified.
    private String[] buildProjection() {
        Set<String> projection = new HashSet<>();
        for (CallLogInfo.AbstractField field : include) {
            projection.add(field.getColumn());
        }


        return projection.toArray(new String[projection.size()]);
    }

    private Where addWhere(@Nullable Where existingWhere, @NonNull Where newWhere) {
        return existingWhere != null ? existingWhere.and(newWhere) : newWhere;
    }

}
