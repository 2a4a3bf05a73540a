/*
 * Declares an empty view and presenter pair for the clean result page.
 */
package com.cylerix.android.keepdrop.clean.trash;

import com.cylerix.android.keepdrop.clean.IBaseView;

public interface TrashCleanResultContract {
    interface View extends IBaseView<Presenter> {

    }

    interface Presenter {
    }
}
