/*
 * Runs multi-step exchanges with a sales register over Bluetooth to receive sales data, run X/Z
 * processing and collect unsent files, as a chain of steps handled by a main-looper Handler. Each
 * public request method records the register code and dialog flags, stores its first command in
 * startdealcommand and posts that first step. The Handler looks up the register's device,
 * configures the one shared BluetoothRegWorkDeal for that step and starts it. Each step's callback
 * reads the error number, then either posts the next step or sets receivesalesdatadeal to END,
 * which callers poll before reading the error, file name or unsent-file results. All steps share
 * that work deal and these fields, and every request method resets them, so starting a request
 * before the previous one reaches END mixes their state.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * 売上データ受信クラス
 */
public class RegReceiveSalesData {
    private static final String TAG = "RegReceiveSalesData";
    /**
     * Values of receivesalesdatadeal: START while a request's step chain is running, END once a
     * step's callback, or a missing device, has finished it.
     */
    public static int RECEIVESALESDATADEAL_START = 0;
    public static int RECEIVESALESDATADEAL_END = 1;

    private Context mContext = null;
    private DataConnectError mError = null;
    private String LOGFILENAME = "LOG.TXT";
    /**
     * Step being run, as four-digit command text; parsed to int it becomes the Handler message
     * code, e.g. "0013" becomes 13, "0009" becomes 9 and "0001" becomes 1.
     */
    private String jobmode = null;

    /**
     * File number given to sendRequestXZ. "14" selects XZ print step 14; any other value runs step
     * 13, which copies it into remoteFileNo.
     */
    private String fileno = null;
    /**
     * Transfer code from sendRequestXZ, handed to the work deal in step 13.
     */
    private byte transfer = 0;

    private String regcode = null;

    /**
     * Assigned only in step 13, from fileno. Step 9005 forwards it to the work deal, and step 1
     * sends the date-time command only when it equals "1".
     */
    private String remoteFileNo = null;
    private BluetoothRegWorkDeal bluetoothregworkdeal = null;

    /**
     * Command that began the current request (9004, 13, 14 or 9). Later steps test it to pick the
     * start mode and to decide whether step 1 goes on to step 9.
     */
    private int startdealcommand = 0;

    private byte salesdatamode = 0;
    private String salesdatafile = "";

    /**
     * Transfer byte reported by the register in step 9005 or 9007. After step 9006, a value of
     * 0x5a sends the chain to step 1; any other value ends it.
     */
    private byte receivedsalestransfer = 0;

    /**
     * Unsent-file bookkeeping: the count reported in step 9, the next 0-based array slot to fill,
     * and the file names collected one per 9007 step.
     */
    private int unsentfilecount = 0;
    private int unsentfiledealno =  0;
    private String[] unsentfile = null;

    /**
     * Wall-clock start in milliseconds, set in steps 9004 and 9. Step 9999 subtracts it from the
     * end time for the elapsed-time dialog.
     */
    private long starttime = 0;

    /**
     * START or END. Each request method sets it to START, and the last callback of the chain, or a
     * failed device lookup, sets it to END.
     */
    private int receivesalesdatadeal = 0;

    private TextView mBleStatusView = null;

    /**
     * Caller's dialog flags for the process dialog, final dialog and error dialog. The steps test
     * them as >= 1 or > 0, so only positive values turn a dialog on.
     */
    private int startprocessdialogdsp = 0;
    private int startenddialogdsp = 0;
    private int starterrordialogdsp = 0;

    /**
     * Result file name, set by step 9006 from the received setting file or by step 14 from the
     * sales check file. The request methods never clear it, so it keeps an earlier request's value
     * until one of those steps succeeds.
     */
    private String receivedsalesdatafilename = null;

    /**
     * Wait in milliseconds before step 1 starts the date-time command.
     */
    private static int COMMANDHANDLER_SYSTEM_DATETIME_SET_WAIT_TIME = 2000;
    /**
     * Error number from the step 1 date-time command. Step 9 picks start mode 1 when it is
     * negative and 2 otherwise. Only sendRequestXZ's non-14 path resets it to 0.
     */
    private int errorno_system_datetime_set = 0;

