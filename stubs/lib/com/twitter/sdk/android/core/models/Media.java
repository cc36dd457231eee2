// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) models.Media: written from the app's callers
// (diary/TwitterPublishActivity), not from the library.
package com.twitter.sdk.android.core.models;

public class Media {

    public final String mediaIdString;

    public Media(String mediaIdString) {
        this.mediaIdString = mediaIdString;
    }
}
