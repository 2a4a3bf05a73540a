/*
 * Runs Google sign-in through the GoogleApiClient sign-in API and reports the result to a
 * SocialAuthCallback. startActivityForAuthGoogle stores the callback and builds or reuses the
 * client. It then launches the sign-in screen from the fragment if one was given, or else from the
 * activity, and shows progress. The host must pass its activity results to onActivityResult. That
 * method turns a success into a SocialAuthAccount or reports the failure status, then frees the
 * client and hides progress.
 */
package com.syvitia.libs.auth.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.syvitia.libs.auth.SocialAuthCallback;
import com.syvitia.libs.auth.mode.SocialAuthAccount;

public class GoogleAuth {
    /**
     * Request code that onActivityResult matches to recognise the sign-in result.
     */
    public final static int RC_SIGN_IN = 8;

    private final Activity activity;
    private String clientId;
    private Fragment fragment;
    private GoogleApiClient mGoogleApiClient;
    private SocialAuthCallback authCallback;

    /**
     * With a fragment, the sign-in result is delivered to that fragment's onActivityResult instead
     * of the activity's.
     */
    public GoogleAuth(Activity activity, Fragment fragment, String clientId) {
        this(activity, clientId);
        this.fragment = fragment;
    }

    public GoogleAuth(Activity activity, String clientId) {
        this.activity = activity;
        this.clientId = clientId;
    }

    public void startActivityForAuthGoogle(SocialAuthCallback callback) {
        authCallback = callback;
        // An existing client is reused, and is disconnected first if it is not connected. Otherwise
        // a new client is built.
        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        } else {
            // The ID token is requested for clientId; onActivityResult passes it on as the account
            // token.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestProfile()
                    .requestEmail()
                    .requestIdToken(clientId)
                    .build();

            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
            // enableAutoManage needs the activity to be a FragmentActivity; any other Activity
            // fails this cast with a ClassCastException, which is not caught here.
            builder.enableAutoManage((FragmentActivity) activity, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                }
            });
            mGoogleApiClient = builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        if (fragment == null) {
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            fragment.startActivityForResult(signInIntent, RC_SIGN_IN);
        }

        // Progress is shown after launching; onActivityResult hides it.
        if (callback != null) {
            callback.showProgressDialog();
        }
    }

    /**
     * free and hideProgressDialog run for every request code, not just RC_SIGN_IN, so results
     * meant for other requests also end the progress of a pending sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (authCallback != null) {
                    // A missing photo URL gives a null avatar.
                    String avatar = account == null || account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
                    SocialAuthAccount authAccount = new SocialAuthAccount();
                    authAccount.setToken(account.getIdToken());
                    authAccount.setUserId(account.getId());
                    authAccount.setLoginEmail(account.getEmail());
                    authAccount.setDisplayName(account.getDisplayName());
                    authAccount.setAvatar(avatar);
                    authCallback.onProfileLoaded(authAccount);
                }
            } else {
                // Google Sign In failed, update UI appropriately
                if (authCallback != null) {
                    authCallback.onGoogleFail(result.getStatus());
                }
                Log.d("TAG", "onActivityResult: " + result.getStatus().isSuccess() + " " + result.getStatus().getStatusMessage() + " " + result.getStatus().getStatusCode());
            }
        }
        // free does not clear mGoogleApiClient, so the next sign-in reuses this client rather than
        // building a new one.
        free();
        if (authCallback != null) {
            authCallback.hideProgressDialog();
        }
    }

    /**
     * Only a connected client is released, and auto-management is stopped before disconnecting.
     */
    public void free() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.stopAutoManage((FragmentActivity) activity);
            mGoogleApiClient.disconnect();
        }
    }

    public void signOut() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // A fresh client is built just for sign-out, so no earlier sign-in in this instance is
        // needed; Firebase is signed out as well.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        mGoogleSignInClient.signOut();
        FirebaseAuth.getInstance().signOut();
    }
}