    public RegReceiveSalesData(Context context) {
        // One work deal is created per instance and reused by every step of every request.
        mContext = context;
        bluetoothregworkdeal = new BluetoothRegWorkDeal(mContext);
    }
    /**
     * 予約実行パラメータ設定を実行
     * @param regcode　登録番号
     * @return         正常終了：SUCCESS
     */
    public ExResult sendRequest(String regcode) {
        // Runs the full sales receive chain with every dialog flag at 0, so no dialogs are shown.
        return sendRequest(regcode,0,0,0);
    }
    /**
     * 予約実行パラメータ設定を実行
     * @param regcode　登録番号
     * @param startprocessdialogdsp 基本プロセスダイアログ表示制御
     * @param startenddialogdsp 最終処理ダイアログ表示制御　１：表示　１以外：非表示
     * @param starterrordialogdsp エラー結果表示制御 1:表示　1以外：非表示
     * @return         正常終了：SUCCESS
     */
    public ExResult sendRequest(String regcode,int startprocessdialogdsp,int startenddialogdsp,int starterrordialogdsp) {
        // mError is cleared and START is set before the step is posted, so a caller can poll for
        // completion as soon as this returns. The step runs later on the main looper.
        ExResult ret = ExResult.SUCCESS;
        mError = null;
        receivesalesdatadeal = RECEIVESALESDATADEAL_START;

        this.regcode = regcode;

        this.startprocessdialogdsp = startprocessdialogdsp;
        this.startenddialogdsp = startenddialogdsp;
        this.starterrordialogdsp = starterrordialogdsp;

        // Chain for 9004: 9004 start, 9005 file number, 9006 transfer code, then step 1 if the
        // code is 0x5a, or 9999 otherwise. Step 1 goes on to 9, which collects unsent files before
        // 9999.
        jobmode = "9004";
        startdealcommand = Integer.parseInt(jobmode);
        DealHandlerSendMessage(Integer.parseInt(jobmode));

        return ret;
    }

    /**
     * XZ処理による売上データ受信を実行する
     * @param regcode                登録番号
     * @param transfer               転送区分
     * @param fileno                 ファイル番号
     * @param start_processdialogdsp 開始処理状況表示
     * @param start_enddialogdsp     最終処理状況表示
     * @param start_errordialogdsp　　　エラー結果表示
     * @return                       正常終了：SUCCESS　引数不正：ERROR
     */
    public ExResult sendRequestXZ(String regcode,byte transfer , String fileno, int start_processdialogdsp, int start_enddialogdsp, int start_errordialogdsp ) {
        ExResult ret = ExResult.SUCCESS;
        mError = null;
        receivesalesdatadeal = RECEIVESALESDATADEAL_START;

        this.regcode = regcode;
        this.transfer = transfer;
        this.fileno = fileno;

        // The fields are assigned before these checks. An ERROR return posts no message, so
        // receivesalesdatadeal stays START and checkReceiveSalesDataDeal keeps returning false.
        if (regcode == null) {
            return ExResult.ERROR;
        }
        else {
            if (regcode.length() <= 0) {
                return ExResult.ERROR;
            }
        }
        if (fileno == null) {
            return ExResult.ERROR;
        }
        else {
            if (fileno.length() <= 0) {
                return ExResult.ERROR;
            }
        }

        startprocessdialogdsp = start_processdialogdsp;
        startenddialogdsp = start_enddialogdsp;
        starterrordialogdsp = start_errordialogdsp;

        // Fileno "14" goes straight to XZ print step 14, which ends the chain by itself. Any other
        // number runs step 13; if the register answers "00", the chain then continues from 9004
        // just as sendRequest does.
        if (fileno.equals("14")) {
            jobmode = "0014";
            startdealcommand = Integer.parseInt(jobmode);
            DealHandlerSendMessage(Integer.parseInt(jobmode));
        }
        else {
            // Cleared so that a negative date-time result left by an earlier request cannot change
            // step 9's start mode in this one.
            errorno_system_datetime_set = 0;
            jobmode = "0013";
            startdealcommand = Integer.parseInt(jobmode);
            DealHandlerSendMessage(Integer.parseInt(jobmode));
        }

        return ret;
    }

