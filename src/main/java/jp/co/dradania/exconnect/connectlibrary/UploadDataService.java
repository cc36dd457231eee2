/*
 * Uploads a Reg's saved sales files to the cloud, and on request its setting file.
 * uploadCloudServiceUntreatedSalesData scans the Reg's sales folder in two passes, X/Z files first
 * and then G files, and sends each through cloudsendsalesdatadeal. That method deletes a file and
 * its uncompressed companion only after the upload is accepted. Progress advances on an optional
 * dialog set with setCustomizedProgressDialog and reaches the setProgressMax value at the end,
 * while setProgressDialogCanceled stops the scan between files. Failures are collected in
 * errorlist, and dataconnecterror keeps the latest error detail for both kinds of upload.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;

/**
 * Ｃｌｏｕｄデータアップロード業務
 */

public class UploadDataService {

    private final static String TAG = "UploadDataService";

    /**
     * Matches names such as FILE001Z_12345678901234.001: FILE, three digits, the kind letter at
     * index 7, an underscore, 14 digits, a dot and three digits.
     */
    private final static String SALESDATAFILE_FORMAT = "FILE[0-9]{3}[X,Z]_[0-9]{14}\\.[0-9]{3}";

    Context mContext = null;
    private DataConnectError dataconnecterror = null;
    private CloudSendSalesData cloudsendsalesdata = null;

    // プログレスダイアログ
    private CustomizedProgressDialog mCustomizedProgressDialog = null;
    private int progress = 0;
    private int progressmax = 0;

    // プログレスダイアログキャンセル
    private boolean mProgressDialogCanceled = false;

    // アップロード未処理ファイル
    private String untreatedfile = null;

    // 処理エラーファイル一覧
    private ArrayList<String[]> errorlist = null;

    /**
     * コンストラクタ
     * @param context
     */
    public UploadDataService(Context context){
        mContext = context;
    }

    /**
     * 未アップロードファイルをすべてＣｌｏｕｄにアップロードする
     * @param regcode
     */
    public void uploadCloudServiceUntreatedSalesData(String regcode) {

        // 未処理データのアップロード
        String settingFilefilename = null;

        // 未アップロードデータのファイル一覧の取得
        String folder = new PhoneInfo(mContext).getSalesFileFolder(regcode);
        File dir = new File(folder);
        File lists[] = dir.listFiles();

        // A missing or unreadable folder ends the upload with nothing done.
        if (lists == null) {return;}

        // progress restarts at 0 but progressmax does not, so the caller sets the total before
        // calling.
        progress = 0;

        for (File file : lists) {

            settingFilefilename = file.getName();

            if (settingFilefilename.matches(SALESDATAFILE_FORMAT) && file.exists()) {

                // Skips the one file named by setUntreatedfile; with none set, every matching file
                // is sent.
                if((untreatedfile != null && !settingFilefilename.equals(untreatedfile)) || untreatedfile == null){

                    // The kind letter is at index 7: Z gives mode 1 and X gives mode 0. For
                    // example, FILE001Z_... has 'Z' at index 7.
                    int mode = settingFilefilename.indexOf('Z') == 7 ? 1 : 0;

                    String filenameXZ = folder + settingFilefilename;
                    Log.d(TAG,"filename(XZ)="+filenameXZ+",mode="+String.valueOf(mode));

                    // XZの転送
                    ExResult exresult = cloudsendsalesdatadeal(regcode,mode,filenameXZ);
                    // Failed files stay on disk and are listed as path, error number and message.
                    if(exresult == ExResult.ERROR){
                        if(errorlist == null) errorlist = new ArrayList<>();
                        errorlist.add(new String[]{filenameXZ,String.valueOf(dataconnecterror.getResult()),dataconnecterror.getErrorMessage()});
                    }
                    progress++;
                    if(mCustomizedProgressDialog != null) mCustomizedProgressDialog.setProgressBarProgress(progress);

                    // 非圧縮ファイルがあれば進捗を加算
                    String filenameUnComp = filenameXZ+ BluetoothRegDataDeal.REG_UNCOMPRESSED_FILE_MARK;
                    File uncompfile = new File(filenameUnComp);
                    // Each existing uncompressed companion counts as one more progress step.
                    if(uncompfile.exists()){
                        progress++;
                        if(mCustomizedProgressDialog != null) mCustomizedProgressDialog.setProgressBarProgress(progress);
                    }
                }
            }

            // プログレスダイアログキャンセル確認
            if(mProgressDialogCanceled) {
                // Cancellation is checked after every folder entry, whether it matched or not. It
                // ends the method without setting progress to the maximum.
                Log.d(TAG, "mCustomizedProgressDialog Canceled");
                return;
            }
        }

        // Ｇデータファイルの転送
        for (File file : lists) {

            settingFilefilename = file.getName();

            // Second pass, for G files, using the pattern with the kind letters swapped for G.
            // These files are sent with mode 1 and are not filtered by setUntreatedfile.
            if (settingFilefilename.matches(SALESDATAFILE_FORMAT.replace("X,Z","G")) && file.exists()) {

                int mode = 1;

                String filenameG = folder + settingFilefilename;
                Log.d(TAG,"filename(G)="+filenameG+",mode="+String.valueOf(mode));
                ExResult exresult = cloudsendsalesdatadeal(regcode,mode,filenameG);
                if(exresult == ExResult.ERROR){
                    if(errorlist == null) errorlist = new ArrayList<>();
                    errorlist.add(new String[]{filenameG,String.valueOf(dataconnecterror.getResult()),dataconnecterror.getErrorMessage()});
                }
                progress++;
                if(mCustomizedProgressDialog != null) mCustomizedProgressDialog.setProgressBarProgress(progress);

                // 非圧縮ファイルがあれば進捗を加算
                String filenameUnComp = filenameG+BluetoothRegDataDeal.REG_UNCOMPRESSED_FILE_MARK;
                File uncompfile = new File(filenameUnComp);
                if(uncompfile.exists()){
                    progress++;
                    if(mCustomizedProgressDialog != null) mCustomizedProgressDialog.setProgressBarProgress(progress);
                }

            }
            // プログレスダイアログキャンセル確認
            if(mProgressDialogCanceled) {
                Log.d(TAG, "mCustomizedProgressDialog Canceled");
                return;
            }
        }

        // プログレスを最大値に設定
        if(mCustomizedProgressDialog != null) mCustomizedProgressDialog.setProgressBarProgress(progressmax);

    }

