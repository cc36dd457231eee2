// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) TwitterException: written from the app's callers
// (diary/TwitterPublishActivity), not from the library.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
