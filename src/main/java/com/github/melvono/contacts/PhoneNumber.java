package com.github.melvono.contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

public class PhoneNumber {

    public enum Type {
        HOME,
        MOBILE,
        WORK,
        OTHER;

        /**
         * Maps Phone.TYPE codes; any code not listed here becomes OTHER.
         */
        static Type fromValue(int value) {
            switch (value) {
                case Phone.TYPE_HOME:
                    return HOME;
                case Phone.TYPE_MOBILE:
                    return MOBILE;
                case Phone.TYPE_WORK:
                    return WORK;
                default:
                    return OTHER;
            }
        }
    }

    private final String number;
    private final Type type;
    private final String label;
    /**
     * When the number was last changed, in milliseconds since the epoch; null if not known.
     */
    private final Long updatedAt;

    public PhoneNumber(String number, Type type, String label, Long updatedAt) {
        this.number = number;
        this.type = type;
        this.label = label;
        this.updatedAt = updatedAt;
    }

    public String getNumber() {
        return number;
    }
}
