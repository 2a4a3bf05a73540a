package com.syvitia.libs.grade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the device's own app store (the brand store chosen by GraveUtil).
 */
class AppMarketUtils {

    /** Throws ActivityNotFoundException when no store handles market:// links. */
    public static void gotoMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
