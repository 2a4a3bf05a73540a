/*
 * Holds one call log entry along with the vocabulary used to query it. Field names the provider
 * columns a query can project, and Type turns the provider's integer call types into an enum.
 * Query fills an instance from a cursor through the setters, and getCallType reclassifies
 * unanswered incoming calls when read.
 */
package com.github.melvono.calllog;

import android.provider.CallLog;

public final class CallLogInfo {

    public enum Field implements AbstractField {
        /**
         * Each string is the matching CallLog.Calls column name, so it can go straight into a
         * projection or a where clause.
         */
        CachedName("name"),
        CallNumber("number"),
        CallType("type"),
        CallTime("date"),
        Duration("duration"),
        ;

        private final String column;

        Field(String column) {
            this.column = column;
        }

        public String getColumn() {
            return column;
        }
    }

    /**
     * Lets Query's buildProjection read the column of each included field through one interface.
     */
    interface AbstractField {
        String getColumn();
    }

    public enum Type {
        INCOMING,
        OUTGOING,
        MISSED,
        VOICEMAIL,
        REJECTED,
        BLOCKED,
        ANSWERED_EXTERNALLY,
        UNKNOWN;

        /**
         * Any code without a case here maps to UNKNOWN rather than failing.
         */
        static Type fromValue(int value) {
            Type type;
            switch (value) {
                case CallLog.Calls.INCOMING_TYPE:
                    type = INCOMING;
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    type = OUTGOING;
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    type = MISSED;
                    break;
                case CallLog.Calls.VOICEMAIL_TYPE:
                    type = VOICEMAIL;
                    break;
                case CallLog.Calls.REJECTED_TYPE:
                    type = REJECTED;
                    break;
                case CallLog.Calls.BLOCKED_TYPE:
                    type = BLOCKED;
                    break;
                case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
                    type = ANSWERED_EXTERNALLY;
                    break;
                default:
                    type = UNKNOWN;
                    break;
            }
            return type;
        }

    }

    private String cachedName;
    private String callNumber;
    private Type callType;
    private long callTime;
    private int duration;

    /**
     * Leaves callType null, so getCallType returns null until a type is set.
     */
    public CallLogInfo() {
    }

    public CallLogInfo(String cachedName, String callNumber, Type callType, long callTime, int duration) {
        this.cachedName = cachedName;
        this.callNumber = callNumber;
        this.callType = callType;
        this.callTime = callTime;
        this.duration = duration;
    }

    public String getCachedName() {
        return cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    /**
     * The reclassification writes back to the field. Once an entry has been read as MISSED, it
     * stays MISSED even if setDuration later gives it a length. For example, INCOMING with
     * duration 12 stays INCOMING, while INCOMING with duration 0 becomes MISSED.
     */
    public Type getCallType() {
        // An incoming call with no duration was not picked up
        if (Type.INCOMING == callType && duration == 0){
            callType = Type.MISSED;
        }
        return callType;
    }

    public void setCallType(Type callType) {
        this.callType = callType;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
