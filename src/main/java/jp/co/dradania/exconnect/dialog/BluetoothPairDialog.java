/*
 * Dialog that lists registers and pairs with the one the user taps. On creation it fills the list
 * with bonded devices that pass PhoneCommon.bluetoothDeviceRegCheck, registers a bond-state
 * receiver and starts a BLE scan that adds more matching devices until it is stopped or times out.
 * A tap stops scanning. An already bonded device finishes at once; otherwise createBond starts and
 * the dialog waits for ACTION_BOND_STATE_CHANGED. Outcomes go to BluetoothScanCallBack. Dismissal
 * stops the scan but not the receiver, so after a successful bond the caller must call insertSR001
 * and then unregisterReceiver.
 */
package jp.co.dradania.exconnect.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.BleRegScanner;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;

/**
 * レジスタのペアリングダイアログ。
 * ペアリング済みのレジスタとBLEスキャンで見つかったレジスタを一覧表示し、
 * 選択されたレジスタとペアリング(ボンディング)して結果をBluetoothScanCallBackに通知する。
 * ペアリング成立後、呼び出し元がinsertSR001()で登録し、unregisterReceiver()でレシーバーを解除する。
 */
public class BluetoothPairDialog extends DialogFragment {
    private static final String TAG = "BluetoothPairDialog";

    /** 一覧からレジスタを選択した */
    public static final int BUTTON_OK = 1;
    /** キャンセルボタンを押した */
    public static final int BUTTON_CANCEL = 2;

    /**
     * ペアリング結果の通知
     */
    public interface BluetoothScanCallBack {
        /**
         * @param click BUTTON_OK / BUTTON_CANCEL
         * @param bondState BluetoothDevice.BOND_BONDED:ペアリング成立 / BOND_NONE:不成立
         * @param device 選択したデバイス(キャンセル時はnull)
         */
        void onBlueToothScanResult(int click, int bondState, BluetoothDevice device);
    }

    /**
     * ペアリングが成立したデバイス
     */
    public BluetoothDevice bondDevice;

    /**
     * Set only through show(callBack, ...); it is null after a system recreation, which is why
     * every notification checks it first.
     */
    private BluetoothScanCallBack mCallBack;
    /**
     * The receiver is registered on this activity's application context, so unregistering must use
     * the same instance.
     */
    private Activity mActivity;
    /**
     * Kept in step with mAdapter: row position i is device i, so the two are appended together in
     * addDevice and reset together in onCreateDialog.
     */
    private List<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Non-null only while a scan runs; stopScan sets it to null, so later stops do nothing.
     */
    private BluetoothLeScanner mBluetoothLeScanner;
    /** ペアリング処理中のデバイス */
    private BluetoothDevice mBondingDevice;
    /** 選択したレジスタをこのダイアログでペアリングする(ペアリング済みでなかった) */
    private boolean isBondedHere = false;
    /**
     * Guards against registering twice and against unregistering a receiver that is not
     * registered, which would throw.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Runs the scan timeout; stopScan removes every pending callback on it.
     */
    private Handler mHandler = new Handler();

    public BluetoothPairDialog() {
        super();
    }

    /**
     * ダイアログを表示する。表示中の場合は何もしない。
     * @param callBack 結果の通知先
     * @param manager FragmentManager
     * @param activity 表示元のActivity
     */
    public void show(BluetoothScanCallBack callBack, FragmentManager manager, Activity activity) {
        // The same fragment cannot be added twice, so a second call while it is shown is ignored.
        if (isAdded()) {
            return;
        }
        mCallBack = callBack;
        mActivity = activity;
        // キャンセルボタン以外では閉じない
        setCancelable(false);
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 画面の再生成でshow(callBack, ...)を経ずに作られた場合
        if (mActivity == null) {
            // Fallback so that registerReceiver and insertSR001 still have an activity.
            mActivity = getActivity();
        }
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_listview_dialog, null, false);
        ListView listView = (ListView) view.findViewById(R.id.listview_dialog_listview);
        FButton btClose = (FButton) view.findViewById(R.id.bt_close);

