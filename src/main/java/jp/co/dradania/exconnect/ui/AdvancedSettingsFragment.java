/*
 * Builds the advanced settings screen: a column of buttons whose enablement depends on a stored
 * cloud-connect flag. Each button opens a detail fragment, a hidden maintenance entry, or a
 * Bluetooth pairing flow for adding a register. Clicks go through onClick to setupContainer, which
 * picks the target fragment and deal mode, passes arguments on and replaces the content frame.
 * When the cloud flag is set, a background request fetches the service contract and enables or
 * disables the withdrawal button. Adding a register runs a confirm dialog, a Bluetooth check, a
 * location permission check and the pair dialog, then hands the bonded device to RegInfo, whose
 * messages return through uiHandler.
 */
package jp.co.dradania.exconnect.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.dialog.BluetoothPairDialog;
import jp.co.dradania.exconnect.dialog.CustomizedLinkDialog;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * Acts as its own pair-dialog callback, Handler callback and permission-result callback, so each
 * asynchronous step returns into this instance.
 */
public class AdvancedSettingsFragment extends CustomFragment implements BluetoothPairDialog.BluetoothScanCallBack, Handler.Callback,
        CustomActivity.PermissionResultCallback{

    /**	TAG */
    static final String TAG = "AdvancedSettingsFragment";

    /**アニメーション制御用Animation**/
    private  Animation open, close;

    /** ActionBar表示切替用Fragment */
    private CustomFragment customFragmentBak = null;

    /** 画面表示制御用カウント */
    private int maintenancebuttonCount = 0;

    /** メンテナンスボタン */
    private Button maintenance_button;

    /**
     * Created in onCreateView with uiHandler, so the register work it runs reports back through
     * handleMessage. It must exist before message 5 or 9 reaches uiHandleMessage.
     */
    private RegInfo regInfo;

    /**
     * Keeps pairing state across the flow: receiveRegiData reads its bonded device, and a
     * successful result stores that device and unregisters the dialog's receiver.
     */
    private BluetoothPairDialog bluetoothPairDialog;

    /**
     * Uses the looper of the thread that constructs the fragment and hands each message to
     * handleMessage below.
     */
    private Handler uiHandler = new Handler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        view = inflater.inflate(R.layout.advancedsettings_container, null);

        //アニメーションの設定
        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
        });

        // CloudConnect可否判定
        boolean isCloudConnect = false;
        // Only the exact stored value "1" counts as cloud-connected. Null or any other value
        // disables the two cloud buttons and skips the service query below.
        String cloudConnect = new ConnectDataBase_SP001(view.getContext()).SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        if(cloudConnect != null && cloudConnect.equals("1")){
            isCloudConnect = true;
        }

        //「登録との接続テスト」ボタン
        Button regconnect_button = (Button) view.findViewById(R.id.regconnecttest_button);
        regconnect_button.setText(getString(R.string.button_regconnecttest_title));
        regconnect_button.setAllCaps(false);
        // All buttons share this fragment as click listener; onClick dispatches on the view id.
        regconnect_button.setOnClickListener(this);

        //「クラウドサービスとの接続テスト」ボタン
        Button cloudserviceconnect_button = (Button) view.findViewById(R.id.cloudserviceconnecttest_button);
        cloudserviceconnect_button.setText(getString(R.string.button_cloudserviceconnecttest_title));
        cloudserviceconnect_button.setAllCaps(false);
        cloudserviceconnect_button.setOnClickListener(this);

        //「クラウドサービスへデータ送信」ボタン
        Button senddatatocloudservice_button = (Button) view.findViewById(R.id.senddatatocloudservice_button);
        senddatatocloudservice_button.setText(getString(R.string.button_senddatatocloudservice_title));
        senddatatocloudservice_button.setAllCaps(false);
        senddatatocloudservice_button.setOnClickListener(this);
        if(isCloudConnect){
            // 送信可能
            senddatatocloudservice_button.setEnabled(true);
            senddatatocloudservice_button.setTextColor(view.getContext().getColor(R.color.Class_ButtonProcessの文字色));
        }else{
            // 送信不可能
            senddatatocloudservice_button.setEnabled(false);
            senddatatocloudservice_button.setTextColor(view.getContext().getColor(R.color.Class_ButtonProcessの文字色_UNENABLE));
        }

        //「販売データメンテナンス」ボタン
        Button salesdatamaintenance_button = (Button) view.findViewById(R.id.salesdatamaintenance_button);
        salesdatamaintenance_button.setText(getString(R.string.button_salesdatamaintenance_title));
        salesdatamaintenance_button.setAllCaps(false);
        salesdatamaintenance_button.setOnClickListener(this);
        if(isCloudConnect){
            // 送信可能
            salesdatamaintenance_button.setEnabled(true);
            salesdatamaintenance_button.setTextColor(view.getContext().getColor(R.color.Class_ButtonProcessの文字色));
        }else{
            // 送信不可能
            salesdatamaintenance_button.setEnabled(false);
            salesdatamaintenance_button.setTextColor(view.getContext().getColor(R.color.Class_ButtonProcessの文字色_UNENABLE));
        }

        //「登録設定の引継ぎ」ボタン
        Button copyregsettings_button = (Button) view.findViewById(R.id.copyregsettings_button);
        copyregsettings_button.setText(getString(R.string.button_copyregsettings_title));
        copyregsettings_button.setAllCaps(false);
        copyregsettings_button.setOnClickListener(this);

        // 「登録設定の追加」ボタン
        Button register_add_button = (Button) view.findViewById(R.id.register_add_button);
        register_add_button.setText(getString(R.string.button_advanced_settings_regadd_title));
        register_add_button.setAllCaps(false);
        register_add_button.setOnClickListener(this);

        //「端末初期化」ボタン
        Button initialization_button = (Button) view.findViewById(R.id.initialization_button);
        initialization_button.setText(getString(R.string.button_initialization_title));
        initialization_button.setAllCaps(false);
        initialization_button.setOnClickListener(this);

        //「サービスから脱退」ボタン
        Button withdrawalfromservice_button = (Button) view.findViewById(R.id.withdrawalfromservice_button);
        withdrawalfromservice_button.setText(getString(R.string.button_withdrawalfromservice_title));
        withdrawalfromservice_button.setAllCaps(false);
        withdrawalfromservice_button.setOnClickListener(this);

        // 「メンテナンス」ボタン
        maintenance_button = (Button) view.findViewById(R.id.maintenance_button);
        maintenance_button.setText(getString(R.string.button_maintenance_title));
        maintenance_button.setAllCaps(false);
        maintenance_button.setOnClickListener(this);

        // The tap count lives in the fragment instance, not the view. When the view is rebuilt for
        // the same instance, such as on return from the back stack, a button already unlocked by
        // ten taps is shown straight away.
        if (maintenancebuttonCount >= 10) {// 表示
            maintenance_button.setBackgroundColor(getResources()
                    .getColor(R.color.Class_ButtonCancelの背景色_OFF, null));
            maintenance_button.setTextColor(getResources()
                    .getColor(R.color.Class_ButtonCancelの文字色, null));
            maintenance_button.setBackground(getResources().getDrawable(R.drawable.class_button_cancel_selector, null));
        } else { // 非表示（初期）
            // Hidden state: the background is set from the transparent color resource and the text
            // is emptied. The button still takes space but shows nothing, and onClick counts taps
            // while its background color reads 0.
            maintenance_button.setBackgroundColor(getResources().getColor(R.color.transparent, null));
            maintenance_button.setTextColor(getResources().getColor(R.color.white, null));
            maintenance_button.setText("");
        }

        // The host is cast to MainActivity, so this screen expects that activity.
        if (getActivity() != null) {
            String title = getString(R.string.advancedsettings_title);
            ((MainActivity)getActivity()).setActionBarTitle(title);
        }

        // クラウド接続時はサーバへ契約情報を問い合わせる
        if(isCloudConnect){
            execCloudGetServiceListRequest(view.getContext());
        }

        // 登録追加用
        regInfo = new RegInfo((CustomActivity) getActivity(), uiHandler);

        // Bluetooth接続用初期化処理
        bluetoothPairDialog = new BluetoothPairDialog();

        return view;
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();

        if (buttonId == R.id.maintenance_button) {
            try{
                // While the background is a ColorDrawable with color 0, a tap only increments the
                // count and returns without navigating, including the tenth tap. Once that no
                // longer holds, the tap falls through to setupContainer. This happens whether the
                // cast yields a non-zero color or throws and is caught below.
                if (((ColorDrawable) maintenance_button.getBackground()).getColor() == 0) {
                    maintenancebuttonCount = maintenancebuttonCount + 1;
                    // Example: taps one to nine only count; on tap ten the count reaches 10 and
                    // the button gets its visible style and title.
                    if (maintenancebuttonCount >= 10) {
                        maintenance_button.setBackgroundColor(getResources()
                                .getColor(R.color.Class_ButtonCancelの背景色_OFF, null));
                        maintenance_button.setTextColor(getResources()
                                .getColor(R.color.Class_ButtonCancelの文字色, null));
                        maintenance_button.setBackground(getResources()
                                .getDrawable(R.drawable.class_button_cancel_selector, null));
                        maintenance_button.setText(getString(R.string.button_maintenance_title));
                    }
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Reached for every button except a maintenance button still in its hidden state.
        setupContainer(buttonId);
    }

    /**
     * 画面表示音の再生制御
     * @return CalendarType.INVISIBLE：再生しない、その他：再生する
     */
    @Override
    protected  CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Fragment設定処理
     * @param buttonId この設定画面からの表示ボタンのID
     */
    private void setupContainer(int buttonId) {

        // Each branch sets the action bar title resource and target fragment. setDealMode picks
        // the operation of a shared fragment class: RegisterNameSettingsFragment gets 1 for the
        // register connection test, 2 for initialization and 4 for withdrawal.
        int actionbarTitleResourceId = 0;

        CustomFragment fragment = null;

        //「登録との接続テスト」ボタン
        if (buttonId == R.id.regconnecttest_button) {
            actionbarTitleResourceId = R.string.regconnecttest_title;
            fragment = new RegisterNameSettingsFragment();
            ((RegisterNameSettingsFragment)fragment).setDealMode(1);

        //「クラウドサービスとの接続テスト」ボタン
        } else if (buttonId == R.id.cloudserviceconnecttest_button) {
            actionbarTitleResourceId = R.string.cloudserviceconnecttest_title;
            fragment = new CloudServiceConnectTestFragment();
            ((CloudServiceConnectTestFragment)fragment).setDealMode(0);

        //「クラウドサービスへデータ送信」ボタン
        } else if (buttonId == R.id.senddatatocloudservice_button) {
            actionbarTitleResourceId = R.string.senddatatocloudservice_title;
            fragment = new CloudServiceConnectTestFragment();
            ((CloudServiceConnectTestFragment)fragment).setDealMode(1);

        //「販売データメンテナンス」ボタン
        } else if (buttonId == R.id.salesdatamaintenance_button) {
            actionbarTitleResourceId = R.string.salesdatamaintenance_title;
            fragment = new SalesDataMaintenanceFragment();

        //「メンテナンス」ボタン
        } else if (buttonId == R.id.maintenance_button) {
            actionbarTitleResourceId = R.string.maintenance_title;
            fragment = new MaintenanceFragment();

         //「登録設定の引継ぎ」ボタン
        }  else if (buttonId == R.id.copyregsettings_button) {
            actionbarTitleResourceId = R.string.copyregsettings_title;
            fragment = new CopyRegisterSettingsFragment();

        // 「登録設定の追加」ボタン
        } else if (buttonId == R.id.register_add_button) {
            // Adding a register creates no fragment, so after the confirm dialog is shown the code
            // below takes the removal branch for any fragment this screen last opened.
            scanBluetooth();
         //「端末初期化」ボタン
        } else if (buttonId == R.id.initialization_button) {
            actionbarTitleResourceId = R.string.initialization_title;
            fragment = new RegisterNameSettingsFragment();
            ((RegisterNameSettingsFragment)fragment).setDealMode(2);
         //「サービスから脱退」ボタン
        } else if (buttonId == R.id.withdrawalfromservice_button) {
            actionbarTitleResourceId = R.string.withdrawalfromservice_title;
            fragment = new RegisterNameSettingsFragment();
            ((RegisterNameSettingsFragment)fragment).setDealMode(4);
         //その他ボタン　起こりえない
        } else {
            // An unknown id also leaves the fragment null and takes the same removal path as the
            // register-add button.
            actionbarTitleResourceId = R.string.app_name;
        }


        if (fragment != null) {
            // This fragment must have arguments, because ARGUMENTS_POS and ARGUMENTS_ICON are
            // copied from them. The child also receives the clicked button id as ARGUMENTS_INDEX
            // and the chosen title resource as ARGUMENTS_LABEL.
            Bundle myarg = getArguments();
            Bundle arg = fragment.getArguments();
            // Reuses the child's existing arguments bundle or attaches a new one before filling
            // it.
            if (arg == null) {
                arg = new Bundle();
                fragment.setArguments(arg);
            }
            arg.putInt("ARGUMENTS_POS", myarg.getInt("ARGUMENTS_POS"));
            arg.putInt("ARGUMENTS_INDEX", buttonId);
            arg.putInt("ARGUMENTS_ICON", myarg.getInt("ARGUMENTS_ICON"));
            arg.putInt("ARGUMENTS_LABEL", actionbarTitleResourceId);

        }

        final MainActivity activity = (MainActivity)getActivity();
        if (fragment != null) {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The back stack entry lets back navigation restore this screen. The fragment is
            // remembered so a later click that yields no fragment can remove it.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .addToBackStack(null)
                    .replace(R.id.content_frame, fragment)
                    .commit();
            customFragmentBak = fragment;
        } else if (customFragmentBak != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(customFragmentBak)
                    .commit();
            customFragmentBak = null;
        }

    }

    /**
     * 設定追加の場合 ペアリングを始める
     */
    private void scanBluetooth() {

        //「設定を追加してもよろしいですか？」と表示し、OKかCancelの選択を与える
        MaterialDlg dlg = new MaterialDlg(this);
        // Nothing touches Bluetooth until the user presses OK; cancel only dismisses.
        dlg.setTitle(getString(R.string.advanced_settings_addregsettings_confirm_dialog_title));
        dlg.setMessage(getString(R.string.advanced_settings_addregsettings_confirm_dialog_message));
        dlg.setPositiveButton(getString(R.string.dialog_button_ok), // OK
                new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        //ペアリング開始

                        //まずBluetooth接続されているか否かをチェック
                        //無効の場合はエラーメッセージを出すようにする
                        final BluetoothManager bluetoothManager =(BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                        // With Bluetooth off, a link dialog offers a jump to the system Bluetooth
                        // settings and the flow ends; the user must press the button again. With
                        // it on, location permission is checked first. If missing, it is requested
                        // with this fragment as callback and onPermissionResult continues; if
                        // present, the pair dialog opens at once.
                        if (mBluetoothAdapter.isEnabled() != true) {
                            //接続設定画面に行くためのリンク付きエラーの表示を行う。

                            String CommunicationErrorWithOption = getActivity().getString(R.string.dialog_message_ble_Start_no_ble_setting);

                            String LinkMessage03 = getActivity().getString(R.string.dialog_link_message_ble_Start_ble_setting);

                            // Only the first and third messages are filled; the second and the
                            // pair-dialog link text are empty strings.
                            bluetoothconnectlinkdialogDsp(CommunicationErrorWithOption,"", LinkMessage03, "");
                            return;
                        }else {
                            //成功処理

                            // 位置情報権限チェック
                            if (!((CustomActivity) getActivity()).checkRequestPermission()) {
                                // 権限を要求
                                ((CustomActivity) getActivity()).requestPermission(AdvancedSettingsFragment.this);
                            } else {

                                //Bluetoothがオンで、位置情報が許可されている
                                bluetoothPairDialog.show(AdvancedSettingsFragment.this, getFragmentManager(), getActivity());
                            }
                        }


                        return;
                    }
                });
        dlg.setNegativeButton(getString(R.string.dialog_button_cancel),
                new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which){
                            dialog.dismiss();
                    }
                });
        dlg.show();
    }


    /**
     * クラウドサービス情報取得リクエスト実行処理
     * @param context コンテキスト
     */
    private void execCloudGetServiceListRequest(final Context context){

        // ネットワーク接続チェック
        if(!DiaryUtils.isNetWorkConnected(context)){
            // 未接続の場合は処理を終了
            return;
        }

        // ダイアログ表示
        final ProgressDialog mProgress = DiaryUtils.getProgressDialog(context, context.getString(R.string.dialog_title_process));
        // The progress dialog is dismissed in both onSuccess and onFailed, so it stays up for the
        // whole request.
        mProgress.show();

        // タスク生成
        CloudGetPremiumRequest.CloudGetServiceListRequestTask task = new CloudGetPremiumRequest().new CloudGetServiceListRequestTask(new CloudGetPremiumRequest.CloudGetServiceListRequestListener() {
            @Override
            public void onSuccess(int serviceId) {
                // 成功時の処理を実行
                mProgress.dismiss();

                // The task can finish after the screen is gone. These checks then end the callback
                // quietly once the dialog is dismissed.
                if (getActivity() == null) {
                    return;
                }
                Button withdrawalfromservice_button = (Button) getActivity().findViewById(R.id.withdrawalfromservice_button);
                if (withdrawalfromservice_button == null) {
                    return;
                }

                // Service ids 1 and 4 disable withdrawal; any other id, such as 2, enables it.
                if(serviceId == 1 || serviceId == 4){
                    withdrawalfromservice_button.setEnabled(false);
                    withdrawalfromservice_button.setTextColor(AdvancedSettingsFragment.this.getContext().getColor(R.color.Class_ButtonProcessの文字色_UNENABLE));
                }else{
                    withdrawalfromservice_button.setEnabled(true);
                    withdrawalfromservice_button.setTextColor(AdvancedSettingsFragment.this.getContext().getColor(R.color.Class_ButtonProcessの文字色));
                }
            }
            // On failure the withdrawal button keeps the state the layout gave it.
            @Override
            public void onFailed(DataConnectError error) {
                // 失敗時の処理を実行
                mProgress.dismiss();
            }
        }, true);

        // タスク実行
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);

        return;
    }

    /**
     * Bluetooth接続エラーを表示する。
     * @param Textview01Msg リンク無しの文字列
     * @param Textview02Msg リンク有りの文字列
     * @param Textview03Msg オプション画面に遷移するリンクの文字列
     * @param Textview04Msg ペアリング画面に遷移するリンクの文字列
     */
    private void bluetoothconnectlinkdialogDsp(String Textview01Msg, String Textview02Msg, String Textview03Msg, String Textview04Msg){

        // The four messages fill the dialog's text views. The third text links to the system
        // Bluetooth settings and the fourth reopens the pair dialog.
        CustomizedLinkDialog noticeDialog = new CustomizedLinkDialog();
        noticeDialog.setMessages(Textview01Msg,Textview02Msg, Textview03Msg, Textview04Msg);
        noticeDialog.setOnOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setOnTextview03ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setOnTextview04ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the settings link, this one leaves the notice dialog open.
                bluetoothPairDialog.show(AdvancedSettingsFragment.this, getFragmentManager(), getActivity());
            }
        });
        // Made non-cancelable right after showing, so back presses and outside touches do not
        // close it.
        noticeDialog.show(getFragmentManager(), "dialog_fragment");
        noticeDialog.setCancelable(false);

    }

    /**
     * Bluetoothでペアリングするためのダイアログのコールバック
     * @param button Dialogのどのボタンを押したか
     * @param bondState ペアリングの結果
     */
    @Override
    public void onBlueToothScanResult(int button, int bondState, BluetoothDevice device) {


            //OK押したかつペアリングが成立した
            if(button == BluetoothPairDialog.BUTTON_OK && bondState == BluetoothDevice.BOND_BONDED) {

                // 接続先Device情報をSR001_Bluetooth.dbに書き込む
                bluetoothPairDialog.insertSR001();

                //「登録名設定」画面へ遷移させる。
                receiveRegiData();

                // レシーバー登録解除
                bluetoothPairDialog.unregisterReceiver();
            }else{
                //NG処理
                //何もしない
            }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall back to its own handleMessage.
        return uiHandleMessage(msg);
    }

    @Override
    public boolean uiHandleMessage(Message msg) {
        boolean ret = true;

        // For messages posted through uiHandler, codes 4, 6, 7 and 8 are consumed without action.
        // Code 5 starts the register-setting initialization, 9 reads register data from the bonded
        // device and 10 reopens the pair dialog. Any other code returns false.
        switch (msg.what){
            case 4:
            case 6:
            case 7:
            case 8:
                break;
            case 5:
                regInfo.initdeal(RegInfo.INITDEALMODE_REGSETTING, null);
                break;
            case 9:
                receiveRegiData();
                break;
            case 10:
                bluetoothPairDialog.show(this, getFragmentManager(), getActivity());
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    private void receiveRegiData() {
        // Uses the device recorded by the pair dialog, so it depends on a bond having been made.
        // It runs after a successful pairing result and on message 9.
        regInfo.receiveRegiData(bluetoothPairDialog.bondDevice, true);
    }

    /**
     * The permission is checked again instead of reading grantResults. A denial does nothing, and
     * the user must restart the flow from the button.
     */
    @Override
    public void onPermissionResult(int requestPermission, String[] permissions, int[] grantResults){
        //位置情報許可取得後、Bluetoothダイアログの処理を引継ぐようにする。
        if (((CustomActivity) getActivity()).checkRequestPermission()) {

            try{
                // If showing the dialog throws inside the permission callback, the same call is
                // posted to the current thread's looper. It then runs after this callback has
                // returned.
                bluetoothPairDialog.show(this, getFragmentManager(), getActivity());
            } catch (Exception e) {
                Handler handler = new Handler();
                handler.post(new Runnable(){
                    public void run(){
                        bluetoothPairDialog.show(
                                AdvancedSettingsFragment.this, getFragmentManager(), getActivity());
                    }
                });
            }
        } else{
            //失敗時は何もしない。
        }
    }

    // 機種切替対応
    @Override
    protected void onMachineChanged() {
        // do nothing
    }
}
