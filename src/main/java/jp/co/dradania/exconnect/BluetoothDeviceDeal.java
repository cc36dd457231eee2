/*
 * Checks which bonded Bluetooth devices pass the app's registration test and brings the local
 * record tables in line with them. It also drives the dialogs that send the user either to
 * Bluetooth settings or to an in-app pairing dialog. BluetoothDeviceCheck is the entry point: it
 * may show a dialog and return early, or it opens the record tables and calls
 * bluetoothPairingDeviceSearch. That search inserts newly found devices and drops records whose
 * device is no longer bonded. User choices leave through sendUiMessage on the hosting activity or
 * through the permission and scan callbacks this class implements. bondDevice must be set before
 * PairFinishCallBack fires, because the listener reads it.
 */
package jp.co.dradania.exconnect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.dialog.BluetoothPairDialog;
import jp.co.dradania.exconnect.dialog.CustomizedLinkDialog;
import jp.co.dradania.exconnect.utils.MaterialDlg;

public class BluetoothDeviceDeal implements BluetoothPairDialog.BluetoothScanCallBack, CustomActivity.PermissionResultCallback{
    // Log Tag
    static final String TAG = "BluetoothDeviceDeal";

    /**
     * Registration codes used instead of real devices when debug mode is non-zero;
     * bluetoothPairingDeviceSearch inserts a record for each one not yet known and counts every
     * entry.
     */
    private String[] debugregcode = new String[]{"EY000000000000", "EY000000000001", "EY000000000002"};
    /**
     * Set from the pairing dialog result just before onPairFinish is called; Login reads it there
     * to register the device.
     */
    public BluetoothDevice bondDevice;
    private CustomActivity mCustomActivity;
    /**
     * Kept in a field so that onPermissionResult can dismiss the same dialog after a permission
     * request started from its fourth link.
     */
    private CustomizedLinkDialog dialog;
    private PairFinishCallBack callBack;
    private BluetoothPairDialog bluetoothPairDialog;

    /**
     * Only stores its collaborators and builds the pairing dialog object; no Bluetooth or database
     * work happens until BluetoothDeviceCheck is called.
     */
    public BluetoothDeviceDeal(CustomActivity mCustomActivity, PairFinishCallBack callBack) {
        this.mCustomActivity = mCustomActivity;
        this.callBack = callBack;
        this.bluetoothPairDialog = new BluetoothPairDialog();

    }