    /**
     * 未送信ファイルの回収
     * @param start_processdialogdsp 開始処理状況表示
     * @param start_enddialogdsp     最終処理状況表示
     * @param start_errordialogdsp　　　エラー結果表示
     * @return                       正常終了：SUCCESS
     */
    public ExResult sendRequestUnsent(String regcode,int start_processdialogdsp, int start_enddialogdsp, int start_errordialogdsp ) {
        ExResult ret = ExResult.SUCCESS;
        mError = null;
        receivesalesdatadeal = RECEIVESALESDATADEAL_START;

        startprocessdialogdsp = start_processdialogdsp;
        startenddialogdsp = start_enddialogdsp;
        starterrordialogdsp = start_errordialogdsp;

        this.regcode = regcode;

        // Starts at step 9, since parseInt("0009") is 9: count unsent files, fetch each one with
        // 9007, then finish with 9999. With startdealcommand 9, step 9 always uses start mode 1.
        jobmode = "0009";
        startdealcommand = Integer.parseInt(jobmode);
        DealHandlerSendMessage(Integer.parseInt(jobmode));

        return ret;
    }

    /**
     * 受信した売上データ処理区分コードを取得
     * @return 売上データ処理区分コード
     */
    public int getReceivedSalesDataMode() {
        return salesdatamode;
    }

    /**
     * データ通信のエラー結果を取得
     * @return 　エラー結果
     * 　正常時にはnullが返る。
     * 異常時にはエラーメッセージ、エラーコードが返ります。
     * また、引数が不正だった場合もnullが返る場合があります。
     */
    public DataConnectError getErrorResult(){
        // Null until a step records an error. Step 14 records its result even on success, so after
        // that step this is non-null either way.
        return mError;
    }

