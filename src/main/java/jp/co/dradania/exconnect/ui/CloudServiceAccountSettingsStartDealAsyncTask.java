/*
 * Runs one cloud-account operation, chosen by an integer mode, on a background thread while a
 * progress dialog is shown, then saves the result and reports back to the caller. onPreExecute
 * shows the dialog. doInBackground switches on dealmode, sends the matching request synchronously
 * and records the outcome in exresult, dataConnectError and errormessage. onPostExecute dismisses
 * the dialog, decides success or error, writes SP001 settings for some modes, and then calls one
 * Callback method. The caller must fill the AccountSettings fields that the chosen mode reads
 * before calling execute; unhandled modes only wait about three seconds and are reported as
 * success.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.DBContentValues;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudEntryAccount;
import jp.co.dradania.exconnect.connectlibrary.CloudEntryRegInfo;
import jp.co.dradania.exconnect.connectlibrary.CloudRegistAccount;
import jp.co.dradania.exconnect.connectlibrary.CloudSendAcceptDateTime;
import jp.co.dradania.exconnect.connectlibrary.CloudTest;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.DataEntryAccount;
import jp.co.dradania.exconnect.connectlibrary.DataRegInfo;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;

/** クラウドサービス設定-アカウント設定選択時の処理
 */
public class CloudServiceAccountSettingsStartDealAsyncTask extends AsyncTask<String , Void, String> {
    /**
     * TAG is passed only to the local Log.debug, whose body is empty. The int constants below are
     * the mode codes passed as the last argument to the CloudEntryAccount and CloudRegistAccount
     * requests.
     */
    private static final String TAG = "CloudServiceAccountSettingsStartDealAsyncTask";
    // パスワード変更確認
    private static final int PASSWORD_CHANGE_CONFIRM = 1;
    // パスワードを忘れた場合
    private static final int PASSWORD_FORGOT_PASSCODE = 2;
    // メールアドレス変更確認
    private static final int MAIL_ADDRESS_CHANGE_CONFIRM = 3;
    // アカウント仮登録[パスコード入力]
    private static final int ACCOUNT_REGISTER_PASSCODE = 0;

    /**
     * ログ出力(無効)
     */
    private static class Log {
        /**
         * Discards its arguments, so no Log.debug call in this class produces output, although the
         * string concatenation in each call's argument is still evaluated.
         */
        private static void debug(String tag, String message) {
        }
    }

    /**
     * アカウント情報
     */
    public static class AccountSettings {
        // 登録コード
        String regcode = null;
        // 新規登録で登録するメールアドレス/既存アカウントで登録するメールアドレス等、用途別にメールアドレスを保持
        String mMailAddress = "";
        // 新しいメールアドレス(メールアドレス変更時のみの利用)
        String mNewMailAddress = "";
        // 新規登録で登録するパスワード/既存アカウントで登録するパスワード等、用途別にパスワードを保持
        String mPassword = "";
        // 新しいパスワード(パスワード変更時のみの利用)
        String mNewPassword = "";
        // パスコード
        String mPasskey = "";
        // 郵便番号
        String mPostalCode = "";
        // 電話番号
        String mPhoneNumber = "";
        // 業種
        String mIndustry = "";
        // 業種詳細
        String mIndustryDetails = "";
        // 販売取扱店
        String mRetailer = "";
        // 購入動機
        String mReasonForPurchase = "";
        // 店舗様式
        String mShopStyle = "";
        // アプリ利用規約同意
        boolean mAplTermOfService = false;
        // 個人情報の取り扱いについて同意
        boolean mProcessingPokucyTermOfService = false;
        // プライバシーポリシーの同意(アカウントメール配信の案内に関して)
        boolean mPrivacyNoticeTermOfServiceAccountMail = false;
        // プライバシーポリシーの同意(プロモーションメール配信の案内に関して)
        boolean mPrivacyNoticeTermOfServicePromotionMail = false;
        // クラウドサービスへのデータ更新の可否
        boolean mCloudServiceDataUpdate = true;
    }

