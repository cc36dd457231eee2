/*
 * Base activity for the app's screens. Each instance is handed to ActivityCollector when created
 * and removed again when destroyed. Results from the app's dialogs are routed by dialog class to
 * per-type hook methods, which do nothing here so subclasses can override them. The activity
 * checks and requests the two location permissions and passes the answer to one stored callback.
 * On any configuration change it restarts HomeActivity with a reload flag whenever cloud
 * credentials are stored.
 */
package jp.co.dradania.exconnect.custom;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.setting.dialog.BaseDialog;
import jp.co.dradania.exconnect.setting.dialog.InputTextDialog;
import jp.co.dradania.exconnect.setting.dialog.ListDialog;
import jp.co.dradania.exconnect.setting.dialog.OnDialogResultClickListener;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.TenkeyDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.utils.TouchEffect;

public class CustomActivity extends AppCompatActivity
		implements View.OnClickListener, OnDialogResultClickListener {

	// ログ出力は無効化されている
	private static class Log  {
		private static void d(String tag, String msg) {
		}
	}

    /**
     * Both bases lie above the fixed message ids 1 to 10 declared below, so ids counted up from
     * 1000 or 2000 cannot equal them.
     */
    public static final int MSG_FIRST_USER = 1000;
    public static final int MSG_FIRST_USER_FRAGMENT = 2000;//Fragment

    /**
     * SP001からのイベント通知
     */
    public static final int MSG_NOTIFY_SP001_CONNECT_CLOUD = 1;
    /**
     * Fragment間のイベント通知
     */
    public static final int MSG_NOTIFY_TOP_FLAGMENT = 2;
    /**
     * Fragment間のイベント通知
     */
    public static final int MSG_NOTIFY_FLAGMENT = 3;
    /**
     * レジスタ設定のBluetooth設定画面からのイベント通知
     */
    public static final int MSG_BLUETOOTH_SETTINGS = 4;
    /**
     * レジスタ情報の受信完了イベント通知
     */
    public static final int MSG_GETREGINFO_FINISHED = 5;
    /**
     * レジスタ設定情報の受信完了イベント通知
     */
    public static final int MSG_GETREGSETTINGS_FINISHED = 6;
    /**
     * Activity終了イベント通知
     */
    public static final int MSG_APP_FINISH= 7;

    /**
     * バックボタンイベント
     */
    public static final int MSG_APP_BACK= 8;

    /**
     * UIへのイベント通知
     */
    public static final int MSG_CONNECT_FIELD = 9;

    /**
     * バックボタンイベント(追加)
     */
    public static final int MSG_ADD_APP_BACK = 10;

    /**
     * One shared TouchEffect instance is the touch listener for every view wired through
     * setTouchNClick, both in this activity and in CustomFragment.
     */
    public static final TouchEffect TOUCH = new TouchEffect();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        Log.d("###Activity###", "onCreate() " + this);
		// Paired with removeActivity in onDestroy, so each instance is registered for exactly its
		// own lifetime.
		ActivityCollector.addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
        Log.d("###Activity###", "onDestroy() " + this);
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public ActionBar getSupportActionBar() {
		return super.getSupportActionBar();
	}

	/**
	 * Does nothing here, yet CustomFragment.onStart passes the resolved label string to it, so a
	 * subclass must override it for that title to show.
	 */
	public void setActionBarTitle(String title) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
        // The Up/home item closes this screen, and the item is still passed to super afterwards.
        if (i == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
        Log.d("###Activity###", "onStart() " + this);
	}

	@Override
	protected void onStop() {
		super.onStop();
        Log.d("###Activity###", "onStop() " + this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        Log.d("###Activity###", "onPause() " + this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        Log.d("###Activity###", "onResume() " + this);
	}

	/**
	 * Does nothing in the base class. CustomFragment.onStart sends MSG_NOTIFY_TOP_FLAGMENT here
	 * with the fragment's position in arg1, so a subclass must override this to react.
	 */
	public void sendUiMessage(Message msg) {
		// UIメッセージ処理
	}

	/**
	 * The id must exist in the current content view, because setClick dereferences the view that
	 * findViewById returns.
	 */
	public View setTouchNClick(int viewId) {
		View v = setClick(viewId);
		v.setOnTouchListener(TOUCH);
		return v;
	}

	/**
	 * Taps then reach onClick, which stays empty unless a subclass overrides it.
	 */
	public View setClick(int id) {
		View v = findViewById(id);
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
	}

	public void onWarningConfirmDialogResult(int requestId, DialogAction which) {
		// ダイアログ処理
	}

	public void onInputTextDialogResult(int requestId, DialogAction which, String text) {
		// ダイアログ処理
	}

	public void onProgressBarResult(int requestId) {
		// プログレスバーダイアログ処理
	}

	public void onListDialogResult(int requestId, DialogAction which, String item) {
		// リストダイアログ処理
	}

	public void onTenkeyDialogResult(int requestId, DialogAction which, String inputValue) {
		// テンキーダイアログ処理
	}

	/**
	 * The match is on exact class identity, so a dialog class not listed here is dropped silently.
	 * WarningConfirmDialog loses inputValue and ProgressBarDialog passes only requestId. Example:
	 * a ListDialog result with item "A" calls onListDialogResult(id, which, "A").
	 */
	@Override
	public void onDialogResultClick(int requestId, Class<? extends BaseDialog> dialog,
				DialogAction which, String inputValue) {

		// 結果に応じた処理を実施
		if (dialog == InputTextDialog.class) {
			onInputTextDialogResult(requestId, which, inputValue);
		}
		else if (dialog == WarningConfirmDialog.class) {
			onWarningConfirmDialogResult(requestId, which);
		}
		else if (dialog == ProgressBarDialog.class) {
			onProgressBarResult(requestId);
		}
		else if (dialog == ListDialog.class) {
			onListDialogResult(requestId, which, inputValue);
		}
		else if (dialog == TenkeyDialog.class) {
			onTenkeyDialogResult(requestId, which, inputValue);
		}
	}


    /**
     * ローケーション一括権限取得用
     */
    private PermissionResultCallback callback;
    /**
     * Returns true only when both coarse and fine location are granted. The else-if stops at the
     * first permission that is missing.
     */
    public boolean checkRequestPermission() {
        boolean res = true;
        if(PackageManager.PERMISSION_GRANTED != checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION)){
            // 権限許可を取得していない
            res = false;
        }
        else if(PackageManager.PERMISSION_GRANTED != checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION)){
            // 権限許可を取得していない
            res = false;
        }
        return res;
    }
    public interface PermissionResultCallback{
        void onPermissionResult(int requestCode, String[] permission, int[] grantResult);
    }
    /**
     * The callback is stored even when nothing ends up being requested. If both permissions are
     * already granted, no request is made and the callback is not called from here. Example: if
     * only fine location is missing, p becomes [FINE] and is requested with code 1.
     */
    public void requestPermission(PermissionResultCallback callback) {
        this.callback = callback;
        List<String> permission =new ArrayList<>();
        if(PackageManager.PERMISSION_GRANTED != checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION)){
            // 権限許可を取得していない
            permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(PackageManager.PERMISSION_GRANTED != checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION)){
            // 権限許可を取得していない
            permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // パーミッション許可要求
        String[] p =new String[permission.size()];
        // p is allocated at the list's exact size, so toArray fills it in place.
        permission.toArray(p);
        if(0 != p.length){
            requestPermissions(p, 1);
        }
    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // The callback from the latest requestPermission call receives every result, whatever its
        // request code. It stays null until requestPermission has been called.
        if(null != callback){
            callback.onPermissionResult(requestCode,permissions,grantResults);
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

	/**
	 * 構成変更時、クラウド接続中であればHomeActivityを再読み込みで起動して終了する。
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The stored cloud user id and password are read before super runs, so the reload decision
		// below rests on them.
		ConnectDataBase_SP001 connectDb_SP001 = new ConnectDataBase_SP001(this);
		String userId = connectDb_SP001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_USERID);
		String password = connectDb_SP001.SP001_CloudPasswordSearch();
		super.onConfigurationChanged(newConfig);
		// クラウド接続中
		if (!userId.isEmpty() && !password.isEmpty()) {
			// The reload happens only when both values are non-empty. In that case HomeActivity
			// starts with ARGUMENT_RELOAD set to true and this screen finishes; otherwise only
			// super's handling runs.
			Intent intent = new Intent(CustomActivity.this, HomeActivity.class);
			intent.putExtra("ARGUMENT_RELOAD", true);
			startActivity(intent);
			finish();
		}
	}
}
