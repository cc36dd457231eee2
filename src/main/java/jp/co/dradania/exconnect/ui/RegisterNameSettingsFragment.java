/*
 * Shows the registration code, derived model and name of the machine picked on a tab and, by the
 * mode given to setDealMode before the view is built, lets the user rename it, test its
 * connection, reset its registration or withdraw from the service. onCreateView loads parallel
 * code, BD code and name lists; onClick's dialogs, with a password check before reset or
 * withdrawal, start InitializationDealAsyncTask, whose stages branch on the shared dealmode field.
 * If the stored forced-disconnect setting is "1", a finished test posts to a main-looper Handler
 * that reruns the task in mode 3 before showing the result.
 */
package jp.co.dradania.exconnect.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegiString;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.CloudDeleteAccount;
import jp.co.dradania.exconnect.connectlibrary.CloudDeleteData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.RegBleDisconnect;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegTest;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;
import jp.co.dradania.exconnect.utils.MaterialDlg;

// タブレイアウトのFragment
public class RegisterNameSettingsFragment extends CustomFragment {

    /**
     * Used as the log tag for the cloud delete results written in clouddatadeal.
     */
    private String TAG = "RegisterNameSettingsFragment";       // ログカット用

    // テーブルレイアウト用
    private TextView registerserialno_textview;
    private TextView registermodel_textview;
    private TextView registername_textview;

    // アニメーション用
    private Animation open;
    private Animation close;

    /**
     * onCreateView reads this to pick the layout, and each stage of InitializationDealAsyncTask
     * reads it again, so it must be set through setDealMode before the view is created. Mode 3 is
     * never set from outside here; only the Handler switches to it, and only for the forced
     * disconnect that follows a test.
     */
    private int dealmode = 0;   // 画面処理に使用 0:登録名設定 1:接続テスト 2:端末の登録初期化 3:BLE強制切断 4:サービスの退会

    /**
     * Read once when the fragment object is built. The gate applies only when forced disconnect is
     * off; when it is on, the saved result is shown by the mode 3 post-execute step whatever this
     * value is.
     */
    private int testmode = PhoneCommon.getTestMode();    // 0の場合のみ接続テスト結果を表示

    // 登録名設定時に使用
    private RegConnectInfo mRegConnectInfo;
    /**
     * These four fields describe the machine currently shown. onCreateView and the tab listener
     * keep them in step: the serial number names the per-device folder and the test and disconnect
     * requests, mBdCode keys every SR001 lookup, update and delete, and the name is put into the
     * reset confirmation text.
     */
    private String mRegisterSerialNo = "";
    private String mBdCode = "";
    private String mRegisterModel = "";
    private String mRegisterName = "";

    /**
     * Refreshed whenever the selected machine changes, from the BD code that RegConnectInfo
     * returns for the registration code.
     */
    private BluetoothDevice bluetoothdevice = null;

    /**
     * Created on the first confirmed test and then reused; the mode 1 background step polls it
     * until it reports completion, and onPostExecute reads its error result.
     */
    private RegTest regtest = null;
    /**
     * Created lazily in onPreExecute for mode 3 and reused for later forced disconnects.
     */
    private RegBleDisconnect regbledisconnect = null;

    /**
     * Set to this fragment at the end of onCreateView; every task is built with it so the task can
     * reach resources, the context and the hosting activity.
     */
    private CustomFragment mCustom = null;

    /**
     * Read once per onCreateView from SP001; only the exact value "1" enables the forced
     * disconnect after a connection test.
     */
    private String sp001RegBleForcedDisconnect = null;

    /**
     * Set to 1 right after the rename dialog or the action confirmation dialog is shown and
     * cleared by that dialog's dismiss listener; taps that arrive while it is 1 are ignored.
     */
    private int clickDealFlg = 0;   // 重複したクリックイベント判定用
    /**
     * Blocks the rename OK button and marks an open error alert; the alerts for an empty name, an
     * oversized name and a wrong password set it to 1 and clear it on dismiss.
     */
    private int okclickDealFlg = 0;  // 重複したクリックイベント判定用
    /**
     * Keeps a second password dialog from opening while one is on screen.
     */
    private int alertpasswordclickDealFlg = 0;  // 重複したクリックイベント判定用

    /**
     * Wall-clock time in milliseconds taken when the user confirms a connection test; mode 1
     * onPostExecute subtracts it from the end time to get the elapsed time.
     */
    private long starttime = 0;

    /**
     * The test result is parked here while the mode 3 disconnect runs, and mode 3 onPostExecute
     * shows it afterwards.
     */
    private String titleBak = null;
    private String messageBak = null;
    /**
     * The mode that was active before the Handler switched to 3, restored once the disconnect
     * finishes so the action button works as before.
     */
    private int dealmodeBak = 0;

    /**
     * Compared with RegiString.getByte of the entered name: a name of exactly 64 bytes is accepted
     * and 65 is rejected, so the count is in bytes, not characters.
     */
    private int REGNAME_MAX_BYTE_SIZE = 64;     // 登録名の最大バイト数

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread, where
     * AsyncTask.executeOnExecutor must be called. Only what == 1 is acted on; any other value
     * falls through the switch and is dropped.
     */
    private Handler mCommandHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage( Message msg ) {
            /* メッセージイベント処理 */
            switch ( msg.what ) {

                //       BLE強制切断指示メッセージ
                case 1:
                    // Saved before the switch so mode 3 onPostExecute can put the previous mode
                    // back.
                    dealmodeBak = dealmode;
                    dealmode = 3;

                    // A new task object per run, since an AsyncTask instance can execute only
                    // once; its onPreExecute sends the disconnect request and its background step
                    // waits for it to finish.
                    new RegisterNameSettingsFragment.InitializationDealAsyncTask(mCustom).
                            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }
    };

    // 画面レイアウトを生成
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from a
        // container.
        View rootView = inflater.inflate(R.layout.registernamesettings_container, null);

        // アニメーションのLoad
        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        // Every callback of this listener is empty, so fading out triggers no follow-up work.
        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Connect関連情報の取得
        mRegConnectInfo = new RegConnectInfo(getActivity());

