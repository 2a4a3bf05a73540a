/*
 * Writes to the Android contacts provider in batches of ContentProviderOperations, and only when
 * both contact read and write permissions are held. Adding a contact first runs the delete path
 * for the same display name. It then looks the name up again with the whereEqualTo/find lookup
 * from Query, and inserts a raw contact, a structured-name row and one phone row per number in a
 * single batch. Deleting finds every contact with that display name and removes its raw contacts
 * and data rows in one batch. A failed batch is logged and not rethrown.
 */
package com.github.melvono.contacts;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.github.melvono.permission.PermissionsManager;

import java.util.ArrayList;
import java.util.List;

public final class Update extends Query {
    private static final String TAG = "Update";
    /**
     * Used for the permission check and to get the ContentResolver, and also passed to the Query
     * constructor.
     */
    private final Context context;

    public Update(Context context) {
        super(context);

        this.context = context;
    }

    public void addContact(Contact contact) {
        final String[] permissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        };
        final PermissionsManager permissionsManager = PermissionsManager.getInstance();
        final boolean granted = permissionsManager.hasAllPermissions(context, permissions);
        // If either permission is missing, the method returns before logging or changing anything.
        if (!granted) {
            return;
        }
        Log.w(TAG, "**add start**");
        if (contact == null) return;
        // Deleting by name before the existence check makes add act as a replace; the lookup below
        // then stops the insert only if matches survived, for example when the delete batch
        // failed.
        deleteContact(contact);

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final List<Contact> existingContacts = whereEqualTo(Contact.Field.DisplayName, contact.getDisplayName()).find();
        if (existingContacts != null && !existingContacts.isEmpty()) {
            Log.d(TAG, "contact already exist. exit.");
        } else if (!TextUtils.isEmpty(contact.getDisplayName())
                && !contact.getDisplayName().trim().equals("")) {
            // The list is still empty, so this index is 0, and each later insert uses
            // withValueBackReference to take the raw contact id produced by operation 0.
            int rawContactInsertIndex = operations.size();
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());
            Log.d(TAG, "rawContactInsertIndex：" + rawContactInsertIndex);

            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, contact.getDisplayName())
                    .build());
            Log.d(TAG, "add name: " + contact.getDisplayName());

            if (contact.getPhoneNumbers() != null && !contact.getPhoneNumbers().isEmpty()) {
                // Every number is stored as TYPE_MOBILE; two numbers give a batch of four
                // operations: raw contact, name and two phones.
                for (PhoneNumber number : contact.getPhoneNumbers()) {
                    operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                            .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
                            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                            .withValue(Phone.NUMBER, number.getNumber())
                            .withValue(Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .build());
                    Log.d(TAG, "add number1: " + number.getNumber());
                }
            }

            try {
                final ContentResolver contentResolver = context.getContentResolver();
                contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                Log.d(TAG, "add contact success.");
            } catch (Exception e) {
                Log.d(TAG, "add contact failed.");
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        } else {
            Log.d(TAG, "contact name is empty. exit.");
        }
        Log.w(TAG, "**add end**");
    }

    public void deleteContact(Contact contact) {
        final String[] permissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS
        };
        final PermissionsManager permissionsManager = PermissionsManager.getInstance();
        final boolean granted = permissionsManager.hasAllPermissions(context, permissions);
        if (!granted) {
            return;
        }
        Log.w(TAG, "**delete start**");

        if (contact == null) return;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The match is by display name only, so every contact sharing the name is removed, not
        // just the one passed in.
        List<Contact> contacts = whereEqualTo(Contact.Field.DisplayName, contact.getDisplayName()).find();
        if (!contacts.isEmpty()) {
            for (Contact contactTemp : contacts) {
                // A match with an id of 0 is skipped; the other matches are still deleted.
                if (contactTemp.getId() == 0) {
                    continue;
                }
                // Each match adds two deletes: raw contacts whose CONTACT_ID equals the id, and
                // data rows whose contact id column equals it.
                operations.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                        .withSelection(RawContacts.CONTACT_ID + "=" + contactTemp.getId(), null)
                        .build());
                operations.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                        .withSelection(Contact.Field.ContactId.getColumn() + "=" + contactTemp.getId(), null)
                        .build());
                Log.d(TAG, "delete contact: " + contactTemp.getDisplayName());
            }
        }
        // With no matches the batch is empty and is still applied, which changes nothing.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            Log.d(TAG, "delete contact success");
        } catch (Exception e) {
            Log.d(TAG, "delete contact failed");
            Log.e(TAG, e.getMessage());
        }
        Log.w(TAG, "**delete end**");
    }
}