        btClose.setAllCaps(false);
        btClose.setButtonColor(getResources().getColor(android.R.color.holo_red_light, null));
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning and the receiver are stopped before closing, and the callback then gets
                // BOND_NONE with a null device.
                stopScan();
                unregisterReceiver();
                dismiss();
                if (mCallBack != null) {
                    mCallBack.onBlueToothScanResult(BUTTON_CANCEL, BluetoothDevice.BOND_NONE, null);
                }
            }
        });

        // onCreateDialog can run again on the same instance, so the device list is reset together
        // with the new adapter.
        mDeviceList.clear();
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listview_dialog_row, R.id.listview_itemname);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bond(mDeviceList.get(position));
            }
        });

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the list stays empty and neither the receiver nor the scan
        // starts.
        if (bluetoothAdapter != null) {
            // ペアリング済みのレジスタ
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                addDevice(device);
            }
            // The receiver is registered before any row can be tapped, so the broadcasts of a bond
            // started from the list are not missed.
            registerReceiver();
            startScan(bluetoothAdapter);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setTitle(getString(R.string.button_advanced_settings_regadd_title));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also covers dismissals that do not go through the close button; the receiver is left to
        // unregisterReceiver.
        stopScan();
        super.onDismiss(dialog);
    }

    /**
     * レジスタであれば一覧に追加する(同じアドレスは1回だけ)
     */
    private void addDevice(BluetoothDevice device) {
        // Devices that PhoneCommon does not accept as registers are skipped.
        if (!PhoneCommon.bluetoothDeviceRegCheck(getActivity(), device)) {
            return;
        }
        // Scan results repeat for the same device, and bonded devices can also be found by the
        // scan, so rows are deduplicated by address.
        for (BluetoothDevice listed : mDeviceList) {
            if (listed.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        mDeviceList.add(device);
        mAdapter.add(device.getName());
    }

    /**
     * BLEスキャン開始。BleRegScanner.SCAN_TIMEOUT秒で停止する。
     */
    private void startScan(BluetoothAdapter bluetoothAdapter) {
        mBluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        // Bluetoothがオフの場合はスキャンできないのでペアリング済みの一覧のみ
        if (mBluetoothLeScanner == null) {
            return;
        }
        // The scan has no filter, so every result is checked again in addDevice.
        mBluetoothLeScanner.startScan(mScanCallback);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, BleRegScanner.SCAN_TIMEOUT * 1000L);
    }

    private void stopScan() {
        // The pending timeout is cancelled even when no scan is running.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothLeScanner == null) {
            return;
        }
        mBluetoothLeScanner.stopScan(mScanCallback);
        mBluetoothLeScanner = null;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after the dialog is gone or before the adapter exists are
            // dropped.
            if (mAdapter != null && isAdded() && result.getDevice() != null) {
                addDevice(result.getDevice());
            }
        }
    };

    /**
     * 選択したレジスタとペアリングする。ペアリング済みならそのまま完了。
     */
    private void bond(BluetoothDevice device) {
        // 処理中は他の選択を受け付けない
        if (mBondingDevice != null) {
            return;
        }
        stopScan();
        // Records whether this dialog creates the bond; insertSR001 writes "1" for that case.
        isBondedHere = device.getBondState() != BluetoothDevice.BOND_BONDED;
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            bondFinish(device);
            return;
        }
        // Set before createBond so that a quick broadcast already matches the device.
        mBondingDevice = device;
        // A false return means bonding could not start. The busy marker is cleared so another row
        // can be tapped, BOND_NONE is reported, and the dialog stays open.
        if (!device.createBond()) {
            mBondingDevice = null;
            if (mCallBack != null) {
                mCallBack.onBlueToothScanResult(BUTTON_OK, BluetoothDevice.BOND_NONE, device);
            }
        }
    }

    private void bondFinish(BluetoothDevice device) {
        // Allowing state loss lets this run from a broadcast that arrives after the activity has
        // saved its state.
        mBondingDevice = null;
        bondDevice = device;
        dismissAllowingStateLoss();
        if (mCallBack != null) {
            mCallBack.onBlueToothScanResult(BUTTON_OK, BluetoothDevice.BOND_BONDED, device);
        }
    }

    /**
     * ペアリング状態の変化を受け取るレシーバー
     */
    private final BroadcastReceiver mBondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Broadcasts for other devices, or those arriving while nothing is bonding, are
            // ignored.
            if (mBondingDevice == null || device == null
                    || !mBondingDevice.getAddress().equals(device.getAddress())) {
                return;
            }
            // BOND_BONDING falls through both branches. A missing extra defaults to BOND_NONE and
            // is treated as a failure.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            if (bondState == BluetoothDevice.BOND_BONDED) {
                bondFinish(device);
            } else if (bondState == BluetoothDevice.BOND_NONE) {
                // ペアリング失敗。ダイアログは残し、選択し直せるようにする
                mBondingDevice = null;
                if (mCallBack != null) {
                    mCallBack.onBlueToothScanResult(BUTTON_OK, BluetoothDevice.BOND_NONE, device);
                }
            }
        }
    };

    private void registerReceiver() {
        if (isReceiverRegistered) {
            return;
        }
        // The application context keeps the registration independent of the activity that showed
        // the dialog.
        mActivity.getApplicationContext().registerReceiver(mBondStateReceiver,
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        isReceiverRegistered = true;
    }

    /**
     * ペアリング状態のレシーバーを解除する
     */
    public void unregisterReceiver() {
        if (!isReceiverRegistered) {
            return;
        }
        mActivity.getApplicationContext().unregisterReceiver(mBondStateReceiver);
        isReceiverRegistered = false;
    }

    /**
     * ペアリングしたレジスタをSR001に新規として登録する。
     * このダイアログでペアリングした場合は備考を"1"とし、初期化・退会・サーバ切替でペアリングも解除させる
     */
    public void insertSR001() {
        if (bondDevice == null) {
            return;
        }
        // The application object must be a PhoneCommon, or this cast throws.
        PhoneCommon phoneCommon = (PhoneCommon) mActivity.getApplication();
        ConnectDataBase_SR001 SR001 = new ConnectDataBase_SR001(mActivity);
        String name = bondDevice.getName();
        String bdcode = bondDevice.getAddress();
        // The last argument is "1" when this dialog created the bond and "0" when the device was
        // already bonded.
        SR001.SR001_OneRecordInsert(name, bdcode, "", name,
                ConnectDataBase_SR001.SR001_CONNECTSTATE_NEW, phoneCommon, isBondedHere ? "1" : "0");
        // 同じアドレスの旧レコードがあれば内容を引き継ぐ
        SR001.SR001_chkbdcode_recordadjust(name, bdcode, phoneCommon);
    }
}