        // テーブルレイアウトのTextViewを取得
        registerserialno_textview = (TextView) rootView.findViewById(R.id.registerserialno_textview);
        registermodel_textview = (TextView) rootView.findViewById(R.id.registermodel_textview);
        registername_textview = (TextView) rootView.findViewById(R.id.registername_textview);
        // アラビア語の場合は右寄せ
        if( Locale.getDefault().getLanguage().equals("ar") ) {
            registerserialno_textview.setGravity(Gravity.RIGHT);
            registermodel_textview.setGravity(Gravity.RIGHT);
            registername_textview.setGravity(Gravity.RIGHT);
        }
        // Withdrawal covers every registered machine, so mode 4 loads no device lists and builds
        // no machine tab.
        if (dealmode != 4) {
            String[] regCodeList;
            String[] connectRegNameList;
            String[] bdCodeList;

            // The three arrays are parallel: index i of each describes the same machine, which is
            // why the tab listener and the carried-over selection index them with one position.
            connectRegNameList = mRegConnectInfo.getConnectRegNameList();
            regCodeList = mRegConnectInfo.makeConnectRegCodeList();
            bdCodeList = mRegConnectInfo.getConnectBdCodeList();

            // 0番目の機器の登録コードを取得
            if (regCodeList.length > 0) {
                // With no registered machine the fields stay "", so the table shows blanks and the
                // tab listener never gets a valid index.
                mRegisterSerialNo = regCodeList[0];
                // 0番目の登録コードに対応したBDコードを取得
                mBdCode = bdCodeList[0];
                // 登録コードからモデル名を取得
                mRegisterModel = getRegisterModel(mRegisterSerialNo);
                // e.g. a first code "ABCDE123" gives model "ABCDE", its BD code comes from
                // bdCodeList[0] and its name from connectRegNameList[0].
                mRegisterName = connectRegNameList[0];

                // The BD code for the Bluetooth device is looked up again by registration code
                // through a fresh RegConnectInfo rather than taken from bdCodeList.
                RegConnectInfo regconnectinfo = new RegConnectInfo(getContext());
                String bdcode = regconnectinfo.getConnectRegBdcode(mRegisterSerialNo);
                bluetoothdevice = PhoneCommon.getBluetoothDeviceFromBdcode(bdcode);
            }
            // マシンアイコンのタブ
            TabMachineDeal(rootView, new MachineTab.OnSelectedListener() {
                        @Override
                        public void onMachineSelected(int machine_position) {

                            // The code and BD code lists are the ones captured when the view was
                            // built, but the names are read again on each selection, so a name
                            // changed through the rename dialog shows when the machine is picked
                            // again.
                            String[] connectRegNameList;
                            connectRegNameList = mRegConnectInfo.getConnectRegNameList();
                            mRegisterSerialNo = regCodeList[machine_position];
                            // 選択された登録コードに対応したBDコードを取得
                            mBdCode = bdCodeList[machine_position];
                            // 登録コードからモデル名を取得
                            mRegisterModel = getRegisterModel(mRegisterSerialNo);
                            mRegisterName = connectRegNameList[machine_position];

                            // マシンの情報をUIに表示
                            registerserialno_textview.setText(mRegisterSerialNo);
                            registermodel_textview.setText(mRegisterModel);
                            registername_textview.setText(mRegisterName);

                            RegConnectInfo regconnectinfo = new RegConnectInfo(getContext());
                            String bdcode = regconnectinfo.getConnectRegBdcode(mRegisterSerialNo);
                            // The selection is also stored through the inherited setter, which
                            // getSelectedRegCode reads when the view is built again.
                            bluetoothdevice = PhoneCommon.getBluetoothDeviceFromBdcode(bdcode);

                            // 選択されたマシン（登録コード）を保持する
                            setmSelectedRegCode(mRegisterSerialNo);
                        }
                    });

            // 引き継いだ登録コードと一致する場合、初期選択表示のマシンを変更する
            String selectedRegCode = getSelectedRegCode();
            // A code carried over from an earlier selection replaces the index 0 defaults. If it
            // is not in the current list, position stays -1: serial number and model follow the
            // carried code, while the BD code and name keep their index 0 values.
            if(selectedRegCode!=null) {
                int position = -1;
                for (int i=0; i < regCodeList.length; i++){
                    if(selectedRegCode.equals(regCodeList[i])){
                        position = i;
                        break;
                    }
                }
                mRegisterSerialNo = selectedRegCode;
                // 選択された登録コードに対応したBDコードを取得
                if(position>=0)
                    mBdCode = bdCodeList[position];
                // 登録コードからモデル名を取得
                mRegisterModel = getRegisterModel(mRegisterSerialNo);
                if(position>=0)
                    mRegisterName = connectRegNameList[position];
            }
        }
        // TextViewのタイトル文字を表記する
        TextView registerserialno_title_textview = (TextView) rootView.findViewById(R.id.registerserialno_title_textview);
        // The title labels are filled from string resources in every mode; mode 4 hides them
        // further down.
        registerserialno_title_textview.setText(getString(R.string.textview_registerserialno_title));

        TextView registermodel_title_textview = (TextView) rootView.findViewById(R.id.registermodel_title_textview);
        registermodel_title_textview.setText(getString(R.string.textview_registermodel_title));

        TextView registername_title_textview = (TextView) rootView.findViewById(R.id.registername_title_textview);
        registername_title_textview.setText(getString(R.string.textview_registername_title));

        TextView initialization_attention_message_textview = (TextView) rootView.findViewById(R.id.initialization_message_textview);
        initialization_attention_message_textview.setText(getString(R.string.initialization_attention_message));

        // 処理ボタンの取得
        LinearLayout DealButton = (LinearLayout) rootView.findViewById(R.id.registernamesettings_deal_button);
        ImageView DealButtonImage = (ImageView) rootView.findViewById(R.id.registernamesettings_deal_imageview);

