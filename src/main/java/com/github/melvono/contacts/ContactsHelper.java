package com.github.melvono.contacts;

import android.content.Context;

public class ContactsHelper {
    private static Context context;

    /**
     * Only the application context is kept, so this static field does not hold an activity.
     */
    public static void initialize(Context context) {
        ContactsHelper.context = context.getApplicationContext();
    }

    /**
     * Throws until initialize has run; each call returns a new Update.
     */
    public static Update getContactsHelper() {
        if (context == null) {
            throw new IllegalStateException("Contacts library not initialized");
        }

        return new Update(context);
    }
}
