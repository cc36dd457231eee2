// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) services.StatusesService: written from the
// app's callers (diary/TwitterPublishActivity), not from the library. Takes the status and answers the tweet.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.models.Tweet;

import retrofit2.Call;

public class StatusesService {

    private final boolean signedIn;

    public StatusesService(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public Call<Tweet> update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                              Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                              String mediaIds) {
        Tweet answer = null;
        if (signedIn) {
            answer = new Tweet(status);
            Twitter.log("StatusesService", "posted \"" + status + "\"" + (mediaIds != null ? " with media " + mediaIds : ""));
        }
        return new LocalCall<Tweet>(answer, "statuses/update.json");
    }
}