        // Mode 0 styles the name cell as editable and hides the action button; modes 1 and 2 grey
        // the name and show the button with a connection or trash icon. Modes 3 and 4 take no
        // branch here.
        if( dealmode == 0) {
            registername_textview.setTextColor(getResources().getColor(R.color.black, null));
            registername_textview.setBackgroundResource( R.drawable.edittext_black_frame);
            initialization_attention_message_textview.setVisibility(View.GONE);
            DealButton.setVisibility(View.GONE);    // 表示なし

        } else if( dealmode == 1) {
            registername_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            registername_textview.setBackgroundResource( R.drawable.edittext_ltgray_frame);
            initialization_attention_message_textview.setVisibility(View.GONE);
            DealButton.setVisibility(View.VISIBLE);    // 表示あり
            DealButtonImage.setImageResource(R.drawable.icon_connection);

        } else if( dealmode == 2) {
            registername_textview.setTextColor(getResources().getColor(R.color.ltgray, null));
            registername_textview.setBackgroundResource( R.drawable.edittext_ltgray_frame);
            initialization_attention_message_textview.setVisibility(View.VISIBLE);
            DealButton.setVisibility(View.VISIBLE);    // 表示あり
            DealButtonImage.setImageResource(R.drawable.icon_trash);
        }

        // Written after any carried-over selection has been applied, so the table shows the final
        // choice.
        registerserialno_textview.setText(mRegisterSerialNo);
        registermodel_textview.setText(mRegisterModel);
        registername_textview.setText(mRegisterName);

        // Only one target per mode gets a listener: the name cell in mode 0, the action button in
        // modes 1, 2 and 4. onClick tells them apart by view id.
        if( dealmode == 0) {

            registername_textview.setClickable(true);   // クリック可
            registername_textview.setOnClickListener(this);
        } else if( dealmode == 1 || dealmode == 2) {
            DealButton.setClickable(true);   // クリック可
            DealButton.setOnClickListener(this);
        } else if( dealmode == 4) {
            // Withdrawal is not tied to one machine, so the whole table and its titles are hidden
            // and the attention text is replaced by the withdrawal notice.
            registerserialno_textview.setVisibility(View.GONE);
            registermodel_textview.setVisibility(View.GONE);
            registername_textview.setVisibility(View.GONE);
            registerserialno_title_textview.setVisibility(View.GONE);
            registermodel_title_textview.setVisibility(View.GONE);
            registername_title_textview.setVisibility(View.GONE);
            initialization_attention_message_textview.setText(getString(R.string.withdrawalfromservice_attention_message));
            initialization_attention_message_textview.setVisibility(View.VISIBLE);

            DealButtonImage.setImageResource(R.drawable.icon_trash);
            DealButton.setClickable(true);   // クリック可
            DealButton.setOnClickListener(this);
        }