    /**
     * Selects the operation in both doInBackground and onPostExecute. The handled values are 3, 4,
     * 6, 11, 14, 15, 21, 22, 25, 26 and 28; any other value falls to the timed wait and is
     * reported as success.
     */
    private int dealmode = 0;
    /**
     * Used to build every request and SP001 accessor, to read string resources and to show the
     * progress dialog, so it must stay usable until onPostExecute or onCancelled has run.
     */
    private Context mContext;
    /**
     * onPostExecute calls one of its two methods, never both; when the task is cancelled AsyncTask
     * runs onCancelled instead, and neither method is called.
     */
    private Callback mCallback;
    /**
     * AccountSettings fields are package-private inputs that the caller fills before execute, and
     * each mode reads only some of them. For example, mode 26 reads mNewMailAddress, mPassword and
     * mPasskey, while modes 11 and 22 read regcode and the contractor fields. The field must not
     * be null, because doInBackground dereferences it before the switch.
     */
    private AccountSettings accountSettings;

    // プログレス
    private CustomizedProgressDialog mCustomizedProgressDialog = null;
    /**
     * Result of the last request sent in doInBackground, read in onPostExecute. Only ERROR counts
     * as failure, so null (left by the waiting modes) or any other value counts as success.
     */
    private ExResult exresult = null;
    private DataConnectError dataConnectError = null;
    /**
     * Stays null unless a request returns ERROR; it is then set to the server error message, or to
     * a localized text for the specific codes handled below.
     */
    private String errormessage;

    /**
     * Cloudservice+アカウント設定画面の呼び出し元へのコールバック
     */
    public interface Callback {
        /**
         * Receives the same dealmode the task was built with, and is called after any SP001 writes
         * for that mode have been made.
         */
        void onSuccessCloudServiceAccountSettings(int argcommand);
        /**
         * dialogTitle is always the localized error title, and dialogMessage is never empty
         * because onPostExecute substitutes the error_ble string for a null or empty message.
         */
        void onErrorCloudServiceAccountSettings(int argcommand,String dialogTitle,String dialogMessage);
    }

    /**
     * Only stores the arguments; nothing is sent until execute is called, and as with any
     * AsyncTask an instance can be executed once.
     */
    public CloudServiceAccountSettingsStartDealAsyncTask(Context context,Callback argcallback,int argdealmode,AccountSettings argaccountsettings) {
        mContext = context;
        mCallback = argcallback;
        dealmode = argdealmode;
        accountSettings = argaccountsettings;
        Log.debug("###", "CloudServiceAccountSettingsStartDealAsyncTask dealmode = " + argdealmode);
    }

