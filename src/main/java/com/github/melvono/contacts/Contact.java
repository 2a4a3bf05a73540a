package com.github.melvono.contacts;

import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

public final class Contact {

    /**
     * Each constant carries the ContactsContract.Data column that queries select on and read.
     */
    public enum Field {
        ContactId(Data.CONTACT_ID),
        DisplayName(Data.DISPLAY_NAME),
        ;

        private final String column;

        Field(String column) {
            this.column = column;
        }

        public String getColumn() {
            return column;
        }
    }

    private long id;
    private String displayName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    /**
     * Leaves the id 0, which marks a contact not read from the provider.
     */
    public Contact() {
    }

    Contact(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Contact addDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public Contact addPhoneNumber(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
        return this;
    }
}
