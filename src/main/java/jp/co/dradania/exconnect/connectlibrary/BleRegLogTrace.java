/*
 * Writes checkpoint messages to the Android log at error level under one tag.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.util.Log;

public class BleRegLogTrace {
    private static final String TAG = "BleRegLogTrace";

    public static void print(String value) { Log.e(TAG, "checkpoint " + value); }
}
