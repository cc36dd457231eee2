/*
 * Runs the Bluetooth registration flow for paired devices. Each bonded device that passes the
 * registration check is compared with the SR001 tables; its registration data is read over
 * Bluetooth when none is stored, and its 022 setting file is fetched or sent. The flow can then
 * sync with the cloud service and finally tells the screen what to show through numbered messages
 * on the UI handler. initdeal must be called first, and receiveRegiData starts the flow for a
 * newly paired device. Each step is a numbered case of mCommandHandler on the main looper, while
 * an AsyncTask polls the shared volatile getreginfodeal flag every 50 ms until a step sets it to
 * REGINFODEAL_END; its onPostExecute then picks the next step. The fields regcode, bdcode, device,
 * errorno, initdealmode and mDialog are shared by tasks, callbacks and dialogs, so each step reads
 * what the previous one left there.
 */
package jp.co.dradania.exconnect.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.dradania.exconnect.BluetoothDeviceDeal;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.BluetoothRegDataDeal;
import jp.co.dradania.exconnect.connectlibrary.BluetoothRegWorkDeal;
import jp.co.dradania.exconnect.connectlibrary.CloudEntryRegInfo;
import jp.co.dradania.exconnect.connectlibrary.CloudGetRegInfo;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.DataRegInfo;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.connectlibrary.RegTest;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.regfile.logical.File022GEN;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.manager.DBManger;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * 登録情報クラス
 */

public class RegInfo {
    //-----------------------------------------------------------------------
    // 内部クラス
    //-----------------------------------------------------------------------
    /**
     * 端末追加登録 非同期実行
     */
    private class RegAddDealTask extends AsyncTask {
        private final String TAG = "RegAddDealTask";
        /**
         * Device handled by this run; a null device ends the task at once with nothing done.
         */
        private BluetoothDevice bluetoothDevice = null;

        /**
         * コンストラクタ
         */
        public RegAddDealTask(BluetoothDevice device) {
            Log.d(TAG, "RegAddDealTask init");
            bluetoothDevice = device;
        }

        @Override
        protected void onPreExecute() {
            // A null device sets the flag to END right away, so doInBackground returns on its
            // first check and onPostExecute runs with whatever errorno already holds.
            if (bluetoothDevice != null)
            {
                // In add-registration mode the run only does a test send (command 10). That step's
                // worker thread releases the flag once the test ends, and onPostExecute then
                // offers the registration-data dialog.
                if (initdealmode == INITDEALMODE_REGECHOBACK) {
                    //追加登録モードの場合は試験送信
                    CommandHandlerSendMessage(10);
                } else {
                    // Devices failing bluetoothDeviceRegCheck are skipped by ending the wait at
                    // once. For a device that passes, the MAC address, the Bluetooth name and the
                    // stored owner code go into the shared fields that commands 8, 9001 and 9002
                    // read later.
                    if (PhoneCommon.bluetoothDeviceRegCheck(mActivity, bluetoothDevice)) {
                        // Bluetooth接続
                        bdcode = bluetoothDevice.getAddress();
                        deviceregcode = bluetoothDevice.getName();
                        ConnectDataBase_SR001 SR001db = new ConnectDataBase_SR001(mActivity);
                        regcode = SR001db.SR001_DeviceNameSearch(bdcode);
                        // An empty owner code from SR001 is turned into null, so later lookups see
                        // no owner rather than a blank one.
                        if (regcode != null && regcode.length() <= 0) {
                            regcode = null;
                        }
                        //切断状態のものは処理しない
                        String connectstate = SR001db.SR001_RegConnectStateSearch(null, bdcode);
                        // A device recorded as not connected is left out without any Bluetooth
                        // traffic; ending the flag here makes the task finish with errorno
                        // unchanged.
                        if (connectstate != null && connectstate.equals(ConnectDataBase_SR001.SR001_CONNECTSTATE_NO_CONNECT)) {
                            getreginfodeal = REGINFODEAL_END;
                            return;
                        }

                        // No stored registration data means command 8 must read it from the device
                        // first. That command's callback continues to the setting-file steps
                        // itself, so nothing more is queued here.
                        byte[] regdata = SR001db.SR001_RegInfoSearch(regcode, bdcode);
                        if (regdata == null || regdata.length <= 0) {
                            // 登録情報取得
                            CommandHandlerSendMessage(8);
                        } else {
                            // When only registration data is wanted, stored data is enough and the
                            // task ends without touching the setting file.
                            if (initdealmode == INITDEALMODE_GETREGINFO) {
                                getreginfodeal = REGINFODEAL_END;
                            } else
                            {
                                // The setting file path is built from the owner code, so regcode
                                // must already be set. A missing file is fetched with command
                                // 9001, and an existing one is checked for the 022 Bluetooth
                                // options.
                                String settingfilepath = new PhoneInfo(mActivity).getSettingFile(regcode);
                                File checkfile = new File(settingfilepath);
                                // 設定ファイルが存在する場合
                                if (checkfile.exists())
                                {
                                    // When both 022 Bluetooth options are already on, nothing has
                                    // to be sent. Otherwise setsetting022bluetooth is applied to
                                    // the file and command 9002 sends it to the device.
                                    if (checksetting022bluetooth(settingfilepath)) {
                                        // 022の設定内容Bluetooth送信が有効の場合
                                        getreginfodeal = REGINFODEAL_END;
                                    } else {
                                        // 設定データのセッティング
                                        setsetting022bluetooth(settingfilepath);
                                        // データの送信
                                        CommandHandlerSendMessage(9002);
                                    }
                                } else {
                                    // 設定ファイル取得
                                    CommandHandlerSendMessage(9001);
                                }
                            }
                        }
                    } else {
                        getreginfodeal = REGINFODEAL_END;
                    }
                }
            }
            else
            {
                getreginfodeal = REGINFODEAL_END;
            }
        }