    // タスク開始前処理
    @Override
    protected void onPreExecute() {
        // プログレス表示
        mCustomizedProgressDialog = new CustomizedProgressDialog(mContext);
        mCustomizedProgressDialog.setMessage(mContext.getString(R.string.dialog_title_process));
        mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
        // Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute or
        // onCancelled.
        mCustomizedProgressDialog.show();
        return;
    }
    //背景処理
    @Override
    protected String doInBackground(String... arg0) {
        // 利用規約同意情報登録に必要な情報を取得
        ConnectDataBase_SP001 connectDataBase_sp001 = new ConnectDataBase_SP001(mContext);
        // The language code and agreement version stored in SP001 are sent only with the two
        // consent registrations of mode 4, though they are read for every mode.
        String strLanguageCode = connectDataBase_sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_LANGUAGE);
        String strAgreementVersion = connectDataBase_sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_VERSION);
        // A missing lookup becomes an empty string, so the consent requests never receive null for
        // these two values.
        if(strLanguageCode == null) {strLanguageCode = "";}
        if(strAgreementVersion == null) {strAgreementVersion = "";}

        Log.debug(TAG,"CSASettingsStartDealAsyncTask mMailAddress=" + accountSettings.mMailAddress
                + ",mPassword=" + accountSettings.mPassword
                + ",mPasskey=" + accountSettings.mPasskey
                + ",mNewMailAddress=" + accountSettings.mNewMailAddress
        );

        // Each case follows the same pattern: build the request object and its data, send it
        // synchronously on this background thread, and on ERROR copy the error result and its
        // message into the fields that onPostExecute reads.
        switch(dealmode){
            case 3:
                // アカウント新規作成
                CloudEntryAccount cloudentryacc = new CloudEntryAccount(mContext);
                DataEntryAccount dataeiea = new DataEntryAccount();
                dataeiea.setMailaddress(accountSettings.mMailAddress);
                dataeiea.setPassword(accountSettings.mPassword);
                // Passing null as the second argument with ACCOUNT_REGISTER_PASSCODE (0) as the
                // mode marks a new-account request. Modes 28, 14 and 25 reuse the same call with a
                // second value and a different mode.
                exresult = cloudentryacc.sendRequest(dataeiea,null,ACCOUNT_REGISTER_PASSCODE);
                Log.debug(TAG, "CloudEntryAccount(アカウント設定(新規)) result: " + String.valueOf(exresult));
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudentryacc.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    // Error code -1004 replaces the server message with the localized
                    // certification-failure text; any other code keeps the message taken from the
                    // error result.
                    if ( errorno == -1004 ){
                        // 認証失敗
                        errormessage =  mContext.getString(R.string.error_cloudservice_certification);
                    }
                    Log.debug(TAG, "CloudEntryAccount error detail :" + errormessage + ",errorno=" + String.valueOf(errorno));
                }
                break;
            case 4:
                // アカウント仮登録[パスコード入力]
                CloudRegistAccount cloudregistacc = new CloudRegistAccount(mContext);
                DataEntryAccount dataeiea2 = new DataEntryAccount();
                dataeiea2.setMailaddress(accountSettings.mMailAddress);
                // Only the mail address and the typed passcode are sent here; the password is not
                // used until the consent steps below.
                dataeiea2.setPasscode(accountSettings.mPasskey);

                exresult = cloudregistacc.sendRequest(dataeiea2,ACCOUNT_REGISTER_PASSCODE);
                Log.debug(TAG, "CloudRegistAccount(アカウント仮登録[パスコード入力]) result: " + String.valueOf(exresult));
                // Three requests run in sequence, and each later one runs only if the one before
                // did not return ERROR, so exresult ends as the result of the last step reached.
                // For example, if the passcode is accepted but the first consent request returns
                // ERROR, the task reports ERROR with that request's message and the mail-delivery
                // consent is never sent.
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudregistacc.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    // Code -1001 swaps in the localized passcode-failure text; modes 15 and 26
                    // apply the same replacement.
                    if ( errorno == -1001 ){
                        // パスコード認証失敗
                        errormessage =  mContext.getString(R.string.error_cloudservice_certification_passcode);
                    }
                    Log.debug(TAG, "CloudRegistAccount error detail :" + errormessage+",errorno="+String.valueOf(errorno));
                }else {
                    // 利用規約同意登録
                    DataEntryAccount dataea = new DataEntryAccount();
                    dataea.setMailaddress(accountSettings.mMailAddress);
                    dataea.setPassword(accountSettings.mPassword);

                    CloudSendAcceptDateTime cloudSendAcceptDateTime = new CloudSendAcceptDateTime(mContext);
                    // Registers agreement as type 0 with the agreed value fixed at 1, identified
                    // by the new account's mail address and password.
                    exresult = cloudSendAcceptDateTime.sendRequest(
                            dataea,
                            0, //利用規約／処理規約／プライバシーポリシー
                            1,
                            strLanguageCode,
                            strAgreementVersion
                    );

                    Log.debug(TAG, "CloudSendAcceptDateTime(アカウント許諾設定(利用規約／処理規約／プライバシーポリシー)) result: " + String.valueOf(exresult));
                    if (exresult == ExResult.ERROR) {
                        dataConnectError = cloudSendAcceptDateTime.getErrorResult();
                        errormessage = dataConnectError.getErrorMessage();
                        int errorno = dataConnectError.getResult();
                        Log.debug(TAG, "CloudSendAcceptDateTime error detail :" + errormessage + ",errorno=" + String.valueOf(errorno));
                    }else{
                        // メール配信の同意登録
                        int iagreed = accountSettings.mPrivacyNoticeTermOfServicePromotionMail ? 1 : 0;
                        CloudSendAcceptDateTime cloudSendAcceptDateTime2 = new CloudSendAcceptDateTime(mContext);
                        exresult = cloudSendAcceptDateTime2.sendRequest(
                                dataea,
                                1, //メール配信
                                iagreed,
                                strLanguageCode,
                                strAgreementVersion
                        );
                        Log.debug(TAG, "CloudSendAcceptDateTime(アカウント許諾設定(メール配信)) result: " + String.valueOf(exresult));
                        if (exresult == ExResult.ERROR) {
                            dataConnectError = cloudSendAcceptDateTime2.getErrorResult();
                            errormessage = dataConnectError.getErrorMessage();
                            int errorno = dataConnectError.getResult();
                            Log.debug(TAG, "CloudSendAcceptDateTime error detail :" + errormessage+",errorno="+String.valueOf(errorno));
                        }
                    }
                }
                break;
            case 6:
                // 既存アカウントで登録
                CloudTest cloudtest = new CloudTest(mContext);
                DataEntryAccount dataeiea3 = new DataEntryAccount();
                dataeiea3.setMailaddress(accountSettings.mMailAddress);
                dataeiea3.setPassword(accountSettings.mPassword);
                // Mode 6 only checks the given credentials against the service; on success,
                // onPostExecute saves them as the stored account.
                exresult = cloudtest.sendRequest(dataeiea3);
                Log.debug(TAG, "CloudTest(アカウント設定(既存アカウントで登録)) result: " + String.valueOf(exresult));
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudtest.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    Log.debug(TAG, "CloudTest error detail :" + errormessage + ",errorno=" + String.valueOf(errorno));
                }
                break;
            case 11:
            // Modes 11 and 22 send the same contractor registration, keyed by regcode.
            case 22:
                // 契約者情報登録
                Log.debug(TAG, "契約者情報登録 regcode:["+accountSettings.regcode+"]");
                DataRegInfo datrninfo = new DataRegInfo();
                datrninfo.setSerialid(accountSettings.regcode);
                datrninfo.setReginame(""); //登録者名は空で送信
                datrninfo.setZipcode(accountSettings.mPostalCode);
                datrninfo.setAgencyname(accountSettings.mRetailer);
                datrninfo.setReason(accountSettings.mReasonForPurchase);
                // The phone number goes in the memo field, and the industry is the plain
                // concatenation of category and detail: "A" and "01" send "A01", and two default
                // empty values send an empty string.
                datrninfo.setMemo(accountSettings.mPhoneNumber);
                datrninfo.setIndustry(accountSettings.mIndustry + accountSettings.mIndustryDetails);
                datrninfo.setMultistore(accountSettings.mShopStyle);

                CloudEntryRegInfo cloudentryreg = new CloudEntryRegInfo(mContext);
                exresult = cloudentryreg.sendRequest(datrninfo);
                Log.debug(TAG, "CloudEntryRegInfo result: " + String.valueOf(exresult));
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudentryreg.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    Log.debug(TAG, "CloudEntryRegInfo error detail :" + errormessage+",errorno="+String.valueOf(errorno));
                }
                break;
            case 28:
                // パスワード変更
                CloudEntryAccount cloudentryacc2 = new CloudEntryAccount(mContext);
                DataEntryAccount dataeiea4 = new DataEntryAccount();
                dataeiea4.setMailaddress(accountSettings.mMailAddress);
                dataeiea4.setPassword(accountSettings.mPassword);
                // Sends the current mail and password in the data and the new password as the
                // second argument; on success, onPostExecute stores mNewPassword.
                exresult = cloudentryacc2.sendRequest(dataeiea4,accountSettings.mNewPassword,PASSWORD_CHANGE_CONFIRM);
                Log.debug(TAG, "CloudEntryAccount(パスワード変更) result: " + String.valueOf(exresult));
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudentryacc2.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    Log.debug(TAG, "CloudEntryAccount error detail :" + errormessage+",errorno="+String.valueOf(errorno));
                }
                break;
            case 14:
                // パスワードを忘れた場合
                CloudEntryAccount cloudentryacc3 = new CloudEntryAccount(mContext);
                DataEntryAccount dataeiea5 = new DataEntryAccount();
                dataeiea5.setMailaddress(accountSettings.mMailAddress);
                // Sends only the mail address in the data, and passes mPassword as the second
                // argument with the PASSWORD_FORGOT_PASSCODE mode.
                exresult = cloudentryacc3.sendRequest(dataeiea5,accountSettings.mPassword,PASSWORD_FORGOT_PASSCODE);
                Log.debug(TAG, "CloudEntryAccount(アカウント設定(パスワードを忘れた場合)) result: " + String.valueOf(exresult));
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudentryacc3.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    Log.debug(TAG, "CloudEntryAccount error detail :" + errormessage+",errorno="+String.valueOf(errorno));
                }
                break;
            case 15:
                // アカウント仮登録[パスコード入力](パスワードを忘れた場合)
                CloudRegistAccount cloudregistacc2 = new CloudRegistAccount(mContext);
                DataEntryAccount dataeiea6 = new DataEntryAccount();
                dataeiea6.setMailaddress(accountSettings.mMailAddress);
                dataeiea6.setPasscode(accountSettings.mPasskey);
                // On success, onPostExecute stores mMailAddress together with the caller's
                // mPassword, so that value becomes the saved password.
                exresult = cloudregistacc2.sendRequest(dataeiea6,PASSWORD_FORGOT_PASSCODE);
                Log.debug(TAG, "CloudRegistAccount(アカウント仮登録[パスコード入力](パスワードを忘れた場合)) result: " + String.valueOf(exresult));
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudregistacc2.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    if ( errorno == -1001 ){
                        // パスコード認証失敗
                        errormessage =  mContext.getString(R.string.error_cloudservice_certification_passcode);
                    }

                    Log.debug(TAG, "CloudRegistAccount error detail :" + errormessage + ",errorno="+String.valueOf(errorno));
                }
                break;
            case 21:
                // メール配信の同意設定変更
                int iagreed = accountSettings.mPrivacyNoticeTermOfServicePromotionMail ? 1 : 0;
                CloudSendAcceptDateTime cloudSendAcceptDateTime3 = new CloudSendAcceptDateTime(mContext);
                // Uses the two-argument overload, which takes no credentials, language code or
                // agreement version.
                exresult = cloudSendAcceptDateTime3.sendRequest(
                        1, //メール配信
                        iagreed
                );
                Log.debug(TAG, "CloudSendAcceptDateTime(アカウント許諾設定(メール配信)) result: " + String.valueOf(exresult));
                // Mode 21 is not in the list of result-checked modes in onPostExecute, so an error
                // here is recorded but the task still reports success and saves the settings.
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudSendAcceptDateTime3.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    Log.debug(TAG, "CloudSendAcceptDateTime error detail :" + errormessage + ",errorno=" + String.valueOf(errorno));
                }
                // The date is written whatever the request returned, as eight digits in
                // year-month-day order; Locale.US keeps the digits ASCII regardless of the device
                // locale.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                ConnectDataBase_SP001 connectDataBase_SP001 = new ConnectDataBase_SP001(mContext);
                connectDataBase_SP001.SP001_ValueUpdate(
                        ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE,
                        simpleDateFormat.format(cal.getTime())
                );
                break;
            case 25:
                // メールアドレス変更
                CloudEntryAccount cloudentryacc4 = new CloudEntryAccount(mContext);
                DataEntryAccount dataeiea7 = new DataEntryAccount();
                dataeiea7.setMailaddress(accountSettings.mMailAddress);
                dataeiea7.setPassword(accountSettings.mPassword);

                // Sends the current mail and password, with the new mail as the second argument.
                // The stored credentials are not changed by this mode; mode 26 saves the new
                // address.
                exresult = cloudentryacc4.sendRequest(dataeiea7, accountSettings.mNewMailAddress, MAIL_ADDRESS_CHANGE_CONFIRM);
                Log.debug(TAG, "CloudEntryAccount(メールアドレス変更) result: " + String.valueOf(exresult));
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudentryacc4.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    if (errorno == -1004) {
                        // 認証失敗
                        errormessage = mContext.getString(R.string.error_cloudservice_certification);
                    }
                    Log.debug(TAG, "CloudEntryAccount error detail :" + errormessage + ",errorno=" + String.valueOf(errorno));
                }
                break;
            case 26:
                // メールアドレス変更(仮登録)[パスコード入力]
                CloudRegistAccount cloudregistacc3 = new CloudRegistAccount(mContext);
                DataEntryAccount dataeiea8 = new DataEntryAccount();
                // The data carries the new address rather than the current one, along with the
                // password and passcode; on success, onPostExecute stores mNewMailAddress as the
                // user id.
                dataeiea8.setMailaddress(accountSettings.mNewMailAddress);
                dataeiea8.setPassword(accountSettings.mPassword);
                dataeiea8.setPasscode(accountSettings.mPasskey);

                exresult = cloudregistacc3.sendRequest(dataeiea8, MAIL_ADDRESS_CHANGE_CONFIRM);
                Log.debug(TAG, "CloudRegistAccount(メールアドレス変更(仮登録)[パスコード入力]) result: " + String.valueOf(exresult));
                if (exresult == ExResult.ERROR) {
                    dataConnectError = cloudregistacc3.getErrorResult();
                    errormessage = dataConnectError.getErrorMessage();
                    int errorno = dataConnectError.getResult();
                    if ( errorno == -1001 ){
                        // パスコード認証失敗
                        errormessage =  mContext.getString(R.string.error_cloudservice_certification_passcode);
                    }

                    Log.debug(TAG, "CloudRegistAccount error detail :" + errormessage+",errorno="+String.valueOf(errorno));
                }
                break;
            default:
                // 通信を伴わない処理は待機のみ
                for ( int i = 0; i < 3; i++ ){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                break;
        }
        Log.debug("###", "CloudServiceAccountSettingsStartDealAsyncTask.doInBackground() out");
        // Always null; the outcome travels through exresult and errormessage, which AsyncTask
        // makes visible to onPostExecute on the UI thread.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        Log.debug("###", "CloudServiceAccountSettingsStartDealAsyncTask.onPostExecute() in");

        //プログレス削除
        if (mCustomizedProgressDialog != null && mCustomizedProgressDialog.isShowing()) {
            mCustomizedProgressDialog.dismiss();
        }

        // 通信結果を判定しない処理は成功扱いとする
        if((dealmode != 3) &&
                (dealmode != 4) &&
                (dealmode != 6) &&
                (dealmode != 11) &&
                (dealmode != 22) &&
                (dealmode != 28) &&
                (dealmode != 14) &&
                (dealmode != 15) &&
                (dealmode != 25) &&
                (dealmode != 26)
        ){
            exresult = ExResult.SUCCESS;
        }

        if (exresult == ExResult.ERROR) {
            String dialogTitle = mContext.getString(R.string.dialog_title_error);
            String dialogMessage = errormessage;
            // A null or empty server message falls back to the generic error_ble string, so the
            // caller always gets text to show.
            if ((dialogMessage == null) || (dialogMessage.length() <= 0)) {
                dialogMessage = mContext.getString(R.string.error_ble);
            }
            mCallback.onErrorCloudServiceAccountSettings(dealmode,dialogTitle,dialogMessage);
        } else {
            //処理OK
            // 設定DBへの保存
            switch(dealmode){
                case 4:
                    Log.debug(TAG, "CSASettingsStartDealAsyncTask (New)mMailAddress=" + accountSettings.mMailAddress
                            + ",mPassword=" + accountSettings.mPassword + ",mPasskey=" + accountSettings.mPasskey);

                    // Saves the credentials first, then each consent flag and the data-update flag
                    // as "1" or "0", starts the settings upload, and finally stamps the change
                    // time.
                    mailaddresspasswordSP001set(accountSettings.mMailAddress,accountSettings.mPassword);
                    ConnectDataBase_SP001 connectDataBase_sp001i = new ConnectDataBase_SP001(mContext);

                    // アプリ利用規約同意
                    connectDataBase_sp001i.SP001_ValueUpdate(
                        ConnectDataBase_SP001.SP001_CLOUD_APL_TERM_OF_SERVICE,
                        accountSettings.mAplTermOfService ? "1" : "0"
                    );
                    // 個人情報の取り扱いについて同意
                    connectDataBase_sp001i.SP001_ValueUpdate(
                        ConnectDataBase_SP001.SP001_CLOUD_PROCESSING_POLICY_TERM_OF_SERVICE,
                        accountSettings.mProcessingPokucyTermOfService ? "1" : "0"
                    );
                    // プライバシーポリシーの同意(アカウントメール配信の案内に関して)
                    connectDataBase_sp001i.SP001_ValueUpdate(
                        ConnectDataBase_SP001.SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE,
                        accountSettings.mPrivacyNoticeTermOfServiceAccountMail ? "1" : "0"
                    );
                    // プライバシーポリシーの同意(プロモーションメール配信の案内に関して)
                    connectDataBase_sp001i.SP001_ValueUpdate(
                        ConnectDataBase_SP001.SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE_PROMOTIONMAIL,
                        accountSettings.mPrivacyNoticeTermOfServicePromotionMail ? "1" : "0"
                    );
                    // クラウドサービスへのデータ更新の可否
                    connectDataBase_sp001i.SP001_ValueUpdate(
                        ConnectDataBase_SP001.SP001_CONNECT_CLOUD,
                        accountSettings.mCloudServiceDataUpdate ? "1" : "0"
                    );
                    // クラウドサービス設定アップロード
                    execCloudSendAcceptDateTimeRequest(mContext,2,accountSettings.mCloudServiceDataUpdate ? 1 : 0);

                    // Cloudサービスの設定値を変更した場合に保存する現在時刻を更新
                    String strDate = DBContentValues.getCurrentDateTime();
                    // Records when the cloud settings were changed, using the time taken after the
                    // upload was queued.
                    connectDataBase_sp001i.SP001_ValueUpdate(
                            ConnectDataBase_SP001.SP001_CLOUD_TERM_OF_SERVICE_SETTING_DATE,
                            strDate
                    );
                    break;
                case 6:
                    Log.debug(TAG, "CSASettingsStartDealAsyncTask (Loggin)mMailAddress=" + accountSettings.mMailAddress
                            + ",mPassword=" + accountSettings.mPassword);
                    mailaddresspasswordSP001set(accountSettings.mMailAddress,accountSettings.mPassword);
                    break;
                case 15:
                    mailaddresspasswordSP001set(accountSettings.mMailAddress,accountSettings.mPassword);
                    break;
                case 21:
                    // メール配信の同意状態を保存
                    ConnectDataBase_SP001 connectDataBase_sp001i1 = new ConnectDataBase_SP001(mContext);
                    // Mode 21 saves only the promotion-mail flag and the data-update flag; the
                    // other consent flags written by mode 4 are left unchanged.
                    connectDataBase_sp001i1.SP001_ValueUpdate(
                            ConnectDataBase_SP001.SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE_PROMOTIONMAIL,
                            accountSettings.mPrivacyNoticeTermOfServicePromotionMail ? "1" : "0"
                    );
                    // クラウドサービスへのデータ更新の可否
                    connectDataBase_sp001i1.SP001_ValueUpdate(
                            ConnectDataBase_SP001.SP001_CONNECT_CLOUD,
                            accountSettings.mCloudServiceDataUpdate ? "1" : "0"
                    );
                    // クラウドサービス設定アップロード
                    execCloudSendAcceptDateTimeRequest(mContext,2,accountSettings.mCloudServiceDataUpdate ? 1 : 0);

                    // Cloudサービスの設定値を変更した場合に保存する現在時刻を更新
                    String strDate1 = DBContentValues.getCurrentDateTime();
                    connectDataBase_sp001i1.SP001_ValueUpdate(
                            ConnectDataBase_SP001.SP001_CLOUD_TERM_OF_SERVICE_SETTING_DATE,
                            strDate1
                    );
                    break;
                case 26:
                    // The new address becomes the stored user id, paired with the unchanged
                    // password.
                    mailaddresspasswordSP001set(accountSettings.mNewMailAddress,accountSettings.mPassword);
                    break;
                case 28:
                    // Stores the new password under the unchanged mail address.
                    mailaddresspasswordSP001set(accountSettings.mMailAddress,accountSettings.mNewPassword);
                    break;
                default:
                    break;
            }

            // Reached only after the SP001 writes for the mode have been made, so the caller can
            // read the updated settings.
            mCallback.onSuccessCloudServiceAccountSettings(dealmode);
        }
        Log.debug("###", "CloudServiceAccountSettingsStartDealAsyncTask.onPostExecute() out");
    }

    // タスク中断時の処理(ビジーインジケータ処理を止める)
    @Override
    protected void onCancelled() {
        Log.debug("###", "CloudServiceAccountSettingsStartDealAsyncTask.onCancelled()");
        // AsyncTask calls this instead of onPostExecute, so the dialog is dismissed here; no
        // callback is invoked and no settings are saved.
        if (mCustomizedProgressDialog != null && mCustomizedProgressDialog.isShowing()) {
            mCustomizedProgressDialog.dismiss();
        }
    }

    /**
     * メールアドレスとパスワード保存
     */
    private void mailaddresspasswordSP001set(String argmailaddress,String argpassword) {
        // SP001の書き込み
        ConnectDataBase_SP001 connectDataBase_sp001 = new ConnectDataBase_SP001(mContext);
        // The mail address is stored as the user id through the plain value update, while the
        // password goes through the separate SP001_CloudPasswordUpdate method.
        connectDataBase_sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_USERID, argmailaddress);
        connectDataBase_sp001.SP001_CloudPasswordUpdate(argpassword);
    }
    /**
     * クラウドサービス設定アップロード
     * @param mContext
     * @param mLanguageCode 言語コード
     * @param mAgreed 同意状態
     */
    private void execCloudSendAcceptDateTimeRequest(
            Context mContext,
            int mLanguageCode,
            int mAgreed
            ) {
        // クラウドサービス設定更新
        new CloudSendAcceptDateTimeRequest(mLanguageCode,mAgreed).new CloudSendAcceptDateTimeRequestTask(new CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestListener() {
            @Override
            public void onSuccess() {
            }

            // Both listener methods are empty, so neither success nor failure changes any state or
            // reaches the Callback.
            @Override
            public void onFailed(DataConnectError error) {
                // 失敗しても処理は継続する
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mContext);
        return;
    }
}