    /**
     * Sends one file, reusing a single CloudSendSalesData across calls. Error -1002 counts as
     * success. On success the error detail is reset to 0 with an empty message, and the file and
     * its uncompressed companion are deleted, so a later scan does not send them again.
     */
    private ExResult cloudsendsalesdatadeal(String regcode ,int mode, String filename){

        ExResult exresult = ExResult.SUCCESS;

        if(cloudsendsalesdata == null) cloudsendsalesdata = new CloudSendSalesData(mContext);

        exresult = cloudsendsalesdata.sendRequest(regcode,mode,filename);

        Log.d(TAG,"CloudSendSalesData Result: "+exresult);

        if(exresult == ExResult.ERROR){

            dataconnecterror = cloudsendsalesdata.getErrorResult();

            Log.d(TAG,"CloudSendSalesData error detail :"+dataconnecterror.getErrorMessage()+",errorno="+String.valueOf(dataconnecterror.getResult()));

            if(dataconnecterror != null){
                if(dataconnecterror.getResult() == -1002){
                    exresult = ExResult.SUCCESS;
                    dataconnecterror = null;
                }
            }
        }

        if(exresult != ExResult.ERROR) {

            if(dataconnecterror == null) {
                dataconnecterror = new DataConnectError();
            }
            dataconnecterror.setResult(0);
            dataconnecterror.setErrorMessage("");

            filedelete(filename);
            filedelete(filename + BluetoothRegDataDeal.REG_UNCOMPRESSED_FILE_MARK);
        }

        return exresult;
    }

    private void filedelete(String fnm) {

        if(fnm != null && fnm.length() > 0){
            Log.d(TAG,"file delete = ["+fnm+"]");
            File delfile = new File(fnm);
            if(delfile.exists()) delfile.delete();
        }

    }

    /**
     * Ｃｌｏｕｄに設定情報ファイルをアップロードする
     * @param regcode
     * @return
     */
    public ExResult uploadCloudServiceSettingsData(String regcode){

        ExResult exresult = ExResult.SUCCESS;

        // Builds the file to send with mode 0 of makesendsettingfile; the file is not deleted
        // here.
        String sendsettingfile = BluetoothRegWorkDeal.makesendsettingfile(mContext,regcode,0);
        Log.d(TAG,"sendsettingfile="+sendsettingfile);

        CloudSendSettingFile cloudsendsettingfile = new CloudSendSettingFile(mContext);
        exresult = cloudsendsettingfile.sendRequest(regcode,sendsettingfile);

        Log.d(TAG,"CloudSendSettingFile result: "+exresult);

        if(exresult == ExResult.ERROR){
            // This shares dataconnecterror with the sales uploads, so getDataConnectError shows
            // whichever upload ran last.
            dataconnecterror = cloudsendsettingfile.getErrorResult();
            Log.d(TAG,"CloudSendSettingFile error detail :"+dataconnecterror.getErrorMessage()+",errorno="+String.valueOf(dataconnecterror.getResult()));
        }

        return exresult;
    }

    public void setCustomizedProgressDialog(CustomizedProgressDialog CustomizedProgressDialog) {
        this.mCustomizedProgressDialog = CustomizedProgressDialog;
    }

    /**
     * The total used for the final progress value; the scan does not compute it itself.
     */
    public void setProgressMax(int progressmax) {
        this.progressmax = progressmax;
    }

    /**
     * Checked between files; it stays set until reset here.
     */
    public void setProgressDialogCanceled(boolean progressDialogCanceled) {
        mProgressDialogCanceled = progressDialogCanceled;
    }

    /**
     * Ｃｌｏｕｄデータアップロード処理詳細状況取得
     * @return
     */
    public DataConnectError getDataConnectError() {
        return dataconnecterror;
    }

    /**
     * アップロード処理エラーファイルリスト取得
     * @return
     */
    public ArrayList<String[]> getErrorList() {
        // Created on the first failure and only appended to, so entries build up over all scans on
        // this instance.
        return errorlist;
    }

    /**
     * A bare file name, not a path, compared with each X/Z file name; the matching file is
     * skipped.
     */
    public void setUntreatedfile(String fname) {
        this.untreatedfile = fname;
    }
}
