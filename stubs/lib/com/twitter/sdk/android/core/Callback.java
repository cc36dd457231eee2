// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) Callback: written from the app's callers
// (diary/TwitterPublishActivity), not from the library. A retrofit2.Callback that turns the response into
// success(Result) or failure(TwitterException).
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<T>(response.body()));
        } else {
            failure(new TwitterApiException(response.code(), response.message()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(new TwitterException(t.getMessage(), t));
    }
}
