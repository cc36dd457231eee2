// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) TwitterSession: written from the app's callers
// (diary/TwitterPublishActivity), not from the library. The app reads nothing from a session, only checks for one
// and passes it on, so the local session made by the sign-in holds no token.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
