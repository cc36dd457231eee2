/*
 * Runs the remote-operation screen, which asks the selected register to run an X daily report, a Z
 * payoff, a sales check, a time-card payoff or a clock set, and then forwards the received sales
 * files to the cloud. Tapping a button opens a confirmation dialog. Confirming it starts
 * RemoteDataDealTask: its onPreExecute sends the request, its doInBackground polls every 50 ms
 * until the request ends or Bluetooth is turned off, and its onPostExecute either shows an error
 * or posts message 1, which starts the cloud upload task. Static fields share the fragment
 * instance, the buttons, the cloud flag and the received file names between the fragment and its
 * static nested tasks, so only the latest run's file names are kept. Keys stay blocked from view
 * creation until RegInfo answers through the UI handler with message 6, 7 or 8.
 */
package jp.co.dradania.exconnect.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.BluetoothRegDataDeal;
import jp.co.dradania.exconnect.connectlibrary.CloudSendSalesData;
import jp.co.dradania.exconnect.connectlibrary.CloudTest;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.RegSendSettingFile;
import jp.co.dradania.exconnect.connectlibrary.RegSetDate;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.connectlibrary.RegTransXZ;
import jp.co.dradania.exconnect.connectlibrary.UploadDataService;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.logical.File022GEN;
import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.util.FileHelper;

/**
 * リモート画面用Fragment
 */
public class RemoteFragment extends CustomFragment implements Handler.Callback {
    // region Field

    private static final String TAG = "RemoteFragment";
    /** 日次データ */
    private static final int DATA_TYPE_DAILY_DETAIL = 1;
    /** タイムカード */
    private static final int DATA_TYPE_TIME_CARD = 6;
    /** 売上確認 */
    private static final int DATA_TYPE_SALES_CONFIRM = 14;
    /**
     * Request code for the system Bluetooth settings screen. onActivityResult matches it to
     * schedule a new register check on the next onResume.
     */
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;

    /** コンテナView */
    private View containerView;
    /** X日次ボタン */
    private static Button f_all_x_button;
    /** Z決算ボタン */
    private static Button f_all_z_button;
    /** 売上確認ボタン */
    private static Button f_sales_confirm_button;
    /** タイムカードボタン */
    private static Button f_time_card_button;
    /** 時刻設定ボタン */
    private static Button f_setting_time_button;

    /** CustomFragmentインスタンス */
    private static CustomFragment sCustomFragment;
    /** UIHandler */
    private Handler mUiHandler;
    /** クリックされたかどうかのフラグ */
    private int clickDealFlg = 0;
    /** BTDeviceチェック */
    private boolean isCheckBTDevice = false;
    /** キー操作無効フラグ */
    private boolean isKeyInvalid = false;
    /** RegInfo */
    private RegInfo mRegInfo = null;

    /** デバックモード */
    private static int testmode = PhoneCommon.getTestMode();
    /**
     * Counts the debug re-runs started through message 999. It is used only in log lines.
     */
    private static int dealcount = 0;
    /**
     * Id of the last tapped button, saved by onClick so the debug path (message 999) can start a
     * new RemoteDataDealTask for the same button.
     */
    private static int testid = 0;
    /**
     * Mode handed to that debug re-run. onClick always sets it to 1, so debug re-runs use the Z
     * value whichever button was tapped.
     */
    private static int testcategorypos = 0;
    /** 受信売上データファイル名メンバ変数 */
    private static String  receivedSalesDataFileName = null;
    /** 受信未送信売上データファイル名メンバ変数 */
    private static String[] receivedUnsentSalesDataFileName = null;
    /** 受信売上確認売上データファイル名メンバ変数 */
    private static String  receivedsaleschecksalesdatafilename = null;
    /** クラウド接続の有無 */
    private static boolean isConnectCloud = true;

    /**
     * タイムカードボタンを表示しないレジタイプ
     */
    private List<RegSetType> regSetTypeList = Arrays.asList(RegSetType.EY200JP, RegSetType.EY220JP, RegSetType.EY201);
    /**
     * Type of the currently selected register, read from RegConnectInfo when the view is created
     * and on every machine change. It is compared with regSetTypeList to decide whether the
     * time-card button is shown.
     */
    private RegSetType regSetType = RegSetType.NONE;

    // endregion

    // region Override

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // インスタンス（データ交換用）の取得
        sCustomFragment = RemoteFragment.this;

