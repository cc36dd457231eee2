// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) TwitterAuthConfig: written from the app's
// callers (connectlibrary/PhoneCommon), not from the library. Holds the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
