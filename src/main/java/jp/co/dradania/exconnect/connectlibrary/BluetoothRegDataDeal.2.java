package jp.co.dradania.exconnect.connectlibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;

public class BluetoothRegDataDeal {

    /**
     * States of mSeq. onCharacteristicWrite acts only on SEQ_RES.
     */
    private final int SEQ_LEN1 = 1;
    private final int SEQ_LEN2 = 2;
    private final int SEQ_DATA = 3;
    private final int SEQ_SUM = 4;
    private final int SEQ_RES = 5;

    private final int WRITE_SIZE = 57;

    private final int LEN_PACKET_HEADER = 2;

    private final int LEN_PACKET_FOOTER = 0;
    /** エコーバックデータ */
    private String ECHOBACK_DATA = "1234567890";

    /** REGから受信したファイル保存先ディレクトリ名 */
    private String REG_DATA_FOLDER_SETTING = "/AUTOPGM/";
    /** REGから受信したファイル保存先バックアップディレクトリ名 */
    private String REG_DATA_FOLDER_SETTING_BACKUP = "/AUTOPGMBACK/";
    /** REGから受信したファイル保存先ディレクトリ名 */
    private String REG_DATA_FOLDER_SALES = "/XZ/";
    /** コンテキスト */
    private Context mContext;
    /** BLE SCANNER */
    private BleRegScanner mBleRegScanner;
    /** BLE CONNECTER */
    private BleRegConnecter mBleRegConnecter;
    /** BLEデバイスとの接続状態 */
    private int mStatus = 0;
    /** BLEデバイスとのコネクション */
    private BluetoothGatt mGatt = null;
    /** BLEデバイスとのインタフェース */
    private BluetoothGattCharacteristic mCh = null;
    /** パケット長 */
    private int mPacketLength = 0;
    /** 受信データ長 */
    private int mReceivedLength = 0;
    /** 送信データバッファの次の送信データのオフセット */
    private int mOffsetWrite = 0;
    /** 受信/送信データ シーケンス */
    private int mSeq = SEQ_LEN1;
    /** 一時バッファ（2Byte） */
    private ByteBuffer mTempBuffer = ByteBuffer.allocate(2);
    /** 受信データバッファ */
    private ByteBuffer mReceivedData = ByteBuffer.allocate(1019);
    /** 受信データ 長さ */
    private int mReceivedDataLength = 0;
    /** 受信データ 総数 */
    private int mReceivedDataCount = 0;
    /** 受信データ 種別-TYPE */
    private byte mReceivedDataTYPE = 0;
    /** 受信データ 種別-ＳＥＱ */
    private byte mReceivedDataSEQ = 0;
    /** 受信データ テキスト */
    private byte mReceivedDataTEXT = 0;
    /** 受信データ 送信可否 CTSカウント */
    private int mCTSCount = 0;
    /** 受信データ ＳＥＱ バックアップ */
    private byte mReceivedDataSEQBAK = -1;
    /** 送信データ */
    private byte[] mSendData = null;
    /** 設定送信完了 */
    private int mSendDealSettingResult = 0;
    /** 送信日付 */
    private String mInDate = null;
    /** 送信時刻 */
    private String mInTime = null;
    /** ＲＥＭＯＴＥファイル識別番号 */
    private String remoteFileNo  = null;
    /** 端末コード */
    private String mRegCode = "";
    /** ボードコード */
    private String mBdCode = "";
    /** Write Wait */
    private int mWait = 50;
    /** BLE ERROR Count */
    private int bleerrorcount = 0;
    /** 処理シーケンス */
    private int mDealno = 0;
    /** 処理シーケンス 退避 */
    private int mDealnoBak = 0;
    /** エラーＮＯ */
    private int errorno = 0;
    /** JOBモード */
    private String mJobMode = "";
    /** 端末シリアル番号 */
    private String regserialnostr = "";
    /** 端末番号 */
    private String termilalnostr = "";
    /** アプリバージョン */
    private String regaplverstr = "";
    /** ブートローダーバージョン */
    private String regbooterverstr = "";
    /** 未送信データ有無 */
    private String unsentdatastr = "";
    /** 文字セット設定 */
    private String charactorsetcodestr = "";
    /** ターゲットコード */
    private String targetcodestr = "";
    /** 言語コード */
    private String languagecodestr = "";
    /** 売上データパラメータ */
    private SalesConfirmDef salesconfirmdef = null;
    /** 売上確定処理戻り値 */
    private String xzstartresultstr = "";
    /** 未送信データ件数 */
    private int unsentfilecount = 0;
    /** 未送信データDealno */
    private int unsentfiledealno = 0;
    /** 売上受信開始状態 */
    private int receivesalestranstart = 0;
    /** タイムアウトタスク */
    private TimeOut mTimeOutTask = null;
    /** プログレスダイアログ開始表示フラグ */
    private int processdialogdsp = 0;
    /** プログレスダイアログ終了表示フラグ */
    private int enddialogdsp = 0;
    /** エラーダイアログ開始表示フラグ */
    private int errordialogdsp = 0;
    /** プログレスダイアログ＞endDeal実行フラグ */
    private int processdialogenddeal = 0;
    /** プログレスダイアログ */
    private CustomizedProgressDialog mCustomizedProgressDialog = null;
    /** プログレスダイアログ Canceled */
    private int mProgressDialogCanceled = 0;
    /** 初期処理完了フラグ */
    private int initDealflg = 0;
    /** 処理モード */
    private int startmode = 0;
    /** BLE接続状態表示 */
    private TextView mBleStatusView = null;
    /** COMMANDHANDLER_BLEEND2_COUNTMAX */
    private static int COMMANDHANDLER_BLEEND2_COUNTMAX = 2;
    /** COMMANDHANDLER_BLEEND2_COUNT */
    private int mCOMMANDHANDLER_BLEEND2count = 0;
    /** 売上送信サービスクラス */
    private UploadDataService uploaddataservice = null;
    /** endDeal実行フラグ */
    private int enddealflg = 0;
    /** BluetoothGattCallback */
    private final BluetoothGattCallback mGattcallback = new BluetoothGattCallback() {

        // GATT callbacks arrive on a Binder thread; posting parsing to the main looper keeps
        // analyzeData on the same thread as mCommandHandler, so the shared sequence and buffer
        // fields are only touched from there.
        private Handler mCharacteristicChangedHander = new Handler(Looper.getMainLooper());

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            /** STATE_CONNECTED */
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                LogDsp.d("BluetoothRegDataDeal", "BluetoothProfile.STATE_CONNECTED");

                /** STATE_DISCONNECTED */
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                LogDsp.d("BluetoothRegDataDeal", "BluetoothProfile.STATE_DISCONNECTED");

                mStatus = newState;

                // Status 133 only drops mGatt and then falls through to the common tail, so no
                // error is reported for it here.
                if (status == 133 /* BluetoothGatt.GATT_ERROR=0x85*/) {
                    LogDsp.d("BluetoothRegDataDeal", "BluetoothProfile.STATE_DISCONNECTED(GATT_ERROR(133)) BleScan ReStart");
                    mStatus = newState;
                    mGatt = null;

                } else if (initDealflg == 0) {
                    mStatus = newState;
                    mGatt = null;

                } else if (initDealflg == 1 || initDealflg == 2) {

                    if (null != gatt) {
                        LogDsp.d("BluetoothRegDataDeal", "BluetoothProfile.STATE_DISCONNECTED(gatt.close)");
                    }
                    // endDeal-initiated disconnects are expected to set this flag beforehand, so
                    // they are not reported as errors.
                    if( enddealflg == 1 ){
                        enddealflg = 0;
                    } else {
                        LogDsp.d("BluetoothRegDataDeal", "*** onConnectionStateChange Error ***");
                        errorno = -60010;
                        CommandHandlerSendMessage(1009);
                    }
                    // 接続状態表示
                    CommandHandlerSendMessage(1003);
                    return;
                }

            } else {
                mStatus = newState;
            }