        // コンテナViewの設定
        containerView = inflater.inflate(R.layout.remote_container, null);
        // Consumes every touch on the container, so touches that hit no button do not fall through
        // to views beneath this fragment.
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return true;
            }
        });

        try {
            // Class.forName initializes AsyncTask's static state on the calling thread, which is
            // the UI thread here, before any task is created. If the class is missing, the
            // exception is only printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // アニメーションセットアップ
        Animation outAnime = AnimationUtils.loadAnimation(
                getActivity(), android.R.anim.fade_in);
        // The fade-in animation loaded just above is replaced at once by fade-out, so only
        // fade-out is kept in outAnime, and all of its listener callbacks are empty.
        outAnime = AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.fade_out);
        outAnime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // レジタイプの項目名取得
        regSetType = RegConnectInfo.checkRegSetType();

        // Xボタンの設定対応
        f_all_x_button = (Button) containerView.findViewById(R.id.f_all_x_button);
        // 大文字変換しない
        f_all_x_button.setAllCaps(false);
        // The fragment itself is the click listener for all five buttons. onClick tells them apart
        // by view id, both when it builds the dialog and when the dialog is confirmed.
        f_all_x_button.setOnClickListener(this);
        f_all_x_button.setText(getString(R.string.button_x_daily));

        // Zボタンの設定対応
        f_all_z_button = (Button) containerView.findViewById(R.id.f_all_z_button);
        // 大文字変換しない
        f_all_z_button.setAllCaps(false);
        f_all_z_button.setOnClickListener(this);
        f_all_z_button.setText(getString(R.string.button_z_daily));

        // 売上確認ボタンの設定
        f_sales_confirm_button = (Button) containerView.findViewById(R.id.f_sales_confirm_button);
        f_sales_confirm_button.setAllCaps(false);
        f_sales_confirm_button.setOnClickListener(this);
        f_sales_confirm_button.setText(getString(R.string.button_x_sales_check));

        // タイムカードボタンの初期設定
        f_time_card_button = (Button) containerView.findViewById(R.id.f_time_card_button);
        f_time_card_button.setAllCaps(false);
        f_time_card_button.setOnClickListener(this);
        f_time_card_button.setText(getString(R.string.button_z_time_card));

        // レジタイプ対応（指定機種以外の場合はタイムカードボタンを表示）
        if (regSetTypeList.contains(regSetType)) {
            // 指定機種の場合はタイムカードボタンを表示しない
            f_time_card_button.setVisibility(View.GONE);
        }

        // 時刻設定ボタンの設定
        f_setting_time_button = (Button) containerView.findViewById(R.id.f_setting_time_button);
        f_setting_time_button.setAllCaps(false);
        f_setting_time_button.setOnClickListener(this);
        f_setting_time_button.setText(getString(R.string.button_setting_time));

        // クラウド接続の有無を取得
        ConnectDataBase_SP001 conDB = new ConnectDataBase_SP001(containerView.getContext());
        // Only the stored value "1" turns cloud upload on. A missing value (null) or any other
        // string turns it off. isConnectCloud is static, so the view created last decides it for
        // tasks that are already running too.
        String strCloudSetting = conDB.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        if (strCloudSetting != null && strCloudSetting.equals("1")) {
            isConnectCloud = true;
        } else {
            isConnectCloud = false;
        }

        // Bound to the looper of the thread running onCreateView, the UI thread. It routes
        // messages through handleMessage into uiHandleMessage, and RegInfo receives it to report
        // results.
        mUiHandler = new Handler(this);

        // BTデバイスなどチェックする為、isCheckBTDeviceをtrueにセット
        isCheckBTDevice = true;
        // Both taps and the back key are ignored until the register check started in onResume
        // answers with message 6, 7 or 8.
        isKeyInvalid = true;
        return containerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Forwards detach to the current RegInfo helper. mRegInfo is still null if onResume never
        // ran a register check.
        if (mRegInfo != null) { mRegInfo.onDetach();}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored. Coming back from Bluetooth settings only sets the
        // flag, so the next onResume repeats the register check.
        switch (requestCode){
            /* BT設定より戻ってきたらBTデバイスチェック */
            case REQUEST_BLUETOOTH_SETTINGS:
                isCheckBTDevice = true;
                break;
            default:
                break;
        } // switch (requestCode){
    }

    @Override
    public void onResume() {
        super.onResume();

        // カレンダーの設定
        setCalendar(false);

        /* BT確認リクエスト */
        if (isCheckBTDevice) {
            isCheckBTDevice = false;
            // Runs once each time the flag is set: on the first resume after the view is created,
            // and after returning from Bluetooth settings. A fresh RegInfo replaces any earlier
            // one, and keys are blocked until it answers.
            mRegInfo = new RegInfo((CustomActivity)getActivity(), mUiHandler);
            mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, null);
            isKeyInvalid = true;
        } // if (isCheckBTDevice) {
    }

    /**
     * バックキーが押下されたときに呼び出されるメソッド。
     *
     * @return バックキー処理を行った場合はtrue、
     * 単にアプリケーションを終了すべき場合はfalse <br>
     */
    @Override
    public boolean onBackPressed() {
        // While keys are blocked this returns true, so a back press during a register check counts
        // as handled and is swallowed. Once message 6, 7 or 8 clears the flag, false lets the
        // normal back handling run.
        return isKeyInvalid;
    }

    /**
     * UiHandlerを処理します。
     *
     * android.os.Handler.Callbackインタフェースを参照のこと
     *
     * @param msg
     *            UI画面に関するメッセージ
     */
    @Override
    public boolean uiHandleMessage(Message msg) {
        // Codes come from RegInfo through mUiHandler. Any code not listed returns false, so the
        // message counts as not handled.
        switch (msg.what) {
            /* 端末BT設定 */
            case 4:
                // Opens the system Bluetooth settings by action string. The result comes back
                // through onActivityResult with REQUEST_BLUETOOTH_SETTINGS.
                Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                // 設定画面から戻ってくるActivityResultを処理するため、startActivityForResult
                startActivityForResult(intent, REQUEST_BLUETOOTH_SETTINGS);
                break;
            /* レジ設定 */
            case 5:
                // Resets the machine tab, then starts a new RegInfo in register-settings mode.
                // Keys stay blocked until a later 6, 7 or 8 arrives.
                TabMachineDeal(containerView, null);
                mRegInfo = new RegInfo((CustomActivity)getActivity(), mUiHandler);
                mRegInfo.initdeal(RegInfo.INITDEALMODE_REGSETTING, null);
                break;
            /* 画面初期化・キー有効化 */
            case 6:
                TabMachineDeal(containerView, null);
                initialize();
                // The register is ready, so taps and the back key are accepted from here on.
                isKeyInvalid = false;
                break;
            /* キー有効化・MainActivityへ通知 */
            case 7:
            // Codes 7 and 8 both re-enable keys and forward code 8 to the hosting activity.
            // getActivity() must be a non-null CustomActivity at this point or the cast and call
            // fail.
            case 8:
                isKeyInvalid = false;
                CustomActivity customActivity = (CustomActivity)getActivity();
                Message sendmsg = Message.obtain();
                sendmsg.what = 8;
                customActivity.sendUiMessage(sendmsg); //　MainActivity　へ送る
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected CalendarType getCalendarType() {
        // The calendar is hidden on this screen. CloudeDataDealTask still asks the fragment to
        // update it after a successful upload.
        return CalendarType.INVISIBLE;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handler.Callback entry for mUiHandler. It delegates so that one switch handles every UI
        // message.
        return uiHandleMessage(msg);
    }

    @Override
    public void changeMachine(int machine, String regcode) {
        // The base class handles the switch first, then the register type is read again for the
        // newly selected register.
        super.changeMachine(machine, regcode);

        // レジタイプ対応（指定機種以外の場合はタイムカードボタンを表示）
        regSetType = RegConnectInfo.checkRegSetType();
        // Unlike onCreateView, which can only hide the button, this path also shows it again. For
        // example, switching from an EY200JP register to a type not in the list makes the
        // time-card button visible again.
        if (!regSetTypeList.contains(regSetType)) {
            // 指定機種以外の場合はタイムカードボタンを表示する
            f_time_card_button.setVisibility(View.VISIBLE);
        } else {
            // 指定機種の場合はタイムカードボタンを表示しない
            f_time_card_button.setVisibility(View.GONE);
        }

    }

    /**
     * 売上データファイルの有無をチェックします。
     *
     * @param context コンテキスト
     * @return 売上データファイルが存在しない場合はtrue
     */
    private static boolean checkExistSalesData(Context context) {
        // Builds <files dir>/<selected register code>/XZ/FILE001X.001 and returns true when that
        // file is absent, so true means no sales data. For register code R1 the path is <files
        // dir>/R1/XZ/FILE001X.001.
        String path = context.getFilesDir() + "/" + getSelectedRegCode() + "/XZ/FILE001X.001";
        return !new File(path).exists();
    }

    @Override
    public void onClick(final View v) {
        // Taps are ignored while the register check or register settings are still running.
        if (isKeyInvalid) {
            return;
        }
        // Captured as final so the positive-button callback can log the register code that was
        // current when the tap happened.
        final String regCode = RegConnectInfo.getSelectRegCode();
        // Kept in statics for the debug path, which restarts the same operation with mode 1 when
        // testmode is 1.
        testid = v.getId();
        testcategorypos = 1;
        // clickDealFlg stops a second tap from opening another dialog. It is set to 1 after the
        // confirmation dialog is built and reset to 0 only by a dialog's dismiss listener.
        if (clickDealFlg == 0) {
            Button button = (Button) v.findViewById(v.getId());
            button.getText().toString();
            // レジ名の取得
            String regName = new ConnectDataBase_SR001(v.getContext()).SR001_RegNameSearch(regCode, null);
            String dialogTitle = "";
            String dialogMessage;
            // Picks the title and body for each button. For an unknown id the title stays "" and
            // the message is set to "".
            switch (button.getId()) {
                // X日次ボタン
                case R.id.f_all_x_button:
                    dialogTitle = getString(R.string.remote_x_dialog_title, regName, getString(R.string.remote_x_title_daily_x));
                    dialogMessage = getString(R.string.remote_dialog_message);
                    break;
                // Z決算ボタン
                case R.id.f_all_z_button:
                    dialogTitle = getString(R.string.remote_z_dialog_title, regName, getString(R.string.remote_z_title_daily_z));
                    dialogMessage = getString(R.string.remote_dialog_payoff_message);
                    break;
                // 売上確認ボタン
                case R.id.f_sales_confirm_button:
                    // 売上データファイルが存在しない場合は使用不可ダイアログを表示
                    if (checkExistSalesData(v.getContext())) {
                        // With no sales file, an OK-only dialog says the sales check cannot run,
                        // and the method returns before clickDealFlg is set to 1. The dialog's
                        // dismiss listener still resets the flag to 0.
                        String noUseTitle = getString(R.string.remote_dialog_title_no_use);
                        String noUseMessage = getString(R.string.remote_dialog_message_salescheck_no_use_no_salesfile);
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                                .title(noUseTitle)
                                .content(noUseMessage)
                                .positiveText(getString(R.string.dialog_button_ok))
                                .dismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        clickDealFlg = 0;
                                    }
                                })
                                .cancelable(false);
                        // Right To Left 対応
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            // For the Arabic locale, the title, body and buttons are aligned to
                            // the end edge for right-to-left reading. The same block recurs for
                            // every dialog in this file.
                            builder.titleGravity(GravityEnum.END);
                            builder.contentGravity(GravityEnum.END);
                            builder.buttonsGravity(GravityEnum.END);
                        }
                        builder.show();
                        return;
                    }
                    dialogTitle = getString(R.string.remote_dialog_title, regName, getString(R.string.remote_x_title_sales_check));
                    dialogMessage = getString(R.string.dialog_message_sales_check);
                    break;
                // 時刻設定ボタン
                case R.id.f_setting_time_button:
                    dialogTitle = getString(R.string.remote_dialog_title, regName, getString(R.string.button_setting_time));
                    dialogMessage = getString(R.string.dialog_message_setting_time);
                    break;
                // タイムカードボタン
                case R.id.f_time_card_button:
                    dialogTitle = getString(R.string.remote_z_dialog_title, regName, getString(R.string.remote_z_title_time_card));
                    dialogMessage = getString(R.string.dialog_message_payoff_time_card);
                    break;
                default:
                    dialogMessage = "";
                    break;
            }
            // getContext() is null once the fragment is detached. In that case no dialog is shown,
            // but the flag below is still set to 1.
            Context context = getContext();
            if (context != null) {
                // 確認ダイアログ表示
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title(dialogTitle)
                        .content(dialogMessage)
                        .positiveText(getString(R.string.dialog_button_ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // In debug mode, the start of each confirmed run is logged with
                                // the register code and the current dealcount.
                                if (testmode == 1) {
                                    Log.d(TAG, "*********************************************************");
                                    Log.d(TAG, "*** RemoteFragment RemoteDataDealTask START *** regcode=" + regCode + "[" + String.valueOf(dealcount) + "]");
                                    Log.d(TAG, "*********************************************************");
                                }
                                // Clears the static file names from any earlier run, so the cloud
                                // step sees only the names filled in by this run.
                                receivedSalesDataFileName = null;
                                receivedUnsentSalesDataFileName = null;
                                receivedsaleschecksalesdatafilename = null;
                                // リモートデータ処理の開始（１：Z, ０：X）
                                switch (v.getId()) {
                                    // Mode 1 is used for Z and time card, and mode 0 for X, sales
                                    // check and clock set. The mode goes to the register request,
                                    // then to the cloud upload, and it picks the final message.
                                    // THREAD_POOL_EXECUTOR lets the task run next to other tasks
                                    // instead of queuing on the serial executor.
                                    case R.id.f_all_x_button:
                                        new RemoteDataDealTask(0, v.getId(), RemoteFragment.this.getContext())
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    case R.id.f_all_z_button:
                                        new RemoteDataDealTask(1, v.getId(), RemoteFragment.this.getContext())
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    case R.id.f_sales_confirm_button:
                                        new RemoteDataDealTask(0, v.getId(), RemoteFragment.this.getContext())
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    case R.id.f_setting_time_button:
                                        new RemoteDataDealTask(0, v.getId(), RemoteFragment.this.getContext())
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    case R.id.f_time_card_button:
                                        new RemoteDataDealTask(1, v.getId(), RemoteFragment.this.getContext())
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .negativeText(getString(R.string.dialog_button_cancel))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // 何もしない
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissal after either OK or Cancel resets the guard, so the
                                // next tap can open a dialog again.
                                clickDealFlg = 0;
                            }
                        })
                        .cancelable(false);
                // Right To Left 対応
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();
            }
            // Set after the dialog is shown. Because dialogs are non-cancelable, the flag stays 1
            // until OK or Cancel dismisses the dialog.
            clickDealFlg = 1;
        }
    }

    // endregion

    // region Method

    // region LifeCycle
    /**
     * 準備します。
     */
    private void initialize() {

    }
    // endregion

    // region Data
    /**
     * 送受信データ処理ＡｓｙｎｃＴａｓｋ
     *
     */
    private static class TransmissionReceptionDealAsyncTask extends AsyncTask<String, Void, String> {
        /** コンテキスト */
        private WeakReference<Context> contextWeakReference = null;
        /** 処理モード */
        private int     mDealMode = 0;
        /** カテゴリポジション */
        private int     categoryPos = 0;
        /** RemoteDataDealTask */
        private RemoteDataDealTask task = null;
        /** ＲｅｇＳｅｎｄＳｅｔｔｉｎｇＦｉｌｅメンバ変数 */
        private RegSendSettingFile  regSendSettingFile = null;

        /**
         * コンストラクタ
         * @param fct  コンテキスト
         * @param pos  カテゴリポジション
         * @param task RemoteDataDealTask
         */
        TransmissionReceptionDealAsyncTask (Context fct, int pos, RemoteDataDealTask task) {
            // Keeps only a weak reference to the Context, so this task does not keep it reachable.
            // RegSendSettingFile is created here, on the thread that constructs the task.
            this.contextWeakReference = new WeakReference<>(fct);
            this.categoryPos = pos;
            this.task        = task;
            /* 送信設定ファイル送信処理のインスタンス */
            regSendSettingFile = new RegSendSettingFile(contextWeakReference.get());
        }

        @Override
        protected void onPreExecute() {
            // Reads the settings of the selected register. If they have not been created yet
            // (null), nothing is changed or sent.
            FileAll f = RegisterSettings.getFileAll(getSelectedRegCode());

            // CBXファイルが未作成の場合の回避処理
            if (f == null) return;

            File022GEN gen = new File022GEN(f);
            // categoryPos 0 sets the X-side Bluetooth flag and any other value sets the Z-side
            // flag. FileHelper.send then passes file number 22 for the selected register.
            if (categoryPos == 0) {
                // BTでXボタンインで送信可能
                gen.setBluetoothXDataMobile(true);
            } else {
                // BTでZボタンインで送信可能
                gen.setBluetoothZDataMobile(true);
            }

            // 送信項目反映
            FileHelper.send(contextWeakReference.get(), getSelectedRegCode(), new int[]{22});
        } // protected void onPreExecute() {

        /**
         * doInBackground
         * @param params
         * @return 常にnull
         */
        @Override
        protected String doInBackground(String... params) {
            // 処理モード１かつデバッグ無しの場合のみ処理する
            if (mDealMode == 1 && PhoneCommon.getDebugMode() == 0) {
                // データ送信完了　イベント発生待ち
                while (regSendSettingFile.getSendsettingfiledeal() != 1) {
                    // 完了まで待ち合わせる
                    try {
                        // Polls every 50 ms until RegSendSettingFile reports 1. An interrupt is
                        // only printed and the loop continues. This wait runs only when mDealMode
                        // is 1 and the debug mode is 0.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } // while (regSendSettingFile.getSendsettingfiledeal() != 1) {
                // データ送信エラー以外
                if (regSendSettingFile.getErrorResult().getResult() == 0) {
                    // 設定ファイルを綺麗にする
                    PhoneInfo pi = new PhoneInfo(contextWeakReference.get());
                    // Only after an error-free send are the stored setting files for the selected
                    // register tidied by PhoneInfo.
                    pi.settingfileOraganize(getSelectedRegCode());
                } // if (regSendSettingFile.getErrorResult().getResult() == 0) {
                // Both exits return null. The outcome is read from regSendSettingFile in
                // onPostExecute, not from the return value.
                return null;
            } // if (mDealMode == 1 && PhoneCommon.getDebugMode() == 0) {
            return null;
        } // protected String doInBackground(String... params) {

        /**
         * A null error result starts the chained RemoteDataDealTask on the thread pool. Any other
         * result shows its error message in an OK-only dialog, and the chained task is not
         * started.
         */
        @Override
        protected void onPostExecute(String result) {
            // エラーなし
            if (regSendSettingFile.getErrorResult() == null) {
                // RemoteDataDealTask 起動
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // エラーあり
                // アラート表示
                MaterialDialog.Builder builder = new MaterialDialog.Builder(contextWeakReference.get())
                        .content(regSendSettingFile.getErrorResult().getErrorMessage())
                        .positiveText(contextWeakReference.get().getResources().getString(R.string.dialog_button_ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // 何もしない
                            }
                        })
                        .cancelable(false);
                // Right To Left 対応
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    // Same right-to-left alignment as the fragment's dialogs, applied before the
                    // error dialog is shown.
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();
            }
        } // protected void onPostExecute(String result) {
    } // private static class TransmissionReceptionDealAsyncTask extends AsyncTask<String, Void, String> {
    // endregion

    // region Data
    /**
     * リモートデータ処理ＡｓｙｉｎｃＴａｓｋ
     */
    private static class RemoteDataDealTask extends AsyncTask<Void, Void, Object> {
        // region Field
        private int mode = 0;   // １：Z, ０：X
        /**
         * View id of the tapped button. It chooses the request sent in onPreExecute, the polling
         * branch, and the messages shown afterwards.
         */
        private int id = 0;   // ボタンID
        /** RegTransXZメンバ変数 */
        private RegTransXZ regtransxz = null;
        /** RegSetDate */
        private RegSetDate regSetDate = null;
        /** エラー情報 */
        private DataConnectError dataconnecterror;

        /**
         * Separate from the fragment's field of the same name. It guards only alertDialogDsp, so
         * this task shows at most one error dialog at a time.
         */
        private int clickDealFlg;

        /**
         * Static, so it is shared by every RemoteDataDealTask. Each new task's constructor
         * replaces the Context seen by tasks already running.
         */
        private static WeakReference<Context> contextWeakReference;
        /**
         * Number of received sales files that still exist when the result is -70000. It sizes the
         * cloud progress dialog and lets clouddatadeal advance it.
         */
        private int canceleddealfilecount = 0;
        // endregion

        // region Constructor
        private RemoteDataDealTask(int mode, int id, Context context) {
            // mode and id are fixed here, and the static context is replaced. The mCommandHandler
            // field initializer also runs now, on the constructing thread.
            this.mode = mode;
            this.id = id;
            contextWeakReference = new WeakReference<>(context);
        }
        // endregion

        // region Override
        @Override
        protected void onPreExecute () {
            // Runs on the UI thread and sends the request before doInBackground starts. X and Z
            // both ask for data type 1 and differ only in mode. The sales check asks for 14, the
            // time card for 6, and the clock set goes through RegSetDate with no extra argument.
            super.onPreExecute();

            ExResult mExResult = null;

            String regcode = getSelectedRegCode();
            switch (this.id) {
                // X日次ボタン
                case R.id.f_all_x_button:
                    regtransxz = new RegTransXZ(contextWeakReference.get());
                    mExResult = regtransxz.sendRequest(regcode, this.mode, DATA_TYPE_DAILY_DETAIL);
                    break;
                // Z決算ボタン
                case R.id.f_all_z_button:
                    regtransxz = new RegTransXZ(contextWeakReference.get());
                    mExResult = regtransxz.sendRequest(regcode, this.mode, DATA_TYPE_DAILY_DETAIL);
                    break;
                // 売上確認ボタン
                case R.id.f_sales_confirm_button:
                    regtransxz = new RegTransXZ(contextWeakReference.get());
                    mExResult = regtransxz.sendRequest(regcode, this.mode, DATA_TYPE_SALES_CONFIRM);
                    break;
                // タイムカードボタン
                case R.id.f_time_card_button:
                    regtransxz = new RegTransXZ(contextWeakReference.get());
                    mExResult = regtransxz.sendRequest(regcode, this.mode, DATA_TYPE_TIME_CARD);
                    break;
                // 時刻設定ボタン
                case R.id.f_setting_time_button:
                    regSetDate = new RegSetDate(contextWeakReference.get());
                    mExResult = regSetDate.sendRequest(regcode, null);
                    break;
                default:
                    break;
            }
            // Any result other than SUCCESS, including the null left by an unknown id, copies the
            // request object's error into dataconnecterror. For an unknown id the inner switch has
            // no matching case, so dataconnecterror stays null.
            if (mExResult != ExResult.SUCCESS) {
                switch (this.id) {
                    case R.id.f_all_x_button:
                    case R.id.f_all_z_button:
                    case R.id.f_time_card_button:
                    case R.id.f_sales_confirm_button:
                        dataconnecterror = regtransxz.getErrorResult();
                        break;
                    case R.id.f_setting_time_button:
                        dataconnecterror = regSetDate.getErrorResult();
                        break;
                }
            } // if (mExResult != ExResult.SUCCESS) {
        } // onPreExecute

        @Override
        protected Void doInBackground(Void... arg0) {
            // A negative result from the request step skips polling, and onPostExecute shows that
            // error. A result of zero or more goes on to polling.
            if (dataconnecterror != null) {
                if (dataconnecterror.getResult() < 0) {
                    return null;
                }
            }

            // status starts at 0 and is re-read on every pass. For an unknown id it stays 0, so
            // the loop runs until Bluetooth is turned off.
            int status = 0;
            do {
                // ＸＺＦ送信処理
                switch (this.id) {
                    // X日次，Z決算，売上確認，タイムカード同じ処理
                    case R.id.f_all_x_button:
                    case R.id.f_all_z_button:
                    case R.id.f_sales_confirm_button:
                    case R.id.f_time_card_button:
                        // regtransxz クラスが存在する場合
                        if (regtransxz != null) {
                            // 送信完了を確認する
                            status = regtransxz.getReceivesalesdatadeal();
                            // 完了イベント時
                            if (status == RegReceiveSalesData.RECEIVESALESDATADEAL_END) {
                                // エラー情報を取得
                                dataconnecterror = regtransxz.getErrorResult();
                            }
                        }
                        // On the end state, the request object's final error is taken as the
                        // outcome, and it may still be zero or negative.
                        break;
                    // 時刻設定ボタン
                    case R.id.f_setting_time_button:
                        // regSetDate クラスが存在する場合
                        if (regSetDate != null) {
                            // 送信完了を確認する
                            status = regSetDate.getregdatetimesetdeal();
                            // 完了イベント時
                            if (status == RegReceiveSalesData.RECEIVESALESDATADEAL_END) {
                                // エラー情報を取得
                                dataconnecterror = regSetDate.getErrorResult();
                            }
                        }
                        // RegSetDate reports its progress through the same end constant as
                        // RegTransXZ, so one check below covers both request types.
                        break;
                }
                // 完了時
                if (status == RegReceiveSalesData.RECEIVESALESDATADEAL_END) {
                    // Leaving here keeps the error fetched at the end state, and the Bluetooth-off
                    // handling below is skipped.
                    return null;
                }

                // 処理完了まで待つ
                try {
                    // 50 ms between polls. The loop condition checks the default adapter again on
                    // every pass, so turning Bluetooth off ends the wait.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (BluetoothAdapter.getDefaultAdapter().isEnabled());

            // BTがOFF
            if (regtransxz != null) {
                // Reached only when polling stopped because Bluetooth was turned off. -60001 is
                // recorded in whichever request object exists, regtransxz first, and read back as
                // the outcome.
                regtransxz.setDataConnectError(-60001);

                // エラー情報を取得
                dataconnecterror = regtransxz.getErrorResult();
            } else if (regSetDate != null) {
                regSetDate.setDataConnectError(-60001);

                // エラー情報を取得
                dataconnecterror = regSetDate.getErrorResult();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread. errorno and the messages start empty, so a null
            // dataconnecterror is treated as success (errorno 0).
            super.onPostExecute(null);
            int    errorno = 0;
            /* エラーメッセージ */
            String errorMessage = null;
            /* ダイアログ表示メッセージ */
            String dialogMessage = null;

            // With testmode 1, the result is ignored and message 999 is posted. That starts a new
            // RemoteDataDealTask for the same button, so the operation repeats after each run.
            if (testmode == 1) {
                // 実際の処理を切って（通信／ＤＢなし）のデバッグ処理
                CommandHandlerSendMessage(999);
                return;
            }

            // A null error leaves errorno at 0 and errorMessage at null.
            if (dataconnecterror != null) {
                errorno = dataconnecterror.getResult();
                errorMessage = dataconnecterror.getErrorMessage();
            }

            Log.d(TAG, "errorMessage=" + errorMessage + ",result=" + String.valueOf(errorno));
            // 一部売上データがキャンセルされている場合
            if (errorno == -70000) {
                // 時刻設定以外のボタン
                if (id != R.id.f_setting_time_button) {
                    // 未送信売上データファイル名群を取得
                    receivedUnsentSalesDataFileName = regtransxz.getReceivedUnsentSalesDataFileName();
                    // For result -70000 on any button except clock set, this counts the existing
                    // unsent sales files and the received sales file. For example, two unsent
                    // names of which one file exists, plus an existing received file, give a count
                    // of 2.
                    if (receivedUnsentSalesDataFileName != null) {
                        // 未送信売上データファイル名群を全てチェック
                        for (int i = 0; i < receivedUnsentSalesDataFileName.length; i++) {
                            if ((receivedUnsentSalesDataFileName[i] != null) &&
                                    (receivedUnsentSalesDataFileName[i].length() > 0)) {
                                File f = new File(receivedUnsentSalesDataFileName[i]);
                                if (f.exists()) {
                                    canceleddealfilecount++;
                                } // if (f.exists()) {
                            } // if ((receivedUnsentSalesDataFileName[i] != null) &&
                        } // for (int i = 0; i < receivedUnsentSalesDataFileName.length; i++) {
                    } // if (receivedUnsentSalesDataFileName != null) {

                    // 売上データファイル名を取得
                    receivedSalesDataFileName = regtransxz.getReceivedSalesDataFileName();
                    if ((receivedSalesDataFileName != null) && (receivedSalesDataFileName.length() > 0)) {
                        File f = new File(receivedSalesDataFileName);
                        if (f.exists()) canceleddealfilecount++;
                    } // if ((receivedSalesDataFileName != null) && (receivedSalesDataFileName.length() > 0)) {

                    // With a count above zero, a cloud progress dialog sized to the count is
                    // opened and errorno is reset to 0, so the upload goes ahead. With a count of
                    // 0, -70000 stays and its message is shown.
                    if (canceleddealfilecount > 0) {
                        // クラウド処理ダイアログの表示
                        regtransxz.progressDialogStart(canceleddealfilecount,
                                contextWeakReference.get().getString(R.string.senddatatocloudservice_title));

                        // クラウド処理を続行するためエラー情報を無効化
                        errorno = 0;
                    } // if (canceleddealfilecount > 0) {
                } // if (id != R.id.f_setting_time_button) {
            } // if (errorno == -70000) {

            // On success, the clock set only shows its done message. The other buttons store the
            // received file names in the statics and post message 1 to start the cloud task. The
            // sales check stores its file under its own static, so clouddatadeal sends it through
            // the second branch.
            if (errorno == 0) {
                switch (this.id) {
                    case R.id.f_setting_time_button:
                        // 時刻設定後メッセージ
                        dialogMessage = contextWeakReference.get().getResources().getString(R.string.dialog_message_after_setting_time);
                        break;
                    case R.id.f_all_x_button:
                    case R.id.f_all_z_button:
                    case R.id.f_time_card_button:
                        // regtransxz クラスが存在する場合
                        if (regtransxz != null) {
                            // 受信売上データファイル名取得
                            receivedSalesDataFileName = regtransxz.getReceivedSalesDataFileName();
                            // 受信未送信売上データファイル名群を取得
                            receivedUnsentSalesDataFileName = regtransxz.getReceivedUnsentSalesDataFileName();
                        }
                        // 送る非同期処理の開始
                        CommandHandlerSendMessage(1);
                        break;
                    case R.id.f_sales_confirm_button:
                        // regtransxz クラスが存在する場合
                        if (regtransxz != null) {
                            // 受信売上確認売上データファイル名取得
                            receivedsaleschecksalesdatafilename = regtransxz.getReceivedSalesDataFileName();
                        }
                        // 送る非同期処理の開始
                        CommandHandlerSendMessage(1);
                        break;
                }
            } else {
                // Any other nonzero result shows the request object's error message as it is.
                dialogMessage = errorMessage;
            } // if (errorno == 0) {

            // A dialog appears only for a non-empty message. Successful uploading runs leave
            // dialogMessage null here and let the cloud task show the final message.
            if ((dialogMessage != null) && (dialogMessage.length() != 0)) {
                // クラウド処理ダイアログ終了
                if (regtransxz != null) {
                    // The cloud progress dialog, which the -70000 path may have opened, is closed
                    // before the alert is shown.
                    regtransxz.progressDialogEnd();
                }
                // アラート表示
                MaterialDialog.Builder builder = new MaterialDialog.Builder(contextWeakReference.get())
                        .content(dialogMessage)
                        .positiveText(contextWeakReference.get().getResources().getString(R.string.dialog_button_ok))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // 何もしない
                            }
                        })
                        .cancelable(false);
                // Right To Left 対応
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();

            }
        } // onPostExecute
        // endregion

        // region Method
        /**
         * Dialogを表示します。
         */
        private void alertDialogDsp(String title, String message) {

            // Returns at once while a dialog from this task is open. The dismiss listener sets the
            // flag back to 0.
            if(clickDealFlg == 1) { return; }

            Log.d(TAG, "DIALOG title=" + title + ", message=" + message);
            // アラート表示
            MaterialDialog.Builder builder = new MaterialDialog.Builder(contextWeakReference.get())
                    .title(title)
                    .content(message)
                    .positiveText(contextWeakReference.get().getString(R.string.dialog_button_ok))
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            clickDealFlg = 0;
                        }
                    })
                    .cancelable(false);
            // Right To Left 対応
            if (Locale.getDefault().getLanguage().equals("ar")) {
                builder.titleGravity(GravityEnum.END);
                builder.contentGravity(GravityEnum.END);
                builder.buttonsGravity(GravityEnum.END);
            }
            builder.show();
            clickDealFlg = 1;
        }

        /**
         * クラウドデータ処理
         *
         * @param context コンテキスト
         * @param mode 処理モード
         */
        private void clouddatadeal(Context context, int mode) {
            // Runs on a background thread from CloudeDataDealTask.doInBackground. Only the X, Z,
            // time-card and sales-check paths post message 1, and each of them created regtransxz
            // in onPreExecute.
            String regcode =  RegConnectInfo.getSelectRegCode();
            // With cloud off, mode 1 only runs CloudTest.sendRequest. The error is cleared in both
            // modes, so the cloud task reports success and shows the normal done message.
            if (!isConnectCloud) {
                // クラウドに接続しない場合
                if (mode == 1) {
                    CloudTest cloudTest = new CloudTest(context);
                    cloudTest.sendRequest();
                }
                dataconnecterror = null;
                return;
            }

            /** クラウドサービスメンバ変数 */
            UploadDataService mUploadDataService = new UploadDataService(context);
            // 受信売上データファイルが存在する場合
            if ((receivedSalesDataFileName != null) && (receivedSalesDataFileName.length() > 0)) {
                // Only the base name of an existing received file is registered as untreated. The
                // sales file takes priority, so the sales-check file is registered only when no
                // sales file name is set.
                File f = new File(receivedSalesDataFileName);
                if (f.exists()) {
                    mUploadDataService.setUntreatedfile(f.getName());
                } // if (f.exists()) {
                // 受信売上確認売上データファイルが存在する場合
            } else if ((receivedsaleschecksalesdatafilename != null) && (receivedsaleschecksalesdatafilename.length() > 0)) {
                File f = new File(receivedsaleschecksalesdatafilename);
                if (f.exists()) {
                    mUploadDataService.setUntreatedfile(f.getName());
                } // if (f.exists()) {
            }
            // The upload service is attached to regtransxz only while untreated data is uploaded
            // for the selected register, then detached again.
            regtransxz.setUploadDataService(mUploadDataService);
            // クラウドサービスに未処理の売上データをアップロード
            mUploadDataService.uploadCloudServiceUntreatedSalesData(regcode);
            regtransxz.setUploadDataService(null);

            // 受信売上データファイルが存在する場合
            if ((receivedSalesDataFileName != null) && (receivedSalesDataFileName.length() > 0)) {
                // クラウド送信処理
                CloudSendSalesData mCloudSendSalesData = new CloudSendSalesData(context);
                // Sends the received sales file with this run's mode. A -1002 error is treated as
                // success. On success the outcome becomes result 0 with an empty message, and the
                // file and its uncompressed companion (name plus REG_UNCOMPRESSED_FILE_MARK) are
                // deleted. On any other error both files are kept.
                ExResult mExResult = mCloudSendSalesData.sendRequest(regcode, mode, receivedSalesDataFileName);
                // 送信処理異常
                if (mExResult == ExResult.ERROR) {
                    // エラー情報取得
                    dataconnecterror = mCloudSendSalesData.getErrorResult();
                    if (dataconnecterror != null) {
                        if (dataconnecterror.getResult() == -1002) {
                            // 送信しないのメッセージの取得ここで無視処理
                            mExResult = ExResult.SUCCESS;
                            // エラー情報を無効化
                            dataconnecterror = null;
                        } // if (dataconnecterror.getResult() == -1002) {
                    } // if (dataconnecterror != null) {
                } // if (mExResult == ExResult.ERROR) {

                // 送信処理成功
                if (mExResult != ExResult.ERROR) {
                    if (dataconnecterror == null) {
                        dataconnecterror = new DataConnectError();
                    }
                    dataconnecterror.setResult(0);
                    dataconnecterror.setErrorMessage("");

                    // 受信売上データファイルを削除
                    filedelete(receivedSalesDataFileName);
                    // 受信圧縮前売上データファイルを削除
                    filedelete(receivedSalesDataFileName + BluetoothRegDataDeal.REG_UNCOMPRESSED_FILE_MARK);
                } // if (mExResult != ExResult.ERROR) {

                // クラウド処理ダイアログの設定
                if ((regtransxz != null) && (canceleddealfilecount > 0)) {
                    // Advances the progress dialog by one, only when the -70000 path opened it
                    // with a count above zero.
                    regtransxz.progressDialogSet(1);
                } // if (regtransxz != null) {
            } // if ((receivedSalesDataFileName != null) && (receivedSalesDataFileName.length() > 0)) {

            // 受信売上確認売上データファイルが存在する場合
            if (receivedsaleschecksalesdatafilename != null) {
                // クラウド送信処理
                CloudSendSalesData mCloudSendSalesData = new CloudSendSalesData(context);
                // Same send, -1002 handling and delete-on-success as above, for the sales-check
                // file. This branch checks only for null, and it deletes no uncompressed companion
                // file.
                ExResult mExResult = mCloudSendSalesData.sendRequest(regcode, mode, receivedsaleschecksalesdatafilename);
                // 送信処理異常
                if (mExResult == ExResult.ERROR) {
                    // エラー情報取得
                    dataconnecterror = mCloudSendSalesData.getErrorResult();
                    if (dataconnecterror != null) {
                        if (dataconnecterror.getResult() == -1002) {
                            // 送信しないのメッセージの取得ここで無視処理
                            mExResult = ExResult.SUCCESS;
                            // エラー情報を無効化
                            dataconnecterror = null;
                        } // if (dataconnecterror.getResult() == -1002) {
                    } // if (dataconnecterror != null) {
                } // if (mExResult == ExResult.ERROR) {

                // 送信処理成功
                if (mExResult != ExResult.ERROR) {
                    if (dataconnecterror == null) {
                        dataconnecterror = new DataConnectError();
                    }
                    dataconnecterror.setResult(0);
                    dataconnecterror.setErrorMessage("");

                    // 受信売上確認売上データファイルを削除
                    filedelete(receivedsaleschecksalesdatafilename);
                } // if (mExResult != ExResult.ERROR) {
            } // if (receivedsaleschecksalesdatafilename != null) {

            if (dataconnecterror != null) {
                dataconnecterror.getResult();
            } // if (dataconnecterror != null) {
        } // private void clouddatadeal() {

        /**
         * ファイル削除
         *
         * @param filepath ファイルパス
         */
        private void filedelete(String filepath) {
            // Null or empty paths and missing files are skipped. The boolean returned by delete is
            // not checked.
            if ((filepath != null) && (filepath.length() > 0)) {
                File f = new File(filepath);
                if (f.exists()) {
                    // ファイルを削除
                    f.delete();
                } // if (f.exists()) {
            } // if ((filepath != null) && (filepath.length() > 0)) {
        } // private void filedelete(String filepath) {

        /**
         * Handler メッセージを送信
         * @param what what
         */
        private void CommandHandlerSendMessage(int what) {
            // Posts to mCommandHandler, which runs on the looper of the thread that constructed
            // this task. Message 1 therefore starts the cloud task from that thread.
            Message msg = new Message();
            msg.what = what;
            msg.obj = null;
            mCommandHandler.sendMessage(msg);
        }

        /**
         * Handler 経由でメッセージを処理
         */
        private Handler mCommandHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Case 1 starts the cloud task with this task's mode. Case 2 shows an error dialog
                // only for a negative result. Case 999 is the debug loop that starts a new run.
                switch (msg.what) {
                    case 1:
                        /*** クラウドデータ処理 ***/
                        /*** 送る非同期処理の開始 ***/
                        new CloudeDataDealTask(contextWeakReference.get(), mode)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case 2:
                        // データ通信エラー時
                        if (dataconnecterror.getResult() < 0) {
                            // The title comes from resources, and the text is the stored error
                            // message, which is also logged with its number.
                            String msgTitle = contextWeakReference.get().getString(R.string.dialog_title_error);
                            String msgText = dataconnecterror.getErrorMessage();
                            Log.d(TAG, "title=" + msgTitle + ",errormessage=" + msgText + ",errorno=" + String.valueOf(dataconnecterror.getResult()));
                            // アラートダイアログを出力
                            alertDialogDsp(msgTitle, msgText);
                            break;
                        }
                        break;
                    case 999:
                        /*** 送る非同期処理の開始 ***/
                        String regcode = RegConnectInfo.getSelectRegCode();
                        // Debug loop only: each pass increments the counter, logs it, and starts a
                        // new task with the mode and id saved by the last tap.
                        dealcount++;
                        Log.d(TAG, "*********************************************************");
                        Log.d(TAG, "*** RemoteFragment RemoteDataDealTask START *** regcode=" + regcode + "[" + String.valueOf(dealcount) + "]");
                        Log.d(TAG, "*********************************************************");
                        new RemoteDataDealTask(testcategorypos,
                                testid,
                                contextWeakReference.get()).
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                }
            }
        };
        // endregion

        // region Internal Class
        /**
         * クラウドデータ処理ＡｓｙｉｎｃＴａｓｋ
         */
        private class CloudeDataDealTask
                extends AsyncTask<Void, Void, Object> {
            /** コンテキスト */
            private WeakReference<Context> contextWeakReference;
            /** 処理モード */
            private int     mode;

            /** エラーメッセージ */
            private String errorMessage = null;
            /** リザルト */
            private int result = 0;

            /**
             * コンストラクタ
             *
             * @param context コンテキスト
             * @param mode 処理モード
             */
            CloudeDataDealTask ( Context context, int mode) {
                // An inner class, so it shares the outer task's regtransxz, dataconnecterror, id
                // and clouddatadeal. It holds its own weak context separate from the static one.
                this.contextWeakReference = new WeakReference<>(context);
                this.mode = mode;
            }

            @Override
            protected void onPreExecute () {
                super.onPreExecute();

                // Changes the title of any open progress dialog to the cloud-sending title before
                // the upload starts.
                if (regtransxz != null) {
                    regtransxz.processdialogTitleSet(contextWeakReference.get().getString(R.string.senddatatocloudservice_title));
                } // if (regtransxz != null) {
            }

            @Override
            protected Object doInBackground (Void ... arg0) {

                // クラウドデータ処理
                clouddatadeal(contextWeakReference.get(), this.mode);

                // Copies the shared outcome into fields for onPostExecute. A null error counts as
                // result 0.
                if (dataconnecterror != null) {
                    result = dataconnecterror.getResult();
                    errorMessage = dataconnecterror.getErrorMessage();
                } else {
                    result = 0;
                } // if (dataconnecterror != null) {

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                String errorTitle = null;

                // クラウド処理ダイアログ終了
                if (regtransxz != null) {
                    // Closes the progress dialog whether the upload succeeded or failed.
                    regtransxz.progressDialogEnd();
                } // if (regtransxz != null) {

                // On success, the calendar is refreshed only when cloud upload is on, and the X, Z
                // and sales-check runs tell MainActivity to reload cloud data. On failure, the
                // title becomes the error title and the stored message is shown.
                if (this.result == 0) {
                    // クラウド接続時のみカレンダーを更新
                    if (isConnectCloud && sCustomFragment != null) {
                        // カレンダーのデータ状態更新
                        sCustomFragment.updateCalendar();
                    }

                    switch (id) {
                        case R.id.f_all_x_button:
                        case R.id.f_all_z_button:
                        case R.id.f_sales_confirm_button:
                            if (RemoteFragment.sCustomFragment != null) {
                                // Assumes the host activity is MainActivity. A detached fragment
                                // gives null, which is skipped.
                                MainActivity activity = (MainActivity) RemoteFragment.sCustomFragment.getActivity();
                                if (activity != null) {
                                    activity.setReloadCloud(true);
                                }
                            }
                            break;
                        case R.id.f_time_card_button:
                        default:
                            break;
                    }

                    switch (id) {
                        case R.id.f_sales_confirm_button:
                            // 売上確認後メッセージ
                            errorMessage = contextWeakReference.get().getResources().getString(R.string.dialog_message_after_sales_check);
                            break;
                        case R.id.f_all_x_button:
                        case R.id.f_all_z_button:
                        case R.id.f_time_card_button:
                            // 決算後メッセージ
                            if (mode == 1) {
                                   // Mode 1 gets the payoff message, so a time-card run, which
                                   // uses mode 1, also shows it. Mode 0 (X) gets the maintenance
                                   // message.
                                   errorMessage = contextWeakReference.get().getResources().getString(R.string.dialog_message_after_payoff);
                            } else {
                                // 点検後メッセージ
                                errorMessage = contextWeakReference.get().getString(R.string.dialog_message_after_maintenance);
                            }
                            break;
                        default:
                            errorMessage = null;
                            break;
                    }
                } else {
                    errorTitle = contextWeakReference.get().getString(R.string.dialog_title_error);
                }

                // Shows the chosen message with the error title or, on success, with no title. A
                // null or empty message shows no dialog.
                if ((errorMessage != null) && (errorMessage.length() != 0)) {
                    // アラート表示
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(contextWeakReference.get())
                            .title(errorTitle)
                            .content(errorMessage)
                            .positiveText(contextWeakReference.get().getResources().getString(R.string.dialog_button_ok))
                            .cancelable(false);
                    // Right To Left 対応
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        builder.titleGravity(GravityEnum.END);
                        builder.contentGravity(GravityEnum.END);
                        builder.buttonsGravity(GravityEnum.END);
                    }
                    builder.show();

                } // if ((errorMessage != null) && (errorMessage.length() != 0)) {

                // Sales data files for the selected register are tidied after every run,
                // successful or not, using the app context. Any exception is only printed.
                try {
                    // データファイル整理
                    String registerCode = RegConnectInfo.getSelectRegCode();
                    PhoneInfo pi = new PhoneInfo(MainActivity.getAppContext());
                    pi.salesdatafileOraganize(registerCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } // protected void onPostExecute(Object result) {
        } // private class CloudeDataDealTask extends AsyncTask<Void, Void, Object> {
        // endregion
    } // private static class RemoteDataDealTask extends AsyncTask<Void, Void, Object> {

    // endregion

    // endregion

    @Override
    protected void onMachineChanged() {
        // (regSetType)更新のみ処理する
        regSetType = RegConnectInfo.checkRegSetType();
    }

}
