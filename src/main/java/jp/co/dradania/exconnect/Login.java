/*
 * Runs the sign-in flow by showing the cloud account start fragment. On each resume where a check
 * is pending, it runs BluetoothDeviceDeal's device check and asks RegInfo for registration info
 * when registered devices are found. Its Handler receives its own codes and those sent by
 * BluetoothDeviceDeal, and opens Bluetooth settings, shows the pairing dialog, finishes, or moves
 * to HomeActivity. isCheckBTDevice is set in onCreate and after Bluetooth settings, and cleared
 * when the check runs, so each trigger gives one check.
 */
package jp.co.dradania.exconnect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.ui.CloudServiceAccountSettingsStartFragment;
import jp.co.dradania.exconnect.ui.RegInfo;

/**
 * ログイン画面
 */
public class Login extends CustomActivity implements Handler.Callback, BluetoothDeviceDeal.PairFinishCallBack {

    private static final String TAG = "Login";

    /**
     * Public so other classes can send it through this activity's handler; handling it opens
     * HomeActivity.
     */
    public static final int MSG_START_MAINACTIVITY = 1001;

    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;

    private static Context context;
    private boolean isCheckBTDevice = false;
    private RegInfo mRegInfo = null;
    private Handler mUiHandler;
    private BluetoothDeviceDeal bluetoothDeviceDeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        context = getApplicationContext();
        mUiHandler = new Handler(this);

        // Arms the device check for the first onResume, which follows onCreate.
        isCheckBTDevice = true;
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // RegInfo is created only once a check finds devices or pairing finishes, so it may still
        // be null here.
        if(mRegInfo != null) {
            mRegInfo.onDetach();
        }
    }

    @Override
    public void setActionBarTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        CustomFragment customFragment = (CustomFragment) fm.findFragmentById(R.id.content_frame);
        if (!customFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void setupView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.ActionBarの文字色));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.actionbar_icon_back);

        Fragment fragment;
        //userIdがSP001に登録されているかチェック
        String userId = new ConnectDataBase_SP001(this).SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_USERID);
        // With no stored user id the setting-done flag is reset, so SplashScreen keeps sending
        // later launches here until setup completes; otherwise the fragment is built with argument
        // 11.
        if(TextUtils.isEmpty(userId)){
            LoginInfo.settingInit(getApplicationContext());
            fragment = CloudServiceAccountSettingsStartFragment.newInstance();
        }else{
            fragment = CloudServiceAccountSettingsStartFragment.newInstance(11);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth settings request re-arms the check; onActivityResult runs before
        // onResume, so the check repeats as the activity returns.
        if(requestCode == REQUEST_BLUETOOTH_SETTINGS){
            isCheckBTDevice = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isCheckBTDevice) {
            isCheckBTDevice = false;
            // A new instance per check; message 10 and onPairFinish use the latest one, so they
            // depend on onResume having run at least once.
            bluetoothDeviceDeal = new BluetoothDeviceDeal(this, this);
            int ticketCount = bluetoothDeviceDeal.BluetoothDeviceCheck();
            // -1 (a dialog was shown), -2 and 0 start nothing here; only a positive count loads
            // registration info.
            if(ticketCount > 0){
                if(mRegInfo == null) {
                    mRegInfo = new RegInfo(this, mUiHandler);
                }
                mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO,null);

            }
        }
    }

    private void snedMessageToFragment(Message msg) {
        FragmentManager fm = getSupportFragmentManager();
        CustomFragment customFragment = (CustomFragment) fm.findFragmentById(R.id.content_frame);
        customFragment.sendUiMessage(msg);
    }

    @Override
    public void sendUiMessage(final Message msg) {
        mUiHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean ret = true;
        // Codes 4, 7, 8 and 10 come from BluetoothDeviceDeal and its dialogs; 4 opens Bluetooth
        // settings for a result that re-arms the device check. Unlike HomeActivity, every handled
        // code returns true.
        switch (msg.what) {

            case 4:
                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), REQUEST_BLUETOOTH_SETTINGS);
                break;
            case 5:
                snedMessageToFragment(msg);
                break;
            case 7:
                finish();
                break;
            case 10:
                bluetoothDeviceDeal.showBluetoothPairDialog();
                break;
            case MSG_START_MAINACTIVITY:
                // CLEAR_TOP plus finish leaves HomeActivity in place of the login screen, told to
                // reload.
                Intent intent = new Intent(Login.this, HomeActivity.class);
                intent.putExtra("ARGUMENT_RELOAD", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case 8:
                finish();
                break;
            case 9:
                onPairFinish();
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    @Override
    public void onPairFinish() {
        // Built lazily with this activity's handler, so RegInfo's replies come back through
        // handleMessage.
        if(mRegInfo == null) {
            mRegInfo = new RegInfo(this, mUiHandler);
        }
        // bondDevice was set by BluetoothDeviceDeal just before this callback runs.
        mRegInfo.receiveRegiData(bluetoothDeviceDeal.bondDevice, false);
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Keeps two flags in a private SharedPreferences file: setup done, which SplashScreen reads to
     * choose HomeActivity, and a cloud guidance flag. Both read as false when never written. The
     * key strings must stay as they are, since saved values are looked up under them.
     */
    public static class LoginInfo {
        private static final String PREF_FILENAME = "accountsettings_info";

        private static final String PREF_SETTING_DONE = "setting_doen";
        private static final String PREF_CONNECT_CLOUD_GUIDANCE = "connect_cloud_guidance";

        private static SharedPreferences getPreferences(Context con) {
            return con.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        }

        public static boolean isSettingDone(Context con) {
            return getPreferences(con).getBoolean(PREF_SETTING_DONE, false);
        }

        public static void settingInit(Context con) {
            // commit writes synchronously, so the new value is stored before the method returns.
            SharedPreferences.Editor editor = getPreferences(con).edit();
            editor.putBoolean(PREF_SETTING_DONE, false);
            editor.commit();
        }

        public static void settingDone(Context con) {
            SharedPreferences.Editor editor = getPreferences(con).edit();
            editor.putBoolean(PREF_SETTING_DONE, true);
            editor.commit();
        }

        public static boolean isConnectCloudGuidance(Context con) {
            return getPreferences(con).getBoolean(PREF_CONNECT_CLOUD_GUIDANCE, false);
        }

        public static void setConnectCloudGuidance(Context con, boolean done) {
            SharedPreferences.Editor editor = getPreferences(con).edit();
            editor.putBoolean(PREF_CONNECT_CLOUD_GUIDANCE, done);
            editor.commit();
        }
    }
}