            // The first connection-state event after dealStart arms the disconnect-as-error rule
            // above. dealStart resets the flag to 0 for each new run.
            if (initDealflg == 0) {
                initDealflg = 1;
            }

            super.onConnectionStateChange(gatt, status, newState);

            // 接続状態表示
            CommandHandlerSendMessage(1003);

            LogDsp.d("BluetoothRegDataDeal", "*** onConnectionStateChange END ***");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered START ***");
            // A cancel from the progress dialog is checked before the gatt is stored, so a
            // cancelled connect ends with -70000 and no job is started.
            if (mProgressDialogCanceled == 1) {
                LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered Canceled ***");
                errorno = -70000;
                CommandHandlerSendMessage(1009);
                return;
            }
            
            if (setGatt(gatt)) {
                LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered OK ***");
                // mJobMode is parsed as a command code, so it must hold a numeric string such as
                // "9003" before services are discovered. With initDealflg 2 discovery completes
                // without starting a job.
                if (initDealflg != 2) {
                    CommandHandlerSendMessage(Integer.parseInt(mJobMode));
                }

            } else {
                LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered NG ***");
                errorno = -60003;
                CommandHandlerSendMessage(1009);
            }
            LogDsp.d("BluetoothRegDataDeal", "*** onServicesDiscovered END ***");


        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicChanged START ***");