    /**
     * 売上データファイルの取得
     * @return String 売上データファイルのパス
     */
    public String getReceivedSalesDataFile() {
        String sdcardReceivedSalesDataFile = "";

        // Writes a fixed "salesdata" line to salesdata.txt in the app's internal files directory,
        // replacing earlier content, and returns that path. An IOException is only printed, and
        // the path is returned anyway.
        sdcardReceivedSalesDataFile = mContext.getFilesDir() + "/" + "salesdata.txt";

        File file = new File(sdcardReceivedSalesDataFile);
        try {
            FileWriter fw = new FileWriter(file, false);
            fw.write("salesdata");
            fw.write("\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sdcardReceivedSalesDataFile;
    }

    /**
     * 処理ハンドラーにメッセージを送信する
     * @param action 処理種別
     */
    private void DealHandlerSendMessage(int action) {
        // The message code is the step number. sendMessage only queues it on the main looper, so
        // the next step runs after the current callback returns rather than inside it.
        Message activiyMsg = new Message();
        activiyMsg.what = action;
        mDealHandler.sendMessage(activiyMsg);
    }

    /**
     * エラー結果データを設定する
     * @param errorno エラー結果を設定する
     */
    public void setDataConnectError(int errorno) {
        // Keeps one DataConnectError per request; the request methods reset it to null. The work
        // deal must be given errorno first, because the message text is read back from it.
        if (mError == null) {
            mError = new DataConnectError();
        }
        mError.setResult(errorno);
        bluetoothregworkdeal.setErrorNo(errorno);
        mError.setErrorMessage(bluetoothregworkdeal.getErrorMessage());
    }

    /**
     * Bluetooth接続を切断する
     */
    public void endBluetoothRegWorkDeal() {
        if (bluetoothregworkdeal != null) {
            // Only forwards the request; the shared work deal that ran the steps ends its own
            // connection.
            bluetoothregworkdeal.endBluetoothRegWorkDeal();
        }
    }

    /**
     * 売上データ受信処理のハンドラー
     */
    private Handler mDealHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int result;
            // The register's Bluetooth address is looked up again from regcode on every step. A
            // device that cannot be found at any step ends the chain there.
            RegConnectInfo regInfo = new RegConnectInfo(mContext);

            String regBtBdcode = regInfo.getConnectRegBdcode(regcode);
            BluetoothDevice device = PhoneCommon.getBluetoothDeviceFromBdcode(regBtBdcode);
            // With no device the step ends with the no-connection error, so
            // checkReceiveSalesDataDeal reports the end.
            if (device == null) {
                setDataConnectError(-60001);
                receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                return;
            }

            switch (msg.what) {
                case 1: {// システム日時設定
                    // Date and time are only sent when step 13 stored "1" in remoteFileNo.
                    // Otherwise a chain started by 9004 or 13 goes straight on to step 9.
                    if ("1".equals(remoteFileNo)) {
                        try {
                            // Sleeps on the main looper thread for the 2000 ms wait before the
                            // command is configured and started.
                            Thread.sleep(COMMANDHANDLER_SYSTEM_DATETIME_SET_WAIT_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        jobmode = "0001";
                        result = startprocessdialogdsp;
                        int result_start_error = starterrordialogdsp;
                        bluetoothregworkdeal.setindateintime(null, null);
                        // Passes 0 as the final-dialog flag, as most intermediate steps do. Only
                        // steps 8, 9003 and 14 pass startenddialogdsp; step 9999 shows its own
                        // dialog instead.
                        bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                                device,
                                jobmode,
                                result,
                                0,
                                result_start_error);
                        // Inside a 9004 or 13 chain this step uses start mode 2; otherwise mode 0.
                        if (startdealcommand == Integer.parseInt("9004") || startdealcommand == Integer.parseInt("0013")) {
                            bluetoothregworkdeal.setStartmode(2);
                        }
                        else {
                            bluetoothregworkdeal.setStartmode(0);
                        }
                        bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                        bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                            @Override
                            public void CallBack() {
                                super.CallBack();
                                int result = bluetoothregworkdeal.getErrorNo();
                                // The error is saved but does not end the chain. Unsent-file
                                // collection still follows, with start mode 1 instead of 2.
                                errorno_system_datetime_set = result;

                                if (startdealcommand == Integer.parseInt("9004") || startdealcommand == Integer.parseInt("0013")) {
                                    jobmode = "0009";
                                    DealHandlerSendMessage(Integer.parseInt(jobmode));
                                }
                            }
                        });
                        bluetoothregworkdeal.startBluetoothRegWorkDeal();
                    }
                    else if (startdealcommand == Integer.parseInt("9004") || startdealcommand == Integer.parseInt("0013")) {
                        // With no date-time command to send, the chain still moves on to step 9.
                        jobmode = "0009";
                        DealHandlerSendMessage(Integer.parseInt(jobmode));
                    }
                }
                break;
                case 8: {//XZ値クリア(8h)
                    // Single-command XZ clear step: the callback records any error and ends the
                    // chain.
                    jobmode = "0008";
                    result = startprocessdialogdsp;
                    int result_start_process_end = startenddialogdsp;
                    int result_start_process_error = starterrordialogdsp;
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            result_start_process_end,
                            result_start_process_error);

                    bluetoothregworkdeal.setStartmode(0);
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);
                            }

