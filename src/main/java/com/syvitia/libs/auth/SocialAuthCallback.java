/*
 * Receives the progress, cancel, error and account results reported by the Facebook and Google
 * sign-in helpers, plus Google's failure status.
 */
package com.syvitia.libs.auth;

import com.google.android.gms.common.api.Status;
import com.syvitia.libs.auth.mode.SocialAuthAccount;

public interface SocialAuthCallback {

    void showProgressDialog();

    void hideProgressDialog();

    void onCancel();

    void onError(Exception exception);

    void onProfileLoaded(SocialAuthAccount authAccount);

    void onGoogleFail(Status status);
}