            // Notifications from any other characteristic are ignored.
            if ("0179bbd1-5351-48b5-bf6d-2167639bc867".equalsIgnoreCase(characteristic.getUuid().toString())) {

                // The value array is taken into a final local during this callback, so the posted
                // Runnable parses that array rather than reading the characteristic later.
                final byte[] data = characteristic.getValue();
                bytedataLogDsp("BluetoothRegDataDeal(onCharacteristicChanged)", data, String.format("[RECEIVE](%d)",mDealno));

                mCharacteristicChangedHander.post(new Runnable() {
                    @Override
                    public void run() {
                        analyzeData(data);
                    }

                });
            }
            LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicChanged END ***");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicWrite START *** mSeq=" + String.valueOf(mSeq) + ",status=" + String.valueOf(status));
            final byte[] data = characteristic.getValue();
            bytedataLogDsp("BluetoothRegDataDeal(onCharacteristicWrite)", data, String.format("[SEND](%d)",mDealno));

            // Only SEQ_RES drives further writes. An empty send buffer ends the exchange and moves
            // to the next deal; otherwise the next chunk is written after this write completes.
            switch (mSeq) {
                case SEQ_RES:
                    if (isEmptySendBuffer()) {
                        LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicWrite(isEmptySendBuffer=true)  ***");
                        resetSequence();
                        dealnoNextDeal();
                    }else{
                        LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicWrite(SendResponseTask.execute)  ***");
                        Integer sendresultint = null;
                        try{
                            // Paces consecutive writes by mWait ms (50 by default). This blocks
                            // the GATT callback thread for that time.
                            Thread.sleep(mWait);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                        if( !sendBuffer() ){
                            sendresultint = new Integer(errorno);
                        }
                        // The end command is sent only when sendBuffer failed and errorno is
                        // negative.
                        if (sendresultint != null && new Integer(sendresultint.toString()).intValue() < 0) {
                            LogDsp.d("BluetoothRegDataDeal", "*** << onCharacteristicWrite >> *** errorno=" + String.valueOf(errorno));
                            CommandHandlerSendMessage(1009);
                        }
                    }
                    break;
                default:
                    break;
            }
            LogDsp.d("BluetoothRegDataDeal", "*** onCharacteristicWrite END ***");
        }

    };

    /** バッファログ表示の最大長 */
    private int bytedataLogDsp_MAXSIZE = 256;
    /** nextdeal処理を続けることができるcountNO[1] */
    private int dealnonextcount_no3 = 3;
    /** nextdeal処理を続けることができるcountNO[2] */
    private int dealnonextcount_no4 = 4;
    /** nextdeal処理を続けることができるcountNO[3] */
    private int dealnonextcount_no5 = 5;
    /** nextdeal処理を続けることができるcountNO[4] */
    private int dealnonextcount_no9 = 9;
    /** nextdeal処理を続けることができるcountNO[5] */
    private int dealnonextcount_no11 = 11;
    /** sendreceivedatadealMode */
    private int sendreceivedatadealMode = 0;
    /** File */
    private File mFile = null;
    /** FileOutputStream */
    private FileOutputStream mFileOut = null;
    /** 売上データファイル出力先 */
    private String mWriteFilePath = null;
    /** 売上データファイル出力ファイル名 */
    private String mWriteFileName = null;
    /** 売上データファイル読込元 */
    private String mUseFilePath = null;
    /** 売上データファイル読込ファイル名 */
    private String mUseFileName = null;
    /** SERVICESDISCOVAERD_WAIT_TIME */
    private int SERVICESDISCOVAERD_WAIT_TIME = 1000;

    /** ログ出力（出力なし） */
    private static class LogDsp {
        /**
         * All log calls are discarded, but their message strings are still built.
         */
        public static int d(String tag, String msg) {
            return 0;
        }

        public static int e(String tag, String msg) {
            return 0;
        }

        public static int i(String tag, String msg) {
            return 0;
        }
    }

    /**
     * The state starts as disconnected, so the status view shows disconnected until the first
     * callback arrives.
     */
    public BluetoothRegDataDeal(Context context) {

        this.mContext = context;

        mStatus = BluetoothProfile.STATE_DISCONNECTED;
        mGatt = null;
        mCh = null;
        mBleRegScanner = new BleRegScanner(this.mContext);
        mBleRegConnecter = new BleRegConnecter(this.mContext);

    }

    /**
     * All commands run on the main thread. Codes 1001 to 1010 and 16 are control codes; the rest
     * are job codes that are also taken from mJobMode.
     */
    @SuppressLint("HandlerLeak")
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1002: // COMMANDHANDLER_BLESCANSTART

                    progressDialogStart(0 ,mContext.getString(R.string.dialog_title_process_connect_reg));
                    break;

                case 1001: // COMMANDHANDLER_BLESCANEND
                    mBleRegScanner.stop();
                    break;
                case 1003: // COMMANDHANDLER_TEXTDISP
                    String RegName = "";

                    PhoneCommon mPhoneCommon = ((PhoneCommon)mContext.getApplicationContext());

                    mBleStatusView = mPhoneCommon.getBleStatusView();

                    // msg.obj, when present, must be a String and is appended to the status text
                    // after a space.
                    if ( msg.obj != null) {
                        RegName = " "+(String)msg.obj;
                    }

                    if( mBleStatusView != null ) {
                        switch (mStatus) {
                            case BluetoothProfile.STATE_CONNECTED:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_connected)+RegName);
                                break;
                            case BluetoothProfile.STATE_CONNECTING:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_connecting)+RegName );
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_disconnected)+RegName);
                                break;
                            case BluetoothProfile.STATE_DISCONNECTING:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_disconnecting)+RegName);
                                break;
                            default:
                                mBleStatusView.setText(mContext.getString(R.string.ble_status_processing));
                                break;
                        }
                    }

                    break;

                case 16: // COMMANDHANDLER_BLEDISCONNECT
                    bledisconnectTaskDeal();
                    break;
                case 1009: // COMMANDHANDLER_BLEEND
                    LogDsp.d("BluetoothRegDataDeal", "*** COMMANDHANDLER_BLEEND errorno=" + String.valueOf(errorno) + " ***");
                    stopTimeOut();
                    // The dialog stays open only when processdialogenddeal is set and the user has
                    // not cancelled.
                    if( (processdialogenddeal == 0) || (mProgressDialogCanceled == 1 ) ) {
                        progressDialogEnd();
                    }

                    // In modes 1 and 2 the session is ended only on error, so a successful job
                    // keeps it open. Every other mode always ends it.
                    if( ( startmode == 1 ) || ( startmode == 2 ) ) {
                        if( errorno < 0 ) {
                            endDeal();
                        }
                    }else{
                        endDeal();
                    }
                    if (errorno < 0) {
                        errordsp();
                    }
                    sendreceivedatadealModeEnd();
                    break;

                case 1010: // COMMANDHANDLER_BLEEND2

                    LogDsp.d("BluetoothRegDataDeal", "*** COMMANDHANDLER_BLEEND2() errorno=" + String.valueOf(errorno) + " ***");
                    mCOMMANDHANDLER_BLEEND2count ++;
                    LogDsp.d("BluetoothRegDataDeal", "COMMANDHANDLER_BLEEND2 mCOMMANDHANDLER_BLEEND2count=" + String.valueOf(mCOMMANDHANDLER_BLEEND2count));
                    // With COUNTMAX 2, the first and second BLEEND2 restart the deal and the third
                    // gives up with -60003. The counter is reset only when giving up, so it
                    // carries across retries.
                    if( mCOMMANDHANDLER_BLEEND2count > COMMANDHANDLER_BLEEND2_COUNTMAX ) {
                        stopTimeOut();
                        progressDialogEnd();
                        endDeal();
                        errorno = -60003;
                        if (errorno < 0) {
                            errordsp();
                        }
                        mCOMMANDHANDLER_BLEEND2count = 0;
                        sendreceivedatadealModeEnd();
                    }else{
                        LogDsp.d("BluetoothRegDataDeal", "COMMANDHANDLER_BLEEND2 処理のリトライ mCOMMANDHANDLER_BLEEND2count=" + String.valueOf(mCOMMANDHANDLER_BLEEND2count));
                        endDeal(-1);
                        dealStart(mRegCode,startmode);
                    }
                    break;

                case 1: // COMMANDHANDLER_SENDDATETIME

                    SendDateTimeTaskDeal();

                    break;

                case 10: // COMMANDHANDLER_SENDECHOBACK

                    SendReceiveEchoBackTaskDeal();

                    break;

                case 8: // COMMANDHANDLER_RECEIVEREGINFO

                    ReceiveRegInfoTaskDeal();

                    break;

                case 9001: // COMMANDHANDLER_RECEIVESETTING

                    ReceiveSettingTaskDeal();

                    break;

                case 9002: // COMMANDHANDLER_SENDSETTING

                    SendSettingTaskDeal();

                    break;

                case 9003: // COMMANDHANDLER_RECEIVESALES

                    ReceiveSalesTaskDeal();

                    break;

                case 9004: // COMMANDHANDLER_RECEIVESALESTA

                    // Same routine as 9003, except the sales-receive start state is cleared first.
                    receivesalestranstart = 0;
                    ReceiveSalesTaskDeal();

                    break;

                case 9005: // COMMANDHANDLER_RECEIVEUNSENTDATA

                    ReceiveSalesTaskDeal();

                    break;

                case 9006: // COMMANDHANDLER_XZSTART

                    ReceiveSalesTaskDeal();

                    break;

                case 9007: // COMMANDHANDLER_SENDXZUNSENDFILEREQ

                    SendUnSentDataDeal();

                    break;

                case 14: // COMMANDHANDLER_SENDXZSALES

                    ReceiveSalesConfirmTaskDeal();

                    break;

                case 13: // COMMANDHANDLER_REMOTE

                    RemoteTaskDeal();

                    break;

                case 9: // COMMANDHANDLER_XZUNSENDFILEREQ

                    SendUnSentDataDeal();
                    break;

                default:
                    break;

            }
        }
    };

    private int alertdialogflg = 0;

    /**
     * 初期処理
     * @return true : 処理 正常 (初期処理実行中)
     * @return false : 処理 異常
     */
    public boolean dealStart(String regcode,int startmode) {

        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** dealStart START *** regcode=" + regcode + ",startmode=" + String.valueOf(startmode)+ ",mJobmode=" + mJobMode);
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // Only initDeal can return false. Modes 2 and 9, and any unlisted mode, return true.
        boolean bret = true;
        
        int seq = 0;
        
        this.startmode = startmode;

        // Cleared on every start so the next connection event re-arms the disconnect rule and an
        // earlier cancel does not abort this run.
        initDealflg = 0;
        mProgressDialogCanceled = 0;

        switch (startmode) {

            case 0:       // 新規接続 初期処理
            case 1:       // 新規接続 以後の処理
                bret = initDeal(regcode);
                break;

            case 2:       // 再接続 以後の処理
                // Reconnect mode reuses the existing session and posts mJobMode directly as a
                // command, so mJobMode must already be numeric.
                seq = Integer.parseInt(mJobMode);
                CommandHandlerSendMessage(seq);
                break;

            case 9:       // 処理終了
                // Setting the flag to 1 first means any disconnect callback that follows is
                // handled by the initDealflg 1 branch, not the initial-connect branch.
                initDealflg = 1;
                endDeal();
                break;

        }

        // Refreshes the status view on every call, whatever the mode.
        CommandHandlerSendMessage(1003);
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** dealStart END ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        return bret;
    }

}
