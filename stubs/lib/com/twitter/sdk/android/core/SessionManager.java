// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) SessionManager: written from the app's callers
// (diary/TwitterPublishActivity), not from the library. Keeps the active session in memory.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    /** Set by the sign-in (identity.TwitterAuthClient). */
    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
    }
}
