// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) TwitterCore: written from the app's callers
// (diary/TwitterPublishActivity), not from the library. Holds the signed-in session for the process.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /** API client for the active session. */
    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(sessionManager.getActiveSession());
    }
}
