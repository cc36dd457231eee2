package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;

/**
 * LogDsp keeps the usual log call shapes, but every method returns 0 and prints nothing. The
 * string concatenations passed to it, such as "mFileNo=" + mFileNo, are still evaluated.
 */
public class BluetoothRegDataDeal {
    // ログ出力は無効化されている
    private static class LogDsp {
        public static int e(String tag, String msg) { return 0; }
        public static int d(String tag, String msg) { return 0; }
        public static int i(String tag, String msg) { return 0; }
    }

    /**
     * START relies on the int default of 0 and END is 1. Neither is final, so assigning either one
     * changes the value for every instance.
     */
    public static int SENDRECEIVEDDATADEALMODE_START;
    public static int SENDRECEIVEDDATADEALMODE_END = 1;

    
    private Context mContext;
    private String REG_DATA_FOLDER_SETTING;
    private String REG_DATA_FOLDER_SETTING_BACKUP;
    private String REG_DATA_FOLDER_SALES;
    
    private BluetoothGatt mGatt;
    
    private int sendreceivedatadealMode;
    
    private String regserialnostr;
    private String regaplverstr;
    private String regbooterverstr;
    private String unsentdatastr;
    private String charactorsetcodestr;
    private String targetcodestr;
    private String languagecodestr;

    private int errorno;

    private int processdialogdsp;
    
    private CustomizedProgressDialog mCustomizedProgressDialog;
    private String processdialogtitle;

    private int mProgressDialogCanceled;
    
    private String mRegCode;
    private String mJobMode;
    private String mFileNo;
    private String mStartRecordNo;
    private String mEndRecordNo;
    private String mFileDateTime;
    private String[] mFileNoSetting;
    
    private String mInDate;     // 日付
    private String mInTime;     // 時間

    private byte mComp;
    private byte mTransfer;
    private static String WRITEFILE_NAME_HEAD = "FILE";

    private File mFile;
    private FileOutputStream mFileOut;
    private String mWriteFilePath;
    private String mWriteFileName;
    private String mUseFileName;
    private String mUseFilePath;

    private UploadDataService uploaddataservice;

    private byte[] mSendData;

    /**
     * 時刻設定コマンド送信
     */
    public void SendDateTimeTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** SendDateTimeTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // The date and time are read when the task is built, so later changes to mInDate or
        // mInTime do not reach a task that has already started.
        String setDate = mInDate;
        String setTime = mInTime;

