// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) models.Tweet: written from the app's callers
// (diary/TwitterPublishActivity), not from the library.
package com.twitter.sdk.android.core.models;

public class Tweet {

    public final String text;

    public Tweet(String text) {
        this.text = text;
    }
}
