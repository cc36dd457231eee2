// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) Result: written from the app's callers
// (diary/TwitterPublishActivity), not from the library.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