                            receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }
                break;
                case 9://未送信ファイル数取得
                    // The register model decides whether unsent files are collected at all. For
                    // the two models checked, the chain goes straight to 9999.
                    RegSetType type = RegConnectInfo.checkRegSetType();
                    if ((type == RegSetType.EY200JP) || (type == RegSetType.EY201)) {
                        // EY200JP・EY201は未送信ファイルを回収しない
                        jobmode = "9999";
                        DealHandlerSendMessage(Integer.parseInt(jobmode));
                        break;
                    }
                    // The timer restarts here, so in a 9004 or 13 chain the elapsed time shown by
                    // step 9999 counts only from this step onward.
                    starttime = System.currentTimeMillis();
                    jobmode = "0009";
                    // Both branches assign the same value, so result is always
                    // startprocessdialogdsp; the same holds in steps 9004 to 9007, 14 and 13.
                    if (startprocessdialogdsp < 1 ) {
                        result = startprocessdialogdsp;
                    }
                    else {
                        result = startprocessdialogdsp;
                    }
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            0,
                            starterrordialogdsp);
                    // Continuing a 9004 or 13 chain uses mode 2 unless the date-time step failed,
                    // in which case it uses mode 1. A chain started here by sendRequestUnsent uses
                    // mode 1.
                    if (startdealcommand == Integer.parseInt("9004") || startdealcommand == Integer.parseInt("0013")) {
                        if (errorno_system_datetime_set < 0) {
                            bluetoothregworkdeal.setStartmode(1);
                        }
                        else {
                            bluetoothregworkdeal.setStartmode(2);
                        }
                    }
                    else {
                        bluetoothregworkdeal.setStartmode(1);
                    }
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);

                                receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                            }
                            else {
                                // Example: a reported count of 3 sizes the array to 3 slots, and
                                // step 9007 starts filling at slot 0.
                                unsentfilecount = bluetoothregworkdeal.getUnsentfilecount();
                                Log.d(TAG, "unsentfilecount=" + String.valueOf(unsentfilecount));
                                if (unsentfilecount > 0) {
                                    // The array is sized from the register's reported count and
                                    // filled by case 9007. When the count is 0 it is cleared, so
                                    // getUnsentfile returns null.
                                    unsentfile = new String[unsentfilecount];
                                    unsentfiledealno = 0;
                                    jobmode = "9007";
                                    DealHandlerSendMessage(Integer.parseInt(jobmode));
                                }
                                else {
                                    unsentfile = null;
                                    jobmode = "9999";
                                    DealHandlerSendMessage(Integer.parseInt(jobmode));
                                }
                            }
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                    break;

                case 9003: {//予約実行中ABORT(09h 03h)
                    // Abort step: the work deal is given transfer code 'X' and start mode 0. The
                    // callback records any error and ends the chain.
                    jobmode = "9003";
                    result = startprocessdialogdsp;
                    int result_start_process_end = startenddialogdsp;
                    int result_start_process_error = starterrordialogdsp;

                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            result_start_process_end,
                            result_start_process_error);

                    bluetoothregworkdeal.setStartmode(0);
                    bluetoothregworkdeal.setTransfer((byte)'X');
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);
                            }

                            receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }

                break;
                case 9004: {//予約実行(9h 04h)
                    jobmode = "9004";
                    // Starts the timer for the elapsed-time dialog. If the chain later reaches
                    // step 9, the timer is restarted there.
                    starttime = System.currentTimeMillis();
                    if (startprocessdialogdsp < 1 ) {
                        result = startprocessdialogdsp;
                    }
                    else {
                        result = startprocessdialogdsp;
                    }

                    int result_start_error = starterrordialogdsp;
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            0,
                            result_start_error);
                    // Reached from step 13, the chain uses mode 2; started by sendRequest, it uses
                    // mode 1.
                    if (startdealcommand == Integer.parseInt("0013")) {
                        bluetoothregworkdeal.setStartmode(2);
                    }
                    else {
                        bluetoothregworkdeal.setStartmode(1);
                    }
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);

                                receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                            }
                            else {
                                // On success the chain moves on to the file-number request 9005.
                                jobmode = "9005";
                                DealHandlerSendMessage(Integer.parseInt(jobmode));
                            }
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }
                break;
                case 9005: {//売上読み込み要求ファイルNo(9h 05h)
                    jobmode = "9005";
                    if (startprocessdialogdsp < 1 ) {
                        result = startprocessdialogdsp;
                    }
                    else {
                        result = startprocessdialogdsp;
                    }

                    int error_result_start_error = starterrordialogdsp;
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            0,
                            error_result_start_error);

                    // In a chain begun by step 13 this is that request's fileno. After sendRequest
                    // it still holds any value left by an earlier XZ request, or null.
                    bluetoothregworkdeal.setRemoteFileNo(remoteFileNo);
                    bluetoothregworkdeal.setStartmode(2);
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);

                                receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                            }
                            else {
                                // Stored for step 9006's decision. The log turns the single byte
                                // into a one-character string using the platform charset.
                                receivedsalestransfer = bluetoothregworkdeal.getTransfer();
                                if (receivedsalestransfer != 0) {
                                    byte[] by1 = new byte[1];
                                    by1[0] = receivedsalestransfer;
                                    String string1 = new String(by1);
                                    Log.d(TAG, "receivedsalestransfer="+string1);
                                }

                                jobmode = "9006";
                                DealHandlerSendMessage(Integer.parseInt(jobmode));
                            }
                        }
                    });

                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }

                break;
                case 9006: {//売上読み込み要求転送区分(9h 06h)
                    jobmode = "9006";
                    if (startprocessdialogdsp < 1 ) {
                        result = startprocessdialogdsp;
                    }
                    else {
                        result = startprocessdialogdsp;
                    }

                    int result_start_error = starterrordialogdsp;
                    byte transferdata = receivedsalestransfer;
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            0,
                            result_start_error);

                    bluetoothregworkdeal.setStartmode(2);
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);

                                receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                            }
                            else {
                                // The received file name is kept whether or not the 0x5a branch
                                // follows.
                                receivedsalesdatafilename = bluetoothregworkdeal.getReceivedSettingFile();
                                // Only transfer byte 0x5a makes the chain set the register date
                                // and time in step 1 before collecting unsent files. Any other
                                // byte ends the chain at 9999.
                                if (receivedsalestransfer == 0x5a) {
                                    //Z
                                    jobmode = "0001"; //datetime
                                    DealHandlerSendMessage(Integer.parseInt(jobmode));
                                }
                                else {
                                    jobmode = "9999"; //end
                                    DealHandlerSendMessage(Integer.parseInt(jobmode));
                                }
                            }
                        }
                    });

                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }
                break;
                case 9007: {//未送信ファイル回収(9h 07h)
                    jobmode = "9007";
                    if (startprocessdialogdsp < 1 ) {
                        result = startprocessdialogdsp;
                    }
                    else {
                        result = startprocessdialogdsp;
                    }

                    int errorresult_start_error = starterrordialogdsp;
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            0,
                            errorresult_start_error);

                    bluetoothregworkdeal.setStartmode(2);
                    // The work deal is given a 1-based file number, while the array uses 0-based
                    // slots. With a count of 3 it asks for files 1, 2 and 3 and fills slots 0, 1
                    // and 2.
                    bluetoothregworkdeal.setUnsentfiledealno(unsentfiledealno + 1);
                    bluetoothregworkdeal.setUnsentfilecount(unsentfilecount);
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);

                                receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                            }
                            else {
                                receivedsalestransfer = bluetoothregworkdeal.getTransfer();
                                if (receivedsalestransfer != 0) {
                                    byte[] by1 = new byte[1];
                                    by1[0] = receivedsalestransfer;
                                    String string1 = new String(by1);
                                    Log.d(TAG, "receivedsalestransfer="+string1);
                                }
                                String unsentsendresultdata = bluetoothregworkdeal.getReceivedSettingFile();
                                Log.d(TAG, "["+String.valueOf(unsentfiledealno)+"]"+"unsentfile="+unsentsendresultdata);
                                // Each successful 9007 fills one slot and posts 9007 again until
                                // the slots are full. After the third of three, unsentfiledealno
                                // is 3, which is not below 3, so 9999 follows. An error stops the
                                // loop and leaves the remaining slots null.
                                unsentfile[unsentfiledealno] = unsentsendresultdata;
                                unsentfiledealno++;

                                Log.d(TAG, "unsentfilecount="+String.valueOf(unsentfilecount)+",unsentfiledealno="+String.valueOf(unsentfiledealno));
                                if (unsentfiledealno < unsentfilecount) {
                                    jobmode = "9007";
                                    DealHandlerSendMessage(Integer.parseInt(jobmode));
                                }
                                else {
                                    jobmode = "9999";
                                    DealHandlerSendMessage(Integer.parseInt(jobmode));
                                }
                            }
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }
                break;
                case 9999:{//END 最後
                    // Closing step with every dialog flag at 0 and start mode 9. Its callback is
                    // the normal end of every chain that reaches it.
                    jobmode = "9999";
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            0,
                            0,
                            0);
                    bluetoothregworkdeal.setStartmode(9);
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);
                            }
                            else {
                                if (startenddialogdsp > 0) {
                                    // Elapsed time is shown as minutes, seconds and milliseconds.
                                    // Formatting in UTC keeps the device time-zone offset out of
                                    // the difference, e.g. 83450 ms shows as 01:23.450.
                                    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss.SS", Locale.JAPAN);
                                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    long endtime = System.currentTimeMillis();
                                    long lagtime = endtime - starttime;
                                    String dspmessage = mContext.getString(R.string.ble_connect_time_message);
                                    String dspmessage2 = sdf.format(lagtime);
                                    dspmessage = dspmessage + dspmessage2;
                                    Log.d(TAG, dspmessage);
                                    alertDialogDsp(mContext.getString(R.string.ble_connect_end_message), dspmessage);
                                }
                            }

                            // END is set after both error and success, so a polling caller sees
                            // completion either way.
                            receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }
                break;
                case 14: {//XZ印字処理(14h)
                    // XZ print step: one command, then the callback ends the chain.
                    jobmode = "0014";
                    if (startprocessdialogdsp < 1 ) {
                        result = startprocessdialogdsp;
                    }
                    else {
                        result = startprocessdialogdsp;
                    }
                    int result_start_process_end = startenddialogdsp;
                    int result_start_error = starterrordialogdsp;
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            result_start_process_end,
                            result_start_error);

                    // The extra end setting is passed to the work deal only when the process
                    // dialog flag is 1 or more; step 13 does the same.
                    if (startprocessdialogdsp >= 1) {
                        bluetoothregworkdeal.setProcessDialogEndDeal(1);
                    }
                    bluetoothregworkdeal.setStartmode(0);
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();

                            // Unlike the other steps, the result is recorded even when it is 0 or
                            // more. The sales check file name is taken only on success.
                            if (result >= 0) {//正常終了
                                receivedsalesdatafilename = bluetoothregworkdeal.getSalescheckfile();
                            }
                            setDataConnectError(result);
                            receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }
                break;
                case 13: {//XZ印字処理(13h)
                    jobmode = "0013";
                    if (startprocessdialogdsp < 1 ) {
                        result = startprocessdialogdsp;
                    }
                    else {
                        result = startprocessdialogdsp;
                    }
                    int result_start_error = starterrordialogdsp;
                    // Copied so that steps 9005 and 1 later in this chain see the same file
                    // number.
                    remoteFileNo = fileno;
                    bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,
                            device,
                            jobmode,
                            result,
                            0,
                            result_start_error);

                    if (startprocessdialogdsp >= 1) {
                        bluetoothregworkdeal.setProcessDialogEndDeal(1);
                    }
                    // Transfer code and file number from sendRequestXZ go to the work deal only in
                    // this step.
                    bluetoothregworkdeal.setTransfer(transfer);
                    bluetoothregworkdeal.setFileno(fileno);

                    bluetoothregworkdeal.setStartmode(1);
                    bluetoothregworkdeal.setBleStatusView(mBleStatusView);
                    bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
                        @Override
                        public void CallBack() {
                            super.CallBack();
                            int result = bluetoothregworkdeal.getErrorNo();
                            Log.d(TAG, "errorno="+String.valueOf(result));

                            if (result < 0) {//エラー発生
                                setDataConnectError(result);

                                receivesalesdatadeal = RECEIVESALESDATADEAL_END;
                            }
                            else {
                                // The register's reply text decides the path: "00" continues with
                                // sales receive 9004, while any other reply, or none, ends with
                                // 9999.
                                String xzstartresult = bluetoothregworkdeal.getXzstartresultstr();
                                if (xzstartresult != null) {
                                     if (xzstartresult.equals("00")) {
                                         jobmode = "9004";
                                         DealHandlerSendMessage(Integer.parseInt(jobmode));
                                     }
                                     else {
                                         jobmode = "9999";
                                         DealHandlerSendMessage(Integer.parseInt(jobmode));
                                     }
                                }
                                else {
                                    jobmode = "9999";
                                    DealHandlerSendMessage(Integer.parseInt(jobmode));
                                }
                            }
                        }
                    });
                    bluetoothregworkdeal.startBluetoothRegWorkDeal();
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * 1 while a dialog from alertDialogDsp is open and 0 once it is dismissed, so this method
     * never opens a second one on top.
     */
    private int alertdialogflg = 0;
    /**
     * 制御メッセージをダイアログ表示する
     * @param           title             タイトル
     * @param           message           表示する内容
     */
    private void alertDialogDsp(String title, String message) {
        if (alertdialogflg == 1) {
            return;
        }

        Log.d(TAG, "DIALOG title="+title+", message="+message);
        MaterialDlg dialog = new MaterialDlg(mContext);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(mContext.getString(R.string.dialog_button_ok), null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertdialogflg = 0;
            }
        });
        dialog.show();
        // Set after show(); the dismiss listener sets it back to 0.
        alertdialogflg = 1;
    }

    /**
     * 売上データの受信処理が完了したかを取得
     * @return         true:完了　false:未完了
     */
    public boolean checkReceiveSalesDataDeal() {
        boolean result = false;

        // true only for END. START, or any other value, gives false.
        if (receivesalesdatadeal == RECEIVESALESDATADEAL_END) {
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * 売上データの現在処理実行中かを取得
     * @return         0:処理中　1:処理終了
     */
    public int getReceivesalesdatadeal() {
        // 0 (START) while a chain is running, 1 (END) once it has finished.
        return receivesalesdatadeal;
    }

    /**
     * 通信状況表示デバイスを設定
     * @param bleStatusView 通信状況表示デバイス
     */
    public void setBleStatusView(TextView bleStatusView) {
        this.mBleStatusView = bleStatusView;
    }

    /**
     * 未送信ファイルを取得
     * @return 未送信ファイルリスト
     */
    public String[] getUnsentfile() {
        return unsentfile;
    }

    /**
     * プロセスダイアログを開始する
     * @param barmax 　  プロセスバーの最大値を設定
     * @param starttitle プロセスダイアログのタイトル表示文字列
     */
    public void progressDialogStart(int barmax, String starttitle) {
        // The progress dialog helpers below only forward to the shared work deal that runs every
        // step.
        bluetoothregworkdeal.progressDialogStart(barmax,starttitle);
    }

    /**
     * 業務開始コマンド送信後の応答を待つプレスバー表示するため
     * @param barmax         プレスバー表示の最大値を指定する
     */
    public void progressDialogSet(int barmax) {
        bluetoothregworkdeal.progressDialogSet(barmax);
    }

    /**
     *
     * @param title           プロセス表示のタイトルを設定する
     */
    public void processdialogTitleSet(String title) {
        bluetoothregworkdeal.processdialogTitleSet(title);
    }

    /**
     * プロセスダイアログを終了する
     */
    public void progressDialogEnd() {
        bluetoothregworkdeal.progressDialogEnd();
    }

    /**
     * 通信データの送信・Blueバックグランドサービスを設定する
     * @param bleUploadDataService BLEデータ送信用Blueバックグランドサービス
     */
    public void setUploadDataService(UploadDataService bleUploadDataService) {
        if (bluetoothregworkdeal != null) {
            // Hands the upload service to the work deal that runs every step.
            bluetoothregworkdeal.setUploadDataService(bleUploadDataService);
        }
    }

    /**
     * 売上ファイル名を取得する。<br>
     * sendRequestコール後のイベント通知処理を表す変数 <br>
     * receivesalesdatadeal == 0 を判定として使用します。<br>
     *     0 : 開始状態    1 : 終了状態
     * @return 受信した売上ファイル名　未受信の場合はnull
     */
    public String getReceivedSalesDataFileName() {
        // Set by step 9006 or 14 and never cleared by a new request. Check for END first, or the
        // name may come from an earlier run.
        return receivedsalesdatafilename;
    }
}
