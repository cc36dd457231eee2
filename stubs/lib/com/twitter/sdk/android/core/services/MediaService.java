// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) services.MediaService: written from the app's
// callers (diary/TwitterPublishActivity), not from the library. Takes the upload and answers a new media id.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.models.Media;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.RequestBody;
import retrofit2.Call;

public class MediaService {

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final boolean signedIn;

    public MediaService(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public Call<Media> upload(RequestBody media, RequestBody mediaData, RequestBody additionalOwners) {
        Media answer = null;
        if (signedIn) {
            answer = new Media(String.valueOf(NEXT_ID.incrementAndGet()));
            long size = -1;
            try {
                size = media.contentLength();
            } catch (IOException ignored) {
            }
            Twitter.log("MediaService", "uploaded " + size + " bytes as media " + answer.mediaIdString);
        }
        return new LocalCall<Media>(answer, "media/upload.json");
    }
}
