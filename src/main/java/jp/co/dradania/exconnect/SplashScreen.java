/*
 * Shows the splash layout for at least three seconds while a background thread picks the next
 * screen and deletes ticket records no longer needed. It then opens HomeActivity or Login and
 * finishes. HomeActivity is chosen only when a cloud user id is stored and LoginInfo reports setup
 * done; every other case goes to Login.
 */
package jp.co.dradania.exconnect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;

/**
 * スプラッシュ画面。
 */
public class SplashScreen extends Activity {
    /** Log Tag*/
    private static final String TAG = SplashScreen.class.getSimpleName();

    private static final int ACTIVITY_LOGIN = 0;
    private static final int ACTIVITY_MAIN = 1;

    /*
     * メソッド名：onCreate()
     * 機能概要：スプラッシュクラス　生成処理
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        // Debug log
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        Point windowSize = new Point();
        display.getRealSize(windowSize);
        // Converts pixel size to dp for the log, e.g. 1080 px at density 2.625 gives about 411.4
        // dp.
        float dpWidth = windowSize.x / metrics.density;
        float dpHeight = windowSize.y / metrics.density;
        Log.d(TAG, "dpWidth=" + dpWidth + ", dpHeight=" + dpHeight);

        startSplash();
    }

    private void startSplash() {

        /*
         * 画面表示及びファイルオープンを必要時間表示
         */
        new Thread(new Runnable() {

            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                final int startActivity;
                String userId = new ConnectDataBase_SP001(getApplicationContext()).SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_USERID);
                if(!TextUtils.isEmpty(userId)) {
                    if (Login.LoginInfo.isSettingDone(getApplicationContext()))
                        startActivity = ACTIVITY_MAIN;
                    else
                        startActivity = ACTIVITY_LOGIN;
                } else {
                    startActivity = ACTIVITY_LOGIN;
                }
                // 不要になった切符レコードを削除する
                ConnectDataBase_SR001 SR001 = new ConnectDataBase_SR001(getApplicationContext());
                PhoneCommon phoneCommon = (PhoneCommon) getApplication();
                SR001.SR001_NoNeedRecordDelete(phoneCommon);

                // The wait counts from the start of the work, e.g. 1200 ms of work leaves 1800 ms
                // to sleep, while work over 3000 ms skips the sleep.
                long timeToWait = 3000 - (System.currentTimeMillis() - startTime);
                if (timeToWait > 0) {
                    try {
                        Thread.sleep(timeToWait);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        doFinish(startActivity);
                    }
                });
            }

        }).start();
    }

    private void doFinish(int startActivity) {
        // If the user left during the wait, the activity is already finishing and no next screen
        // is opened.
        if (!isFinishing()) {
            Intent intent;
            if (startActivity == ACTIVITY_MAIN) {
                intent = new Intent(SplashScreen.this, HomeActivity.class);
                intent.putExtra("ARGUMENT_RELOAD", true);
            } else {
                intent = new Intent(SplashScreen.this, Login.class);
            }
            // CLEAR_TOP plus finish keeps the splash out of the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
