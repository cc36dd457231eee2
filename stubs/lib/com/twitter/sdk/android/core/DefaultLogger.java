// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) DefaultLogger: written from the app's callers
// (connectlibrary/PhoneCommon), not from the library. Logs to android.util.Log from the given level up.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {

    private final int level;

    public DefaultLogger(int level) {
        this.level = level;
    }

    void d(String tag, String message) {
        if (level <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }
}