    /**
     * 蓄積データに必要なBLUETOOTHデバイスがあるかどうかのチェック
     *
     * @return -1:ダイヤログを表示した。
     *         -2:Bluetoothが無効だが、接続済みの切符がある。
     *         それ以外：登録切符の数
     */
    public int BluetoothDeviceCheck() {
        // Counts bonded devices that pass PhoneCommon.bluetoothDeviceRegCheck; it only chooses the
        // branch, since the value returned at the end is recomputed by the search.
        int dvicecount = 0;

        PhoneCommon phoneCommon = (PhoneCommon) mCustomActivity.getApplication();
        if (PhoneCommon.getDebugMode() == 0) {
            BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
            // No adapter means the device has no Bluetooth; the dialog's dismiss sends message 7
            // to the activity and the method returns -1 without opening the database.
            if (btAdapt == null) {
                MaterialDlg mDlg = new MaterialDlg(mCustomActivity);
                mDlg.setTitle(mCustomActivity.getString(R.string.dialog_title_ble_Start_no_setting));
                mDlg.setMessage(mCustomActivity.getString(R.string.dialog_message_ble_Start_no_ble));
                mDlg.setPositiveButton(mCustomActivity.getString(R.string.dialog_button_ok), null);
                mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Message msg = Message.obtain();
                        msg.what = 7;
                        mCustomActivity.sendUiMessage(msg);
                    }
                });
                mDlg.show();
                return -1;
            } else {
                //ペアリングされたデバイスを取得
                Set<BluetoothDevice> devices = btAdapt.getBondedDevices();
                //デバイスがペアリングされているかチェック
                for (BluetoothDevice device : devices) {
                    if (PhoneCommon.bluetoothDeviceRegCheck(mCustomActivity, device)) {
                        dvicecount++;
                    }
                }
                if (dvicecount <= 0) {
                    // With no registered device bonded and Bluetooth off, the outcome depends on
                    // SR001's count of connected records: none shows the settings dialog and
                    // returns -1, while some opens the tables and returns -2 so the search is
                    // skipped.
                    if (!btAdapt.isEnabled()) {
                        ConnectDataBase_SR001 SR001 = new ConnectDataBase_SR001(
                                mCustomActivity);
                        int count;
                        count = SR001.SR001_ConnectStateConnectedRecordCountGet();
                        if (count <= 0) {
                            bluetoothconnectlinkdialogDsp(mCustomActivity.getString(R.string.dialog_message_ble_Start_no_ble_setting), "",
                                    mCustomActivity.getString(R.string.dialog_link_message_ble_Start_ble_setting), "");
                            return -1;
                        } else {
                            SR001.SR001_Create(phoneCommon);
                            ConnectDataBase_SP001 SP001 = new ConnectDataBase_SP001(mCustomActivity);
                            SP001.SP001_Create();
                            return -2;
                        }
                    } else {
                        //切符がBLUETOOTH未登録のダイヤログを表示する
                        bluetoothconnectlinkdialogDsp(mCustomActivity.getString(R.string.dialog_message_ble_Start_no_pairing_blereg), "",
                                mCustomActivity.getString(R.string.dialog_link_message_ble_Start_ble_setting),
                                mCustomActivity.getString(R.string.button_advanced_settings_regadd_title));
                        //DB接続
                        ConnectDataBase_SR001 SR001 = new ConnectDataBase_SR001(mCustomActivity);
                        // The dialog shown just above does not end the method: the tables are
                        // still opened and control falls through to the pairing search, whose
                        // result becomes the return value.
                        SR001.SR001_Create(phoneCommon);
                        ConnectDataBase_SP001 SP001 = new ConnectDataBase_SP001(mCustomActivity);
                        SP001.SP001_Create();
                    }
                } else {
                    //DBの接続
                    ConnectDataBase_SR001 SR001 = new ConnectDataBase_SR001(mCustomActivity);
                    SR001.SR001_Create(phoneCommon);
                    ConnectDataBase_SP001 SP001 = new ConnectDataBase_SP001(mCustomActivity);
                    SP001.SP001_Create();
                }
            }
        } else {
            //DBの接続
            ConnectDataBase_SR001 SR001 = new ConnectDataBase_SR001(
                    mCustomActivity);
            // In debug mode the adapter is never queried; the search below then works from
            // debugregcode.
            SR001.SR001_Create(phoneCommon);
            ConnectDataBase_SP001 SP001 = new ConnectDataBase_SP001(mCustomActivity);
            SP001.SP001_Create();
        }
        //Bluetoothデバイスのペアリング検索
        dvicecount = bluetoothPairingDeviceSearch();
        return dvicecount;
    }

    /**
     * 　CONNECT対応機種未登録エラーメッセージ
     *
     * @param dispmessage1
     * @param dispmessage2
     */
    private void bluetoothconnectlinkdialogDsp(String dispmessage1,
                                               String dispmessage2, String dispmessage3, String dispmessage4) {
        // A new dialog replaces the field on each call, so the listeners below act on the dialog
        // just shown.
        dialog = new CustomizedLinkDialog();
        dialog.setMessages(dispmessage1, dispmessage2, dispmessage3, dispmessage4);

        dialog.setOnOkButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK dismisses and sends message 7; Login's handler finishes the activity on that
                // code.
                dialog.dismiss();
                Message msg = Message.obtain();
                msg.what = 7;
                mCustomActivity.sendUiMessage(msg);
            }
        });
        dialog.setOnTextview03ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message 4 asks the activity to open the system Bluetooth settings; Login starts
                // them for a result that re-runs the device check on return.
                Message msg = Message.obtain();
                msg.what = 4;
                mCustomActivity.sendUiMessage(msg);
                dialog.dismiss();
            }
        });

        dialog.setOnTextview04ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission the dialog stays open and the request names this object
                // as callback; onPermissionResult then dismisses it and opens the pairing dialog
                // once permission is granted.
                if (!mCustomActivity.checkRequestPermission()) {
                    mCustomActivity.requestPermission(BluetoothDeviceDeal.this);
                } else {
                    dialog.dismiss();
                    showBluetoothPairDialog();
                }
            }
        });

        dialog.show(mCustomActivity.getSupportFragmentManager(), "dialog_fragment");
        // Set after show so the dialog cannot be dismissed by back or outside taps; the user must
        // choose OK or one of the links.
        dialog.setCancelable(false);

    }

    /**
     * Replaces the process default locale and updates the activity's resources with a
     * configuration carrying only that locale, e.g. "ja" builds a Locale with language ja and no
     * country.
     */
    void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        mCustomActivity.getResources().updateConfiguration(config, null);
    }

    /**
     * Bluetoothペイリングされているデバイスをチェックする
     *
     * @return BluetoothェイリングデバイスCount
     */
    private int bluetoothPairingDeviceSearch() {
        PhoneCommon phoneCommon = (PhoneCommon) mCustomActivity.getApplication();
        int pairingdevice = 0;
        ConnectDataBase_SR001 SR001 = new ConnectDataBase_SR001(mCustomActivity);
        //デバッグでない場合
        if (PhoneCommon.getDebugMode() == 0) {
            //ペアリングされたデバイスを取得
            BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
            // With no adapter the method returns 0 and leaves the records untouched.
            if (btAdapt != null) {

                // Collects addresses of registered bonded devices so stored codes can be checked
                // against them afterwards.
                List<String> temp = new ArrayList<String>();
                //ペアリングされたデバイスを取得
                Set<BluetoothDevice> devices = btAdapt.getBondedDevices();
                //デバイスがペアリングされているかチェック

                for (BluetoothDevice device : devices) {
                    if (PhoneCommon.bluetoothDeviceRegCheck(mCustomActivity, device)) {
                        String name = device.getName();
                        // The device address serves as the registration code for lookup, insertion
                        // and the later comparison.
                        String regcode = device.getAddress();
                        temp.add(regcode);
                        //新規切符の取り込み
                        if (!phoneCommon.getExistRegCodeFromRegCodeMap(regcode)) {
                            device.getBondState();
                            SR001.SR001_OneRecordInsert(name, regcode, "", name,
                                    ConnectDataBase_SR001.SR001_CONNECTSTATE_NEW, phoneCommon, "0");
                            //切符の自動調整
                            SR001.SR001_chkbdcode_recordadjust(name,
                                    regcode, phoneCommon);
                        }
                        pairingdevice++;
                    }
                }
                //ペアリング数量とDBのレコード数量は一致しない場合の処理
                List<String> bdcode = SR001.SR001_BdcodeListGet();
                // Reconciliation runs only when the stored code count differs from the number of
                // registered bonded devices. Each bonded address removes its first match from
                // bdcode, leaving stored codes with no bonded device, whose records are deleted.
                // Example: bonded A and B against stored A, B and C gives 2 versus 3, bdcode
                // shrinks to [C], and C's record is removed.
                if (bdcode != null
                        && pairingdevice != bdcode.size()) {
                    List<String> temp2 = new ArrayList<String>();
                    for (int i = 0; i < temp.size(); i++) {
                        String regCode = temp.get(i);
                        for (int j = 0; j < bdcode.size(); j++) {
                            if (regCode.equals(bdcode.get(j))) {
                                // Breaking right after the removal keeps the index valid and
                                // removes one entry per bonded address.
                                bdcode.remove(j);
                                break;
                            }
                        }
                    }

                    if (bdcode != null && bdcode.size() > 0) {
                        for (int i = 0; i < bdcode.size(); i++) {
                            String bdcodevalue = bdcode.get(i);
                            // The stored code is mapped back to its registration code because
                            // SR001_RecordDelete takes both.
                            String regcode = SR001.SR001_RegCodeSearch(bdcodevalue);
                            SR001.SR001_RecordDelete(regcode, bdcodevalue,
                                    phoneCommon);
                        }
                    }
                }
            }
        } else {
            // Debug entries are inserted with the code as name and a second code formed by
            // appending a fixed suffix; pairingdevice grows for every entry, inserted or not.
            if (debugregcode != null) {
                for (int i = 0; i < debugregcode.length; i++) {
                    String regcode = debugregcode[i];
                    if (!phoneCommon.getExistRegCodeFromRegCodeMap(regcode)) {
                        String name = regcode + "name";
                        SR001.SR001_OneRecordInsert(regcode, regcode
                                + "bd999", regcode, name, ConnectDataBase_SR001.SR001_CONNECTSTATE_NEW, phoneCommon, "0");

                    }
                    pairingdevice++;

                }
            }
        }
        return pairingdevice;
    }

    /**
     * Logs heap figures in kilobytes by dividing byte counts by 1024 and truncating to int, e.g.
     * 268435456 bytes becomes 262144 KB.
     */
    private void memorylogdsp() {
        Runtime runtime = Runtime.getRuntime();
        //Runtime.totalMemory() は、現在時点でヒープに対して割り当てられているメモリ量 (バイト単位) を返します。
        int totalmemory = (int) (runtime.totalMemory() / 1024); //KB
        //Runtime.freeMemory() は、現在時点で空き状態のメモリ量 (バイト単位) を返します。
        int freememory = (int) (runtime.freeMemory() / 1024); //KB
        //下記の方法で使用中のメモリ量を表示することができます。java.lang.Runtimeクラスを用いて使用可能な最大のヒープメモリ容量、現在利用できるメモリ容量を取得できます。
        int totalusedmemory = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024); //KB
        //Runtime.maxMemory() は、このインストール環境で利用可能な最大メモリ量 (バイト単位) を返します。
        int maxMemory = (int) (runtime.maxMemory() / 1024); //KB
        Log.i("Runtime", "totalMemory[KB] = " + totalmemory + ",freeMemory[KB] = " + freememory + ",usedMemory[KB] = " + totalusedmemory +
                ",maxMemory[KB] = " + maxMemory);
    }

    /**
     * Cancel sends message 7. OK counts only with BOND_BONDED: bondDevice is stored first, the
     * record is written through the pairing dialog, the callback runs, then the dialog's receiver
     * is unregistered. Any other combination does nothing.
     */
    @Override
    public void onBlueToothScanResult(int clickValue, int bondSuccess, BluetoothDevice bluetoothDevice) {
        if (clickValue == BluetoothPairDialog.BUTTON_CANCEL) {
            Message msg = Message.obtain();
            msg.what = 7;
            mCustomActivity.sendUiMessage(msg);
        } else if (clickValue == BluetoothPairDialog.BUTTON_OK && bondSuccess == BluetoothDevice.BOND_BONDED){
            bondDevice = bluetoothDevice;
            bluetoothPairDialog.insertSR001();
            if(callBack != null){
                callBack.onPairFinish();
            }
            bluetoothPairDialog.unregisterReceiver();
        }
    }

    /**
     * Called from the link dialog, after a granted permission, and from Login's message 10;
     * passing this object as the scan callback routes the result to onBlueToothScanResult.
     */
    public void showBluetoothPairDialog() {
        bluetoothPairDialog.show(this, mCustomActivity.getSupportFragmentManager(), mCustomActivity);
    }

    /**
     * Acts only if the permission check passes now; a refusal leaves the link dialog open. If
     * dismissing or showing throws, the same two steps are posted to a Handler on the current
     * thread's looper and run after this callback returns.
     */
    @Override
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mCustomActivity.checkRequestPermission()) {
            try {
                dialog.dismiss();
                showBluetoothPairDialog();
            } catch (Exception e) {
                final Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        showBluetoothPairDialog();
                    }
                };
                handler.post(r);
            }
        }
    }

    /**
     * Implemented by Login, which reads bondDevice when notified.
     */
    public interface PairFinishCallBack {
        void onPairFinish();
    }
}