        @Override
        protected Object doInBackground(Object[] param) {
            // Blocks a pool thread, sleeping 50 ms between checks, until onPreExecute, a command
            // callback or the test-send thread sets getreginfodeal to REGINFODEAL_END. The field
            // is volatile, so a write from another thread is seen here. A step that takes 2
            // seconds costs about 40 checks, and an interrupt is only printed while the loop goes
            // on.
            while (getreginfodeal != REGINFODEAL_END)
            {
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The progress dialog opened by the Bluetooth work is closed whatever the outcome.
            if (bluetoothregworkdeal != null)
            {
                bluetoothregworkdeal.progressDialogEnd();
            }
            // A negative errorno, left by a failed callback or by the test send, sends UI message
            // 9 through connectField instead of moving on.
            if (errorno < 0) {
                connectField();
            } else {
                // isAdv, set by receiveRegiData, chains a successful run into the next mode. Add
                // mode asks through dialog 115, fetch-only mode reruns this task in setting mode,
                // and setting mode starts the cloud sync.
                if (isAdv) {
                    //登録 成功
                    if (initdealmode == INITDEALMODE_REGECHOBACK) {
                        //追加登録モードの場合は登録情報取得ダイアログを表示
                        CommandHandlerSendMessage(COMMANDHANDLER_REGCONNECTDEALTASK_DIALOG);
                    } else if (initdealmode == INITDEALMODE_GETREGINFO) {
                        //登録情報取得のみの場合は設定モードで再実行
                        initdealmode = INITDEALMODE_REGSETTING;
                        //所有者を設定
                        regcode = device.getName();
                        // The flag and errorno are reset before the new task starts; otherwise its
                        // doInBackground would see the old END and return at once. The owner code
                        // comes from the device name, and the outer device field is used rather
                        // than this task's own device.
                        getreginfodeal = REGINFODEAL_START;
                        errorno = 0;
                        new RegAddDealTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (initdealmode == INITDEALMODE_REGSETTING) {
                        CommandHandlerSendMessage(COMMANDHANDLER_CLOUDDATADEALTASK_START);
                    }
                }else if(initdealmode == INITDEALMODE_REGECHOBACK) {
                    // Without isAdv, add mode still shows the registration-data dialog, and any
                    // other mode only asks the UI to build its view (message 5).
                    CommandHandlerSendMessage(COMMANDHANDLER_REGCONNECTDEALTASK_DIALOG);
                }
                else {
                    setupView();
                }
            }
        }
    } // /AddDealTask

    /**
     * クラウド連携 非同期実行
     */
    private class CloudDataDealTask extends AsyncTask {
        private final String TAG = CloudDataDealTask.class.getSimpleName();

        /**
         * onPostExecute reads this field, not its own result parameter, to decide whether to open
         * the main screen.
         */
        private int result = 0;

        private boolean isConnectCloud = true;

        @Override
        protected void onPreExecute() {
            // Reuses the progress dialog of the Bluetooth work, retitled for the cloud upload.
            if (bluetoothregworkdeal != null)
            {
                bluetoothregworkdeal.processdialogTitleSet(mActivity.getString(R.string.senddatatocloudservice_title));
            }
            ConnectDataBase_SP001 SP001db = new ConnectDataBase_SP001(mActivity);
            // The SP001 cloud setting counts as on only for the exact string "1"; null or any
            // other value turns syncing off.
            String connectString = SP001db.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
            if (connectString != null && connectString.equals("1")) {
                isConnectCloud = true; // 同期をとる
            } else {
                isConnectCloud = false; // 同期をとらない
            }
        }
        @Override
        protected Object doInBackground(Object[] param) {

            ConnectDataBase_SR001 sr001db = new ConnectDataBase_SR001(mActivity);
            // The names from SR001_DeviceNameListGet are the ids sent to the cloud; a null list
            // ends the task with no requests, but onPostExecute still runs.
            List<String> macadds = sr001db.SR001_DeviceNameListGet();
            if (macadds == null) {
                return null;
            }
            ArrayList<String> noresponselist = new ArrayList<String>();
            // First pass: each id is looked up on the cloud service in list order. Ids whose
            // lookup returns ERROR are collected for registration, SUCCESS results are read, and
            // any other outcome is neither collected nor read.
            for(int i = 0; i < macadds.size(); i++) {
                String senduserid = macadds.get(i);
                CloudGetRegInfo svrcloudgetreginfo = new CloudGetRegInfo(mActivity);
                ExResult outcome = svrcloudgetreginfo.sendRequest(senduserid);
                if (outcome == ExResult.ERROR) {
                    svrcloudgetreginfo.getErrorResult();
                    // 未登録のものは後で登録する
                    noresponselist.add(senduserid);
                } else if (outcome == ExResult.SUCCESS) {
                    svrcloudgetreginfo.getResult();
                }
            }
            // Second pass: one DataRegInfo is reused for all collected ids, and only its serial id
            // changes before each entry request, so the other fields are the same in every
            // request. A failed entry has its error read and is not retried. Example: ids A, B and
            // C where only B's lookup errors give a single entry request, for B.
            DataRegInfo reginforegist = new DataRegInfo();
            for(String serialid : noresponselist) {
                reginforegist.setSerialid(serialid);

                CloudEntryRegInfo cloudentryreginfo = new CloudEntryRegInfo(mActivity);
                if (cloudentryreginfo.sendRequest(reginforegist) == ExResult.ERROR) {
                    cloudentryreginfo.getErrorResult();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (bluetoothregworkdeal != null)
            {
                bluetoothregworkdeal.progressDialogEnd();
            }
            if (this.result == 0)
            {
                mainactivitystart();
            }
        }
    } // /CloudDataDealTask

    /**
     * 登録端末接続処理 非同期実行
     */
    private class RegConnectDealTask extends AsyncTask {
        private final String TAG = RegConnectDealTask.class.getSimpleName();

        /**
         * Bonded-device iterator shared along the chain; each task advances it by exactly one
         * device in onPreExecute.
         */
        private Iterator deviceiterator = null;

        /**
         * コンストラクタ
         */
        public RegConnectDealTask(Iterator dvciterator) {
            deviceiterator = dvciterator;
        }

        //region AsyncTask
        @Override
        protected void onPreExecute() {
            // Takes the next bonded device into the shared device field, which the commands and
            // the error dialog read. The wait ends at once when the iterator is exhausted, the
            // device is null, it fails the registration check or it is recorded as not connected.
            // Otherwise the steps match RegAddDealTask: command 8 without stored data, nothing
            // more in fetch-only mode, or else the 022 check with 9001 or 9002.
            if (deviceiterator != null) {
                if (deviceiterator.hasNext()) {
                    device = (BluetoothDevice) deviceiterator.next();
                    if (device != null)
                    {
                        if (PhoneCommon.bluetoothDeviceRegCheck(mActivity, device)) {
                            // Bluetooth接続
                            bdcode = device.getAddress();
                            deviceregcode = device.getName();
                            ConnectDataBase_SR001 SR001db = new ConnectDataBase_SR001(mActivity);
                            regcode = SR001db.SR001_DeviceNameSearch(bdcode);
                            if (regcode != null && regcode.length() <= 0) {
                                regcode = null;
                            }
                            //切断状態のものは処理しない
                            String connectstate = SR001db.SR001_RegConnectStateSearch(null, bdcode);
                            if (connectstate != null && connectstate.equals(ConnectDataBase_SR001.SR001_CONNECTSTATE_NO_CONNECT)) {
                                getreginfodeal = REGINFODEAL_END;
                                return;
                            }

                            byte[] regdata = SR001db.SR001_RegInfoSearch(regcode, bdcode);
                            if (regdata == null || regdata.length <= 0) {
                                // 登録情報取得
                                CommandHandlerSendMessage(8);
                            } else {
                                if (initdealmode == INITDEALMODE_GETREGINFO) {
                                    getreginfodeal = REGINFODEAL_END;
                                } else {
                                    String settingfilepath = new PhoneInfo(mActivity).getSettingFile(regcode);
                                    File checkfile = new File(settingfilepath);
                                    // 設定ファイルが存在する場合
                                    if (checkfile.exists()) {
                                        if (checksetting022bluetooth(settingfilepath)) {
                                            // 022の設定内容Bluetooth送信が有効の場合
                                            getreginfodeal = REGINFODEAL_END;
                                        } else {
                                            // 設定データのセッティング
                                            setsetting022bluetooth(settingfilepath);
                                            // データの送信
                                            CommandHandlerSendMessage(9002);
                                        }
                                    } else {
                                        // 設定ファイル取得
                                        CommandHandlerSendMessage(9001);
                                    }
                                }
                            }
                        } else {
                            getreginfodeal = REGINFODEAL_END;
                        }
                    }
                    else
                    {
                        getreginfodeal = REGINFODEAL_END;
                    }
                }
                else
                {
                    getreginfodeal = REGINFODEAL_END;
                }
            }
        }

        /**
         * Same 50 ms polling of the shared flag as in RegAddDealTask.
         */
        @Override
        protected Object doInBackground(Object[] param) {
            while (getreginfodeal != REGINFODEAL_END)
            {
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // On failure the chain stops here and only the progress dialog is closed; the error
            // dialog posted by the failing callback decides whether to retry, recover or finish.
            if (errorno < 0) {
                //接続出来ない場合
                if (bluetoothregworkdeal != null)
                {
                    bluetoothregworkdeal.progressDialogEnd();
                }
            }
            else {
                // When the iterator has no more devices, device is cleared so the chain ends with
                // this one. Example: three bonded devices give three tasks, each started by
                // command 111 from the one before, and the third sees no next element and
                // finishes.
                if (!deviceiterator.hasNext()) {
                    device = null;
                }
                if (device != null) {
                    //次の端末の処理を実行
                    CommandHandlerSendMessage(COMMANDHANDLER_REGCONNECTDEALTASK_START);
                } else {
                    // At the end of the chain, fetch-only mode closes the progress dialog and asks
                    // for the view. The other modes start the cloud sync, whose onPostExecute
                    // closes the dialog instead.
                    if (initdealmode == INITDEALMODE_GETREGINFO) {
                        if (bluetoothregworkdeal != null)
                        {
                            bluetoothregworkdeal.progressDialogEnd();
                        }
                        setupView();
                    } else {
                        CommandHandlerSendMessage(COMMANDHANDLER_CLOUDDATADEALTASK_START);
                    }
                    // Set only after the last device of the walk has been handled.
                    initdealfinishflg = INITDEALFINISH_ON;
                }
            }
        }
    } // /RegConnectDealTask


    //-----------------------------------------------------------------------
    // 定数
    //-----------------------------------------------------------------------
    // ログ用タグ
    private static final String TAG = "RegInfo";

    // コマンドHandlerの通知イベント定義
    // エラー
    private static final int COMMANDHANDLER_ERROR_RETRY = -2;

    /**
     * Handled the same way as COMMANDHANDLER_REGADD_DEALTASK_START: both show the pairing-finished
     * dialog.
     */
    private static final int COMMANDHANDLER_ADD_FINISH_ERROR_RETRY = -3;

    // RegConnectDealTask処理
    private static final int COMMANDHANDLER_REGCONNECTDEALTASK_START = 111;

    // CloudDataDealTask処理
    private static final int COMMANDHANDLER_CLOUDDATADEALTASK_START = 112;

    // ペアリング完了ダイアログ表示
    private static final int COMMANDHANDLER_REGADD_DEALTASK_START = 113;

    /**
     * Shows the fetch-only registration dialog, whose OK reruns RegAddDealTask for the current
     * device.
     */
    private static final int COMMANDHANDLER_REGINFO_GET_DEALTASK_START = 114;

    /**
     * Asks whether to read registration data from an added device; OK switches to fetch-only mode
     * and reruns RegAddDealTask.
     */
    private static final int COMMANDHANDLER_REGCONNECTDEALTASK_DIALOG = 115;

    // 初期化処理モード
    public static int INITDEALMODE_GETREGINFO = 0;  // 登録端末情報取得のみ
    public static int INITDEALMODE_REGSETTING = 1;  // 端末登録＆設定ファイル送信
    public static int INITDEALMODE_REGECHOBACK = 2;  // 一覧からの端末登録モード

    private static boolean INITDEALFINISH_OFF = false;
    private static boolean INITDEALFINISH_ON = true;
    /**
     * Values of getreginfodeal: START keeps the waiting task polling, END releases it.
     */
    private static int REGINFODEAL_START = 0;
    private static int REGINFODEAL_END = 1;

    //-----------------------------------------------------------------------
    // プライベートメンバ変数
    //-----------------------------------------------------------------------
    private boolean isAdv = false;
    /**
     * isAdv and isAddMode are set by receiveRegiData. isAddMode stays true after the first call
     * and makes the error dialog's retry rerun RegAddDealTask for one device instead of walking
     * all bonded devices again.
     */
    private boolean isAddMode = false;
    // 初期化処理モード
    private int initdealmode = 0;
    // 登録情報処理状態
    private volatile int getreginfodeal = REGINFODEAL_START;

    // 使用者或いは所有者
    private String regcode = null;
    // デバイスコード
    private String bdcode = null;
    // エラー番号
    private int errorno = 0;
    // 端末名
    private String deviceregcode = null;
    //登録端末確認完了
    private boolean initdealfinishflg = INITDEALFINISH_OFF;
    // Bluetooth デバイス処理クラス
    private BluetoothDeviceDeal mBluetoothDeviceDeal = null;
    /**
     * Created once in the constructor and used for every Bluetooth step; each command sets its
     * parameters and a new callback before starting it.
     */
    private BluetoothRegWorkDeal bluetoothregworkdeal = null;
    //登録デバイス情報
    private BluetoothDevice device = null;
    /**
     * Cleared by onDetach, after which the error command returns without showing anything.
     */
    private CustomActivity mActivity = null;

    /**
     * Holds the one dialog this class has open. showPairFinishDialog and the error command skip a
     * new dialog while it is set, and button handlers or dismiss listeners set it back to null.
     */
    private MaterialDlg mDialog = null;
    /**
     * Replaced from adapter.getBondedDevices() before each full walk; command 111 hands it to the
     * next RegConnectDealTask.
     */
    private Iterator deviceiterator = null;
    /**
     * True from a positive Bluetooth check in initdeal until a UI message is sent, onDetach runs
     * or the test-send thread ends; while true, the pairing-finished dialog is not shown.
     */
    private boolean mIsRunning;

    /**
     * Keyed by owner code (regcode) and filled by getFileAll.
     */
    private Map<String, FileAll> fileAllMap = new HashMap<>();

    /**
     * Receives the outcome codes: 5 from setupView, 6 from mainactivitystart, 7 from finish
     * outside setting mode, 8 from backScreen, 9 from connectField and 10 from addRegBackScreen.
     */
    private Handler mUiHandler;

    // コマンド通知受信Handler
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so every step, dialog and task start happens on the UI
            // thread in posting order, even when posted from a worker thread or a Bluetooth
            // callback.
            switch (msg.what) {
                //登録情報取得送信
                case COMMANDHANDLER_REGCONNECTDEALTASK_START: {
                    // Resets the flag and errorno before each device, so the new task waits for
                    // its own step and is not ended by the previous device's result.
                    getreginfodeal = REGINFODEAL_START;
                    errorno = 0;
                    new RegConnectDealTask(deviceiterator).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
                //クラウド連携
                case COMMANDHANDLER_CLOUDDATADEALTASK_START: {
                    new CloudDataDealTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
                //ペアリング完了画面表示
                case COMMANDHANDLER_ADD_FINISH_ERROR_RETRY: {
                    //アプリ動作中は処理しない
                    showPairFinishDialog();
                    break;
                }
                //ペアリング完了画面表示
                case COMMANDHANDLER_REGADD_DEALTASK_START: {
                    //アプリ動作中は処理しない
                    showPairFinishDialog();
                    break;
                }
                //エラー時は登録のみ
                case COMMANDHANDLER_REGINFO_GET_DEALTASK_START: {
                    // OK uses the device name as owner code and reruns RegAddDealTask in the
                    // current mode.
                    mDialog = new MaterialDlg(mActivity);
                    mDialog.setTitle(mActivity.getString(R.string.dialog_title_get_ble_reg_info));
                    mDialog.setMessage(mActivity.getString(R.string.dialog_message_get_ble_reg_info_only));
                    mDialog.setPositiveButton(mActivity.getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mDialog = null;
                            //初回の場合、所有者=設定者になる
                            regcode = device.getName();
                            getreginfodeal = REGINFODEAL_START;
                            errorno = 0;
                            new RegAddDealTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    // Cancel returns the UI to the previous screen (message 10), then deletes the
                    // SR001 record and removes the bond of the shared device.
                    mDialog.setNegativeButton(mActivity.getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mDialog = null;
                            addRegBackScreen();
                            onPairCancel();
                        }
                    });
                    // dismissされた場合に呼ばれる
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clears mDialog only while it still refers to this dialog, so a
                            // dialog shown in the meantime keeps its guard.
                            if (dialog == mDialog) {
                                mDialog = null;
                            }
                        }
                    });
                    mDialog.show();
                    break;
                }
                //追加登録：登録情報取得ダイアログ
                case COMMANDHANDLER_REGCONNECTDEALTASK_DIALOG: {
                    mDialog = new MaterialDlg(mActivity);
                    mDialog.setTitle(mActivity.getString(R.string.dialog_title_get_ble_reg_info));
                    mDialog.setMessage(mActivity.getString(R.string.dialog_message_get_ble_reg_info));
                    mDialog.setPositiveButton(mActivity.getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Switching to fetch-only mode makes RegAddDealTask read registration
                            // data; with isAdv, its onPostExecute then moves on to setting mode.
                            mDialog = null;
                            //起動時のモードに変更
                            initdealmode = INITDEALMODE_GETREGINFO;
                            //初回の場合、所有者=設定者になる
                            regcode = device.getName();
                            getreginfodeal = REGINFODEAL_START;
                            errorno = 0;
                            new RegAddDealTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                    mDialog.setNegativeButton(mActivity.getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            mDialog = null;
                            addRegBackScreen();
                            onPairCancel();
                        }
                    });
                    // dismissされた場合に呼ばれる
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mDialog == dialog) {
                                mDialog = null;
                            }
                        }
                    });
                    mDialog.show();
                    break;
                }
                // エラー対処ダイアログ表示
                case COMMANDHANDLER_ERROR_RETRY: {
                    // Activityが切り離されている場合は処理しない
                    if (mActivity == null) {
                        // After onDetach there is no activity to build dialogs with, so the error
                        // is dropped.
                        return;
                    }
                    // エラー対処ダイアログ表示

                    if (errorno < 0) {
                        // The message joins the work's two error texts around a retry prompt. In
                        // fetch-only mode the prompt names the device, with the MAC address added
                        // in parentheses when bluetoothDeviceNameCheck passes for the device name.
                        String errortitle = mActivity.getString(R.string.dialog_title_error);
                        String error1 = bluetoothregworkdeal.getErrorMessage(1);
                        String error2 = bluetoothregworkdeal.getErrorMessage(2);

                        String errormessage = error1;
                        if (initdealmode == INITDEALMODE_GETREGINFO) {
                            String viewdevicename = deviceregcode;
                            if (PhoneCommon.bluetoothDeviceNameCheck(deviceregcode)) {
                                viewdevicename = viewdevicename + "(" + bdcode +")";
                            }
                            errormessage = errormessage + "\n" + mActivity.getString(R.string.dialog_message_get_ble_reg_info_retry_only,viewdevicename) + error2;
                        } else {
                            errormessage = errormessage + "\n" + mActivity.getString(R.string.dialog_message_get_ble_reg_info_retry) + error2;
                        }
                        // エラー対処ダイアログ表示中であれば新規には表示しない
                        if (mDialog != null) {
                            // An error arriving while a dialog is open is not queued, and that
                            // dialog's buttons decide what happens next. Commands 9001 and 9002
                            // clear mDialog before posting their error so this check does not
                            // block it.
                            return;
                        }
                        mDialog = new MaterialDlg(mActivity);
                        mDialog.setTitle(errortitle);
                        mDialog.setMessage(errormessage);
                        mDialog.setPositiveButton(mActivity.getString(R.string.initialization_end_dialog_button_positive), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                mDialog = null;
                                // Retry: in add mode only the current device is registered again;
                                // otherwise all bonded devices are walked again from the first
                                // through command 111.
                                if (isAddMode)
                                {
                                    //登録を再度行う
                                    mDialog = null;
                                    //初回の場合、所有者=設定者になる
                                    regcode = device.getName();
                                    getreginfodeal = REGINFODEAL_START;
                                    errorno = 0;
                                    new RegAddDealTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                else {
                                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                    if (adapter != null)
                                    {
                                        //ペアリング済み端末リスト
                                        Set<BluetoothDevice> devices = adapter.getBondedDevices();
                                        deviceiterator = devices.iterator();
                                        CommandHandlerSendMessage(COMMANDHANDLER_REGCONNECTDEALTASK_START);
                                    }
                                }
                            }
                        });
                        mDialog.setNegativeButton(mActivity.getString(R.string.initialization_end_dialog_button_negative), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Chooses between recovery, which disconnects the failing device
                                // and goes on with the rest, and finishing. The connected-record
                                // count is read only when more than one bonded device passes the
                                // registration check, so with a single such device connectdevice
                                // stays 0.
                                boolean recoverydisp = true;
                                ConnectDataBase_SR001 sr001db = new ConnectDataBase_SR001(mActivity);
                                int connectdevice = 0;
                                int connectnewdevice = 0;
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                if (adapter != null) {
                                    Set<BluetoothDevice> devices = adapter.getBondedDevices();
                                    int regcnt = 0;
                                    for (BluetoothDevice dvc : devices) {
                                        if (PhoneCommon.bluetoothDeviceRegCheck(mActivity, dvc)) {
                                            regcnt += 1;
                                        }
                                    }
                                    if (regcnt > 1) {
                                        connectdevice = sr001db.SR001_ConnectStateConnectedRecordCountGet();
                                    }
                                }
                                // Fetch-only mode goes to recovery. In the other modes error
                                // -70000 finishes, at least one connected record goes to recovery,
                                // and anything else finishes.
                                if (initdealmode == INITDEALMODE_GETREGINFO){
                                    //登録モード：復帰処理を行う
                                }
                                else if (errorno == -70000) {
                                    finish();
                                    recoverydisp = false;
                                }
                                else if(connectdevice >= 1) {
                                    //設定モード：接続中の端末あり
                                }
                                else {
                                    finish();
                                    recoverydisp = false;
                                }
                                // Recovery marks the failing bdcode as not connected, so the next
                                // walk skips it. Example: setting mode, two registered devices,
                                // one connected record and error -1 give connectdevice 1; the
                                // device is marked, connectnewdevice stays 0, and the walk
                                // restarts from the first bonded device. If both counts are 0, the
                                // app finishes instead.
                                if (recoverydisp == true) {
                                    // 切断する
                                    sr001db.SR001_RegConnectStateUpdate(null, bdcode, ConnectDataBase_SR001.SR001_CONNECTSTATE_NO_CONNECT);
                                    // Only fetch-only mode counts newly connected records; in
                                    // other modes connectnewdevice stays 0.
                                    if (initdealmode == INITDEALMODE_GETREGINFO){
                                        connectnewdevice = sr001db.SR001_ConnectStateNewConnectedRecordCountGet();
                                    }
                                    if ((connectdevice == 0) && (connectnewdevice == 0)) {
                                        finish();//アプリを終了
                                    }
                                    else if (adapter != null)
                                    {
                                        // 接続回復窓口
                                        //ペアリング済み端末リスト
                                        Set<BluetoothDevice> devices = adapter.getBondedDevices();
                                        deviceiterator = devices.iterator();
                                        CommandHandlerSendMessage(COMMANDHANDLER_REGCONNECTDEALTASK_START);
                                    }
                                }
                            }
                        });
                        // dismissされた場合に呼ばれる
                        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mDialog = null;
                            }
                        });
                        mDialog.show();
                    }
                    break;
                }
                // 登録情報取得
                case 8:
                {
                    // Command 8 reads registration data from the device. The flag goes back to
                    // START so the waiting task keeps polling until this callback ends it.
                    getreginfodeal = REGINFODEAL_START;
                    // 設定値反映
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode, device, "0008", 2, 0, 0);
                    bluetoothregworkdeal.setProcessDialogEndDeal(1);
                    bluetoothregworkdeal.setBdcode(bdcode);
                    bluetoothregworkdeal.setStartmode(0);
                    // 処理完了時にCallBack起動
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack(){
                            super.CallBack();
                            // errorno takes the work's result. A negative value ends the wait and
                            // posts the error command, and the waiting task then sees that
                            // negative errorno in onPostExecute.
                            errorno = bluetoothregworkdeal.getErrorNo();
                            if (errorno < 0) {
                                //  Bluetooth処理エラー時(未登録)
                                getreginfodeal = REGINFODEAL_END;
                                CommandHandlerSendMessage(COMMANDHANDLER_ERROR_RETRY);
                                return;
                            }
                            //登録情報保存
                            String reginfodata = bluetoothregworkdeal.getRegserialnostr()
                                    + bluetoothregworkdeal.getTermilalnostr()
                                    + bluetoothregworkdeal.getRegaplverstr()
                                    + bluetoothregworkdeal.getRegbooterverstr()
                                    + bluetoothregworkdeal.getUnsentdatastr()
                                    + bluetoothregworkdeal.getCharactorsetcodestr()
                                    + bluetoothregworkdeal.getTargetcodestr()
                                    + bluetoothregworkdeal.getLanguagecodestr();
                            // The eight fields are joined in fixed order with no separator. The
                            // data is stored as connected only when the device name is null,
                            // passes bluetoothDeviceNameCheck, or equals the serial number read
                            // from the device; otherwise nothing is written.
                            boolean regdbupdate = false;
                            String serialno = bluetoothregworkdeal.getRegserialnostr();
                            if (deviceregcode == null) {
                                regdbupdate = true;
                            } else if (PhoneCommon.bluetoothDeviceNameCheck(deviceregcode)) {
                                regdbupdate = true;
                            } else if (deviceregcode.equals(serialno)) {
                                regdbupdate = true;
                            }
                            if (regdbupdate == true) {
                                ConnectDataBase_SR001 sr001db = new ConnectDataBase_SR001(mActivity);
                                sr001db.SR001_RegInfoUpdate(regcode, bdcode, reginfodata, ConnectDataBase_SR001.SR001_CONNECTSTATE_CONNECTED);
                                RegConnectInfo.clearCachedRegCharacterSet();
                                // When the name is null or differs from the serial number, the
                                // application also maps the MAC address to the serial number.
                                // Example: a name equal to the serial stores the data without a
                                // map entry, while a null name stores both.
                                if (deviceregcode == null || !deviceregcode.equals(serialno)) {
                                    // 端末側とアプリ側の端末名が異なる場合
                                    // キャッシュを作成し保存する
                                    ((PhoneCommon)mActivity.getApplication()).setRegCodeInRegCodeMap(bdcode, serialno);
                                }
                            }
                            // In fetch-only mode the step ends here. In other modes the owner code
                            // falls back to the serial number when empty, and the setting-file
                            // steps follow as in the tasks.
                            if (initdealmode == INITDEALMODE_GETREGINFO) {
                                // Bluetooth接続完了
                                getreginfodeal = REGINFODEAL_END;
                            } else {
                                //登録情報に付帯する使用者・所有者を保存
                                if (regcode == null || regcode.length() <= 0 )
                                {
                                    regcode = serialno;
                                }
                                String filename = new PhoneInfo(mActivity).getSettingFile(regcode);
                                File checkfile = new File(filename);
                                // 設定ファイルが存在する場合
                                if (checkfile.exists()) {
                                    if (checksetting022bluetooth(filename)) {
                                        // 022の設定内容Bluetooth送信が有効の場合
                                        getreginfodeal = REGINFODEAL_END;
                                    } else {
                                        // 設定データのセッティング
                                        setsetting022bluetooth(filename);
                                        // データの送信
                                        CommandHandlerSendMessage(9002);
                                    }
                                } else {
                                    // 設定ファイルがない場合は取得する
                                    CommandHandlerSendMessage(9001);
                                }
                            }
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                    break;
                }
                // 試験送信処理
                case 10:
                {
                    // Command 10 makes a test send through RegTest for the owner code. A separate
                    // thread loops without pause until getBleregtestdeal returns 1, then copies
                    // the error result into errorno, releases the waiting task and clears
                    // mIsRunning. Keeping this loop off the main looper leaves the handler free
                    // for other messages.
                    final RegTest regTest = new RegTest(mActivity);
                    regTest.sendRequest(regcode, 1,0,0);
                    Thread oTh = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 試験送信完了まで待つ
                            int loopend = 0;
                            do {
                                loopend = regTest.getBleregtestdeal();
                            } while (loopend != 1);
                            DataConnectError errordata = regTest.getErrorResult();
                            errorno = errordata.getResult();
                            getreginfodeal = REGINFODEAL_END;
                            mIsRunning = false;
                        }
                    });
                   oTh.start();

                    break;
                }
                // 設定ファイル取得
                case 9001:
                {
                    // Command 9001 fetches the setting file from the device; after a successful
                    // fetch the file at the owner's path is expected to exist.
                    bluetoothregworkdeal.setFilenosetting(null);
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode, device, "9001", 2, 0, 0);
                    bluetoothregworkdeal.setProcessDialogEndDeal(1);
                    bluetoothregworkdeal.setStartmode(0);
                    // 設定ファイル取得完了時にCallBack起動
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            errorno = bluetoothregworkdeal.getErrorNo();
                            // On success DBManger.deleteIsChanged is called for the owner code and
                            // the 022 check chooses between ending and sending. A missing file
                            // after a successful fetch ends the wait and posts the error command.
                            if (errorno >= 0) {
                                String filename = new PhoneInfo(mActivity).getSettingFile(regcode);
                                File checkfile = new File(filename);
                                // 設定ファイルが存在する場合
                                if (checkfile.exists()) {
                                    new DBManger(mActivity).deleteIsChanged(regcode);
                                    if (checksetting022bluetooth(filename)) {
                                        // 022の設定内容Bluetooth送信が有効の場合
                                        getreginfodeal = REGINFODEAL_END;
                                    } else {
                                        // 設定データのセッティング
                                        setsetting022bluetooth(filename);
                                        // データの送信
                                        CommandHandlerSendMessage(9002);
                                    }
                                } else {
                                    // 設定ファイルがない場合
                                    getreginfodeal = REGINFODEAL_END;
                                    CommandHandlerSendMessage(COMMANDHANDLER_ERROR_RETRY);
                                }
                            } else {
                                //エラー
                                mDialog = null;
                                // mDialog is cleared so the error command is not stopped by its
                                // open-dialog check.
                                getreginfodeal = REGINFODEAL_END;
                                CommandHandlerSendMessage(COMMANDHANDLER_ERROR_RETRY);
                            }
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                    break;
                }
                // 設定ファイル(022)送信
                case 9002:
                {
                    // 設定値反映
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode, device, "9002", 2, 0, 0);
                    // Command 9002 sends only file 22. The backup name ends in a 14-digit
                    // year-to-second stamp; the fixed en-US locale keeps its digits ASCII whatever
                    // the device locale, and each new second gives a new name.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
                    // 最新のファイル名
                    String savefilename = new PhoneInfo(mActivity).getBackupSettingFileFolder(regcode)
                            + BluetoothRegDataDeal.REG_SETTING_FILE_NAME_ALL
                            + "_" + sdf.format(Calendar.getInstance().getTime())
                            + BluetoothRegDataDeal.REG_SETTING_FILE_EXT_ALL
                            + ".IT";
                    int [] filenolist = {22};
                    // The FileAll cached for this regcode is dropped first, so getFileAll reads
                    // the current setting file again.
                    fileAllMap.remove(regcode);
                    getFileAll(regcode).compressSelectedFiles(savefilename, filenolist);
                    // The packed backup file is read back with getSettingData and set as the data
                    // to send.
                    bluetoothregworkdeal.setSenddata(bluetoothregworkdeal.getSettingData(savefilename));
                    bluetoothregworkdeal.setStartmode(0);
                    // 送信完了時にCallBack起動
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack(){
                            super.CallBack();
                            errorno = bluetoothregworkdeal.getErrorNo();
                            if (errorno < 0) {
                                //エラー
                                mDialog = null;
                                getreginfodeal = REGINFODEAL_END;
                                CommandHandlerSendMessage(COMMANDHANDLER_ERROR_RETRY);
                                return;
                            }
                            //成功
                            getreginfodeal = REGINFODEAL_END;
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Every outcome is sent to uiHandler, so it must not be null; the Bluetooth work object is
     * created here once.
     */
    public RegInfo(CustomActivity activity, Handler uiHandler)
    {
        mActivity = activity;
        mUiHandler = uiHandler;
        bluetoothregworkdeal = new BluetoothRegWorkDeal(activity);
    }

    /**
     * Only the activity reference and the running flag are cleared; tasks and callbacks already
     * started keep running.
     */
    public void onDetach() {
        mActivity = null;
        mIsRunning = false;
    }

    /**
     * Sets the mode and checks Bluetooth through BluetoothDeviceDeal, which is created once, so
     * later calls keep the first callback. Result -1 returns with nothing done, and -2 opens the
     * view or the main screen at once. A positive result walks the bonded devices on the calling
     * thread, while 0 or other negatives do nothing further.
     */
    public void initdeal(int mode, BluetoothDeviceDeal.PairFinishCallBack callback)
    {
        initdealmode = mode;
        getreginfodeal = REGINFODEAL_START;
        /* Bluetooth処理用クラスのインスタンス化 */
        if (mBluetoothDeviceDeal == null)
        {
            mBluetoothDeviceDeal = new BluetoothDeviceDeal(mActivity, callback);
        }
        // Bluetoothチェック
        int checkresult = mBluetoothDeviceDeal.BluetoothDeviceCheck();
        if (checkresult == -1) {
            return;
        }
        if (checkresult == -2) {
            if (initdealmode == INITDEALMODE_GETREGINFO)
            {
                //アプリを起動する
                setupView();
            }
            else
            {
                // リストを起動する
                mainactivitystart();
            }
            return;
        }
        if (checkresult > 0) {
            mIsRunning = true;
            // ペアリングチェック処理へ
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                //ペアリング済み端末リスト
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                deviceiterator = devices.iterator();
            }
            // The first bonded device is taken here and the loop advances the same iterator,
            // stopping at the first device that needs the registration dialog.
            if (deviceiterator.hasNext())
            {
                device = (BluetoothDevice)deviceiterator.next();
            }
            else {
                device = null;
            }

            boolean isShowRegDialog = false;
            while (deviceiterator != null && device != null) {
                if (PhoneCommon.bluetoothDeviceRegCheck(mActivity, device)) {
                    // Bluetooth接続
                    // 端末情報 各コードを保存
                    String deviceinfo = "Name:" + device.getName() + ",";
                    deviceinfo += "Device Class:" + device.getBluetoothClass().getDeviceClass() + ",";
                    deviceinfo += "Mac Address:" + device.getAddress() + ",";
                    // regcode starts as the Bluetooth name for the SR001 data lookup and, in
                    // setting mode, is replaced by the stored owner code.
                    regcode = device.getName();
                    bdcode = device.getAddress();
                    ConnectDataBase_SR001 sr001db = new ConnectDataBase_SR001(mActivity);
                    //切断状態のものは処理しない
                    String connectstate = sr001db.SR001_RegConnectStateSearch(null, bdcode);
                    // Devices marked not connected are passed over and the next one is taken.
                    if (connectstate != null && connectstate.equals(ConnectDataBase_SR001.SR001_CONNECTSTATE_NO_CONNECT)) {
                        //未接続状態のものは処理しない
                    }
                    else
                    {
                        byte[] regdata = sr001db.SR001_RegInfoSearch(regcode, bdcode);

                        // A device with no stored data needs the dialog only when SR001 has no
                        // owner code for it; the local deviceregcode here hides the field of the
                        // same name.
                        if (regdata == null || regdata.length <= 0) {
                            // 端末デバイスコード表示のみ
                            String deviceregcode = sr001db.SR001_DeviceNameSearch(bdcode);
                            isShowRegDialog = ((deviceregcode == null) || (deviceregcode.length() <= 0));
                        }
                        // In setting mode, a device that has data but no setting file, or an empty
                        // one, also needs the dialog; an empty file is deleted first.
                        if (!isShowRegDialog && initdealmode == INITDEALMODE_REGSETTING)
                        {
                            regcode = sr001db.SR001_DeviceNameSearch(bdcode);
                            String settingfilepath = new PhoneInfo(mActivity).getSettingFile(regcode);
                            File checkfile = new File(settingfilepath);
                            if (!checkfile.exists()) {
                                // 機器の登録情報あり、但し設定ファイル無し--アプリ再登録必要
                                //　登録しなおしの掲示
                                isShowRegDialog = true;
                            } else if (checkfile.length() == 0) {
                                // 設定ファイルサイズがゼロ
                                checkfile.delete();
                                isShowRegDialog = true;
                            }
                        }
                    }
                }
                // isShowRegDialog is never reset inside the loop. The break keeps device, regcode
                // and bdcode pointing at the device that needs attention, which the dialog's
                // Cancel uses.
                if (isShowRegDialog == true)
                {
                    break;
                }
                if (deviceiterator.hasNext())
                {
                    device = (BluetoothDevice)deviceiterator.next();
                }
                else {
                    device = null;
                }
            }

            if (isShowRegDialog == true)
            {
                // 登録情報取得ダイアログを出す
                mDialog = new MaterialDlg(mActivity);
                mDialog.setTitle(mActivity.getString(R.string.dialog_title_get_ble_reg_info));
                String message = mActivity.getString(R.string.dialog_message_get_ble_reg_info);
                // Fetch-only mode uses the other message text.
                if (initdealmode == INITDEALMODE_GETREGINFO)
                {
                    message = mActivity.getString(R.string.dialog_message_get_ble_reg_info_only);
                }
                mDialog.setMessage(message);

                // OK walks every bonded device again from the first through RegConnectDealTask.
                mDialog.setPositiveButton(mActivity.getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // 本体探索
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null)
                        {
                            //ペアリング済み端末リスト
                            Set<BluetoothDevice> devices = adapter.getBondedDevices();
                            deviceiterator = devices.iterator();
                            CommandHandlerSendMessage(COMMANDHANDLER_REGCONNECTDEALTASK_START);
                        }
                    }
                });
                mDialog.setNegativeButton(mActivity.getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancel in fetch-only mode: when SR001 has connected records, the device
                        // found above is marked not connected and the bonded devices are walked
                        // again; with none, the app finishes. In other modes Cancel finishes at
                        // once.
                        if (initdealmode == INITDEALMODE_GETREGINFO) {
                            ConnectDataBase_SR001 sr001db = new ConnectDataBase_SR001(mActivity);
                            int connectnewdevice = 0;
                            connectnewdevice = sr001db.SR001_ConnectStateConnectedRecordCountGet();
                            if (connectnewdevice > 0) {
                                //切断状態にする
                                sr001db.SR001_RegConnectStateUpdate(null, bdcode, ConnectDataBase_SR001.SR001_CONNECTSTATE_NO_CONNECT);
                                // 接続回復窓口(全登録端末処理)
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                if (adapter != null) {
                                    //ペアリング済み端末リスト
                                    Set<BluetoothDevice> devices = adapter.getBondedDevices();
                                    deviceiterator = devices.iterator();
                                    CommandHandlerSendMessage(COMMANDHANDLER_REGCONNECTDEALTASK_START);
                                }
                            }
                            else {
                                //どの登録端末とも接続されていない場合は終了
                                finish();
                            }
                        }
                        else {
                            //アプリ終了処理
                            finish();
                        }
                    }
                });

                // dismissされた場合に呼ばれる
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mDialog = null;
                    }
                });

                mDialog.show();
                // Returning here leaves the rest of the flow to the dialog buttons.
                return;
            } else {
                // No device needs the dialog: fetch-only mode asks for the view (5), and the other
                // modes open the main screen (6).
                if (initdealmode == INITDEALMODE_GETREGINFO)
                {
                    //リストを起動する
                    setupView();
                }
                else
                {
                    //リストデータ作成取得
                    mainactivitystart();
                }
            }
        }
    }

    /**
     * True while the Bluetooth flow started by initdeal is under way; see mIsRunning.
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    //region UIスレッドとの通信処理
    private void setupView() {
        // Each UI notification clears mIsRunning first and sends a pooled Message with only its
        // what code set.
        mIsRunning = false;
        Message msg = Message.obtain();
        msg.what = 5;
        mUiHandler.sendMessage(msg);
    }
    private void mainactivitystart() {
        mIsRunning = false;
        Message msg = Message.obtain();
        msg.what = 6;
        mUiHandler.sendMessage(msg);
    }

    private void backScreen() {
        mIsRunning = false;
        Message msg = Message.obtain();
        msg.what = 8;
        mUiHandler.sendMessage(msg);
    }

    private void addRegBackScreen() {
        mIsRunning = false;
        Message msg = Message.obtain();
        msg.what = 10;
        mUiHandler.sendMessage(msg);
    }

    private void finish() {
        // In setting mode finishing means going back a screen (8); the other modes send message 7.
        if (initdealmode == INITDEALMODE_REGSETTING)
        {
            backScreen();
        }
        else {
            mIsRunning = false;
            Message msg = Message.obtain();
            msg.what = 7;
            mUiHandler.sendMessage(msg);
        }
    }

    private void connectField() {
        mIsRunning = false;
        Message msg = Message.obtain();
        msg.what = 9;
        mUiHandler.sendMessage(msg);
    }
    //endregion UIスレッドとの通信処理
    private void CommandHandlerSendMessage(int messagenumber)
    {
        // Posting defers the step until the current method returns, even on the main thread, so an
        // onPreExecute always completes before the command it queued runs.
        Message msg = new Message();
        msg.what = messagenumber;
        mCommandHandler.sendMessage(msg);
    }
    //region 022 Bluetooth送信設定処理
    // 編集オペレーション
    private void setsetting022bluetooth(String filename) {
        //FileAllにセットアップ
        FileAll fileall = new FileAll(filename, false);
        //Scan
        fileall.scan(false);
        // Through File022GEN, the scanned data gets the X and Z mobile Bluetooth options set on
        // and the Z backup option set off.
        File022GEN gen = new File022GEN(fileall);
        gen.setBluetoothXDataMobile(true);
        gen.setBluetoothZDataMobile(true);
        gen.setBluetoothZDataMobileBackup(false);
        boolean isXdeal = gen.isBluetoothXDataMobile();
        boolean isZdeal = gen.isBluetoothZDataMobile();
        boolean isZdealbackups = gen.isBluetoothZDataMobileBackup();
    }

    private boolean checksetting022bluetooth(String filename) {
        // The EY200JP set type counts as already configured without opening the file. Otherwise
        // the result is true only when both the X and Z flags are on, and the backup flag does not
        // count. Example: X on and Z off give false, so callers apply the settings and send
        // command 9002.
        if (RegConnectInfo.checkRegSetType() == RegSetType.EY200JP) {
            return true;
        }
        //FileAllにセットアップ
        FileAll fileall = new FileAll(filename, false);
        //Scan
        fileall.scan(false);

        File022GEN gen = new File022GEN(fileall);
        boolean isXdeal = gen.isBluetoothXDataMobile();
        boolean isZdeal = gen.isBluetoothZDataMobile();
        boolean isZdealbackups = gen.isBluetoothZDataMobileBackup();
        if (isXdeal && isZdeal) {
            // Bluetooth通信設定がONの場合
            return true;
        } else {
            return false;
        }
    }
    //endregion 022 Bluetooth送信設定処理

    /**
     * FileAllを取得する。
     * @param regCode ユーザーコード
     * @return　FileAllインスタンス
     */
    private FileAll getFileAll(String regCode)
    {
        // Each owner code is read and scanned once, then kept until its entry is removed from
        // fileAllMap; until then, changes on disk are not reread. A null path or a failed scan returns null and caches
        // nothing, so the next call tries again.
        if (!fileAllMap.containsKey(regCode)) {
            CustomActivity context = mActivity;
            // 設定ファイルパスを設定
            String settingfilepath = new PhoneInfo(context).getSettingFile(regCode);
            if (settingfilepath == null) {
                return null;
            }

            FileAll fileAll = new FileAll(settingfilepath, false);
            // 全ファイルを読込
            if (!fileAll.scan(false)) {
                return null;
            }
            fileAllMap.put(regCode, fileAll);
            return fileAll;
        }

        return fileAllMap.get(regCode);
    }

    // 登録時の処理をするメソッド
    public void receiveRegiData(BluetoothDevice device_, boolean isAdv_) {
        // Only the first call switches to add mode; later calls keep the mode the flow has
        // reached, such as setting mode after a fetch.
        if (!isAddMode) {
            // 1回目の処理
            isAddMode = true;
            initdealmode = INITDEALMODE_REGECHOBACK;
        }
        isAdv = isAdv_;
        // A null device falls back to the device bonded by BluetoothDeviceDeal, when initdeal has
        // created one.
        if (device_ == null && mBluetoothDeviceDeal != null) {
            device = mBluetoothDeviceDeal.bondDevice;
        }
        else {
            device = device_;
        }
        // Command 113 shows the pairing-finished dialog, which is skipped while mIsRunning is true
        // or another dialog is open.
        CommandHandlerSendMessage(COMMANDHANDLER_REGADD_DEALTASK_START);
    }

    // ペアリングダイアログ表示
    public void showBluetoothPairDialog(){
        // Does nothing when initdeal has not yet created the BluetoothDeviceDeal.
        if (mBluetoothDeviceDeal != null) {
            mBluetoothDeviceDeal.showBluetoothPairDialog();
        }
    }

    // ペアリングキャンセル時の処理
    private void onPairCancel() {
        // Deletes the SR001 record by name and address, then calls removeBond through reflection.
        // A reflection failure is only printed, and the record stays deleted.
        if (device != null) {
            new ConnectDataBase_SR001(mActivity).SR001_RecordDelete(
                    device.getName(), device.getAddress(),
                    (PhoneCommon) mActivity.getApplication());
            try {
                // ペアリング解除
                Method method = device.getClass().getMethod("removeBond");
                method.invoke(device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }  catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private void showPairFinishDialog(){
        // Shown only when no initdeal flow is running and no other dialog is held; otherwise the
        // request is dropped.
        if (!mIsRunning && (mDialog == null)) {
            mDialog = new MaterialDlg(mActivity);
            mDialog.setTitle(mActivity.getString(R.string.addregsettings_finish_dialog_title));
            mDialog.setMessage(mActivity.getString(R.string.addregsettings_finish_dialog_message));
            mDialog.setPositiveButton(mActivity.getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    mDialog = null;
                    // OK uses the device name as owner code and starts RegAddDealTask, which in
                    // add mode begins with the test send.
                    regcode = device.getName();
                    getreginfodeal = REGINFODEAL_START;
                    errorno = 0;
                    new RegAddDealTask(device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            mDialog.setNegativeButton(mActivity.getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    mDialog = null;
                    addRegBackScreen();
                    onPairCancel();
                }
            });
            // dismissされた場合に呼ばれる
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog == mDialog) {
                        mDialog = null;
                    }
                }
            });

            mDialog.show();
        }
    }

}
