/*
 * Runs one register data send/receive job over Bluetooth and handles its results. A caller stores
 * the job settings on this object through setBluetoothRegWorkDealParam and the setters, then calls
 * startBluetoothRegWorkDeal. That starts an AsyncTask whose onPreExecute copies the stored
 * settings into the BluetoothRegDataDeal object, chosen by job code, and calls dealStart. Its
 * background loop then polls the deal's mode every 50 ms until the job ends or a cancel grace
 * period runs out. onPostExecute runs endworkdeal, which for job 0014 writes confirmed sales
 * totals into the sales check file and compresses it, and then fires the optional callback, after
 * which the result getters can be read.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.regfile.logical.File001FIXTTL;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.FileModel;

/**
 * レジデータ送受信処理 Workクラス
 */
public class BluetoothRegWorkDeal {
    // TAG
    private static final String TAG = "BluetoothRegWorkDeal";
    /**
     * Static, so each construction replaces the context for every instance of this class; the
     * static makesendsettingfile takes its own context instead of reading this field.
     */
    private static Context mContext = null;

    /**
     * Used in three places: the connection lookup in setBluetoothRegWorkDealParam, the dealStart
     * call, and the sales file folder paths in endworkdeal and salesfile001dataset.
     */
    private String regcode = null;
    // Bluetooth接続先
    private String bdcode = null;
    // 送受信処理 JOB実行コード
    private String jobmode = null;
    // ProcessダイアログDSPフラグ
    private int processdialogdsp = 0;
    // ProcessダイアログEND処理フラグ
    private int processdialogenddeal = 0;
    // ENDダイアログDspフラグ
    private int enddialogdsp = 0;
    // ERRORダイアログDspフラグ
    private int errordialogdsp = 0;
    // JOB実行コード=0001 タイムカード登録 用
    private String indate = null;
    /**
     * Like indate, forwarded to the deal only when the job code is 0001; any other job sends null.
     */
    private String intime = null;
    // JOB実行コード=9001,9002 設定ファイル送受信用
    private String[] filenosetting = null;
    /**
     * Forwarded only for job 9001, and only when non-null; otherwise the deal keeps the null set
     * during the reset.
     */
    private int[] fileNos = null;               // 受信したいファイルNoを格納
    /**
     * Forwarded only for job 9002, and only when non-null.
     */
    private byte[] senddata = null;             // 送信したいファイルデータを格納
    // JOB実行コード=0013 ファイル送受信用
    private String fileno = null;
    /**
     * Forwarded for jobs 9003 and 0013; every other job passes 0 to the deal.
     */
    private byte transfer = 0;
    // 送受信処理 モード＆JOB実行コード
    private int startmode = 0;
    // 未送信データ件数
    private int unsentfilecount = 0;
    // 未送信データ処理No.
    private int unsentfiledealno = 0;
    // レジデータ送受信処理 クラス
    private BluetoothRegDataDeal bluetoothregisterdatadeal = null;

    // コールバックタスク
    private CallBackTask callBackWorkTask = null;

    // 表示用BLE Status TextView
    private TextView mBleStatusView = null;

    // レジセールス確認ファイル
    private String salescheckfile = null;

    /**
     * The application context must be a PhoneCommon, or this cast throws ClassCastException during
     * construction.
     */
    private PhoneCommon common = null;

    /**
     * レジデータ送受信処理 Workクラスインスタンス
     *
     * @param context
     */
    public BluetoothRegWorkDeal(Context context) {
        // Each instance creates and keeps its own deal object.
        mContext = context;
        // レジデータ送受信処理 クラス
        bluetoothregisterdatadeal = new BluetoothRegDataDeal(mContext);
        // 共通アプリケーションクラス取得
        common = (PhoneCommon)(mContext.getApplicationContext());
    }

    /**
     * レジデータ送受信処理 初期設定
     *
     * @param regcode
     * @param device
     * @param jobmode
     * @param processdialogdsp
     * @param enddialogdsp
     * @param errordialogdsp
     */
    public void setBluetoothRegWorkDealParam(String regcode, BluetoothDevice device,
                                             String jobmode, int processdialogdsp, int enddialogdsp, int errordialogdsp){
        // レジコード
        this.regcode = regcode;
        // Connect Reg Info 管理クラス 設定用
        RegConnectInfo regconnectinfo = new RegConnectInfo(mContext);
        // The connection target is resolved from the register code through RegConnectInfo. A later
        // setBdcode call overrides it, but calling this method again overwrites that override.
        this.bdcode = regconnectinfo.getConnectRegBdcode(this.regcode);
        // 送受信処理 JOB実行コード
        this.jobmode = jobmode;
        // ProcessダイアログDSPフラグ
        this.processdialogdsp = processdialogdsp;
        // ENDダイアログDspフラグ
        this.enddialogdsp = enddialogdsp;
        // ERRORダイアログDspフラグ
        this.errordialogdsp = errordialogdsp;

        // Integer.parseInt throws NumberFormatException for a non-numeric job code, and it drops
        // leading zeros, so the shared state receives 13 for "0013".
        common.setConnectDeal(regcode, Integer.parseInt(jobmode));
    }

    /**
     * Timecard 用日付、時刻データ 設定
     *
     * @param indate
     * @param intime
     */
    public void setindateintime(String indate, String intime) {
        // Indate
        this.indate = indate;
        // Intime
        this.intime = intime;
    }

