// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) identity.TwitterAuthClient: written from the
// app's callers (diary/TwitterPublishActivity), not from the library. No Twitter service answers here: sign-in
// starts no login screen, it opens a local session, makes it the active one and reports it on the main thread.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final int REQUEST_CODE = 0x7f7a;

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterSession session = new TwitterSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                Twitter.log("TwitterAuthClient", "signed in");
                callback.success(new Result<TwitterSession>(session));
            }
        });
    }

    /** Request code of the login screen's activity result. */
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** The local sign-in opens no login screen, so no result comes back to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
