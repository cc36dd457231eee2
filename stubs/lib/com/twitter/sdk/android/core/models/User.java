// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) models.User: written from the app's callers
// (diary/TwitterPublishActivity), which read nothing from it, not from the library.
package com.twitter.sdk.android.core.models;

public class User {
}