        if (mJobMode != null && mJobMode.length() > 0) {
        	//Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.setDateTime(setDate,setTime);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "SendDateTimeTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }
            LogDsp.d("BluetoothRegDataDeal", "*** SendDateTimeTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * 疎通確認(エコーバック)
     */
    public void SendReceiveEchoBackTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** SendReceiveEchoBackTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");


        if (mJobMode != null && mJobMode.length() > 0) {
            //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){

                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "SendReceiveEchoBackTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }
            LogDsp.d("BluetoothRegDataDeal", "*** SendReceiveEchoBackTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }
 

    /**
     * 登録データ情報取得通信実行関数
     */
    public void ReceiveRegInfoTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** ReceiveRegInfoTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        
        // The reply fields are emptied before launching, so a run that fills nothing leaves them
        // empty rather than holding an earlier reply.
        regserialnostr = "";
        regaplverstr = "";
        regbooterverstr = "";
        unsentdatastr = "";
        charactorsetcodestr = "";
        targetcodestr = "";
        languagecodestr = "";

        if (mJobMode != null && mJobMode.length() > 0) {
        	//Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "ReceiveRegInfoTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }
            LogDsp.d("BluetoothRegDataDeal", "*** ReceiveRegInfoTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }
    
    /**
     * 設定データ取得通信実行関数
     */
    public void ReceiveSettingTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSettingTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // These fields are set before validation, so they change even when the call ends with an
        // error code.
        mComp = 99;
        mTransfer = 80;
        mStartRecordNo = "0000";
        mEndRecordNo = "0000";

        if (mJobMode != null && mJobMode.length() > 0) {
            // The settings transfer also needs mFileNo, and a missing one reuses -60008.
            if (mFileNo != null && mFileNo.length() > 0) {
                //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                if(mGatt != null){

                   SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                    sendreceivedatadealtask.setJobmode(mJobMode);
                    sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                    LogDsp.d("BluetoothRegDataDeal", "ReceiveSettingTaskDeal Error(connectGatt = null)");
                    errorno = -60001;
                    CommandHandlerSendMessage(1009);
                }

                LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSettingTaskDeal END ***");
            }else{
                errorno = -60008;
                CommandHandlerSendMessage(1009);
            }
            
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * 設定データ送信通信実行関数
     */
    public void SendSettingTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** SendSettingTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // These fields are set before any check, even when the call fails.
        mComp = 99;
        mTransfer = 83;
        mStartRecordNo = "0000";
        mEndRecordNo = "0000";

        // mSendData is checked before the job mode, so when both are missing the error reported is
        // -60007, not -60008.
        if (mSendData == null) {
            errorno = -60007;
            CommandHandlerSendMessage(1009);
            return;
        }


        if (mJobMode != null && mJobMode.length() > 0) {
            if (mFileNo != null && mFileNo.length() > 0) {
                
                //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                if(mGatt != null){
                    SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                    sendreceivedatadealtask.setJobmode(mJobMode);
                    sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    LogDsp.d("BluetoothRegDataDeal", "SendSettingTaskDeal Error(connectGatt = null)");
                    errorno = -60001;
                    CommandHandlerSendMessage(1009);
                }

                LogDsp.d("BluetoothRegDataDeal", "*** SendSettingTaskDeal END ***");
            }else{
                errorno = -60008;
                CommandHandlerSendMessage(1009);
            }
            
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }


    /**
     * 売上データ取得通信実行関数
     */
    public void ReceiveSalesTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "mFileNo="+ mFileNo);

        // mTransfer is not reset here, so it keeps the value from the previous call, and openFile
        // puts that value into the file name.
        mComp = 110;
        mStartRecordNo = "0000";
        mEndRecordNo = "0000";

        if (mJobMode != null && mJobMode.length() > 0) {

            // Only job mode "9003" requires mFileNo; every other mode proceeds without it.
            if(mJobMode.equals("9003")) {
                //売上データ取得
                if (mFileNo != null && mFileNo.length() > 0) {
                    //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                    if(mGatt != null){
                        SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                        sendreceivedatadealtask.setJobmode(mJobMode);
                        sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        LogDsp.d("BluetoothRegDataDeal", "ReceiveSalesTaskDeal Error(connectGatt = null)");
                        errorno = -60001;
                        CommandHandlerSendMessage(1009);
                    }
                    LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesTaskDeal END ***");
                } else {
                    errorno = -60008;
                    CommandHandlerSendMessage(1009);
                }

            }else {
                //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                if(mGatt != null){
                    SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                    sendreceivedatadealtask.setJobmode(mJobMode);
                    sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    LogDsp.d("BluetoothRegDataDeal", "ReceiveSalesTaskDeal Error(connectGatt = null)");
                    errorno = -60001;
                    CommandHandlerSendMessage(1009);
                }
                LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesTaskDeal END ***");
            }
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * オンライン⇔オフライン切替通信実行関数
     */
    public void RemoteTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** RemoteTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "mFileNo="+ mFileNo);

        // Only mComp is set here; the record numbers keep whatever values they already had.
        mComp = 99;

        if (mJobMode != null && mJobMode.length() > 0) {
            if (mFileNo != null && mFileNo.length() > 0) {
                //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
                if(mGatt != null){
                    SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                    sendreceivedatadealtask.setJobmode(mJobMode);
                    sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    LogDsp.d("BluetoothRegDataDeal", "RemoteTaskDeal Error(connectGatt = null)");
                    errorno = -60001;
                    CommandHandlerSendMessage(1009);
                }

                LogDsp.d("BluetoothRegDataDeal", "*** RemoteTaskDeal END ***");
            }else{
                errorno = -60008;
                CommandHandlerSendMessage(1009);
            }
            
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * 未送信データ取得通信実行関数
     */
    public void SendUnSentDataDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** SendUnSentDataGetDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        // Unlike the sales request, this one never checks mFileNo.
        mComp = 110;
        mStartRecordNo = "0000";
        mEndRecordNo = "0000";

        if (mJobMode != null && mJobMode.length() > 0) {
            //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "SendUnSentDataGetDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }

            LogDsp.d("BluetoothRegDataDeal", "*** SendUnSentDataGetGetDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }

    /**
     * 売上確定通信実行関数
     */
    public void ReceiveSalesConfirmTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesConfirmTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        if (mJobMode != null && mJobMode.length() > 0) {
            //Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "ReceiveSalesConfirmTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }

            LogDsp.d("BluetoothRegDataDeal", "*** ReceiveSalesConfirmTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }
    }



    /**
     * Bluetooth切断処理用
     */
    private void bledisconnectTaskDeal() {
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");
        LogDsp.d("BluetoothRegDataDeal", "*** bledisconnectTaskDeal START ***");
        LogDsp.d("BluetoothRegDataDeal", "*********************************************************");

        if (mJobMode != null && mJobMode.length() > 0) {
        	//Bluetoothロガーマネジャーがインスタンス化されている時のみ処理
            if(mGatt != null){
                SendReceiveDataDealResponseTask sendreceivedatadealtask = new SendReceiveDataDealResponseTask();
                sendreceivedatadealtask.setJobmode(mJobMode);
                sendreceivedatadealtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                LogDsp.d("BluetoothRegDataDeal", "bledisconnectTaskDeal Error(connectGatt = null)");
                errorno = -60001;
                CommandHandlerSendMessage(1009);
            }
        	LogDsp.d("BluetoothRegDataDeal", "*** bledisconnectTaskDeal END ***");
        }else{
            errorno = -60008;
            CommandHandlerSendMessage(1009);
        }

    }

    public void sendreceivedatadealModeStart(){
        sendreceivedatadealMode = SENDRECEIVEDDATADEALMODE_START;
    }
    private void sendreceivedatadealModeEnd(){
        sendreceivedatadealMode = SENDRECEIVEDDATADEALMODE_END;
    }


    /**
     * This overload uses the horizontal style and a title that is not fixed.
     */
    public void progressDialogStart(int maxcount,String dialogtitle){
        progressDialogStart(maxcount,dialogtitle,false);
    }

    /**
     * With maxcount 0 the progress bar maximum is left unset.
     */
    public void progressDialogStart(String dialogtitle){
        progressDialogStart(0,dialogtitle,false);
    }

    public void progressDialogStart(int maxcount,String dialogtitle,boolean titlefixedflg){
        progressDialogStart(maxcount,dialogtitle,titlefixedflg, CustomizedProgressDialog.PROGRESSDIALOG_STYLE_HORIZONTAL);
    }



    /**
     * When no dialog exists, it is built only if the title is fixed or processdialogdsp is
     * non-zero. If a dialog already exists, only its title, maximum and cancel button are updated,
     * and progressDialogStyle is ignored.
     */
    public void progressDialogStart(int maxcount,String dialogtitle,boolean titlefixedflg,int progressDialogStyle){

        if(mCustomizedProgressDialog == null){
            if(!titlefixedflg){
                if(processdialogdsp == 0){
                    return;

                }
            }
            mCustomizedProgressDialog = new CustomizedProgressDialog(mContext);

            //タイトルが固定で無い場合処理を実施する

            String dialogtitlestr;
            // Title priority, lowest first: the resource default, then processdialogtitle (only
            // when the title is not fixed), then a non-empty dialogtitle argument.
            dialogtitlestr = mContext.getString(R.string.dialog_title_process);
            if(!titlefixedflg){
                if((processdialogtitle != null)&&(processdialogtitle.length() > 0)){
                    dialogtitlestr = processdialogtitle;
                }
            }

            if((dialogtitle != null)&&(dialogtitle.length() > 0)){
                dialogtitlestr  = dialogtitle;
            }

            mCustomizedProgressDialog.setMessage(dialogtitlestr);

            // プログレスダイアログの表示フラグを更新
            processdialogdsp = 2;

            // processdialogdsp must already be 2 at this point, because progressDialogStyleSet
            // allows the horizontal style only in that state.
            progressDialogStyleSet(progressDialogStyle);


            // On cancel, the dialog is replaced by a new material-style one showing the cancel
            // message. The replacement has no cancel listener, so cancel fires at most once per
            // dialog built here. Because mCustomizedProgressDialog stays non-null, a later
            // progressDialogStart only retitles the replacement and re-enables its cancel button.
            mCustomizedProgressDialog.setOnCancelButtonClickListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if(mCustomizedProgressDialog.isShowing()){
                        progressdialogCancelButtonEnabled(false);
                    }

                    mCustomizedProgressDialog = null;
                    mCustomizedProgressDialog = new CustomizedProgressDialog(mContext);

                    mCustomizedProgressDialog.setMessage(mContext.getString(R.string.dialog_title_process_cancel));
                    progressDialogStyleSet(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
                    mCustomizedProgressDialog.show();


                    // The flag is shared with uploaddataservice so that work running there can see
                    // the cancel.
                    mProgressDialogCanceled = 1;
                    if(uploaddataservice != null){
                        uploaddataservice.setProgressDialogCanceled(true);
                    }
                }
            });


            mCustomizedProgressDialog.setProgressBarProgress(0);

            if(maxcount > 0){
                mCustomizedProgressDialog.setProgressBarMax(maxcount);
            }

            mCustomizedProgressDialog.show();
            // The cancel flag is reset only when a new dialog is built; the update branch leaves
            // an earlier cancel in place.
            mProgressDialogCanceled = 0;
        }else{
            //既に表示されているダイアログのタイトルを更新する。
            processdialogTitleReSet(dialogtitle,titlefixedflg);

            if(maxcount > 0){
                mCustomizedProgressDialog.setProgressBarMax(maxcount);
            }

            // This re-enables the cancel button that the cancel handler disables.
            progressdialogCancelButtonEnabled(true);
        }


    }

    /**
     * The material style is used unless processdialogdsp is 2 and the horizontal style was
     * requested.
     */
    private void progressDialogStyleSet(int progressDialogStyle){
        if (mCustomizedProgressDialog != null) {
            //ダイアログが表示されていない場合または、設定値が水平両用の設定値以外の場合、マテリアルデザインのダイアログを適用する
            if (processdialogdsp != 2 || progressDialogStyle !=  CustomizedProgressDialog.PROGRESSDIALOG_STYLE_HORIZONTAL) {
                mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
            } else {
                mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_HORIZONTAL);
            }
        }
    }

    /**
     * Progress updates are ignored unless processdialogdsp is 2 and a dialog exists.
     * progressDialogEnd does not reset processdialogdsp.
     */
    public void progressDialogSet(int progressvalue){
        if(processdialogdsp == 2) {
            if (mCustomizedProgressDialog != null) {
                mCustomizedProgressDialog.setProgressBarProgress(progressvalue);
            }
        }

    }
    //
    // ダイアログのタイトルを記載する
    //
    private void processdialogTitleReSet(String dialogtitle,boolean titlefixedflg){
        if(mCustomizedProgressDialog != null) {

            //タイトルが固定で無い場合処理を実施する

            String dialogtitlestr;
            dialogtitlestr = mContext.getString(R.string.dialog_title_process);
            if(!titlefixedflg){
                if((processdialogtitle != null)&&(processdialogtitle.length() > 0)){
                    dialogtitlestr = processdialogtitle;
                }
            }

            if((dialogtitle != null)&&(dialogtitle.length() > 0)){
                dialogtitlestr  = dialogtitle;
            }

            mCustomizedProgressDialog.setMessage(dialogtitlestr);

        }
    }

    private void progressdialogCancelButtonEnabled(boolean enabled){
        if(mCustomizedProgressDialog != null){
            mCustomizedProgressDialog.setCancelButtonEnabled(enabled);
        }
    }


    // プログレスダイアログのタイトルを更新する
    public void processdialogTitleSet(String dialogtitle){
        //プログレスプログレスバーがない場合は、なにもせずに処理を抜ける。
        if(mCustomizedProgressDialog != null) {

            // Unlike processdialogTitleReSet, this ignores processdialogtitle: the title is either
            // the argument or the resource default.
            String dialogtitlestr;
            dialogtitlestr = mContext.getString(R.string.dialog_title_process);

            if((dialogtitle != null)&&(dialogtitle.length() > 0)){
                dialogtitlestr  = dialogtitle;
            }

            mCustomizedProgressDialog.setMessage(dialogtitlestr);
        }
    }

    /**
     * プログレスダイアログの終了処理
     *
     * 概要：プログレスダイアログの終了処理
     */
    public void progressDialogEnd(){
        if(mCustomizedProgressDialog != null){
            if(mCustomizedProgressDialog.isShowing()){
                mCustomizedProgressDialog.dismiss();
            }
        }
        // The field is cleared even if the dialog was not showing. The next progressDialogStart
        // therefore builds a fresh dialog with its cancel listener, including after a cancel
        // swapped in a replacement.
        mCustomizedProgressDialog = null;	//プログレスダイアログを一度表示した場合はインスタンス化されるのでnullをセットする。
    }

    /**
     * References are only cleared here. After this, writeFile does nothing until openFile runs
     * again.
     */
    private void noFileMake(){
    	mFile = null;
    	mFileOut = null;
    	
    	mWriteFilePath = null;
    	mWriteFileName = null;
    	mUseFilePath = null;
    	mUseFileName = null;
    }
    
    /**
     * mJobMode must be non-null, since equals is called on it.
     */
    private void openFile() {
    	
    	String mSettingFileNo;
    	// A file number of four or more characters drops only its first character: "1005" gives
    	// "005" and "12345" gives "2345". Anything shorter, or null, gives "999".
    	if(mFileNo != null && mFileNo.length() >= 4) {
    		mSettingFileNo = mFileNo.substring(1);
    	}else {
        	mSettingFileNo = "999";
    	}
    	

    	String mSettingTransfer;
    	// A non-zero mTransfer becomes one character of the platform default charset; zero adds
    	// nothing to the name.
    	if(mTransfer != 0x00) {
    		byte[] bytes = {mTransfer};
    		mSettingTransfer = new String(bytes);
    	}else {
    		mSettingTransfer = "";
    	}
    	

    	String mSettingFileDateTime;
    	if(mFileDateTime != null && mFileDateTime.length() > 0){
    		mSettingFileDateTime = mFileDateTime;
    	}else {
        	Date writeFileDate = new Date();
            // Locale.US keeps the digits ASCII on any device locale. The time zone is the device
            // default.
            SimpleDateFormat writeFileSimpleFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.US);
            mSettingFileDateTime= writeFileSimpleFormat.format(writeFileDate);
    	}
    	
    	int fileNoSettingArrayLine = 0;
    	if(mFileNoSetting != null){
    		fileNoSettingArrayLine = mFileNoSetting.length;
    	}

    	// Example with mFileNo "1005" and mTransfer 0: FILE005_<yyyyMMddHHmmss>.005, plus ".IR" or
    	// ".AR" for job "9001". ".IR" is used when mFileNoSetting has entries.
    	String filename = WRITEFILE_NAME_HEAD + mSettingFileNo + 
    			mSettingTransfer + "_" + mSettingFileDateTime + "." + mSettingFileNo;
    	if(mJobMode.equals("9001")){
			if (fileNoSettingArrayLine>0){
				filename += ".IR";
			}else{
				filename += ".AR";
			}
    	}
    	
    	mWriteFileName = new StringBuffer()
        .append(filename)
        .toString();

    	// The use name has no timestamp: FILE005.005 for the example above.
    	mUseFileName = WRITEFILE_NAME_HEAD + mSettingFileNo + 
    			mSettingTransfer + "." + mSettingFileNo;
    	
    	String mSettingRegSerialNo = mRegCode;
        mWriteFilePath = mContext.getFilesDir() + "/" +mSettingRegSerialNo;
                
        // For jobs "9003", "9005" and "9007", both paths are the sales folder. Any other job
        // writes into the settings backup folder and separately prepares the settings folder.
        if(mJobMode.equals("9003") || mJobMode.equals("9005") || mJobMode.equals("9007")){
        	mUseFilePath = mWriteFilePath + REG_DATA_FOLDER_SALES;
        	mWriteFilePath = mUseFilePath;
        }else{
    		mUseFilePath = mContext.getFilesDir() + "/" +mSettingRegSerialNo + REG_DATA_FOLDER_SETTING;
            mWriteFilePath += REG_DATA_FOLDER_SETTING_BACKUP;
        }

        LogDsp.d("BluetoothRegDataDeal", "writeFile PATHname="+mWriteFilePath);

        File file_Dir = new File(mWriteFilePath);

        // Both folders are created and the mkdirs results are not checked. Existing folders are
        // left as they are.
        file_Dir.mkdirs();
        file_Dir = new File(mUseFilePath);
        file_Dir.mkdirs();


        // No separator is added between the folder and the file name, so the folder constants must
        // carry their own trailing separator.
        String writeFilePathName = mWriteFilePath + mWriteFileName;
        LogDsp.d("BluetoothRegDataDeal", "writeFile filename="+writeFilePathName);
        mFile = new File(writeFilePathName);

        try {
			// The stream opens in overwrite mode. With a fixed mFileDateTime, a repeated transfer
			// replaces the earlier file of the same name; an exception is only printed.
			mFileOut = new FileOutputStream(mFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Each chunk is flushed at once. Write errors are printed and not rethrown, so the caller
     * keeps sending chunks.
     */
    private void writeFile(byte[] data, int len) {
    	if(mFile == null) {
    		return;
    	}
        try {
			mFileOut.write(data, 0, len);
			mFileOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
