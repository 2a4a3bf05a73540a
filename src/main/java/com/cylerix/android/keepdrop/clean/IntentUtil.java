/*
 * Static helpers that open the large-file viewer, the trash cleaning animation screen and the
 * trash result screen. Each helper returns quietly when the context is null and passes its values
 * as intent extras under fixed keys.
 */
package com.cylerix.android.keepdrop.clean;

import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepdrop.clean.file.LargeFileVideoViewActivity;
import com.cylerix.android.keepdrop.clean.trash.TrashCleanAnimationActivity;
import com.cylerix.android.keepdrop.clean.trash.TrashCleanResultActivity;

import java.util.ArrayList;

public class IntentUtil {

    public static void toLargeFileVideoViewActivity(Context context, String path, int type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LargeFileVideoViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("trashType", type);
        context.startActivity(intent);
    }

    public static void toTrashCleaningAnimationActivity(Context context, ArrayList<String> paths, long resultSize, boolean isClearRam, int from) {
        if (context == null) {
            return;
        }
        // The path list travels through a static field on the target activity, not through the
        // intent. It is set before startActivity and stays until a later call replaces it.
        TrashCleanAnimationActivity.sTrashList = paths;
        Intent intent = new Intent(context, TrashCleanAnimationActivity.class);
        // This result-size key and "extra_from" are the same keys used by toTrashResultActivity.
        intent.putExtra("intent_trash_result_size", resultSize);
        intent.putExtra("is_clean_ram", isClearRam);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    public static void toTrashResultActivity(Context context, int extraFromValueResultTrashhelper, long resultSize) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TrashCleanResultActivity.class);
        intent.putExtra("extra_from", extraFromValueResultTrashhelper);
        intent.putExtra("intent_trash_result_size", resultSize);
        context.startActivity(intent);
    }
}