        // 環境設定の取得
        ConnectDataBase_SP001 mConnectDataBase_SP001 = new ConnectDataBase_SP001(rootView.getContext());
        // The forced-disconnect value is fetched once here, so a change to the setting takes
        // effect the next time the view is built.
        sp001RegBleForcedDisconnect = mConnectDataBase_SP001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_REG_BLE_FORCED_DISCONNECT);

        // Set last, after everything the tasks need from this view is in place.
        mCustom= this;

        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Clears the BLE status view held by the application object so it no longer points into
        // this destroyed view.
        PhoneCommon app = (PhoneCommon)getActivity().getApplication();
        app.setBleStatusView(null);
    }

    @Override
    public void onClick(View view) {
        int view_id = view.getId();

        switch (view_id) {
            // Rename flow: opens a dialog with an edit box prefilled with the current name; the
            // new name is written to SR001 only after the empty and byte-size checks pass.
            case R.id.registername_textview:  // クリックイベント
                // 押下した時の処理
                if (clickDealFlg == 1) {
                    // A second tap while the rename dialog is open does nothing.
                    break;
                }

                // 登録名入力処理を行う

                // 枠線追加
                registername_textview.setBackgroundResource( R.drawable.edittext_blue_frame);

                // The edit box is built in code and handed to the dialog as its custom view, so
                // the OK callback reads it directly through the captured final reference.
                final Context vContext = view.getContext();
                final EditText dialogEditView = new EditText(vContext);
                dialogEditView.setText(registername_textview.getText().toString());
                // Puts the cursor after the prefilled name so typing appends to it.
                dialogEditView.setSelection( dialogEditView.getText().length());    // カーソル位置を末端に
                dialogEditView.setInputType( InputType.TYPE_CLASS_TEXT);
                int leftrightpadding = (int) getResources().getDimension(R.dimen.editview_paddingleftright);
                dialogEditView.setPadding(dialogEditView.getPaddingLeft() + leftrightpadding, dialogEditView.getPaddingTop(),
                        dialogEditView.getPaddingRight() + leftrightpadding, dialogEditView.getPaddingBottom());

                final String language = Locale.getDefault().getLanguage();
                // アラビア語の場合は先頭寄せ・右から左の表示
                if( language.equals("ar") ) {
                    // For Arabic the box lays out right to left but takes text direction from the
                    // first strong character, per View.TEXT_DIRECTION_FIRST_STRONG_LTR.
                    dialogEditView.setGravity(Gravity.START);
                    dialogEditView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    dialogEditView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
                }

                MaterialDialog.Builder builder = new MaterialDialog.Builder(vContext);
                builder.title(getString(R.string.registernameinput_dialog_title));
                builder.customView(dialogEditView, false);
                builder.positiveText(getString(R.string.dialog_button_ok));
                // The positive callback closes the dialog only on success; on either validation
                // error it leaves the dialog open behind an error alert so the user can correct
                // the name.
                builder.onPositive (
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // While an error alert from this dialog is open, further OK taps
                                // return at once.
                                if (okclickDealFlg == 1) {    // ALERTダイアログ表示中は処理しない
                                    return;
                                }

                                // An empty entry shows an error alert and leaves the saved name
                                // untouched.
                                String replacedRegName = dialogEditView.getText().toString();
                                if (replacedRegName == null || replacedRegName.length() <= 0) {
                                    // ALERTダイアログを表示する
                                    MaterialDlg materialDlg;
                                    materialDlg = new MaterialDlg(getActivity());
                                    materialDlg.setTitle(getString(R.string.dialog_title_error));
                                    materialDlg.setMessage(getString(R.string.error_registername_noting).toString());
                                    materialDlg.setPositiveButton(getString(R.string.dialog_button_ok), null);
                                    materialDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            okclickDealFlg = 0;
                                        }

                                    });
                                    materialDlg.show();
                                    okclickDealFlg = 1;

                                } else {
                                    // 登録名のバイト数をチェックする
                                    int length = RegiString.getByte(replacedRegName);
                                    // 最大バイト数を超える場合はエラー
                                    if( length > REGNAME_MAX_BYTE_SIZE ) {
                                        // ALERTダイアログを表示する
                                        MaterialDlg materialDlg;
                                        // Reached when the name is longer than
                                        // REGNAME_MAX_BYTE_SIZE bytes; the early return keeps the
                                        // rename dialog open.
                                        materialDlg = new MaterialDlg(getActivity());
                                        materialDlg.setTitle(getString(R.string.dialog_title_error));
                                        materialDlg.setMessage(getString(R.string.error_registername_over_maxsize));
                                        materialDlg.setPositiveButton(getString(R.string.dialog_button_ok), null);
                                        materialDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                okclickDealFlg = 0;
                                            }

                                        });
                                        materialDlg.show();
                                        okclickDealFlg = 1;
                                        return;
                                    }

                                    // アプリを取得
                                    PhoneCommon app = (PhoneCommon)getActivity().getApplication();
                                    // The registration code is looked up by mBdCode, and SR001 is
                                    // then updated with that code, the BD code and the new name.
                                    ConnectDataBase_SR001 mConnectDataBase_SR001 = new ConnectDataBase_SR001(vContext);
                                    String regcode = mConnectDataBase_SR001.SR001_RegCodeSearch(mBdCode);
                                    mConnectDataBase_SR001.SR001_RegNameUpdate(regcode, mBdCode, replacedRegName, app);

                                    // 選択された登録名を再表示
                                    registername_textview.setText(replacedRegName);

                                    // Finds the tab index of the edited machine by BD code in a
                                    // freshly read list so its tab label can be changed too; if no
                                    // entry matches, index 0 is used.
                                    int selectedposition = 0;
                                    String[] connectBdCodeList = mRegConnectInfo.getConnectBdCodeList();
                                    for (int i = 0; i < connectBdCodeList.length; i++) {
                                        String bdcode = connectBdCodeList[i];
                                        if (bdcode.equals(mBdCode)) {
                                            selectedposition = i;
                                            break;
                                        }
                                    }
                                    // マシンアイコンの表記を変更
                                    replaceRegisterName(selectedposition, replacedRegName);

                                    // ダイアログを閉じる
                                    {
                                        // Dismissal fires the dismiss listener below, which
                                        // restores the frame, hides the keyboard and clears
                                        // clickDealFlg.
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }
                );
                builder.negativeText(getString(R.string.dialog_button_cancel));
                builder.onNegative (
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // ダイアログを閉じる
                                {
                                    dialog.dismiss();
                                }
                            }
                        }
                );

                // Runs on every close path, OK or cancel, and is where the blue edit frame goes
                // back to black and the double-tap flag is cleared.
                builder.dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 枠線戻し
                        registername_textview.setBackgroundResource( R.drawable.edittext_black_frame);
                        //キーボードをhide
                        InputMethodManager inputMethodManager = (InputMethodManager) vContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(dialogEditView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        clickDealFlg = 0;
                    }
                });

                // Touching outside does not close the dialog, so only its two buttons end the
                // edit.
                builder.canceledOnTouchOutside( false );
                // アラビア語の場合は末尾寄せ
                if( language.equals("ar") ) {
                    // For Arabic, title, content and buttons are aligned to the end side.
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();

                break;

            case R.id.registernamesettings_deal_button:  // クリックイベント
                // 押下した時の処理
                if( dealmode == 1 || dealmode == 2 || dealmode == 4) {   // 接続テスト、端末の登録初期化、サービス退会のみ有効
                    // Repeat taps on the action button are ignored while its confirmation dialog
                    // is open.
                    if (clickDealFlg == 1) {
                        break;
                    }

                    String dialogTextDeal = "";
                    String dialogTextTitle = "";

                    if( dealmode == 1 ) {
                        dialogTextTitle = getString( R.string.regconnecttest_dialog_title);
                        dialogTextDeal = getString( R.string.regconnecttest_dialog_message);
                    } else if(  dealmode == 2 ) {
                        // The reset confirmation text is formatted with the currently shown
                        // registration name.
                        dialogTextTitle = getString( R.string.initialization_dialog_title);
                        dialogTextDeal = getString( R.string.initialization_dialog_message, mRegisterName);
                    } else if(  dealmode == 4 ) {
                        dialogTextTitle = getString( R.string.withdrawalfromservice_dialog_title);
                        dialogTextDeal = getString( R.string.withdrawalfromservice_dialog_message );
                    }

                    final MaterialDlg materialDlg;
                    materialDlg = new MaterialDlg(view.getContext());
                    materialDlg.setTitle(dialogTextTitle);
                    materialDlg.setMessage(dialogTextDeal);
                    // OK starts the connection test directly in mode 1; modes 2 and 4 first ask
                    // for the cloud password, which in turn starts the task.
                    materialDlg.setPositiveButton(getString(R.string.dialog_button_ok),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if( dealmode == 1 ) {
                                        // 接続テスト開始時刻を記録
                                        starttime = System.currentTimeMillis();

                                        // RegTestは一度だけ生成する
                                        if (regtest == null) {
                                            // The RegTest request object is built only once and
                                            // reused for each later test.
                                            regtest = new RegTest(getContext());
                                        }
                                        // The request is sent here on the UI thread; the task
                                        // started next only waits in the background until RegTest
                                        // reports completion.
                                        regtest.sendRequest(mRegisterSerialNo, 2, 0, 0);
                                        new RegisterNameSettingsFragment.InitializationDealAsyncTask(mCustom).
                                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else if( dealmode == 2 ||  dealmode == 4) {
                                        // Mode 2 or mode 4 work is only started after the password
                                        // dialog confirms the stored cloud password.
                                        alertPasswordInputDailogDsp( view, view.getId() );
                                    }
                                }
                            }
                    );
                    materialDlg.setNegativeButton(getString(R.string.dialog_button_cancel), null);
                    // The flag is cleared whenever this confirmation dialog closes, by either
                    // button.
                    materialDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            clickDealFlg = 0;
                        }
                    });
                    materialDlg.show();

                    // Set after show, so the guard above blocks new taps while the dialog is on
                    // screen.
                    clickDealFlg = 1;
                }
                break;
        }
    }

    /**
     * Asks for the cloud password; on a match it starts InitializationDealAsyncTask for the
     * current mode, otherwise it shows an error alert. Either way the password dialog is closed.
     */
    private void alertPasswordInputDailogDsp( View view, int view_id){
        if (alertpasswordclickDealFlg == 1) {    // ALERTダイアログ表示中は処理しない
            return;
        }

        final Context vContext = getContext();

        final EditText dialogEditView = new EditText(vContext);
        // The password variation masks the typed characters.
        dialogEditView.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialogEditView.setText("");

        String cancelButtonStr = getString(R.string.password_input_dialog_message);
        String titleString = getString(R.string.dialog_button_ok);

        dialogEditView.setSelection( dialogEditView.getText().length());
        int leftrightpadding = (int) getResources().getDimension(R.dimen.editview_paddingleftright);
        dialogEditView.setPadding(dialogEditView.getPaddingLeft() + leftrightpadding, dialogEditView.getPaddingTop(),
                dialogEditView.getPaddingRight() + leftrightpadding, dialogEditView.getPaddingBottom());

        // アラビア語の場合は先頭寄せ・右から左の表示
        if( Locale.getDefault().getLanguage().equals("ar") ) {
            dialogEditView.setGravity(Gravity.START);
            dialogEditView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            dialogEditView.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
        }

        final MaterialDlg passwordDialog;
        passwordDialog = new MaterialDlg(vContext);
        passwordDialog.setTitle(cancelButtonStr);
        passwordDialog.setView(dialogEditView);
        passwordDialog.setPositiveButton(titleString,
                new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {

                        String inputText = dialogEditView.getText().toString();

                        Context context = dialog.getContext();
                        ConnectDataBase_SP001 mConnectDataBase_SP001 = new ConnectDataBase_SP001(context);
                        String cloudPassword = mConnectDataBase_SP001.SP001_CloudPasswordSearch();

                        // 入力されたパスワードと取得したパスワードが一致するか判断
                        boolean matchpassword = false;
                        // A match requires both strings to be non-empty and equal, so when no
                        // cloud password is stored, any entry fails.
                        if (inputText != null && inputText.length() > 0 && cloudPassword != null && cloudPassword.length() > 0
                                && inputText.equals(cloudPassword) ) {
                            matchpassword = true;
                        }

                        if( matchpassword == true) {
                            // The task runs in the current dealmode, 2 or 4, because only those
                            // modes reach this dialog.
                            new RegisterNameSettingsFragment.InitializationDealAsyncTask(mCustom).
                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // エラー表示を行う
                            // ALERTダイアログを表示する
                            MaterialDlg materialDlg;
                            materialDlg = new MaterialDlg(getActivity());
                            materialDlg.setTitle(getString(R.string.dialog_title_error));
                            materialDlg.setMessage(getString(R.string.deal_error_end_dialog_message));
                            materialDlg.setPositiveButton(getString(R.string.dialog_button_ok), null);
                            materialDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    okclickDealFlg = 0;
                                }

                            });
                            materialDlg.show();
                            // Shares okclickDealFlg with the rename error alerts; dismissing this
                            // alert clears it.
                            okclickDealFlg = 1;
                        }
                        // パスワードダイアログを閉じる
                        dialog.dismiss();
                    }

                }
         );

        passwordDialog.setNegativeButton(getString(R.string.dialog_button_cancel), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
            }
        });
        // On close the soft keyboard is hidden and the dialog may be opened again.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //キーボードをhide
                InputMethodManager inputMethodManager = (InputMethodManager) vContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow( dialogEditView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                alertpasswordclickDealFlg = 0;
            }
        });
        // Brings up the keyboard for the password box as soon as the dialog appears.
        passwordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputMethodManager = (InputMethodManager) vContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(dialogEditView, 0);
            }
        });
        passwordDialog.show();

        // Set after show; the dismiss listener resets it to 0.
        alertpasswordclickDealFlg = 1;
    }

    // 登録コードからモデル名を取得
    private String getRegisterModel( String regCode )
    {
        // Takes the first five characters as the model: "ABCDE123" gives "ABCDE", while null or a
        // code shorter than five characters such as "AB12" gives "".
        String model = "";
        // 登録コードが5文字以上であれば先頭5文字を取得
        if( regCode != null && regCode.length() >= 5 )
            model = regCode.substring( 0, 5 );  // 左から5文字を取得
        return model;
    }

    public void setDealMode( int deal )
    {
        // Must be called before onCreateView, because the layout and the click wiring are chosen
        // there from this value.
        dealmode = deal;
    }

	/*============================================================================*/
    /**
     * CustomFragmentの機器選択時のコールバック
     * @param position
     * @param regCode
     */
    @Override
    public void changeMachine(int position, String regCode) {
        // Only delegates; the displayed machine data is updated by the tab listener in
        // onCreateView instead.
        super.changeMachine(position, regCode);
    }

	/*============================================================================*/
    /**
     * CustomFragmentの機器選択時より呼ばれる処理
     * この関数をオーバライドして表示を更新する
     */
    @Override
    protected void onMachineChanged() {
    }

    // カレンダーは表示しない
    @Override
    protected CalendarType getCalendarType() {
        // This screen shows no calendar.
        return CalendarType.INVISIBLE;
    }

    // ファイルまたはフォルダを再帰的に削除
    private void deleteFileFolder(File file) {
        // Deletes depth first: children go before their directory, because File.delete fails on a
        // directory that is not empty. Results of delete are not checked, and a missing path
        // returns at once.
        if (!file.exists()) {
            return;
        } else {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFileFolder(files[i]);
                }
                file.delete();
            }
        }
    }

    /**
     * Inner class, so each stage reads the fragment's current dealmode, selected codes, regtest
     * and regbledisconnect. onPreExecute and onPostExecute run on the UI thread and doInBackground
     * on a pool thread; each stage branches on dealmode, and a task object runs once.
     */
    class InitializationDealAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Set by clouddatadeal during the background step and read in onPostExecute for modes 2
         * and 4; mode 1 uses RegTest's own error result instead.
         */
        DataConnectError dataconnecterror = null;
        /**
         * Only modes 2 and 4 create a progress dialog, and their post-execute steps dismiss it and
         * clear this field.
         */
        private CustomizedProgressDialog mCustomizedProgressDialog = null;
        /**
         * Shadows the fragment's mCustom; the constructor fills it with the fragment passed in.
         */
        private CustomFragment mCustom;

        public InitializationDealAsyncTask(CustomFragment custom) {
            mCustom = custom;
        }
        @Override
        protected void onPreExecute() {
            // Modes 2 and 4 show a progress dialog for the cloud and local deletion. Mode 3 sends
            // the disconnect request here on the UI thread, and the background step waits for it.
            // Mode 1 needs nothing, as its request was sent in onClick.
            if( dealmode == 4 || dealmode == 2) {
                // ProgressDialogの準備
                String message = mCustom.getString(R.string.dialog_title_process);
                //プログレスダイアログの設定
                mCustomizedProgressDialog = new CustomizedProgressDialog(mCustom.getContext());
                mCustomizedProgressDialog.setMessage(message);
                //プログレスダイアログのスタイル指定
                mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
                //プログレスダイアログを表示。処理が終わったら、dismissメソッドを呼ぶ
                mCustomizedProgressDialog.show();
            } else if( dealmode == 3 ) {
                // BLE強制切断指示
                if (regbledisconnect == null) {
                    regbledisconnect = new RegBleDisconnect(getContext());
                }
                regbledisconnect.sendRequest(mRegisterSerialNo,1);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Polls every 50 ms and leaves the loop only once getBleregtestdeal returns 1, whether
            // the test ended well or not; an interrupt is printed and polling goes on.
            if( dealmode == 1 ) {
                // 接続テストの終了を待つ
                do {
                    if( regtest.getBleregtestdeal() == 1)
                        break;  // 正常 or 異常終了された
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while(true);
            } else if( dealmode == 2 ) {
                // With no selected code, nothing is deleted and the background step returns early.
                if( mRegisterSerialNo == null || mRegisterSerialNo.length() <= 0)
                    return null;
                // 端末の登録初期化指示

                // クラウドからデータ削除
                ExResult exresult = null;
                // Cloud deletion comes first; on ERROR the method returns before any local file,
                // record or pairing is touched, and onPostExecute shows the error held in
                // dataconnecterror.
                exresult = clouddatadeal( getContext());
                if( exresult == ExResult.ERROR ) {
                    return null;
                }

                // アプリ内データ処理
                // データ削除処理
                String dirName = this.mCustom.getContext().getFilesDir() + "/" +  mRegisterSerialNo + "/";
                // Each device's data lives in a folder named by its registration code under the
                // app's files directory, removed here with all its contents.
                File dir = new File(dirName);
                deleteFileFolder(dir);
                // アプリを取得
                PhoneCommon app = (PhoneCommon)getActivity().getApplication();
                ConnectDataBase_SR001 mConnectDataBase_SR001 = new ConnectDataBase_SR001(this.mCustom.getContext());
                // Code and remark are read before the record is deleted, since the delete removes
                // the row they come from.
                String regcode = mConnectDataBase_SR001.SR001_RegCodeSearch(mBdCode);
                // 備考の取得
                String remark = mConnectDataBase_SR001.SR001_RemarkSearch(mBdCode);
                // 登録データを削除
                mConnectDataBase_SR001.SR001_RecordDelete(regcode,mBdCode, app);
                // BLE解除
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // The bonded device whose address equals the BD code is unpaired only when its
                // remark is "1". removeBond is reached through reflection because it is not public
                // API, and any reflection failure is printed and skipped.
                Set<BluetoothDevice> BluetoothDevicePairedList = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice device : BluetoothDevicePairedList) {
                    if( device.getAddress().equals(mBdCode)) {
                        if ("1".equals(remark)) {
                            // BLEペアリング一覧から削除
                            try {
                                Method m = device.getClass()
                                        .getMethod("removeBond");
                                m.invoke(device);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                        // Stops at the first device with a matching address.
                        break;
                    }
                }
            } else if( dealmode == 3 ) {
                // Same polling as the test wait, on the disconnect request sent in onPreExecute.
                do {
                    if( regbledisconnect.getBledisconnectdeal() == 1)
                        break;  // 正常 or 異常終了された
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while(true);
            } else if( dealmode == 4 ) {
                // サービスの退会指示

                // クラウドからデータ削除
                ExResult exresult = null;
                // Account deletion on the cloud must succeed first; on ERROR no local data is
                // cleared.
                exresult = clouddatadeal( getContext());
                if( exresult == ExResult.ERROR ) {
                    return null;
                }

                // アプリ内データ処理
                // 利用規約ファイルなどのファイルを削除
                File datafileTermsandConditionsofService = new File("/data/data/jp.co.dradania.exconnect/files/termsandconditionsofservice.htm");
                if (datafileTermsandConditionsofService.isFile() && datafileTermsandConditionsofService.exists()) {
                    datafileTermsandConditionsofService.delete();
                }
                File datafileDataprocessing = new File("/data/data/jp.co.dradania.exconnect/files/dataprocessing.htm");
                if (datafileDataprocessing .isFile() && datafileDataprocessing .exists()) {
                    datafileDataprocessing .delete();
                }
                // プライバシーノーティスの削除
                File datafileprivacynotice = new File("/data/data/jp.co.dradania.exconnect/files/privacynotice.html");
                if (datafileprivacynotice .isFile() && datafileprivacynotice .exists()) {
                    datafileprivacynotice .delete();
                }
                // 「履歴」の削除
                File datafilehistory = new File("/data/data/jp.co.dradania.exconnect/files/history.html");
                if (datafilehistory .isFile() && datafilehistory .exists()) {
                    datafilehistory .delete();
                }

                // BLE解除
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // The bonded device list is read once and searched for each registered machine.
                Set<BluetoothDevice> BluetoothDevicePairedList = mBluetoothAdapter.getBondedDevices();

                // Codes come from a new RegConnectInfo and BD codes from the one built in
                // onCreateView; both are indexed with the same i, so entry i of each must describe
                // the same machine.
                String[] regCodeList = new RegConnectInfo(getActivity()).makeConnectRegCodeList();
                String[] bdCodeList = mRegConnectInfo.getConnectBdCodeList();

                // データ削除処理
                if( regCodeList != null && regCodeList.length > 0 ) {
                    // For each registered machine: delete its folder, read its code and remark,
                    // delete its SR001 record, then unpair it if its remark is "1".
                    for( int i = 0; i < regCodeList.length; i++ ) {
                        String serialno = regCodeList[i];
                        String bdCode = bdCodeList[i];
                        // データ削除処理
                        String dirName = this.mCustom.getContext().getFilesDir() + "/" + serialno + "/";
                        File dir = new File(dirName);
                        deleteFileFolder(dir);
                        // アプリを取得
                        PhoneCommon app = (PhoneCommon) getActivity().getApplication();
                        ConnectDataBase_SR001 mConnectDataBase_SR001 = new ConnectDataBase_SR001(this.mCustom.getContext());
                        String regcode = mConnectDataBase_SR001.SR001_RegCodeSearch(bdCode);
                        // 備考の取得
                        String remark = mConnectDataBase_SR001.SR001_RemarkSearch(bdCode);
                        // 登録データを削除
                        mConnectDataBase_SR001.SR001_RecordDelete(regcode, bdCode, app);
                        Log.e( "BLETEST", "regcode:" + regcode + " bdcode:" + bdCode + " remark:" + remark );
                        // BLE解除
                        for (BluetoothDevice device : BluetoothDevicePairedList) {
                            // Unlike the reset path there is no break, so every bonded device with
                            // a matching address is checked.
                            if (device.getAddress().equals(bdCode)) {
                                if ("1".equals(remark)) {
                                    // BLEペアリング一覧から削除
                                    try {
                                        Method m = device.getClass()
                                                .getMethod("removeBond");
                                        m.invoke(device);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }

                // クラウド関連の環境データを初期化する
                // テーブルSP001へのデータの書き込み
                ConnectDataBase_SP001 mConnectDataBase_SP001 = new ConnectDataBase_SP001(getContext());

                // クラウドのユーザーIDのブランク設定
                mConnectDataBase_SP001.SP001_ValueUpdate( ConnectDataBase_SP001.SP001_CLOUD_USERID, "");
                // クラウドパスワード削除
                mConnectDataBase_SP001.SP001_CloudPasswordUpdate( "" );
                // クラウドからの受信日時クリア
                mConnectDataBase_SP001.SP001_ValueUpdate( ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE, "");
                // 同意した言語・バージョンも削除
                mConnectDataBase_SP001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_LANGUAGE, "");
                // With these updates the stored user ID, cloud password, receive date and agreed
                // language and version are all blank, so a later password check cannot match until
                // new values are stored.
                mConnectDataBase_SP001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_VERSION, "");
            }
            // The result string is unused; onPostExecute works from the fields set during the
            // background step.
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            // Builds the test result. Success shows the elapsed time; an error shows RegTest's
            // message; without an error object the message stays "".
            if( dealmode == 1 ) {
                String dialogTextTitle = "";
                String dialogTextDeal = "";
                // 接続テスト結果のダイアログ表示
                if( regtest != null ) {
                    dialogTextTitle = mCustom.getString(R.string.ble_connect_end_message);
                    DataConnectError dataconnecterror = regtest.getErrorResult();
                    if (dataconnecterror != null) {
                        int errorinfo = dataconnecterror.getResult();
                        if (dataconnecterror.getResult() == 0) {
                            dialogTextDeal = "";
                            long endtime = System.currentTimeMillis();
                            // Formats elapsed milliseconds as minutes, seconds and milliseconds in
                            // UTC: 83450 ms shows "01:23.450". Minutes wrap at an hour, so 3700000
                            // ms shows "01:40.00".
                            SimpleDateFormat simpledateformat = new SimpleDateFormat("mm:ss.SS", Locale.JAPAN);
                            simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            long diffTime = (endtime - starttime);
                            dialogTextDeal = mCustom.getString(R.string.ble_connect_time_message) + " " + simpledateformat.format(diffTime);
                        } else {
                            dialogTextTitle = mCustom.getString(R.string.dialog_title_error);
                            dialogTextDeal = dataconnecterror.getErrorMessage();
                        }
                    }
                } else {
                    dialogTextTitle = mCustom.getString(R.string.ble_connect_end_message);
                    dialogTextDeal = "";
                }
                // BLE強制切断が有効な場合は切断後に結果を表示する
                if( sp001RegBleForcedDisconnect != null && sp001RegBleForcedDisconnect.equals("1")) {
                    // With forced disconnect on, the result is parked and message 1 is posted, so
                    // the Handler starts the disconnect after this method returns; the result is
                    // shown when that finishes.
                    titleBak = dialogTextTitle;
                    messageBak = dialogTextDeal;
                    CommandHandlerSendMessage(1);
                } else {
                    // Without forced disconnect the result is shown only when testmode is 0.
                    if (testmode == 0) {
                        alertdialogDsp(dialogTextTitle, dialogTextDeal);
                    }
                }
            } else if( dealmode == 2 ) {
                // The progress dialog from onPreExecute is closed before any result dialog.
                if (mCustomizedProgressDialog != null) {
                    mCustomizedProgressDialog.dismiss();
                }
                mCustomizedProgressDialog = null;

                // 処理結果のダイアログ表示
                String dialogTextTitle = mCustom.getString(R.string.initialization_end_dialog_title);
                String dialogTextDeal = mCustom.getString(R.string.initialization_end_dialog_message);

                // A cloud error shows a plain alert and keeps the activity open. Success shows a
                // dialog whose button sets result code 3 and finishes the hosting activity.
                if( dataconnecterror != null && dataconnecterror.getResult() != 0 ) {
                    dialogTextTitle = mCustom.getString(R.string.dialog_title_error);
                    dialogTextDeal = dataconnecterror.getErrorMessage();
                    alertdialogDsp( dialogTextTitle, dialogTextDeal);
                } else {
                    final MaterialDlg materialDlg;
                    materialDlg = new MaterialDlg(getActivity());
                    materialDlg.setTitle(dialogTextTitle);
                    materialDlg.setMessage(dialogTextDeal);
                    materialDlg.setPositiveButton(mCustom.getString(R.string.initialization_end_dialog_button_end),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    mCustom.getActivity().setResult(3); // リザルト3を指定
                                    mCustom.getActivity().finish();
                                    dialog.dismiss();
                                }
                            }
                    );
                    materialDlg.show();
                }
            } else if( dealmode == 3 ) {
                // Shows the test result saved before the disconnect, then puts the previous mode
                // back so the next button press acts in that mode again.
                if( titleBak != null || messageBak != null )
                    alertdialogDsp( titleBak, messageBak );
                dealmode = dealmodeBak;
            } else if( dealmode == 4 ) {
                // Same as reset: close the progress dialog before showing the result.
                if (mCustomizedProgressDialog != null) {
                    mCustomizedProgressDialog.dismiss();
                }
                mCustomizedProgressDialog = null;

                // 処理結果のダイアログ表示
                String dialogTextTitle = mCustom.getString(R.string.withdrawalfromservice_end_dialog_title);
                String dialogTextDeal = mCustom.getString(R.string.withdrawalfromservice_end_dialog_message);

                // On success the button sets result code 2 and finishes the activity; on a cloud
                // error only an alert is shown.
                if( dataconnecterror != null && dataconnecterror.getResult() != 0 ) {
                    dialogTextTitle = mCustom.getString(R.string.dialog_title_error);
                    dialogTextDeal = dataconnecterror.getErrorMessage();
                    alertdialogDsp( dialogTextTitle, dialogTextDeal);
                } else {
                    final MaterialDlg materialDlg;
                    materialDlg = new MaterialDlg(getActivity());
                    materialDlg.setTitle(dialogTextTitle);
                    materialDlg.setMessage(dialogTextDeal);
                    materialDlg.setPositiveButton(mCustom.getString(R.string.initialization_end_dialog_button_end),
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    mCustom.getActivity().setResult(2); // リザルト2を指定
                                    mCustom.getActivity().finish();
                                    dialog.dismiss();
                                }
                            }
                    );
                    materialDlg.show();

                }
            }
        }

        /**
         * Sends the cloud request for the current mode and returns its result. dataconnecterror is
         * cleared first so an error left from an earlier call is never reported. Modes other than
         * 2 and 4 send nothing and return SUCCESS.
         */
        private ExResult clouddatadeal( Context inContext ) {
            // Cloudとのデータ通信の結果 SUCCESS(成功)、ERROR(エラー)
            ExResult exresult = ExResult.SUCCESS;
            dataconnecterror = null;

            if( dealmode == 2 ) {
                // クラウドサーバからの登録済み端末データ削除
                CloudDeleteData mCloudDeleteData = new CloudDeleteData( inContext );
                // Asks the cloud to delete the data of the selected registration code only.
                exresult = mCloudDeleteData.sendRequest(mRegisterSerialNo);
                Log.d(TAG, "CloudDeleteData result: " + exresult);
                if( exresult == ExResult.ERROR ) {
                    dataconnecterror = mCloudDeleteData.getErrorResult();
                    // An error result of -1003 is treated as success: the error is replaced by one
                    // with result 0 and an empty message, and SUCCESS is returned, so local
                    // deletion goes ahead and the success dialog is shown.
                    if( dataconnecterror.getResult() == -1003 ) {
                        // エラー番号-1003の場合は成功として扱う
                        dataconnecterror = null;
                        dataconnecterror = new DataConnectError();
                        dataconnecterror.setResult(0);
                        dataconnecterror.setErrorMessage( "");
                        exresult = ExResult.SUCCESS;
                    }
                    Log.d(TAG, "CloudDeleteData error detail :" + dataconnecterror.getErrorMessage() + ",errorno=" + String.valueOf(dataconnecterror.getResult()));
                }
            } else if( dealmode == 4 ) {
                // クラウドサーバからの退会処理
                CloudDeleteAccount mCloudDeleteAccount = new CloudDeleteAccount( inContext );
                // Withdrawal deletes the whole account, so no registration code is sent.
                exresult = mCloudDeleteAccount.sendRequest();
                Log.d(TAG, "CloudDeleteAccount result: " + exresult);
                if( exresult == ExResult.ERROR ) {
                    dataconnecterror = mCloudDeleteAccount.getErrorResult();
                    Log.d(TAG, "CloudDeleteAccount error detail :" + dataconnecterror.getErrorMessage() + ",errorno=" + String.valueOf(dataconnecterror.getResult()));
                }
            }
            return exresult;
        }
    }

    /**
     * An OK-only alert with no double-tap flag, used for task results and errors.
     */
    private void alertdialogDsp( String title, String message ) {
        MaterialDlg materialDlg;
        materialDlg = new MaterialDlg(getActivity());
        materialDlg.setTitle(title);
        materialDlg.setMessage(message);
        materialDlg.setPositiveButton(getString(R.string.dialog_button_ok), null);
        materialDlg.show();
    }

    /**
     * Posting instead of calling the task directly lets the current onPostExecute finish first;
     * handleMessage then runs on the main looper.
     */
    private void CommandHandlerSendMessage( int what) {
        Message message = new Message();
        message.what = what;
        message.obj = null;

        mCommandHandler.sendMessage(message);
    }
}
