// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) Twitter: written from the app's callers
// (connectlibrary/PhoneCommon), not from the library. No Twitter service answers here; the stand-in signs in
// and posts locally.
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig config;

    /** Called once from the Application's onCreate. */
    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
        log("Twitter", "initialized");
    }

    /** Writes to the configured logger when debug is on (used by the stand-in itself). */
    public static void log(String tag, String message) {
        if (config != null && config.debug && config.logger != null) {
            config.logger.d(tag, message);
        }
    }
}
