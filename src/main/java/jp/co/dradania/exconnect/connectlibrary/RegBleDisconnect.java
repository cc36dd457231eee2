/*
 * Starts an asynchronous Bluetooth work request for one device and exposes its outcome for
 * polling. sendRequest resets the done flag, resolves the device, configures and starts the
 * worker, and then returns SUCCESS at once. The worker's callback later records the error number
 * and message and sets the flag to 1. Callers wait for getBledisconnectdeal() to return 1 before
 * they read getErrorResult.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class RegBleDisconnect {
    private Context mContext = null;
    private BluetoothRegWorkDeal bluetoothregworkdeal = null;
    private DataConnectError mError = null;
    /**
     * This flag is volatile because the callback writes it and pollers read it; it is 0 while the
     * request is pending and 1 when it is done.
     */
    private volatile int bledisconnectdeal = 0;
    public RegBleDisconnect(Context context)
    {
        mContext = context;
        bluetoothregworkdeal = new BluetoothRegWorkDeal(mContext);
    }

    public ExResult sendRequest(String bdCode, int sequence)
    {
        final ExResult result = ExResult.SUCCESS;
        bledisconnectdeal = 0;

        RegConnectInfo regconnectinfo = new RegConnectInfo(mContext);
        // The given code is mapped to a Bluetooth address through the SR001 table before the
        // device is built.
        String regcode = regconnectinfo.getConnectRegBdcode(bdCode);
        BluetoothDevice mBtDevice = PhoneCommon.getBluetoothDeviceFromBdcode(regcode);
        bluetoothregworkdeal.setBluetoothRegWorkDealParam(bdCode, mBtDevice, "0016", sequence, 0, 0);
        bluetoothregworkdeal.setStartmode(0);

        bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask(){
            @Override
            public void CallBack()
            {
                super.CallBack();
                int StatusOrErrorCode = bluetoothregworkdeal.getErrorNo();
                setDataConnectError(StatusOrErrorCode);

                bledisconnectdeal = 1;
            }
        });
        bluetoothregworkdeal.startBluetoothRegWorkDeal();

        return result;
    }

    private void setDataConnectError(int result)
    {
        // mError is created once and reused, so a later request overwrites the previous result.
        if( mError == null ) {
            mError = new DataConnectError();
        }

        mError.setResult(result);
        mError.setErrorMessage(bluetoothregworkdeal.getErrorMessage());
    }

    public DataConnectError getErrorResult()
    {
        return mError;
    }

    public int getBledisconnectdeal()
    {
        return bledisconnectdeal;
    }
}
