// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) services.AccountService: written from the
// app's callers (diary/TwitterPublishActivity), not from the library. Answers locally.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;

public class AccountService {

    private final boolean signedIn;

    public AccountService(boolean signedIn) {
        this.signedIn = signedIn;
    }

    /** The signed-in user; a local session is always valid. */
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new LocalCall<User>(signedIn ? new User() : null, "account/verify_credentials.json");
    }
}
