package com.github.melvono.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.melvono.Where;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Constraints are chained, and each new one is joined to the earlier ones with and.
 */
@SuppressWarnings({"UnusedReturnValue", "WeakerAccess", "unused"})
public class Query {
    private final Context context;
    private Where defaultWhere = null;

    Query(Context context) {
        this.context = context;
    }

    public Query whereContains(Contact.Field column, Object value) {
        addNewConstraint(Where.contains(column.getColumn(), value));
        return this;
    }

    public Query whereStartsWith(Contact.Field column, Object value) {
        addNewConstraint(Where.startsWith(column.getColumn(), value));
        return this;
    }

    public Query whereEqualTo(Contact.Field column, Object value) {
        addNewConstraint(Where.equalTo(column.getColumn(), value));
        return this;
    }

    public Query whereNotEqualTo(Contact.Field column, Object value) {
        addNewConstraint(Where.notEqualTo(column.getColumn(), value));
        return this;
    }

    public void addNewConstraint(Where where) {
        this.defaultWhere = addWhere(this.defaultWhere, where);
    }

    /**
     * Runs the query over the contacts' data rows and then clears the constraints, so the next
     * query starts afresh. Rows are gathered per contact id; phone rows add their numbers.
     */
    public List<Contact> find() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        String[] projection = {Data.CONTACT_ID, Data.DISPLAY_NAME, Data.MIMETYPE, Phone.NUMBER, Phone.TYPE, Phone.LABEL};
        Where where = defaultWhere;
        defaultWhere = null;
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, projection,
                where == null ? null : where.toString(), where == null ? null : where.getArgs(), Data.CONTACT_ID);
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact(id).addDisplayName(cursor.getString(1));
                    contacts.put(id, contact);
                }
                if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2)) && !cursor.isNull(3)) {
                    contact.addPhoneNumber(new PhoneNumber(cursor.getString(3),
                            PhoneNumber.Type.fromValue(cursor.getInt(4)), cursor.getString(5), null));
                }
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<>(contacts.values());
    }

    // The first constraint becomes the where itself; later ones wrap the existing one with and.
    private Where addWhere(@Nullable Where existingWhere, @NonNull Where newWhere) {
        return existingWhere != null ? existingWhere.and(newWhere) : newWhere;
    }
}
