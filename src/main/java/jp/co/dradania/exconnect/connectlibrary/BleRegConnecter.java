/*
 * Connects to a BLE peripheral and blocks the calling thread until the link is ready, retrying
 * whole attempts. connect runs doConnect, which calls connectGatt with the inner callback and
 * waits on mCountDownLatch. Once connected, a background thread requests a larger MTU and service
 * discovery follows. onServicesDiscovered enables notifications on the VSSPP characteristic and
 * counts the latch down. A short extra wait rejects links that drop right after discovery, and
 * only then is onServicesDiscovered passed to the caller's callback; other GATT events are
 * forwarded, with disconnects held back while a latch wait runs.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BleRegConnecter {
    public static final int CONNECT_TIMEOUT = 20; // [sec]
    public static final int CONNECT_RETRY = 3;
    public static final int INVALID_DISCONNECT_TIMEOUT = 3; // [sec]
    public static final int REQUEST_MTU_SIZE = 185; // [byte]
    public static final int REQUEST_MTU_INTERVAL = 1000; // [ms]
    public static final int REQUEST_MTU_RETRY = 2;

    public static final String VSSPP_SERVICE_UUID = "0179bbd0-5351-48b5-bf6d-2167639bc867";
    public static final String CHARACTERISTIC_SERVICE_UUID = "0179bbd1-5351-48b5-bf6d-2167639bc867";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_IMMEDIATE_ALERT = "00001802-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_DEVICE_INFORMATION = "0000180a-0000-1000-8000-00805f9b34fb";

    /**
     * mCountDownLatch is reused for two waits, service discovery in doConnect and the
     * post-discovery drop check, and while it is non-null disconnect events are not forwarded to
     * the outer callback; mCountDownLatchForDisconnect exists only during disconnect().
     */
    private CountDownLatch
        mCountDownLatch, mCountDownLatchForDisconnect;
    BluetoothGatt mBluetoothGatt;
    Context mContext;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristic = null;
    BluetoothGattCallback mOuterBluetoothGattCallback;

    /**
     * Status of the successful onServicesDiscovered, replayed to the outer callback once doConnect
     * accepts the link.
     */
    private int mStatusOnDiscoveredService;
    /**
     * mMtuChanged is set once service discovery has been started, either by onMtuChanged or by the
     * fallback in the MTU thread; mMtuRequested makes onMtuChanged ignore callbacks that arrive
     * before the first request.
     */
    private boolean mMtuChanged, mMtuRequested;
    private int mConnectIndex, mRequestMtuIndex;
    /**
     * Set only when the VSSPP characteristic was found and set up; doConnect reads it after the
     * latch to tell success from a timeout, a drop or a missing service.
     */
    private boolean mIsPassed;

    public BleRegConnecter(Context context) {
        this.mContext = context;
    }

    public BluetoothGatt connect(BluetoothDevice bluetoothDevice, BluetoothGattCallback bluetoothGattCallback) {
        this.mOuterBluetoothGattCallback = bluetoothGattCallback;

        // Up to CONNECT_RETRY attempts, each taking up to CONNECT_TIMEOUT plus
        // INVALID_DISCONNECT_TIMEOUT seconds; mConnectIndex stays at the attempt that succeeded,
        // so success on the second try leaves 1 and three failures leave 3.
        for (mConnectIndex = 0; mConnectIndex < CONNECT_RETRY; mConnectIndex++) {
            BleRegLogTrace.print("doConnect");
            BluetoothGatt gatt = doConnect(bluetoothDevice);
            mBluetoothGatt = gatt;
            if (gatt != null) return gatt;
        }

        return null;
    }

    private BluetoothGatt doConnect(BluetoothDevice bluetoothDevice) {
        // A fresh latch per attempt, counted down by onServicesDiscovered whether or not the
        // service was found, or by a disconnect, so a failed discovery or a drop ends the wait
        // before the timeout.
        mCountDownLatch = new CountDownLatch(1);
        mIsPassed = false;
        mBluetoothGatt = bluetoothDevice.connectGatt(mContext, false, mBluetoothGattCallback);
        try {
            mCountDownLatch.await(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCountDownLatch = null;

        // Not passed covers a timeout, a disconnect during setup and a missing VSSPP service or
        // characteristic; the GATT is closed so the next attempt starts from a new connectGatt.
        if (!mIsPassed) {
            BluetoothGatt gatt = mBluetoothGatt;
            mBluetoothGatt = null;
            // close() alone: a disconnect() here would reach the outer callback as a drop.
            if (gatt != null) gatt.close();
            return null;
        }
        // A drop within INVALID_DISCONNECT_TIMEOUT seconds after discovery fails this attempt; the
        // disconnect handler has already closed the GATT.
        if (onInvalidDisconnected()) return null;
        // The inner callback never forwards onServicesDiscovered itself, so the caller sees it
        // only here, after the link survived the drop check.
        if (mOuterBluetoothGattCallback != null)
            mOuterBluetoothGattCallback.onServicesDiscovered(mBluetoothGatt, mStatusOnDiscoveredService);

        return mBluetoothGatt;
    }

    // Waits INVALID_DISCONNECT_TIMEOUT seconds after service discovery.
    // Returns "true" if the device disconnected in the meantime, "false" if the wait timed out (still connected).
    private boolean onInvalidDisconnected() {
        mCountDownLatch = new CountDownLatch(1);
        try {
            if (mCountDownLatch.await(INVALID_DISCONNECT_TIMEOUT, TimeUnit.SECONDS)) { // Counted down, means disconnected
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCountDownLatch = null;

        return false;
    }

    BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            if (mOuterBluetoothGattCallback != null) {
                // Disconnects during a latch wait are left to the retry logic instead of being
                // reported, while connected and other states always pass through.
                if (mCountDownLatch == null || newState != BluetoothProfile.STATE_DISCONNECTED)
                    mOuterBluetoothGattCallback.onConnectionStateChange(gatt, status, newState);
            }

            switch (newState) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    BleRegLogTrace.print("disconnected");
                    if (gatt == null) return;
                    // The GATT is closed on every disconnect and the field cleared, so
                    // disconnect() afterwards returns false.
                    gatt.close();
                    mBluetoothGatt = null;

                    // Releases whichever wait is running: the connect or drop-check latch, and the
                    // disconnect() latch.
                    if (mCountDownLatch != null) mCountDownLatch.countDown();
                    if (mCountDownLatchForDisconnect != null) mCountDownLatchForDisconnect.countDown();
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    BleRegLogTrace.print("connected");
                    if (gatt == null) return;
                    // Reset per connection so discovery can again be started once, by onMtuChanged
                    // or by the MTU thread.
                    mMtuChanged = false;
                    requestMtuUntilChanged();
                    break;
            }
        }

        private void requestMtuUntilChanged() {
            mMtuRequested = false;

            // Runs off the callback thread because it sleeps between requests.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // REQUEST_MTU_RETRY requests of REQUEST_MTU_SIZE bytes, REQUEST_MTU_INTERVAL
                    // ms apart, stopping early once onMtuChanged has started discovery; a reply
                    // during the first sleep leaves mRequestMtuIndex at 0.
                    for (mRequestMtuIndex = 0; mRequestMtuIndex < REQUEST_MTU_RETRY; mRequestMtuIndex++) {
                        BleRegLogTrace.print("requestMtu" + mRequestMtuIndex);
                        // Set before the request goes out so onMtuChanged treats replies from here
                        // on as requested.
                        mMtuRequested = true;
                        BluetoothGatt gatt = mBluetoothGatt;
                        if (gatt == null) return; // Disconnected before requestMtu
                        gatt.requestMtu(REQUEST_MTU_SIZE);
                        try {
                            Thread.sleep(REQUEST_MTU_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (mMtuChanged) break;
                    }

                    // Same monitor as onMtuChanged, so the flag check and discoverServices cannot
                    // interleave with a late MTU reply.
                    synchronized (BleRegConnecter.this) {
                        if (mMtuChanged) {
                            // With the flag cleared, further onMtuChanged calls return without
                            // action.
                            mMtuRequested = false;
                        } else {
                            // Marks the fallback path: the loop ended at 2, so getRequestMtuIndex
                            // reports 3.
                            mRequestMtuIndex++;
                            // onMtuChanged never callback. so continue to next step
                            BleRegLogTrace.print("requestMtu failed. onMtuChanged never callback. Force step next stage.");
                            BluetoothGatt gatt = mBluetoothGatt;
                            if (gatt == null) return; // Disconnected before discoverServices
                            // If discovery cannot start, the thread ends and the connect wait runs
                            // to its timeout unless a later onMtuChanged starts discovery.
                            if (!gatt.discoverServices()) return;
                            mMtuChanged = true;
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            BleRegLogTrace.print("onMtuChanged");

            if (mBluetoothGatt == null) return; // Disconnect before discoverServices

            if (!mMtuRequested) {
                BleRegLogTrace.print("onMtuChanged to NOP. because of calling back without request");
                return;
            }
            // Both this callback and the MTU thread's fallback check mMtuChanged under this lock,
            // so once one has started discovery the other does nothing.
            synchronized (BleRegConnecter.this) {
                if (mMtuChanged) {
                    BleRegLogTrace.print("onMtuChanged to NOP. because of duplicate callback.");
                    return;
                }

                if(!mBluetoothGatt.discoverServices()) return; // NG, retry step
                mMtuChanged = true;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BleRegLogTrace.print("onServicesDiscovered");

            // Looks for the VSSPP service by comparing UUID strings case-insensitively, skipping
            // null services and services without a UUID.
            for (BluetoothGattService bluetoothGattService : gatt.getServices()) {
                if (bluetoothGattService == null) continue;
                if (bluetoothGattService.getUuid() == null) continue;
                SERVICE_DEVICE_INFORMATION.equalsIgnoreCase(bluetoothGattService.getUuid().toString());
                SERVICE_IMMEDIATE_ALERT.equalsIgnoreCase(bluetoothGattService.getUuid().toString());
                if (!VSSPP_SERVICE_UUID.equalsIgnoreCase(bluetoothGattService.getUuid().toString())) continue;

                BluetoothGattCharacteristic bluetoothGattCharacteristic =
                        bluetoothGattService.getCharacteristic(UUID.fromString(CHARACTERISTIC_SERVICE_UUID));
                if (bluetoothGattCharacteristic == null) continue;
                // If the local notification switch fails, the loop stops with mIsPassed still
                // false, so doConnect fails this attempt.
                if (!gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true)) break; // NG, retry step

                // Writing ENABLE_NOTIFICATION_VALUE to the client configuration descriptor asks
                // the peripheral to send notifications; the write's result is not awaited.
                BluetoothGattDescriptor bluetoothGaattDescriptor =
                        bluetoothGattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
                bluetoothGaattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(bluetoothGaattDescriptor);

                mBluetoothGatt = gatt;
                BluetoothGattService bluetoothGattService1 =
                        mBluetoothGatt.getService(UUID.fromString("0179bbd0-5351-48b5-bf6d-2167639bc867"));
                // Kept for getBluetoothGattCharacteristic, with writes set to go without response.
                mBluetoothGattCharacteristic =
                        bluetoothGattService1.getCharacteristic(UUID.fromString("0179bbd1-5351-48b5-bf6d-2167639bc867"));
                mBluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                // success done
                mStatusOnDiscoveredService = status;
                mIsPassed = true;
            }
            // Copied to a local because doConnect clears the field after its wait; counting down
            // even when nothing matched lets doConnect fail fast.
            CountDownLatch latch = mCountDownLatch;
            if (latch != null) latch.countDown();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
            // Read, change and write events pass straight through to the outer callback when one
            // was given.
            if (mOuterBluetoothGattCallback == null) return;
            mOuterBluetoothGattCallback.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, i);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            if (mOuterBluetoothGattCallback == null) return;
            mOuterBluetoothGattCallback.onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
            if (mOuterBluetoothGattCallback == null) return;
            mOuterBluetoothGattCallback.onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, i);
        }
    };

    /**
     * Returns false when no GATT is open, which is also the case after any disconnect; otherwise
     * waits up to CONNECT_TIMEOUT seconds for the disconnect callback and returns true even if it
     * never came.
     */
    public boolean disconnect() {
        if (mBluetoothGatt == null) return false;
        mCountDownLatchForDisconnect = new CountDownLatch(1);
        mBluetoothGatt.disconnect();
        try {
            mCountDownLatchForDisconnect.await(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCountDownLatchForDisconnect = null;

        return true;
    }

    /**
     * Null until a successful onServicesDiscovered.
     */
    public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
        return mBluetoothGattCharacteristic;
    }

    public int getConnectIndex() {
        return mConnectIndex;
    }

    /**
     * 0 or 1 when an MTU reply started discovery, 3 when discovery was forced without one.
     */
    public int getRequestMtuIndex() {
        return mRequestMtuIndex;
    }
}
