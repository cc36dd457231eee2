/*
 * Finds a Bluetooth device by exact name, either with a blocking LE scan or among bonded devices,
 * or by address among bonded devices. scan starts a scan whose callback records the first matching
 * device and releases mCountDownLatch while the caller waits up to the timeout. The scan keeps
 * running until stop() is called. Results are kept in mBluetoothDevice and mBluetoothAddress,
 * which each lookup resets first.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BleRegScanner {
    public static final int SCAN_TIMEOUT = 20; // [sec]
    public static final int REFRESH_DEVICE_NAME_TIMEOUT = 3; // [sec]

    BluetoothLeScanner mBluetoothLeScanner;
    BluetoothDevice mBluetoothDevice;
    Context mContext;
    CountDownLatch mCountDownLatch;
    boolean mHasHitDevice;
    String mBluetoothAddress;
    ScanCallback mScanCallBack;

    public BleRegScanner(Context context) {
        this.mContext = context;
    }

    public BluetoothDevice scan(String deviceName) {
        return scan(deviceName, SCAN_TIMEOUT);
    }

    public BluetoothDevice scan(final String targetDeviceName, int timeOut) {
        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Returns null below API 21, where BluetoothLeScanner does not exist;
        // getBluetoothLeScanner also yields null when Bluetooth is off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;

        mBluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if (mBluetoothLeScanner == null) return null;
        // State is reset per call so a result from an earlier scan is never returned.
        mCountDownLatch = new CountDownLatch(1);
        mBluetoothDevice = null;
        mBluetoothAddress = null;
        mHasHitDevice = false;

        BleRegLogTrace.print("startScan");
        mScanCallBack = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                BleRegLogTrace.print("onScanResult");

                // Only the first match counts; later results are ignored until the next scan call
                // resets the flag.
                if (mHasHitDevice) return;

                BluetoothDevice device = result.getDevice();
                if (device == null) return;

                String deviceName = device.getName();
                String address = device.getAddress();
                // Devices without a name or address are skipped, and names must equal
                // targetDeviceName exactly, letter case included.
                if (deviceName == null || deviceName.length() == 0) return;
                if (address == null || address.length() == 0) return;

                if (!deviceName.equals(targetDeviceName)) return;

                BleRegLogTrace.print("onScanResult hit device");
                mBluetoothDevice = device;
                mBluetoothAddress = address;
                mHasHitDevice = true;
                mCountDownLatch.countDown();
            }
        };

        mBluetoothLeScanner.startScan(mScanCallBack);

        try {
            // Returns after the first match or after timeOut seconds, with null when nothing
            // matched; the scan itself is not stopped here.
            mCountDownLatch.await(timeOut, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mBluetoothDevice;
    }

    /**
     * A short REFRESH_DEVICE_NAME_TIMEOUT scan that is always stopped afterwards; the device found
     * is not returned but stays in the fields, so its address is readable through
     * getBluetoothAddress.
     */
    public void refreshDeviceName(String deviceName) {
        scan(deviceName, REFRESH_DEVICE_NAME_TIMEOUT);
        stop();
    }

    public BluetoothDevice bind(String bondedDeviceName) {
        if (bondedDeviceName == null) return null;

        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // Returns the first bonded device whose name equals bondedDeviceName, or null; unnamed
        // bonded devices are skipped.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        mBluetoothDevice = null;
        for (BluetoothDevice bondedDevice : bondedDevices) {
            String bondedDeviceName2 = bondedDevice.getName();
            if (bondedDeviceName2 == null) continue;
            if (!bondedDeviceName2.equals(bondedDeviceName)) continue;

            mBluetoothDevice = bondedDevice;
            break;
        }

        return mBluetoothDevice;
    }

    public BluetoothDevice bindBdcode(String bdcode){
        if (bdcode == null) return null;

        BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        mBluetoothDevice = null;
        for (BluetoothDevice bondedDevice : bondedDevices) {
            String bondedDeviceName2 = bondedDevice.getAddress();
            if (bondedDeviceName2 == null) continue;
            // Exact, case-sensitive match, so bdcode must use the same letter case as getAddress
            // returns.
            if (!bondedDeviceName2.equals(bdcode)) continue;

            mBluetoothDevice = bondedDevice;
            break;
        }

        return mBluetoothDevice;
    }

    public void stop() {
        // Does nothing when no scan was started or stop was already called.
        if (mBluetoothLeScanner == null) return;

        mBluetoothLeScanner.stopScan(mScanCallBack);
        mScanCallBack = null;
        mBluetoothLeScanner = null;
    }

    /**
     * Set only by a scan that found a match; bind and bindBdcode leave it unchanged.
     */
    public String getBluetoothAddress() {
        return mBluetoothAddress;
    }
}
