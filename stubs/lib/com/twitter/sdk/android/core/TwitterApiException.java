// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core) TwitterApiException: written from the app's
// callers (diary/TwitterPublishActivity), not from the library. An error answer of the service.
package com.twitter.sdk.android.core;

public class TwitterApiException extends TwitterException {

    private final int errorCode;
    private final String errorMessage;

    public TwitterApiException(int errorCode, String errorMessage) {
        super(errorMessage + " (" + errorCode + ")", null);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
