/*
 * Wraps Facebook login for a host screen. An off-screen LoginButton starts the login, the host
 * forwards activity results into a CallbackManager, and cancel or error outcomes go to a
 * SocialAuthCallback. The account is reported through a ProfileTracker, which builds a
 * SocialAuthAccount from the current access token and the new profile. When a token already
 * exists, clickLogin reports it at once without starting login. release detaches the tracker and
 * the button, and signOut clears both the Firebase and the Facebook sessions.
 */
package com.syvitia.libs.auth.fb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.auth.FirebaseAuth;
import com.syvitia.libs.auth.SocialAuthCallback;
import com.syvitia.libs.auth.mode.SocialAuthAccount;

public class FacebookAuth implements LifecycleObserver {
    private static final String TAG = "FacebookLogin";

    private LoginButton loginButton;
    private SocialAuthCallback authCallback;

    private CallbackManager mCallbackManager;
    private FirebaseAuth mAuth;
    private ProfileTracker mProfileTracker;

    public FacebookAuth(Context context, SocialAuthCallback callback) {
        this.authCallback = callback;

        // Only a LifecycleOwner context gets release called on ON_DESTROY; for any other context
        // the caller must call release itself.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        mCallbackManager = CallbackManager.Factory.create();
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile profile, Profile profile1) {
                // The new profile is the second argument; when it is null, as when the profile is
                // cleared on logout, nothing is reported.
                if (profile1 != null && authCallback != null) {
                    SocialAuthAccount authAccount = new SocialAuthAccount();
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    authAccount.setToken(token.getToken());
                    authAccount.setUserId(token.getUserId());
                    authAccount.setDisplayName(profile1.getName());
                    // Requests a 120 by 120 picture; a null URI leaves the avatar null rather than
                    // the string "null" that String.valueOf would give.
                    Uri uri = profile1.getProfilePictureUri(120, 120);
                    authAccount.setAvatar(uri == null ? null : String.valueOf(uri));
                    authCallback.onProfileLoaded(authAccount);
                }
            }
        };

        loginButton = new LoginButton(context);
        loginButton.setReadPermissions("email", "public_profile");
        // Only cancel and error are forwarded from this callback; the account is reported by the
        // profile tracker above.
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
                if (authCallback != null) {
                    authCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
                if (authCallback != null) {
                    authCallback.onError(error);
                }
            }
        });
    }

    /**
     * With an existing token, the account carries only the token and the user id, with no name or
     * avatar. Otherwise the hidden button's click starts the login flow, which does nothing once
     * release has cleared the button.
     */
    public void clickLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            SocialAuthAccount authAccount = new SocialAuthAccount();
            authAccount.setToken(accessToken.getToken());
            authAccount.setUserId(accessToken.getUserId());
            if (authCallback != null) {
                authCallback.onProfileLoaded(authAccount);
            }
        } else {
            //login
            if (loginButton != null) {
                loginButton.performClick();
            }
        }
    }

    /**
     * Returns null when no Facebook access token is current.
     */
    public static SocialAuthAccount getCurrentFBAccount(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            SocialAuthAccount authAccount = new SocialAuthAccount();
            authAccount.setToken(accessToken.getToken());
            authAccount.setUserId(accessToken.getUserId());
            return authAccount;
        } else {
            return null;
        }
    }

    /**
     * Must be called from the host's onActivityResult, or the login outcome never reaches the
     * registered callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void release() {
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
            mProfileTracker = null;
        }

        if (loginButton != null) {
            loginButton.unregisterCallback(mCallbackManager);
            loginButton = null;
        }
    }

    /**
     * Signs out of Firebase as well as Facebook, so a Firebase session from another provider is
     * ended too.
     */
    public void signOut() {
        mAuth.signOut();
        LoginManager.getInstance().logOut();
    }
}
