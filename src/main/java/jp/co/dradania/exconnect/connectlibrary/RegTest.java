/*
 * Runs a Reg reconnect-and-import check over Bluetooth. sendRequest finds the Reg's device
 * address, sets up a BluetoothRegWorkDeal, starts it and returns at once; the outcome arrives
 * later in a callback, which stores the error number in mError. In test mode, a non-negative
 * result makes the callback wait one second and call sendRequest again, so cycles repeat until one
 * fails. Callers poll getBleregtestdeal until it returns 1, then read getErrorResult.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;

/**
 * Reg接続 精査用
 */

public class RegTest {

    private String TAG = "RegTest";

    private Context mContext;

    private BluetoothRegWorkDeal bluetoothregworkdeal = null;
    private DataConnectError mError = null;

    /**
     * Set to 0 at each start and to 1 once the callback ends without restarting. It is volatile so
     * the value written in the callback is seen by whoever polls getBleregtestdeal.
     */
    private volatile int bleregtestdeal = 0;

    private int testmode = PhoneCommon.getTestMode();
    /**
     * Counts cycles for the log. It grows on each test-mode restart and on each failure, and is
     * never reset.
     */
    private int dealcount = 0;

    /**
     * コンストラクタ
     * @param context
     */
    public RegTest(Context context){
        this.mContext = context;
        bluetoothregworkdeal = new BluetoothRegWorkDeal(this.mContext);
    }

    /**
     * Reg再接続＆データ取込要求
     * @param regcode
     * @return
     */
    public ExResult sendRequest(String regcode){
        // Shows the process, end and error dialogs (all flags 1).
        return sendRequest(regcode,1,1,1);
    }

    /**
     * Reg再接続＆データ取込要求
     * @param regcode
     * @param iprocessdialogdsp
     * @param ienddialogdsp
     * @param ierrordialogdsp
     * @return
     */
    public ExResult sendRequest(String regcode, int iprocessdialogdsp, int ienddialogdsp, int ierrordialogdsp){
        ExResult exresult = ExResult.SUCCESS;
        mError = null;
        bleregtestdeal = 0;

        if(testmode == 1) {
            Log.d(TAG, "*********************************************************");
            Log.d(TAG, "*** RegTest.sendRequest START *** regcode=" + regcode + "[" + String.valueOf(dealcount) + "]");
            Log.d(TAG, "*********************************************************");
        }

        String bdcode = new RegConnectInfo(this.mContext).getConnectRegBdcode(regcode);

        // When no address is registered for this regcode, the address found by the SR001
        // new-device search is used instead.
        if(bdcode == null) {
            bdcode = new ConnectDataBase_SR001(this.mContext).SR001_NewDeviceSearch();
            Log.e("BDCODENULL", "bdcode == null "+", regcode:"+regcode+" new device bdcode:"+bdcode);
        }

        BluetoothDevice mbluetoothdevice = PhoneCommon.getBluetoothDeviceFromBdcode(bdcode);

        // テストモードでは終了ダイアログを表示しない
        int enddialogdsp = testmode == 1 ? 0 : ienddialogdsp;

        bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,mbluetoothdevice,"0010", iprocessdialogdsp, enddialogdsp, ierrordialogdsp );

        bluetoothregworkdeal.setStartmode(0);

        bluetoothregworkdeal.setBdcode(bdcode);

        bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
            @Override
            public void CallBack() {
                super.CallBack();
                int errorno = bluetoothregworkdeal.getErrorNo();

                if(mError == null) mError = new DataConnectError();
                mError.setResult(errorno);

                // testmode is read once from PhoneCommon when the object is built. In test mode a
                // success starts the next cycle; the early return leaves bleregtestdeal at 0,
                // which the nested call has reset anyway.
                if(errorno >= 0) {
                    if(testmode == 1) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        dealcount++;
                        Log.d(TAG,"dealcount="+String.valueOf(dealcount));
                        sendRequest(regcode,iprocessdialogdsp,ienddialogdsp,ierrordialogdsp);
                        return;
                    }
                } else {
                    mError.setErrorMessage(bluetoothregworkdeal.getErrorMessage());
                    dealcount++;
                }

                // Reached on any failure, or on success outside test mode.
                bleregtestdeal = 1;

            }
        });

        bluetoothregworkdeal.startBluetoothRegWorkDeal();

        // Always SUCCESS; the real result is in getErrorResult once getBleregtestdeal returns 1.
        return exresult;
    }

    /**
     * 詳細エラー情報を取得
     * @return
     */
    public DataConnectError getErrorResult(){
        return mError;
    }

    public int getBleregtestdeal() {
        return bleregtestdeal;
    }
}
