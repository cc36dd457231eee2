// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) TwitterApiClient: written from the app's callers
// (diary/TwitterPublishActivity), not from the library. Hands out the local services for a session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService(session != null);
    }

    public MediaService getMediaService() {
        return new MediaService(session != null);
    }

    public StatusesService getStatusesService() {
        return new StatusesService(session != null);
    }
}