    /**
     * Bluetoothレジデータ送受信処理スレッドスタート
     */
    public void startBluetoothRegWorkDeal() {
        // Processダイアログ表示
        if (processdialogdsp > 0) {
            // Message（接続中）
            String message = mContext.getString(R.string.dialog_title_process_connect_ble);
            // Progressダイアログ生成
            bluetoothregisterdatadeal.progressDialogStart(0, message,true);
            // Progressダイアログセット
            bluetoothregisterdatadeal.progressDialogSet(0);
        }

        // ASYNC TASK SET
        SendReceiveRegDataDealResponseTask responseTask = new SendReceiveRegDataDealResponseTask();
        // CALLBACKTask
        if (callBackWorkTask != null) {
            // The callback is attached only if setCallBackWorkTask ran before this method; setting
            // it later does not reach a task that is already running.
            responseTask.setCallBackTask(callBackWorkTask);
        }
        // ASYNC TASK START
        responseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * コールバックTASKセット
     *
     * @param callBackTask
     */
    public void setCallBackWorkTask(CallBackTask callBackTask) {
        // Must be called before startBluetoothRegWorkDeal, because the callback is copied into the
        // task when the task is created.
        this.callBackWorkTask = callBackTask;
    }

    /**
     * Bluetoothレジデータ送受信処理スレッド_End処理
     */
    public void endBluetoothRegWorkDeal(){
        // LogDsp.d returns 0 without writing anything, so these start and end markers produce no
        // output.
        LogDsp.d(TAG, "endBluetoothRegWorkDeal START");
        // レジデータ送受信処理 クラス EndDeal
        if (bluetoothregisterdatadeal != null) {
            // Calls endDeal on this instance's deal object, and any running polling task still
            // stops only on END mode or when the cancel timer runs out.
            bluetoothregisterdatadeal.endDeal();
        }
        LogDsp.d(TAG, "endBluetoothRegWorkDeal END");
    }

    /**
     * general task to handle intensive operations in a different thread
     */
    private class SendReceiveRegDataDealResponseTask extends AsyncTask {
        // Call Back
        private CallBackTask callBackTask = null;

        /**
         * @param callBackTask
         */
        public void setCallBackTask(CallBackTask callBackTask) {
            this.callBackTask = callBackTask;
        }

        /**
         * Runs on the UI thread before doInBackground, so the deal is fully configured and started
         * before polling begins.
         */
        @Override
        protected void onPreExecute() {
            // Passes through to AsyncTask's default behavior before the work-specific setup.
            super.onPreExecute();
            // Workスタート処理
            startworkdeal();
        }

        /**
         * Holds the task open until the deal reports END, or until a cancel grace period expires.
         * No data comes back through the result.
         */
        @Override
        protected Object doInBackground(Object... params) {
            // Cancel 処理
            int cancelcount = 0;
            // Loop
            while (true) {
                // Wait time50msec
                try {
                    // A 50 ms poll interval. An interrupt is only printed, and the loop keeps
                    // polling.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Mode=End
                if (bluetoothregisterdatadeal.getSendReceiveDataDealMode() == BluetoothRegDataDeal.SENDRECEIVEDDATADEALMODE_END) {
                    // Normal exit. This check runs before the cancel logic on every pass, so a job
                    // that ends during the cancel grace period still exits here.
                    break;
                }
                // Progressダイアログキャンセル時処理
                if(cancelcount == 0) {
                    // Checked only while no cancel has been seen yet; once counting starts, the
                    // dialog state is not read again.
                    if (bluetoothregisterdatadeal.getProgressDialogCanceledDsp()) {
                        // Marks the moment of cancellation; the block below starts counting on
                        // this same pass.
                        cancelcount++;
                    }
                }
                // Counts one step per pass, each about 50 ms. On the detecting pass the count
                // reaches 2, and passes continue until it reaches 400. That makes 399 passes,
                // roughly 20 seconds, for the deal to reach END on its own.
                if(cancelcount > 0) {
                    cancelcount++;
                    // 処理を継続させるTimer
                    if (cancelcount < 400) {
                        // Skips the rest of the pass and sleeps again, so the deal keeps working
                        // during the grace period.
                        continue;
                    } else {
                        // Timer終了時
                        bluetoothregisterdatadeal.getProgressDialogCanceledEndDeal();
                        break;
                    }
                }
            }
            // The result is ignored by onPostExecute, so null is enough.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Passes through to AsyncTask's default post-execution handling.
            super.onPostExecute(result);

            // Workエンド処理
            endworkdeal();

            // CALLBACKTASK
            if (callBackTask != null) {
                // Called after endworkdeal, so a callback can read getSalescheckfile,
                // getUnsentfilecount and the error getters with this run's values.
                callBackTask.CallBack();
            }
        }
    }

    /**
     * Workスタート処理
     * JOB実行コードに従って ProgressDialog設定
     */
    private void startworkdeal() {

        // 送受信処理モード開始
        bluetoothregisterdatadeal.sendreceivedatadealModeStart();
        // JOB実行コードmodeセット
        bluetoothregisterdatadeal.setJobMode(jobmode);
        // ProcessダイアログDspmodeセット
        bluetoothregisterdatadeal.setProcessDialogDsp(processdialogdsp);
        // 送受信処理 端末データ処理 終了ダイアログ表示判定 set
        bluetoothregisterdatadeal.setEndDialogDsp(enddialogdsp);
        // ERRORダイアログDspモードセット
        bluetoothregisterdatadeal.setErrorDialogDsp(errordialogdsp);
        // Indateセット(Timecard)
        bluetoothregisterdatadeal.setInDate(null);
        // Intimeセット(Timecard)
        bluetoothregisterdatadeal.setInTime(null);
        // Filenoセット(ファイル送受信 ファイル転送管理機能)
        bluetoothregisterdatadeal.setFileNo(null);
        // Processダイアログtitle
        bluetoothregisterdatadeal.setProcessdialogtitle(null);
        // ファイル設定No.セット(ファイル送受信 設定関連機能)
        bluetoothregisterdatadeal.setmFileNoSetting(null);
        // ファイルNoセット(ファイル送受信 設定関連機能)
        bluetoothregisterdatadeal.setmFileNos(null);
        // 送信データセット(ファイル送受信 設定関連機能)
        bluetoothregisterdatadeal.setSendData(null);
        // 転送管理マスタ制御セット(ファイル送受信 ファイル転送管理機能)
        bluetoothregisterdatadeal.setTransfer((byte) 0);
        // BLE状態表示用画面項目セット
        bluetoothregisterdatadeal.setBleStatusView(mBleStatusView);
        // Bluetooth接続先
        bluetoothregisterdatadeal.setBdCode(bdcode);
        // ProcessダイアログEND処理セット
        bluetoothregisterdatadeal.setProcessDialogEndDeal(processdialogenddeal);
        // Every job-specific setting was just reset to null or 0, so only the branch matching this
        // job code sets values; nothing from an earlier job on the same deal carries over. jobmode
        // must not be null here.
        if (jobmode.equals("0001")) {
            // 0001:タイムカード登録
            bluetoothregisterdatadeal.setInDate(indate);
            // Both values come from setindateintime and stay null if it was not called.
            bluetoothregisterdatadeal.setInTime(intime);
        } else if (jobmode.equals("9001")) {
            // 9001:設定ファイル受信
            bluetoothregisterdatadeal.setFileNo("0092");
            // Processダイアログtitle
            String message = mContext.getString(R.string.dialog_title_process_receivesetting);
            // Job 9001 always uses file number "0092". The selection arrays are passed only when
            // set.
            bluetoothregisterdatadeal.setProcessdialogtitle(message);
            // ファイル設定No.セット(ファイル送受信 設定関連機能)
            if (filenosetting != null) {
                bluetoothregisterdatadeal.setmFileNoSetting(filenosetting);
            }
            // ファイルNoセット(ファイル送受信 設定関連機能)
            if (fileNos != null) {
                bluetoothregisterdatadeal.setmFileNos(fileNos);
            }
        } else if (jobmode.equals("9002")) {
            // 9002:設定ファイル送信
            bluetoothregisterdatadeal.setFileNo("0092");
            // Processダイアログtitle
            String message = mContext.getString(R.string.dialog_title_process_sendsetting);
            bluetoothregisterdatadeal.setProcessdialogtitle(message);
            // 送信データセット(ファイル送受信 設定関連機能)
            if (senddata != null) {
                // Job 9002 also uses file number "0092". Without senddata, the deal keeps the null
                // from the reset.
                bluetoothregisterdatadeal.setSendData(senddata);
            }
        } else if (jobmode.equals("9003")) {
            // 9003: セールスファイル受信
            bluetoothregisterdatadeal.setFileNo("0001");
            // 転送フラグセット
            bluetoothregisterdatadeal.setTransfer(transfer);
            // Processダイアログtitle
            String message = mContext.getString(R.string.dialog_title_process_waiting_receivesales);
            // Job 9003 fixes file number "0001" and forwards the transfer flag set through
            // setTransfer.
            bluetoothregisterdatadeal.setProcessdialogtitle(message);
        } else if (jobmode.equals("9004")) {
            // 9004: Processダイアログtitle
            String message = mContext.getString(R.string.dialog_title_process_waiting_receivesales);
            // Job 9004 only changes the dialog title and shares its title resource with 9003.
            bluetoothregisterdatadeal.setProcessdialogtitle(message);
        } else if (jobmode.equals("9005")) {
            // 9005: Processダイアログtitle
            String message = mContext.getString(R.string.dialog_title_process_receivesales);
            // Job 9005 only sets a different dialog title.
            bluetoothregisterdatadeal.setProcessdialogtitle(message);
        } else if (jobmode.equals("9006")) {
            // 9006: 追加設定なし
        } else if (jobmode.equals("0013")) {
            // 0013:ファイル送信
            // ファイル転送No設定
            bluetoothregisterdatadeal.setFileNo(fileno);
            // 転送フラグセット
            bluetoothregisterdatadeal.setTransfer(transfer);

        } else if (jobmode.equals("0009")) {
            // 0009: 追加設定なし
        } else if (jobmode.equals("9007")) {
            // 9007: 未送信セールスファイル受信
            int dealno = unsentfiledealno;
            // The total can come from a previous 0009 run on this instance, since endworkdeal
            // stores it, or from setUnsentfilecount.
            int totalcount = unsentfilecount;
            // Processダイアログtitle
            String message = mContext.getString(R.string.dialog_title_process_receiveunsentsales, dealno, totalcount);
            // The resource string is formatted with the item number and the total as arguments,
            // for example 2 and 5 when processing the second of five unsent items.
            bluetoothregisterdatadeal.setProcessdialogtitle(message);
            // Job 9007 is the only job that passes the item number to the deal.
            bluetoothregisterdatadeal.setUnsentfiledealno(unsentfiledealno);
        } else if (jobmode.equals("0014") || jobmode.equals("0016")) {
            // 0014,0016: 追加設定なし
        } else if (jobmode.equals("9999")) {
            // 9999: スタートモード設定
            startmode = 9;
        }
        // レジデータ送受信処理 クラス Start
        LogDsp.d(TAG, "bluetoothregisterdatadeal.dealStart START"
                + " regcode=" + regcode
                + ",startmode=" + String.valueOf(startmode));
        // startmode is 9 after a 9999 job and otherwise is whatever setStartmode stored, 0 by
        // default. Because the field is not reset, a 9 stays in place for later runs on this
        // instance.
        bluetoothregisterdatadeal.dealStart(regcode,startmode);

    }

    /**
     * Workエンド処理
     */
    private void endworkdeal() {
        // ERRORNO取得
        int errorno = bluetoothregisterdatadeal.getErrorNo();
        // Post-processing runs only for a non-negative error number; getErrorNo in this class
        // reports -1 when there is no deal object.
        if (errorno >= 0) {
            if (!jobmode.equals("0008") && !jobmode.equals("0013")) {
                // Job 0014 takes the confirmed totals read from the register, writes them into the
                // local sales check file, and compresses that file.
                if (jobmode.equals("0014")) {
                    // 登録済セールス確認
                    // 取得_確認レシートデータ
                    BluetoothRegDataDeal.SalesConfirmDef salesconfirmdef = bluetoothregisterdatadeal.getSalesConfirmDef();
                    // 確認データ文字列
                    String confirmfile = "DATETIME=" + salesconfirmdef.getDateTime();
                    confirmfile += ",GROSS=" + salesconfirmdef.getGrossCharactor() + "," + salesconfirmdef.getGrossQuantityStr() + "," + salesconfirmdef.getGrossAmountStr();
                    confirmfile += ",NET=" + salesconfirmdef.getNetCharactor() + "," + salesconfirmdef.getNetQuantityStr() + "," + salesconfirmdef.getNetAmountStr();
                    confirmfile += ",CAID=" + salesconfirmdef.getCaidCharactor() + "," + "," + salesconfirmdef.getCaidAmountStr();
                    confirmfile += ",CHID=" + salesconfirmdef.getChidCharactor() + "," + "," + salesconfirmdef.getChidAmountStr();
                    confirmfile += ",CKID=" + salesconfirmdef.getCkidCharactor() + "," + "," + salesconfirmdef.getCkidAmountStr();
                    confirmfile += ",CRID1=" + salesconfirmdef.getCrid1Charactor() + "," + "," + salesconfirmdef.getCrid1AmountStr();
                    confirmfile += ",CRID2=" + salesconfirmdef.getCrid2Charactor() + "," + "," + salesconfirmdef.getCrid2AmountStr();
                    confirmfile += ",CRID3=" + salesconfirmdef.getCrid3Charactor() + "," + "," + salesconfirmdef.getCrid3AmountStr();
                    confirmfile += ",CRID4=" + salesconfirmdef.getCrid4Charactor() + "," + "," + salesconfirmdef.getCrid4AmountStr();
                    // SALE_001ファイルへ取得データを更新
                    salesfile001dataset(salesconfirmdef);
                    // Builds the same path that salesfile001dataset opened: the register's sales
                    // folder plus REG_SALESCHECK_FILE.
                    PhoneInfo phoneinfo = new PhoneInfo(mContext);
                    String receivedFile001X = phoneinfo.getSalesFileFolder(regcode) +
                            BluetoothRegDataDeal.REG_SALESCHECK_FILE;

                    LogDsp.d(TAG, "receivedFile001X=[" + receivedFile001X + "]");
                    // ファイルの圧縮を行う
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
                    // The archive name is the sales folder, then REG_SALESCHECK_FILE_NAME, an
                    // underscore, a yyyyMMddHHmmss timestamp, and REG_SALESCHECK_FILE_EXT.
                    Calendar calendar = Calendar.getInstance();
                    // zip ファイル名
                    String destFile = phoneinfo.getSalesFileFolder(regcode) +
                            BluetoothRegDataDeal.REG_SALESCHECK_FILE_NAME + "_" + sdf.format(calendar.getTime()) + BluetoothRegDataDeal.REG_SALESCHECK_FILE_EXT;
                    // A new FileAll rescans the file from disk before compressing, rather than
                    // reusing the instance that salesfile001dataset updated.
                    FileAll sa = new FileAll(receivedFile001X, FileAll.FILE_TYPE.SALES);
                    sa.scan(false);
                    // Compression runs even when salesfile001dataset skipped a missing file.
                    sa.compressSelectedFiles(destFile, null);

                    // Set only on this 0014 path; other jobs leave any earlier path in place.
                    salescheckfile = destFile;
                    LogDsp.d(TAG, "salescheckfile(compressed)=[" + salescheckfile + "]");

                } else if (jobmode.equals("0009")) {
                    // 未送信データ件数
                    unsentfilecount = bluetoothregisterdatadeal.getUnsentfilecount();
                }
            }
        }
        // Jobs 9004 and 9006 only log the error number, and LogDsp prints nothing.
        if (jobmode.equals("9004")) {
            LogDsp.d(TAG, "errorno=" + String.valueOf(errorno));
        } else if (jobmode.equals("9006")) {
            LogDsp.d(TAG, "errorno=" + String.valueOf(errorno));
        }
        // ProcessダイアログEND処理フラグが0の場合にはProccessダイアログを終了する
        if (processdialogenddeal == 0) {
            // ProcessダイアログEND処理
            progressDialogEnd();
        }
    }

    /**
     * Progressダイアログ生成
     * @param what
     * @param message
     */
    public void progressDialogStart(int what, String message){
        // Always non-null in the shown code, since the constructor assigns it.
        if (bluetoothregisterdatadeal != null) {
            // Skips creation when a dialog already exists, so repeated calls do not stack dialogs.
            // It also does nothing when processdialogdsp is 0 or less.
            if (bluetoothregisterdatadeal.getCustomizedProgressDialog() == null) {
                // ProcessダイアログDSPフラグ
                if (processdialogdsp > 0) {
                    // Progressダイアログ生成
                    bluetoothregisterdatadeal.progressDialogStart(what, message,true);
                    // Progressダイアログセット
                    bluetoothregisterdatadeal.progressDialogSet(0);
                }
            }
        }
    }

    /**
     * Progressダイアログセット
     * @param what
     */
    public void progressDialogSet(int what){
        // Unlike progressDialogStart, this forwards without checking processdialogdsp or whether a
        // dialog exists.
        if (bluetoothregisterdatadeal != null) {
            bluetoothregisterdatadeal.progressDialogSet(what);
        }
    }

    /**
     * ProccessダイアログTitle更新
     *
     * @param title
     */
    public void processdialogTitleSet(String title) {
        // Updates the title of the dialog that is already showing. startworkdeal sets the initial
        // title per job code.
        if (bluetoothregisterdatadeal != null) {
            bluetoothregisterdatadeal.processdialogTitleSet(title);
        }
    }

    /**
     * Progressダイアログ終了
     */
    public void progressDialogEnd(){
        // Called from endworkdeal when processdialogenddeal is 0. Otherwise the caller must call
        // it to close the dialog.
        if (bluetoothregisterdatadeal != null) {
            bluetoothregisterdatadeal.progressDialogEnd();
        }
    }

    /**
     * レジセールス確認 SALE_001ファイル更新
     *
     * @param salesconfirmdef 取得データ
     */
    private void salesfile001dataset(BluetoothRegDataDeal.SalesConfirmDef salesconfirmdef) {

        // Called only from endworkdeal for job 0014.
        PhoneInfo phoneInfo = new PhoneInfo(mContext);
        // Input[FileName]
        String fileName = phoneInfo.getSalesFileFolder(regcode)
                + BluetoothRegDataDeal.REG_SALESCHECK_FILE;
        LogDsp.d(TAG, "receivedFile001X=[" + fileName + "]");

        // The path matches the one endworkdeal compresses.
        File file = new File(fileName);
        // When the file is missing nothing is written, and no error is reported.
        if (file.exists()) {
            // The scan fills sectionH and mListFileModel, which the steps below read.
            FileAll sa = new FileAll(fileName, FileAll.FILE_TYPE.SALES);
            // セールスファイルスキャン
            sa.scan(false);

            // 日付、時刻データセット
            sa.sectionH.writeSectionHDateTime(salesconfirmdef.getDateTime());

            // 日付、時刻データ読み込み
            readsalesfile001sectionhdatetime(fileName);

            // レジデータファイルリスト
            for (FileModel fm : sa.mListFileModel) {
                // Only models with file number 1 get their totals rewritten. Each match runs a
                // full reset and write over the records reached through sa, not through fm.
                if (fm.getFileNo() == 1) {
                    // セールスデータ(AmountField Reset)
                    writesalesdatareset(sa, salesconfirmdef);

                    // セールスデータ読み込み
                    readsalesdata(sa);
                }
            }

        }

    }

    /**
     * 日付、時刻データの読み込み {@link BluetoothRegWorkDeal#salesfile001dataset(BluetoothRegDataDeal.SalesConfirmDef)}
     *
     * @param fileName 読み込み対象ファイル名
     */
    private void readsalesfile001sectionhdatetime(String fileName) {
        FileAll sa = new FileAll(fileName, FileAll.FILE_TYPE.SALES);

        sa.scan(false);

        String strDatetime = sa.sectionH.mStrDateTime;

        LogDsp.d(TAG, "datetime=[" + strDatetime + "]");
    }

    /**
     * セールス確認データ(RESET) {@link BluetoothRegWorkDeal#salesfile001dataset(BluetoothRegDataDeal.SalesConfirmDef)}
     *
     * @param sa 読み込み対象セールスファイル
     * @param salesconfirmdef セールス確認受信済みデータ
     *
     * @return 実行結果
     */
    private boolean writesalesdatareset(final FileAll sa,
                                        BluetoothRegDataDeal.SalesConfirmDef salesconfirmdef) {

        // Walks every total record and overwrites its quantity and amount, then returns true.
        File001FIXTTL record = new File001FIXTTL(sa);
        // Read offset
        Iterator<File001FIXTTL> iter = ((Iterable<File001FIXTTL>) record).iterator();
        while (iter.hasNext()) {
            File001FIXTTL var = iter.next();
            // The record number picks which confirmed value goes into this record: 1 is GROSS, 2
            // is NET, 3 to 9 are CAID, CHID, CKID and CRID1 to CRID4.
            int recordNo = var.getRecordNumber();
            // 取得データをSetする
            var.writeQTY(0L);
            var.writeAMT(0L);
            switch (recordNo) {
                case 1:
                    // GROSS
                    // 対象データ取得
                    final String strGrossQrt = salesconfirmdef.getGrossQuantityStr();
                    // Only records 1 and 2 get a quantity. For example, a gross quantity of "12"
                    // and an amount of "15000" become 12 and 15000; an empty string keeps 0.
                    if (strGrossQrt != null && strGrossQrt.length() > 0) {
                        // Long.parseLong throws NumberFormatException on text that is not a plain
                        // integer, such as "1,200", which would end the update part way through.
                        var.writeQTY(Long.parseLong(strGrossQrt));
                    }
                    final String strGrossAmt = salesconfirmdef.getGrossAmountStr();
                    if (strGrossAmt != null && strGrossAmt.length() > 0) {
                        var.writeAMT(Long.parseLong(strGrossAmt));
                    }
                    break;
                case 2:
                    // NET
                    // 対象データ取得
                    final String strNetQrt = salesconfirmdef.getNetQuantityStr();
                    if (strNetQrt != null && strNetQrt.length() > 0) {
                        var.writeQTY(Long.parseLong(strNetQrt));
                    }
                    final String strNetAmt = salesconfirmdef.getNetAmountStr();
                    if (strNetAmt != null && strNetAmt.length() > 0) {
                        var.writeAMT(Long.parseLong(strNetAmt));
                    }
                    break;
                case 3:
                    // CAID
                    // 対象データ取得
                    final String strCaidAmt = salesconfirmdef.getCaidAmountStr();
                    if (strCaidAmt != null && strCaidAmt.length() > 0) {
                        var.writeAMT(Long.parseLong(strCaidAmt));
                    }
                    break;
                case 4:
                    // CHID
                    // 対象データ取得
                    final String strChidAmt = salesconfirmdef.getChidAmountStr();
                    if (strChidAmt != null && strChidAmt.length() > 0) {
                        var.writeAMT(Long.parseLong(strChidAmt));
                    }
                    break;
                case 5:
                    // CKID
                    // 対象データ取得
                    final String strCkidAmt = salesconfirmdef.getCkidAmountStr();
                    if (strCkidAmt != null && strCkidAmt.length() > 0) {
                        var.writeAMT(Long.parseLong(strCkidAmt));
                    }
                    break;
                case 6:
                    // CRID1
                    // 対象データ取得
                    final String strCrid1Amt = salesconfirmdef.getCrid1AmountStr();
                    if (strCrid1Amt != null && strCrid1Amt.length() > 0) {
                        var.writeAMT(Long.parseLong(strCrid1Amt));
                    }
                    break;
                case 7:
                    // CRID2
                    // 対象データ取得
                    final String strCrid2Amt = salesconfirmdef.getCrid2AmountStr();
                    if (strCrid2Amt != null && strCrid2Amt.length() > 0) {
                        var.writeAMT(Long.parseLong(strCrid2Amt));
                    }
                    break;
                case 8:
                    // CRID3
                    // 対象データ取得
                    final String strCrid3Amt = salesconfirmdef.getCrid3AmountStr();
                    if (strCrid3Amt != null && strCrid3Amt.length() > 0) {
                        var.writeAMT(Long.parseLong(strCrid3Amt));
                    }
                    break;
                case 9:
                    // CRID4
                    // 対象データ取得
                    final String strCrid4Amt = salesconfirmdef.getCrid4AmountStr();
                    if (strCrid4Amt != null && strCrid4Amt.length() > 0) {
                        var.writeAMT(Long.parseLong(strCrid4Amt));
                    }
                    break;
                default:
                    break;
            }
        }

        // Always returns true; a parse failure surfaces as an exception, not as false.
        return true;
    }

    /**
     * セールス確認読み込み処理 &
     * 更新セールス確認データの読み込み {@link BluetoothRegWorkDeal#salesfile001dataset(BluetoothRegDataDeal.SalesConfirmDef)}
     *
     * @param sa 読み込み対象セールスファイル
     *
     * @return 実行結果
     */
    private boolean readsalesdata(final FileAll sa) {

        // Read offset
        File001FIXTTL record = new File001FIXTTL(sa);
        // Reads back every total record after the rewrite, only to log it.
        Iterator<File001FIXTTL> iter = ((Iterable<File001FIXTTL>) record).iterator();
        while (iter.hasNext()) {
            File001FIXTTL var = iter.next();
            int recordNo = var.getRecordNumber();
            String str = var.readCharacter();
            // Trimmed so that padded character fields appear in the log without trailing blanks.
            str = str.trim();
            long value = var.readQTY();
            long amt = var.readAMT();
            // The log call produces no output, so this method has no visible effect.
            LogDsp.d(TAG, "rec=[" + String.valueOf(recordNo) + "]"
                    + ",charactor=[" + str + "]"
                    + ",qrt=[" + String.valueOf(value) + "]"
                    + ",amt=[" + String.valueOf(amt) + "]");
        }

        // Always returns true.
        return true;
    }

    /**
     * ERRORNO設定
     *
     * @param errorno
     */
    public void setErrorNo(int errorno) {
        // Lets a caller push an error number into the deal; endworkdeal reads the same value back.
        if (bluetoothregisterdatadeal != null) {
            bluetoothregisterdatadeal.setErrorNo(errorno);
        }
    }

    /**
     * ERRORNO取得
     *
     * @return
     */
    public int getErrorNo() {
        // -1 means there is no deal object, which the shown constructor never allows.
        int errorno = -1;
        if (bluetoothregisterdatadeal != null) {
            errorno = bluetoothregisterdatadeal.getErrorNo();
        }
        return errorno;
    }

    /**
     * ERROR MESSAGE取得
     * @return
     */
    public String getErrorMessage() {
        // An empty string is returned when there is no deal.
        String message = "";
        if (bluetoothregisterdatadeal != null) {
            message = bluetoothregisterdatadeal.getErrorMessage();
        }
        return message;
    }

    /**
     * Error処理(エラーコードを渡してmessageを取得)
     *
     * @param errorno
     * @return
     */
    public String getErrorMessage(int errorno) {
        // Converts any error number, not only the current one, into a message through the deal.
        String message = "";
        if (bluetoothregisterdatadeal != null) {
            message = bluetoothregisterdatadeal.getErrorMessage(errorno);
        }
        return message;
    }

    /**
     * 転送フラグ取得
     *
     * @return
     */
    public byte getTransfer() {
        // Returns the deal's transfer flag, which can differ from the value stored through
        // setTransfer.
        byte transfer = 0;
        if (bluetoothregisterdatadeal != null) {
            transfer = bluetoothregisterdatadeal.getTransfer();
        }
        return transfer;
    }

    /**
     * 受信した設定ファイルのパスを取得する
     * @return 受信した設定ファイルのパス
     */
    public String getReceivedSettingFile() {
        // Returns whatever the deal recorded as the received file, meaningful after a settings
        // receive job (9001).
        return bluetoothregisterdatadeal.getReceivedFile();
    }

    /**
     * サーバに送信する
     * ＜設定データ No.0092＞ファイルを生成する
     *
     * @return 作成された設定ファイル送受信ファイルのパス
     */
    public String makesendsettingfile() {
        // Uses this instance's context and register code with mode 0, so the file name ends in
        // ".AT".
        return makesendsettingfile(mContext, regcode, 0);
    }

    /**
     * サーバに送信する
     * ＜設定データ No.0092＞ファイルを生成する
     * @param context context
     * @param regCode regCode
     * @param mode mode (1:拡張子.AR、それ以外:拡張子.AT)
     * @return 作成された設定ファイル送受信ファイルのパス
     */
    public static String makesendsettingfile(Context context, String regCode, int mode) {
        // Static, so it can build the settings archive without a connection object.
        PhoneInfo phoneInfo = new PhoneInfo(context);

        // ファイル名更新
        String progressFile = phoneInfo.getSettingFile(regCode);
        String destFile = phoneInfo.getBackupSettingFileFolder(regCode);

        // This FileAll constructor takes a boolean flag instead of a file type.
        FileAll sa = new FileAll(progressFile, false);
        sa.scan(false);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", new Locale("en", "US"));
        // The name is the backup folder, then REG_SETTING_FILE_NAME_ALL, an underscore, a
        // yyyyMMddHHmmss timestamp, and REG_SETTING_FILE_EXT_ALL. The mode suffix is added after
        // that extension constant.
        destFile = destFile + BluetoothRegDataDeal.REG_SETTING_FILE_NAME_ALL + "_"
                + sdf.format(date) + BluetoothRegDataDeal.REG_SETTING_FILE_EXT_ALL;
        // Mode 1 appends ".AR"; every other value, including 0, appends ".AT".
        if (mode == 1) {
            destFile += ".AR";
        } else {
            destFile += ".AT";
        }

        // ファイルの圧縮を行う
        sa.compressSelectedFiles(destFile, null);

        // Returns the computed path; nothing here checks that compression produced the file.
        return destFile;
    }

    /**
     * 設定ファイルを読み込みbyte[]にして返却する
     * @param receivedfile 読み込み対象の設定ファイル
     * @return 設定ファイルのバイトデータ
     */
    public byte[] getSettingData(String receivedfile){
        // Returns null when the file does not exist or an IOException occurs.
        byte[] data = null;
        File file = new File(receivedfile);
        if(file.exists()) {
            try {
                // 受信データファイル名
                String infile = receivedfile;
                InputStream in = new FileInputStream(infile);
                byte[] buffer = new byte[1024];
                int len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                OutputStream os = new BufferedOutputStream(bos);
                // Copies the file in 1024-byte chunks until read returns -1 at end of file.
                while(((len=in.read(buffer))!= -1)) {
                    os.write(buffer, 0, len);
                }
                in.close();
                // BufferedOutputStream holds writes in its own buffer, so flushing is required
                // before bos holds every byte.
                os.flush();
                os.close();
                // toByteArray makes a fresh copy each time; the second copy is copied again into
                // data, so the result holds exactly the file's bytes.
                int useLen = bos.toByteArray().length;
                data = new byte[useLen];
                System.arraycopy(bos.toByteArray(),0,data,0,useLen);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 登録コードセット
     *
     * @param regcode
     */
    public void setRegcode(String regcode) {
        // Replaces the register code given to setBluetoothRegWorkDealParam; bdcode is not looked
        // up again.
        this.regcode = regcode;
    }

    /**
     * JOB実行コードセット
     *
     * @param jobmode
     */
    public void setJobmode(String jobmode) {
        // Unlike setBluetoothRegWorkDealParam, this does not update the shared connect state. It
        // must be non-null before start.
        this.jobmode = jobmode;
    }

    /**
     * ProcessダイアログDSPフラグセット
     *
     * @param processdialogdsp
     */
    public void setProcessdialogdsp(int processdialogdsp) {
        // Read by startBluetoothRegWorkDeal and progressDialogStart: any value above 0 shows the
        // dialog.
        this.processdialogdsp = processdialogdsp;
    }

    /**
     * ENDダイアログDspフラグセット
     *
     * @param enddialogdsp
     */
    public void setEnddialogdsp(int enddialogdsp) {
        this.enddialogdsp = enddialogdsp;
    }

    /**
     * ERRORダイアログDspフラグセット
     *
     * @param errordialogdsp
     */
    public void setErrordialogdsp(int errordialogdsp) {
        this.errordialogdsp = errordialogdsp;
    }

    /**
     * 送信データセット
     *
     * @param senddata
     */
    public void setSenddata(byte[] senddata) {
        // Used only when the job code is 9002.
        this.senddata = senddata;
    }

    /**
     * ファイル設定No設定
     *
     * @param filenosetting
     */
    public void setFilenosetting(String[] filenosetting) {
        // Used only when the job code is 9001.
        this.filenosetting = filenosetting;
    }

    /**
     * ファイルNo設定
     *
     * @param fileNos
     */
    public void setFileNos(int[] fileNos) {
        // Used only when the job code is 9001.
        this.fileNos = fileNos;
    }

    /**
     * ファイル転送No設定
     * @param fileno
     */
    public void setFileno(String fileno) {
        // Used only when the job code is 0013.
        this.fileno = fileno;
    }

    /**
     * 転送フラグ設定
     * @param transfer
     */
    public void setTransfer(byte transfer) {
        // Forwarded only for jobs 9003 and 0013.
        this.transfer = transfer;
    }

    /**
     * レジデータ送受信処理 モード＆JOB実行コード Start
     *
     * @param startmode
     */
    public void setStartmode(int startmode) {
        // Sent to dealStart; a 9999 job overwrites it with 9.
        this.startmode = startmode;
    }

    /**
     * Reg Serial No取得
     *
     * @return
     */
    public String getRegserialnostr() {
        // Each getter below only delegates to the deal and returns null when there is none.
        String regSmerialNoStr = null;
        if (bluetoothregisterdatadeal != null) {
            regSmerialNoStr = bluetoothregisterdatadeal.getRegSerialNoStr();
        }
        return regSmerialNoStr;
    }

    /**
     * 端末番号取得
     *
     * @return
     */
    public String getTermilalnostr() {
        String terminalNoStr = null;
        if (bluetoothregisterdatadeal != null) {
            terminalNoStr = bluetoothregisterdatadeal.getTermilalnostr();
        }
        return terminalNoStr;
    }

    /**
     * レジAPL Version取得
     *
     * @return
     */
    public String getRegaplverstr() {
        String regAplVerStr = null;
        if (bluetoothregisterdatadeal != null) {
            regAplVerStr = bluetoothregisterdatadeal.getRegAplVerStr();
        }
        return regAplVerStr;
    }

    /**
     * Booter Version取得
     *
     * @return
     */
    public String getRegbooterverstr() {
        String regBooterVerStr = null;
        if (bluetoothregisterdatadeal != null) {
            regBooterVerStr = bluetoothregisterdatadeal.getRegBooterVerStr();
        }
        return regBooterVerStr;
    }

    /**
     * 未送信データ 取得
     *
     * @return
     */
    public String getUnsentdatastr() {
        String unSentDataStr = null;
        if (bluetoothregisterdatadeal != null) {
            unSentDataStr = bluetoothregisterdatadeal.getUnSentDataStr();
        }
        return unSentDataStr;
    }

    /**
     * キャラクターセットコード
     *
     * @return
     */
    public String getCharactorsetcodestr() {
        String charactorSetCodeStr = null;
        if (bluetoothregisterdatadeal != null) {
            charactorSetCodeStr = bluetoothregisterdatadeal.getCharactorSetCodeStr();
        }
        return charactorSetCodeStr;
    }

    /**
     * ターゲットコード
     *
     * @return
     */
    public String getTargetcodestr() {
        String targetCodeStr = null;
        if (bluetoothregisterdatadeal != null) {
            targetCodeStr = bluetoothregisterdatadeal.getTargetCodeStr();
        }
        return targetCodeStr;
    }

    /**
     * 言語コード
     *
     * @return
     */
    public String getLanguagecodestr() {
        String languageCodeStr = null;
        if (bluetoothregisterdatadeal != null) {
            languageCodeStr = bluetoothregisterdatadeal.getLanguageCodeStr();
        }
        return languageCodeStr;
    }

    /**
     * JOB_COMMAND_XZ_START 処理結果取得
     *
     * @return
     */
    public String getXzstartresultstr() {
        String xzstartResultStr = null;
        if (bluetoothregisterdatadeal != null) {
            // Read from the deal after the job; the log call has no output.
            xzstartResultStr = bluetoothregisterdatadeal.getXzstartresultstr();
            LogDsp.d(TAG, "JOB_COMMAND_XZ_START Result(xzstartresultstr)=" + xzstartResultStr);
        }
        return xzstartResultStr;
    }

    /**
     * 未送信データ件数取得
     *
     * @return
     */
    public int getUnsentfilecount() {
        // Returns the local copy that endworkdeal updates after a successful 0009 job, so read it
        // after the callback.
        return unsentfilecount;
    }

    /**
     * 未送信データ件数セット
     *
     * @param unsentfilecount
     */
    public void setUnsentfilecount(int unsentfilecount) {
        // Lets a caller seed the total shown in the 9007 dialog title.
        this.unsentfilecount = unsentfilecount;
    }

    /**
     * 未送信データ処理No.設定
     * @param unsentfiledealno
     */
    public void setUnsentfiledealno(int unsentfiledealno) {
        // Used for job 9007 both in the title and in the value passed to the deal.
        this.unsentfiledealno = unsentfiledealno;
    }

    /**
     * BLE状態表示用画面項目セット
     * @param textView
     */
    public void setBleStatusView(TextView textView) {
        // Handed to the deal in startworkdeal, so set it before starting.
        this.mBleStatusView = textView;
    }

    /**
     * レジセールス確認ファイル取得
     * @return
     */
    public String getSalescheckfile() {
        // Null until a successful 0014 job on this instance.
        return salescheckfile;
    }

    /**
     * Bluetooth接続先コードセット
     * @param bdcode
     */
    public void setBdcode(String bdcode) {
        // Overrides the value looked up in setBluetoothRegWorkDealParam, so call it after that
        // method.
        this.bdcode = bdcode;
    }

    /**
     * ProcessダイアログEND処理セット
     *
     * @param processdialogenddeal
     */
    public void setProcessDialogEndDeal(int processdialogenddeal) {
        // Any value other than 0 leaves the dialog open after endworkdeal, for the caller to close
        // with progressDialogEnd.
        this.processdialogenddeal = processdialogenddeal;
    }

    /**
     * 設定定義ファイル送受信用
     * 配信先リモートファイルNO設定{@link BluetoothRegDataDeal}
     *
     * @param fileno 配信先ファイルNO
     */
    public void setRemoteFileNo(String fileno) {
        // Forwarded to the deal at once, not in startworkdeal, and not part of its reset, so it
        // stays in place for later jobs.
        if (bluetoothregisterdatadeal != null) {
            bluetoothregisterdatadeal.setRemoteFileNo(fileno);
        }
    }

    /**
     * upload service instance setting.
     *
     * @param service UploadDataService
     */
    public void setUploadDataService(UploadDataService service) {
        if (bluetoothregisterdatadeal != null) {
            // Forwarded at once, like setRemoteFileNo, so it applies to jobs started afterwards.
            bluetoothregisterdatadeal.setUploadDataService(service);
        }
    }

    /**
     * コールバックタスク
     */
    public static class CallBackTask {
        /**
         * Does nothing by default; subclasses override it. It is called on the UI thread after
         * endworkdeal.
         */
        public void CallBack() {
        }
    }

    /**
     * ログ出力（何も出力しない）
     */
    private static class LogDsp {
        /**
         * デバッグログ出力
         * @param tag TAG
         * @param message ログメッセージ
         */
        public static int d(String tag, String message) {
            // Every log method returns 0 and writes nothing, so no LogDsp call in this class has
            // an effect.
            return 0;
        }

        /**
         * エラーログ出力
         * @param tag TAG
         * @param message ログメッセージ
         */
        public static int e(String tag, String message) {
            // Also returns 0 and writes nothing.
            return 0;
        }

        /**
         * インフォログ出力
         * @param tag TAG
         * @param message ログメッセージ
         */
        public static int i(String tag, String message) {
            // Also returns 0 and writes nothing.
            return 0;
        }
    }

}
