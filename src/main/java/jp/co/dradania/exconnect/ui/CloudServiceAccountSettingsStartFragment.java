/*
 * Runs a multi-step cloud account wizard inside one fragment, where each step is an integer deal
 * mode held in dealmode. dealswicthdeal() hides every panel, shows the panel for the current mode,
 * and then applies the title, guidance, button labels and step footer from mDealModeInfo. Taps go
 * through onClick to onClickOk or onClickCancel, which move dealmode forward or back and redraw.
 * Steps that need the server first validate input and confirm in a dialog, then start
 * CloudServiceAccountSettingsStartDealAsyncTask, whose success callback moves on to the next mode.
 * Other background tasks load subscriber data for the selected device and read or send agreement
 * timestamps, reporting back through callbacks and a Handler. Shared state includes the typed-in
 * values, the consent flags, and the guard flags isKeyInvalid, clickDealFlg and okclickDealFlg,
 * which block input while a request or dialog is pending.
 */
package jp.co.dradania.exconnect.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.Login;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegiString;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegLocaleInfo;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * EXCONNECTクラウド設定開始画面クラス.
 */
public class CloudServiceAccountSettingsStartFragment extends CustomFragment implements
        DialogInterface.OnClickListener, CloudServiceAccountSettingsStartDealAsyncTask.Callback,
        Handler.Callback, CloudGetRegInfoTask.Callback, CloudReceiveAcceptDateTimeTask.Callback {

    private final static String TAG = "CSASettingsStartFrag...";

    /**
     * Shadows android.util.Log inside this class, so calls such as the one at the top of
     * dealswicthdeal() resolve to this empty d() and print nothing.
     */
    private static class Log {
        private static void d(String tag, String msg) {
        }
    }

    /**
     * Deal modes identify wizard steps and are compared with ==. Values are not contiguous; 2, 5,
     * 17 and others have no constant. A mode with no case of its own goes to the default branch:
     * gotoMain() in onClickOk and finishing the activity in onClickCancel.
     */
    public final static int DEALMODE_ACCOUNT_SET_SELECT = 1;
    public final static int DEALMODE_ACCOUNT_SET_NEW = 3;
    public final static int DEALMODE_ACCOUNT_TEMP_SET = 4;
    public final static int DEALMODE_ACCOUNT_SET_LOGIN = 6;

    /**
     * The first-setup flow moves forward 7 → 8 → 9 → 10 → 3 → 4 → 11 → 12 through onClickOk and
     * the success callback. onClickCancel walks the same chain backwards. Modes 6 and 13–16 form
     * the separate login and password-reissue branch.
     */
    public final static int DEALMODE_APL_TERM_OF_SERVICE = 7;
    public final static int DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE = 8;
    public final static int DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE = 9;
    public final static int DEALMODE_CLOUDSERVICE_DATA_UPDATE = 10;
    public final static int DEALMODE_SUBSCRIBER_INFORMATION = 11;
    public final static int DEALMODE_SUBSCRIBER_INFORMATION_SET_END = 12;
    public final static int DEALMODE_ACCOUNT_SET_LOGIN_SET_END = 13;
    public final static int DEALMODE_ACCOUNT_SET_FORGET_PASSWORD = 14;
    public final static int DEALMODE_ACCOUNT_TEMP_SET_FORGET_PASSWORD = 15;
    public final static int DEALMODE_ACCOUNT_SET_LOGIN_SET_END_FORGET_PASSWORD = 16;

    /**
     * MENU modes (18–31) are entered with newInstance(mode) from a settings screen and mostly end
     * in gotoMain(). HOME modes (41–43) show the three agreements again and end in gotoHome().
     * Each family steps only within itself, for example 18 → 19 → 20 or 41 → 42 → 43.
     */
    public final static int DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE = 18;
    public final static int DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE = 19;
    public final static int DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE = 20;
    public final static int DEALMODE_MENU_TERMSOFSERVICE_CLOUDSERVICE_DATA_UPDATE = 21;
    public final static int DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION = 22;
    public final static int DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION_SET_END = 23;
    public final static int DEALMODE_MENU_ACCOUNTINFO_MAIN = 24;
    public final static int DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE = 25;
    public final static int DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE_TEMP_SET = 26;
    public final static int DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE = 28;
    public final static int DEALMODE_MENU_CLOUDSERVICE_DATA_UPDATE = 31;
    public final static int DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE = 41;
    public final static int DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE = 42;
    public final static int DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE = 43;

    /**
     * Prefix that makes WebView.loadUrl read a page from the app's bundled assets; the name
     * appended to it comes from a string resource.
     */
    private static String FILEASSET = "file:///android_asset/";
    /**
     * What codes for mUiHandler, dispatched in uiHandleMessage. That method also handles code 5,
     * which has no constant here.
     */
    public static final int MSG_CLOUD_GET_REGINFO = 2001;
    public static final int MSG_CLOUD_RECEIVE_ACCEPT_DATE_TIME = 2002;
    public static final int MSG_ERROR_DIALOG = 2003;

    /**
     * Request code matched in onActivityResult. A result with this code sets isCheckBTDevice, so
     * the next onResume looks up registration info again.
     */
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;
    /**
     * Serial of the currently selected device. It is set by changeMachine, uiHandleMessage case 5
     * and both reg-info callbacks, shown on panel 07, copied into AccountSettings, and passed to
     * RegConnectInfo.checkRegSetType to decide Japan-specific rules.
     */
    private String regcode = null;

    /**
     * find() on this pattern succeeds only when the whole string is made of ASCII letters, digits,
     * '_', '.', '-' or '@', because it is anchored at both ends. For example, "a.b@c" passes and
     * "a b" fails. The pattern also matches an empty string, but every caller rejects empty input
     * before using it.
     */
    private static final Pattern strFormat = Pattern.compile("^[0-9a-zA-Z_\\.\\-@]*$");

    private View containerView = null;
    /**
     * Built in onCreateView with this fragment as Handler.Callback, so posted messages reach
     * handleMessage and then uiHandleMessage on the main thread, after the current call returns.
     */
    private Handler mUiHandler;

    /**
     * Input values. They are read from the EditTexts when OK is pressed, checked, and then copied
     * into AccountSettings when the server task starts. mMailAddress and mPassword are first
     * loaded from local storage in onCreateView to prefill the login fields.
     */
    private String mMailAddress = "";
    private String mNewMailAddress = "";
    private String mPassword = "";
    private String mNewPassword = "";
    private String mConfirmPassword = "";
    private String mPasskey = "";
    /**
     * Subscriber values. Industry, details, retailer, reason and shop style hold codes such as
     * "03", not labels. cloudserviceaccountsettingsstart_07_details() turns those codes back into
     * labels, and an empty string means no selection.
     */
    private String mPostalCode = "";
    private String mPhoneNumber = "";
    private String mIndustry = "";

    private String mIndustryDetails = "";
    private String mRetailer = "";
    private String mReasonForPurchase = "";
    private String mShopStyle = "";

    /**
     * Consent flags. The agreement switches set them, dealswicthdeal reads them to restore each
     * switch and the OK state, and they are sent with the account task. acceptId 1 requests are
     * paired with the promotion-mail flag and acceptId 2 requests with the data-update flag.
     */
    private boolean mAplTermOfService = false;
    private boolean mProcessingPokucyTermOfService = false;
    private boolean mPrivacyNoticeTermOfServiceAccountMail = false;
    private boolean mPrivacyNoticeTermOfServicePromotionMail = false;
    private boolean mCloudServiceDataUpdate = true;         // クラウド設定するためTRUEをデフォルトで設定

    /**
     * Becomes true once the passkey step of the new-account flow succeeds. After that, the account
     * fields, passkey, data-update switch and agreement switches are disabled. OK on steps 3 and 4
     * only moves forward without sending again, and back on login or the first agreement closes
     * the activity.
     */
    private boolean isAccountDone = false;

    /**
     * Non-null while the main server task is running.
     * executeCloudServiceAccountSettingsStartDealAsyncTask returns early while it is set, so
     * repeated taps start only one request. Both task callbacks set it back to null.
     */
    private CloudServiceAccountSettingsStartDealAsyncTask mCloudServiceTask = null;

    /**
     * Byte limits checked against RegiString.getByte. A mail address may have at most 256 bytes, a
     * password must have 6 to 30 bytes inclusive, and a passkey at most 4 bytes.
     */
    private int CLOUDSERVICE_MAILADDRESS_MAX_BYTE_SIZE = 256;
    private int CLOUDSERVICE_PASSWORD_MIN_BYTE_SIZE = 6;
    private int CLOUDSERVICE_PASSWORD_MAX_BYTE_SIZE = 30;
    private int CLOUDSERVICE_PASSKEY_MAX_BYTE_SIZE = 4;

    /**
     * Current step. It is read from the arguments in onCreateView and reassigned before each
     * dealswicthdeal() call. Listeners and callbacks read it at the time they run, not the value
     * they had when they were registered.
     */
    private int dealmode = 0;
    /**
     * clickDealFlg is 1 while a confirm dialog from accountSet or subscriberinformationSet is
     * open, and okclickDealFlg is 1 while an error dialog is open. Each flag is reset by its
     * dialog's dismiss listener, and the check methods refuse to run while the flag is set, so
     * dialogs do not stack up.
     */
    private int clickDealFlg = 0;
    private int okclickDealFlg = 0;
    /**
     * When true, the next onResume clears it and starts a RegInfo lookup. It is set for the
     * contractor-info entry mode and after the request with REQUEST_BLUETOOTH_SETTINGS returns.
     */
    private boolean isCheckBTDevice = false;

    /**
     * Bundle key for the starting mode. The value is read again in onClickCancel and
     * uiHandleMessage to tell how the screen was entered, even after dealmode has changed.
     */
    private static String ARGS_STARTDEALMODE = "ARGS_STARTDEALMODE";

    // 無効化する
    private boolean isKeyInvalid = false;

    // クラウド関連
    private CloudGetRegInfoTask mCloudGetRegInfoTask = null;
    /**
     * Only the acceptId-1 task started from MSG_CLOUD_RECEIVE_ACCEPT_DATE_TIME is stored here, so
     * a second such message does not start a duplicate while it is pending. Other
     * CloudReceiveAcceptDateTimeTask runs in this class are started without being stored.
     */
    private CloudReceiveAcceptDateTimeTask mCloudReceiveAcceptDateTimeTask = null;
    /**
     * Created in onResume when a registration lookup is needed; onDetach passes the detach on to
     * it.
     */
    private RegInfo mRegInfo = null;

    /**
     * Locale flags from RegLocaleInfo. isIndonesia selects the Indonesia-specific page resources.
     * isJapan, together with isIndonesia, stops the downloaded processing-policy file from being
     * used.
     */
    private boolean isIndonesia = false;
    private boolean isJapan = false;
    private boolean isButtonCancel = false;
    /**
     * The footer shows "footerCounter/footerTotal". footerTotal is replaced in onCreateView by
     * RegLocaleInfo.getFooterCount. footerCounter is reset to 0 on the select screen, rises by one
     * each time a counted step is reached going forward, and falls by one when it is reached
     * through back.
     */
    private int footerTotal = 8;
    private int footerCounter = 0;


    /**
     * Screen chrome for one mode; a null field means hide or leave alone. A null title leaves the
     * action-bar title as it is, a null guidance or button hides it, and a null footer hides the
     * footer. A non-null footer string only switches the counter on; its own text is not shown.
     */
    private static class DealModeInfo {
        final Integer title;
        final Integer guidance;
        final Integer cancel;
        final Integer ok;
        final String footer;
        DealModeInfo(Integer title, Integer guidance, Integer cancel, Integer ok, String footer) {
            this.title = title;
            this.guidance = guidance;
            this.cancel = cancel;
            this.ok = ok;
            this.footer = footer;
        }
    }

    /**
     * Filled in an instance initializer of an anonymous HashMap subclass, keyed by mode.
     * dealswicthdeal changes no chrome for a mode without an entry. The footer strings such as
     * "5/8" only mark which steps show the counter; the text actually shown is built from
     * footerCounter and footerTotal, for example 3 and 8 give "3/8".
     */
    private Map<Integer, DealModeInfo> mDealModeInfo = new HashMap<Integer, DealModeInfo>() {{
        final Integer title = R.string.cloudserviceaccountsettings_start_title;
        final Integer cancel = R.string.cloudserviceaccountsettings_start_button_back;
        final Integer ok = R.string.cloudserviceaccountsettings_start_button_next;
        final Integer termsOkText = R.string.cloudserviceaccountsettings_start_termofservice_button_ok;
        final Integer subscriberOkText = R.string.cloudserviceaccountsettings_start_subscriberinformation_setend_ok;
        // No buttons on the select screen, so the button bar stays hidden and the user moves on
        // with the new-user and login buttons on panel 01.
        put(DEALMODE_ACCOUNT_SET_SELECT, new DealModeInfo(title,
                    R.string.cloudserviceaccountsettings_start_accountsetselect_message,
                    null, null, null));
        put(DEALMODE_ACCOUNT_SET_NEW, new DealModeInfo(R.string.cloudserviceaccountsettings_title_03,
                    R.string.cloudserviceaccountsettings_start_accountset_message,
                    cancel, ok, "5/8"));
        put(DEALMODE_ACCOUNT_TEMP_SET, new DealModeInfo(R.string.cloudserviceaccountsettings_title_04,
                    R.string.cloudserviceaccountsettings_start_accounttempset_message,
                    cancel, ok, "6/8"));
        put(DEALMODE_ACCOUNT_SET_LOGIN, new DealModeInfo(R.string.cloudserviceaccountsettings_title_06,
                    R.string.account_set_login_message,
                    cancel, ok, null));
        put(DEALMODE_APL_TERM_OF_SERVICE, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_start_termofservice_message,
                    R.string.cloudserviceaccountsettings_guidance_07,
                    cancel, ok, "1/8"));
        put(DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_start_processing_policy_termofservice_message,
                    R.string.cloudserviceaccountsettings_guidance_08,
                    cancel, ok, "2/8"));
        put(DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_start_privacy_notice_termofservice_message,
                    R.string.cloudserviceaccountsettings_guidance_09,
                    cancel, ok, "3/8"));
        // The data-update step and its menu twin use a separate OK label, termsOkText. The
        // subscriber completion screens use subscriberOkText instead.
        put(DEALMODE_CLOUDSERVICE_DATA_UPDATE, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_title_10,
                    R.string.cloudserviceaccountsettings_guidance_10,
                    cancel, termsOkText, "4/8"));
        put(DEALMODE_SUBSCRIBER_INFORMATION, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_title_11,
                    R.string.cloudserviceaccountsettings_start_subscriberinformation_message,
                    cancel, ok, "7/8"));
        put(DEALMODE_SUBSCRIBER_INFORMATION_SET_END, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_title_12,
                    R.string.cloudserviceaccountsettings_guidance_12,
                    cancel, subscriberOkText, "8/8"));
        put(DEALMODE_ACCOUNT_SET_LOGIN_SET_END, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_title_13,
                    R.string.cloudserviceaccountsettings_guidance_13,
                    cancel, subscriberOkText, null));
        put(DEALMODE_ACCOUNT_SET_FORGET_PASSWORD, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_title_14,
                    R.string.accountinfo_password_change_message,
                    cancel, ok, null));
        put(DEALMODE_ACCOUNT_TEMP_SET_FORGET_PASSWORD, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_title_15,
                    R.string.cloudserviceaccountsettings_guidance_15,
                    cancel, ok, null));
        put(DEALMODE_ACCOUNT_SET_LOGIN_SET_END_FORGET_PASSWORD, new DealModeInfo(
                    R.string.cloudserviceaccountsettings_title_16,
                    R.string.cloudserviceaccountsettings_guidance_16,
                    cancel, subscriberOkText, null));
        // Menu and home entries have a null title, so the action bar keeps whatever title the host
        // activity already set.
        put(DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_18,
                    cancel, ok, null));
        put(DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_19,
                    cancel, ok, null));
        put(DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_20,
                    cancel, ok, null));
        put(DEALMODE_MENU_TERMSOFSERVICE_CLOUDSERVICE_DATA_UPDATE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_21,
                    cancel, termsOkText, null));
        put(DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_22,
                    cancel, ok, null));
        put(DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION_SET_END, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_23,
                    cancel, ok, null));
        // Account main screen has no OK button; the mail-address and password change buttons on
        // panel 09 lead on from it.
        put(DEALMODE_MENU_ACCOUNTINFO_MAIN, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_24,
                    cancel, null, null));
        put(DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_25,
                    cancel, ok, null));
        put(DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE_TEMP_SET, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_26,
                    cancel, ok, null));
        put(DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_28,
                    cancel, ok, null));
        put(DEALMODE_MENU_CLOUDSERVICE_DATA_UPDATE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_31,
                    cancel, ok, null));
        put(DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_18,
                    cancel, ok, null));
        put(DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_19,
                    cancel, ok, null));
        put(DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE, new DealModeInfo(
                    null,
                    R.string.cloudserviceaccountsettings_guidance_20,
                    cancel, ok, null));
    }};

    private LinearLayout gaidance_layout;
    private TextView guidance_text;
    private TextView cloudserviceaccountsettingsstart_footer;

    private LinearLayout cloudserviceaccountsettingsstart_button_linearlayout;
    private Button cloudserviceaccountsettingsstart_cancel;
    private Button cloudserviceaccountsettingsstart_ok;

    private LinearLayout cloudserviceaccountsettingsstart_01_linearlayout;
    private LinearLayout cloudserviceaccountsettingsstart_02_linearlayout;
    private ScrollView cloudserviceaccountsettingsstart_03_layout;
    private LinearLayout cloudserviceaccountsettingsstart_04_linearlayout;
    private LinearLayout cloudserviceaccountsettingsstart_05_linearlayout;
    private LinearLayout cloudserviceaccountsettingsstart_06_linearlayout;
    private LinearLayout cloudserviceaccountsettingsstart_07_linearlayout;
    private LinearLayout cloudserviceaccountsettingsstart_09_linearlayout;

    private WebView cloudserviceaccountsettingsstart_02_agree_message_webview;
    private TextView cloudserviceaccountsettingsstart_02_agreement_text;
    private Switch cloudserviceaccountsettingsstart_02_agreement_switch;
    private LinearLayout cloudserviceaccountsettingsstart_02_agreement2_layout;
    private TextView cloudserviceaccountsettingsstart_02_agreement2_text;
    private Switch cloudserviceaccountsettingsstart_02_agreement2_switch;

    private LinearLayout cloudserviceaccountsettingsstart_03_new_mailaddress;
    private LinearLayout cloudserviceaccountsettingsstart_03_confirm_password;
    private LinearLayout cloudserviceaccountsettingsstart_03_new_password;
    private LinearLayout cloudserviceaccountsettingsstart_03_confirm_new_password;

    private TextView cloudserviceaccountsettingsstart_03_new_mailaddress_title_textview;
    private TextView cloudserviceaccountsettingsstart_03_confirm_password_title_textview;
    private TextView cloudserviceaccountsettingsstart_03_new_password_title_textview;
    private TextView cloudserviceaccountsettingsstart_03_confirm_new_password_title_textview;

    private EditText cloudserviceaccountsettingsstart_03_mailaddress_textview;
    private EditText cloudserviceaccountsettingsstart_03_new_mailaddress_textview;
    private EditText cloudserviceaccountsettingsstart_03_password_textview;
    private EditText cloudserviceaccountsettingsstart_03_confirm_password_textview;
    private EditText cloudserviceaccountsettingsstart_03_new_password_textview;
    private EditText cloudserviceaccountsettingsstart_03_confirm_new_password_textview;

    private TextView cloudserviceaccountsettingsstart_03_message03;
    private FrameLayout cloudserviceaccountsettingsstart_03_border;
    private TextView cloudserviceaccountsettingsstart_03_noteTextView1;
    private TextView cloudserviceaccountsettingsstart_03_noteTextView2;
    private TextView cloudserviceaccountsettingsstart_03_noteTextView3;

    private EditText cloudserviceaccountsettingsstart_04_passkey_textview;

    private TextView cloudserviceaccountsettingsstart_05_message01;
    private TextView cloudserviceaccountsettingsstart_05_message02;
    private TextView cloudserviceaccountsettingsstart_05_message03;

    private WebView cloudserviceaccountsettingsstart_06_cloudservice_update_webview;
    private Switch cloudserviceaccountsettingsstart_06_cloudservice_update_switch;

    private TextView cloudserviceaccountsettingsstart_07_regserialno_textview;
    private EditText cloudserviceaccountsettingsstart_07_postalcode_textview;
    private EditText cloudserviceaccountsettingsstart_07_phonenumber_textview;
    private TextView cloudserviceaccountsettingsstart_07_industry_textview;
    private TextView cloudserviceaccountsettingsstart_07_industrydetails_textview;
    private TextView cloudserviceaccountsettingsstart_07_retailer_textview;
    private TextView cloudserviceaccountsettingsstart_07_reasonforpurchase_textview;
    private TextView cloudserviceaccountsettingsstart_07_shopstyle_textview;

    /**
     * When a field loses focus, it trims leading and trailing spaces and moves the cursor to the
     * end, because setText resets the selection. Only the two mail-address fields use this
     * listener; passwords are never trimmed.
     */
    private final View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                EditText editText = (EditText) v;
                String strTrim = editText.getText().toString().trim();
                editText.setText(strTrim);
                editText.setSelection(strTrim.length());
            }
        }
    };

    /**
     * factory method.
     * @return CloudServiceAccountSettingsStartFragment
     */
    public static CloudServiceAccountSettingsStartFragment newInstance() {
        // Default entry starts at the new-user or login selection screen.
        return newInstance(DEALMODE_ACCOUNT_SET_SELECT);
    }

    /**
     * factory method.
     * @param dealmode  画面遷移先のタイプ
     * @return CloudServiceAccountSettingsStartFragment
     */
    public static CloudServiceAccountSettingsStartFragment newInstance(int dealmode) {

        CloudServiceAccountSettingsStartFragment fragment = new CloudServiceAccountSettingsStartFragment();

        Bundle args = new Bundle();
        // The starting mode goes into the arguments Bundle, so it is kept when the fragment is
        // recreated and can be read again later by onClickCancel and uiHandleMessage.
        args.putInt(CloudServiceAccountSettingsStartFragment.ARGS_STARTDEALMODE, dealmode);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards detach to RegInfo only if onResume created one.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (mRegInfo != null) {
            mRegInfo.onDetach();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the view is returned at the end of this method for the
        // fragment to attach.
        containerView = inflater.inflate(R.layout.cloudserviceaccountsettingsstart_container, null);


        // getArguments() is non-null here only when the fragment was built through newInstance.
        dealmode = getArguments().getInt(CloudServiceAccountSettingsStartFragment.ARGS_STARTDEALMODE);

        mUiHandler = new Handler(this);

        // 言語設定を取得する
        isIndonesia = RegLocaleInfo.isIndonesia();
        isJapan = RegLocaleInfo.isJapan();
        // Sets the footer denominator once per view creation.
        footerTotal = RegLocaleInfo.getFooterCount(getActivity());

        // Contractor-info entry blocks taps and asks onResume to start a RegInfo lookup. The
        // reg-info callbacks clear isKeyInvalid when the data arrives or fails.
        if (dealmode == DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION) {

            isCheckBTDevice = true;
            isKeyInvalid = true;

        } else if (dealmode == CloudServiceAccountSettingsStartFragment.DEALMODE_MENU_CLOUDSERVICE_DATA_UPDATE) {

            // Data-update entry from the menu starts with the switch off; the user must turn it on
            // before OK stores anything.
            mCloudServiceDataUpdate = false;

        } else if (dealmode == CloudServiceAccountSettingsStartFragment.DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE) {

            // 同意するのためTRUEをデフォルトで設定
            mAplTermOfService = true;
            // The three required agreements start as already accepted, because this entry point
            // re-shows terms the user agreed to before.
            mProcessingPokucyTermOfService = true;
            mPrivacyNoticeTermOfServiceAccountMail = true;

            ConnectDataBase_SP001 sp = new ConnectDataBase_SP001(getActivity());
            // Reads the local cloud flag synchronously; the server's acceptId-2 reply may later
            // change the stored value through onSuucessCloudReceiveAcceptDateTimeTask.
            String connect_cloud = sp.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
            // cloudの通信を行うFLAG
            new CloudReceiveAcceptDateTimeTask(getActivity(), this).execute(2);
            // Any stored value other than null or "0" counts as enabled. For example, "1" turns
            // the data-update switch on.
            if (connect_cloud != null && !connect_cloud.equals("0")) {
                mCloudServiceDataUpdate = true;
            } else {
                mCloudServiceDataUpdate = false;
            }

            // Posts to the handler instead of starting the task directly. The handler starts the
            // stored acceptId-1 task, whose reply sets the promotion-mail flag and clears
            // isKeyInvalid.
            Message msg = Message.obtain();
            msg.what = MSG_CLOUD_RECEIVE_ACCEPT_DATE_TIME;
            mUiHandler.sendMessage(msg);

            // Taps stay blocked until that acceptance reply, or its error, arrives.
            isKeyInvalid = true;
        }

        // ----------------------------
        // ボタンバー
        cloudserviceaccountsettingsstart_button_linearlayout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_button_linearlayout);

        // The OK and back buttons, like the other clickable views below, route to onClick(View),
        // which switches on the view id.
        cloudserviceaccountsettingsstart_ok = (Button) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_ok);
        cloudserviceaccountsettingsstart_ok.setAllCaps(false);
        cloudserviceaccountsettingsstart_ok.setOnClickListener(this);
        cloudserviceaccountsettingsstart_cancel = (Button) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_cancel);
        cloudserviceaccountsettingsstart_cancel.setAllCaps(false);
        cloudserviceaccountsettingsstart_cancel.setOnClickListener(this);

        gaidance_layout = (LinearLayout) containerView.findViewById(R.id.gaidance_layout);
        guidance_text = (TextView) containerView.findViewById(R.id.guidance_text);
        cloudserviceaccountsettingsstart_footer = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_footer);

        // Language code of the default locale; "ar" right-aligns TextViews and adjusts EditTexts
        // through the two gravity helpers.
        String language = Locale.getDefault().getLanguage();

        // ----------------------------
        // switchID:01 EXCONNECTクラウド設定
        Button button = (Button) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_01_new_button);
        button.setOnClickListener(this);

        button = (Button) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_01_login_button);
        button.setOnClickListener(this);

        // 注意事項
        TextView noteTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_01_login_noteTextView1);

        TextView noteTextView2 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_01_login_noteTextView2);

        TextView noteTextView3 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_01_login_noteTextView3);

        if (language.equals("ar")) {
            setTextViewGravity(noteTextView);
            setTextViewGravity(noteTextView2);
            setTextViewGravity(noteTextView3);
        }

        // ----------------------------
        // switchID:02 EXCONNECT使用許諾契約
        cloudserviceaccountsettingsstart_02_agree_message_webview = (WebView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_02_agree_message_webview);

        WebSettings webSettings = cloudserviceaccountsettingsstart_02_agree_message_webview.getSettings();
        webSettings.setUseWideViewPort(true);
        cloudserviceaccountsettingsstart_02_agree_message_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        cloudserviceaccountsettingsstart_02_agree_message_webview.setWebViewClient(new WebViewClient());
        cloudserviceaccountsettingsstart_02_agree_message_webview.getSettings().setJavaScriptEnabled(true);
        cloudserviceaccountsettingsstart_02_agree_message_webview.getSettings().setBuiltInZoomControls(true);
        cloudserviceaccountsettingsstart_02_agree_message_webview.getSettings().setLoadWithOverviewMode(true);
        cloudserviceaccountsettingsstart_02_agree_message_webview.getSettings().setAllowFileAccess(true);

        // <チェックボックス>
        cloudserviceaccountsettingsstart_02_agreement_text = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_02_agreement_text);
        cloudserviceaccountsettingsstart_02_agreement_switch = (Switch) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_02_agreement_switch);
        // Agreement switch listener. It records the flag for the step's agreement, and the OK
        // button is enabled only while the switch is on. dealswicthdeal calls setChecked, so a
        // redraw that changes the switch state also runs this listener.
        cloudserviceaccountsettingsstart_02_agreement_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                switch (dealmode) {
                    case CloudServiceAccountSettingsStartFragment.DEALMODE_APL_TERM_OF_SERVICE:
                    case CloudServiceAccountSettingsStartFragment.DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE:
                        // Starts an unstored acceptId-1 acceptance read. There is no break, so
                        // control falls into the next case, and the OK state and mAplTermOfService
                        // update also run for the two APL modes that start the read.
                        new CloudReceiveAcceptDateTimeTask(getActivity(), CloudServiceAccountSettingsStartFragment.this).execute(1);
                    case CloudServiceAccountSettingsStartFragment.DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE:

                        if (b) {
                            cloudserviceaccountsettingsstart_ok.setEnabled(true);
                        } else {
                            cloudserviceaccountsettingsstart_ok.setEnabled(false);
                        }

                        mAplTermOfService = b;

                        break;

                    case CloudServiceAccountSettingsStartFragment.DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE:
                    case CloudServiceAccountSettingsStartFragment.DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE:
                    case CloudServiceAccountSettingsStartFragment.DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE:

                        if (b) {
                            cloudserviceaccountsettingsstart_ok.setEnabled(true);
                        } else {
                            cloudserviceaccountsettingsstart_ok.setEnabled(false);
                        }

                        mProcessingPokucyTermOfService = b;

                        break;

                    case CloudServiceAccountSettingsStartFragment.DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE:
                    case CloudServiceAccountSettingsStartFragment.DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE:
                    case CloudServiceAccountSettingsStartFragment.DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE:

                        if (b) {
                            cloudserviceaccountsettingsstart_ok.setEnabled(true);
                        } else {
                            cloudserviceaccountsettingsstart_ok.setEnabled(false);
                        }

                        mPrivacyNoticeTermOfServiceAccountMail = b;

                        break;
                }
            }
        });

        cloudserviceaccountsettingsstart_02_agreement2_layout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_02_agreement2_layout);
        cloudserviceaccountsettingsstart_02_agreement2_text = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_02_agreement2_text);
        cloudserviceaccountsettingsstart_02_agreement2_switch = (Switch) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_02_agreement2_switch);
        // The second switch is shown only on the privacy step, and its value is stored only when
        // dealmode is one of the three privacy modes.
        cloudserviceaccountsettingsstart_02_agreement2_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (dealmode == CloudServiceAccountSettingsStartFragment.DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE ||
                        dealmode == CloudServiceAccountSettingsStartFragment.DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE ||
                        dealmode == CloudServiceAccountSettingsStartFragment.DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE) {
                    mPrivacyNoticeTermOfServicePromotionMail = b;
                }
            }
        });


        if (language.equals("ar")) {
            setTextViewGravity(cloudserviceaccountsettingsstart_02_agreement_text);
            setTextViewGravity(cloudserviceaccountsettingsstart_02_agreement2_text);
        }


        // ----------------------------
        // switchID:03 ログイン情報入力
        TextView accountMailaddressTitleTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_mailaddress_title_textview);
        accountMailaddressTitleTextView.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_mailaddres_title));

        cloudserviceaccountsettingsstart_03_new_mailaddress = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_new_mailaddress);
        cloudserviceaccountsettingsstart_03_new_mailaddress_title_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_new_mailaddress_title_textview);
        cloudserviceaccountsettingsstart_03_new_mailaddress_title_textview.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_new_mailaddres_title));

        TextView accountPasswordTitleTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_password_title_textview);
        accountPasswordTitleTextView.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_password_title));

        cloudserviceaccountsettingsstart_03_confirm_password = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_confirm_password);
        cloudserviceaccountsettingsstart_03_confirm_password_title_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_confirm_password_title_textview);
        cloudserviceaccountsettingsstart_03_confirm_password_title_textview.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_confirm_password_title));

        cloudserviceaccountsettingsstart_03_new_password = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_new_password);
        cloudserviceaccountsettingsstart_03_new_password_title_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_new_password_title_textview);
        cloudserviceaccountsettingsstart_03_new_password_title_textview.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_new_password_title));

        cloudserviceaccountsettingsstart_03_confirm_new_password = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_confirm_new_password);
        cloudserviceaccountsettingsstart_03_confirm_new_password_title_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_confirm_new_password_title_textview);
        cloudserviceaccountsettingsstart_03_confirm_new_password_title_textview.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_confirm_new_password_title));

        cloudserviceaccountsettingsstart_03_mailaddress_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_mailaddress_textview);
        cloudserviceaccountsettingsstart_03_new_mailaddress_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_new_mailaddress_textview);
        cloudserviceaccountsettingsstart_03_password_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_password_textview);

        ImageView imageView = (ImageView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_password_eye);
        // Holding the eye icon shows the password in plain text, and releasing it masks the text
        // again; see passwordView.
        imageView.setOnTouchListener(new passwordView(cloudserviceaccountsettingsstart_03_password_textview));

        cloudserviceaccountsettingsstart_03_confirm_password_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_confirm_password_textview);
        imageView = (ImageView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_confirm_password_eye);
        imageView.setOnTouchListener(new passwordView(cloudserviceaccountsettingsstart_03_confirm_password_textview));

        cloudserviceaccountsettingsstart_03_new_password_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_new_password_textview);
        imageView = (ImageView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_new_password_eye);
        imageView.setOnTouchListener(new passwordView(cloudserviceaccountsettingsstart_03_new_password_textview));

        cloudserviceaccountsettingsstart_03_confirm_new_password_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_confirm_new_password_textview);
        imageView = (ImageView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_confirm_new_password_eye);
        imageView.setOnTouchListener(new passwordView(cloudserviceaccountsettingsstart_03_confirm_new_password_textview));

        cloudserviceaccountsettingsstart_03_message03 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_message03);
        // The "forgot password" link is shown only on the login step and leads to the reissue mode
        // through onClick.
        cloudserviceaccountsettingsstart_03_message03.setText(getString(R.string.textview_cloudservice_forgetpassword_title));
        cloudserviceaccountsettingsstart_03_message03.setClickable(true);
        cloudserviceaccountsettingsstart_03_message03.setOnClickListener(this);

        cloudserviceaccountsettingsstart_03_border = (FrameLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_border);

        cloudserviceaccountsettingsstart_03_noteTextView1 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_noteTextView1);
        cloudserviceaccountsettingsstart_03_noteTextView1.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note01));
        cloudserviceaccountsettingsstart_03_noteTextView2 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_noteTextView2);
        cloudserviceaccountsettingsstart_03_noteTextView3 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_noteTextView3);

        if (language.equals("ar")) {
            setTextViewGravity(accountMailaddressTitleTextView);
            setTextViewGravity(cloudserviceaccountsettingsstart_03_new_mailaddress_title_textview);
            setTextViewGravity(accountPasswordTitleTextView);
            setTextViewGravity(cloudserviceaccountsettingsstart_03_confirm_password_title_textview);
            setTextViewGravity(cloudserviceaccountsettingsstart_03_new_password_title_textview);
            setTextViewGravity(cloudserviceaccountsettingsstart_03_confirm_new_password_title_textview);

            setEditTextGravity(cloudserviceaccountsettingsstart_03_mailaddress_textview);
            setEditTextGravity(cloudserviceaccountsettingsstart_03_new_mailaddress_textview);
            setEditTextGravity(cloudserviceaccountsettingsstart_03_password_textview);
            setEditTextGravity(cloudserviceaccountsettingsstart_03_confirm_password_textview);
            setEditTextGravity(cloudserviceaccountsettingsstart_03_new_password_textview);
            setEditTextGravity(cloudserviceaccountsettingsstart_03_confirm_new_password_textview);

            setTextViewGravity(cloudserviceaccountsettingsstart_03_noteTextView1);
            setTextViewGravity(cloudserviceaccountsettingsstart_03_noteTextView2);
            setTextViewGravity(cloudserviceaccountsettingsstart_03_noteTextView3);
        }


        // ----------------------------
        // switchID:04 ログイン情報入力（仮登録）
        TextView noteTextView1 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_04_noteTextView1);
        noteTextView1.setText(getString(R.string.cloudserviceaccountsettings_start_accounttempset_note01));

        TextView noteTextView4 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_04_noteTextView2);
        noteTextView4.setText(getString(R.string.cloudserviceaccountsettings_start_accounttempset_message02));

        TextView passkeytitleTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_04_passkey_title_textview);
        passkeytitleTextView.setText(getString(R.string.cloudserviceaccountsettings_start_accounttempset_passkey_title));

        cloudserviceaccountsettingsstart_04_passkey_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_04_passkey_textview);

        imageView = (ImageView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_04_passkey_eye);
        imageView.setOnTouchListener(new passwordView(cloudserviceaccountsettingsstart_04_passkey_textview));

        if (language.equals("ar")) {
            setTextViewGravity(passkeytitleTextView);
            setTextViewGravity(noteTextView1);
            setTextViewGravity(noteTextView4);
            setTextViewGravity(cloudserviceaccountsettingsstart_03_message03);
            setEditTextGravity(cloudserviceaccountsettingsstart_04_passkey_textview);
        }

        // ----------------------------
        // switchID:05 契約者情報設定完了
        cloudserviceaccountsettingsstart_05_message01 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_05_message01);

        cloudserviceaccountsettingsstart_05_message02 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_05_message02);

        cloudserviceaccountsettingsstart_05_message03 = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_05_message03);

        if (language.equals("ar")) {
            setTextViewGravity(cloudserviceaccountsettingsstart_05_message01);
            setTextViewGravity(cloudserviceaccountsettingsstart_05_message02);
            setTextViewGravity(cloudserviceaccountsettingsstart_05_message03);
        }

        // ----------------------------
        // switchID:06 クラウドサービス・データ更新
        cloudserviceaccountsettingsstart_06_cloudservice_update_webview = (WebView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_06_cloudservice_update_webview);
        webSettings = cloudserviceaccountsettingsstart_06_cloudservice_update_webview.getSettings();
        webSettings.setUseWideViewPort(true);
        cloudserviceaccountsettingsstart_06_cloudservice_update_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        cloudserviceaccountsettingsstart_06_cloudservice_update_webview.setWebViewClient(new WebViewClient());
        cloudserviceaccountsettingsstart_06_cloudservice_update_webview.getSettings().setJavaScriptEnabled(true);
        cloudserviceaccountsettingsstart_06_cloudservice_update_webview.getSettings().setBuiltInZoomControls(true);
        cloudserviceaccountsettingsstart_06_cloudservice_update_webview.getSettings().setLoadWithOverviewMode(true);
        cloudserviceaccountsettingsstart_06_cloudservice_update_webview.getSettings().setAllowFileAccess(true);
        String url;
        // Chooses the data-update page for the locale. It is loaded once here, while
        // dealswicthdeal only shows or skips the panel and checks whether the same resource is
        // empty.
        if (isIndonesia) {
            url = getString(R.string.WEBURL_CLOUDSERVICE_DATA_UPDATE_INDONESIA);
        } else {
            url = getString(R.string.WEBURL_CLOUDSERVICE_DATA_UPDATE);
        }
        cloudserviceaccountsettingsstart_06_cloudservice_update_webview.loadUrl(FILEASSET + url);

        TextView cloudserviceupdatetextReceiveView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_06_cloudservice_update_text);
        cloudserviceupdatetextReceiveView.setText(getString(R.string.cloudserviceaccountsettings_start_cloudservice_data_update));

        cloudserviceaccountsettingsstart_06_cloudservice_update_switch = (Switch) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_06_cloudservice_update_switch);
        // Registered before setChecked below, so the initial state write goes through the listener
        // and the field and switch agree from the start.
        cloudserviceaccountsettingsstart_06_cloudservice_update_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mCloudServiceDataUpdate = b;
            }
        });
        cloudserviceaccountsettingsstart_06_cloudservice_update_switch.setChecked(mCloudServiceDataUpdate);

        if (language.equals("ar")) {
            setTextViewGravity(cloudserviceupdatetextReceiveView);
        }

        // ----------------------------
        // switchID:07 契約者情報入力
        TextView regSerialNoTitleTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_regserialno_title_textview);
        regSerialNoTitleTextView.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_regserialno_title));

        TextView postalCodeTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_postalcode_title_textview);
        postalCodeTextView.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_postalcode_title));

        TextView phoneNumberTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_phonenumber_title_textview);
        phoneNumberTextView.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_phonenumber_title));

        TextView industryTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_industry_title_textview);
        industryTextView.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_industry_title));

        TextView industrydetailsTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_industrydetails_title_textview);
        industrydetailsTextView.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_industrydetails_title));

        TextView retailerTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_retailer_title_textview);
        retailerTextView.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_retailer_title));

        TextView reasonforpurchaseTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_reasonforpurchase_title_textview);
        reasonforpurchaseTextView.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_reasonforpurchase_title));

        TextView shopstyleTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_shopstyle_title_textview);
        shopstyleTextView.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_shopstyle_title));

        cloudserviceaccountsettingsstart_07_regserialno_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_regserialno_textview);
        cloudserviceaccountsettingsstart_07_postalcode_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_postalcode_textview);
        cloudserviceaccountsettingsstart_07_phonenumber_textview = (EditText) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_phonenumber_textview);
        cloudserviceaccountsettingsstart_07_industry_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_industry_textview);
        // Each selector label is clickable and opens a list dialog through onClick →
        // contractorinfoitemdeal → selectcontractorinfoitem.
        cloudserviceaccountsettingsstart_07_industry_textview.setClickable(true);
        cloudserviceaccountsettingsstart_07_industry_textview.setOnClickListener(this);
        cloudserviceaccountsettingsstart_07_industrydetails_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_industrydetails_textview);
        cloudserviceaccountsettingsstart_07_industrydetails_textview.setClickable(true);
        cloudserviceaccountsettingsstart_07_industrydetails_textview.setOnClickListener(this);
        cloudserviceaccountsettingsstart_07_retailer_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_retailer_textview);
        cloudserviceaccountsettingsstart_07_retailer_textview.setClickable(true);
        cloudserviceaccountsettingsstart_07_retailer_textview.setOnClickListener(this);
        cloudserviceaccountsettingsstart_07_reasonforpurchase_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_reasonforpurchase_textview);
        cloudserviceaccountsettingsstart_07_reasonforpurchase_textview.setClickable(true);
        cloudserviceaccountsettingsstart_07_reasonforpurchase_textview.setOnClickListener(this);
        cloudserviceaccountsettingsstart_07_shopstyle_textview = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_shopstyle_textview);
        cloudserviceaccountsettingsstart_07_shopstyle_textview.setClickable(true);
        cloudserviceaccountsettingsstart_07_shopstyle_textview.setOnClickListener(this);


        if (language.equals("ar")) {
            setTextViewGravity(regSerialNoTitleTextView);
            setTextViewGravity(postalCodeTextView);
            setTextViewGravity(phoneNumberTextView);
            setTextViewGravity(industryTextView);
            setTextViewGravity(industrydetailsTextView);
            setTextViewGravity(retailerTextView);
            setTextViewGravity(reasonforpurchaseTextView);
            setTextViewGravity(shopstyleTextView);

            setTextViewGravity(cloudserviceaccountsettingsstart_07_regserialno_textview);
            setEditTextGravity(cloudserviceaccountsettingsstart_07_postalcode_textview);
            setEditTextGravity(cloudserviceaccountsettingsstart_07_phonenumber_textview);
            setTextViewGravity(cloudserviceaccountsettingsstart_07_industry_textview);
            setTextViewGravity(cloudserviceaccountsettingsstart_07_industrydetails_textview);
            setTextViewGravity(cloudserviceaccountsettingsstart_07_retailer_textview);
            setTextViewGravity(cloudserviceaccountsettingsstart_07_reasonforpurchase_textview);
            setTextViewGravity(cloudserviceaccountsettingsstart_07_shopstyle_textview);
        }

        // ----------------------------
        // switchID:09 EXCONNECTクラウド
        TextView mailaddresstitleTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_09_mailaddress_title_textview);
        mailaddresstitleTextView.setText(getString(R.string.accountinfo_mailaddres_title));

        TextView passwordtitleTextView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_09_password_title_textview);
        passwordtitleTextView.setText(getString(R.string.accountinfo_password_title));

        TextView mailaddresstextReceiveView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_09_mailaddress_textview);
        TextView paswwordtextReceiveView = (TextView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_09_password_textview);

        Button mailaddress_button = (Button) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_09_mailaddress_change_button);
        mailaddress_button.setText(getString(R.string.accountinfo_button_mailaddress_change));
        mailaddress_button.setAllCaps(false);
        mailaddress_button.setOnClickListener(this);
        Button password_button = (Button) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_09_password_change_button);
        password_button.setText(getString(R.string.accountinfo_button_password_change));
        password_button.setAllCaps(false);
        password_button.setOnClickListener(this);

        if (language.equals("ar")) {
            setTextViewGravity(mailaddresstitleTextView);
            setTextViewGravity(passwordtitleTextView);
            setTextViewGravity(mailaddresstextReceiveView);
            setTextViewGravity(paswwordtextReceiveView);
        }

        // ----------------------------
        // 各画面のレイアウト
        cloudserviceaccountsettingsstart_01_linearlayout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_01_linearlayout);
        cloudserviceaccountsettingsstart_02_linearlayout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_02_linearlayout);
        cloudserviceaccountsettingsstart_03_layout = (ScrollView) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_03_linearlayout);
        cloudserviceaccountsettingsstart_04_linearlayout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_04_linearlayout);
        cloudserviceaccountsettingsstart_05_linearlayout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_05_linearlayout);
        cloudserviceaccountsettingsstart_06_linearlayout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_06_linearlayout);
        cloudserviceaccountsettingsstart_07_linearlayout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_linearlayout);
        cloudserviceaccountsettingsstart_09_linearlayout = (LinearLayout) containerView.findViewById(R.id.cloudserviceaccountsettingsstart_09_linearlayout);

        // 初期設定
        ConnectDataBase_SP001 sp = new ConnectDataBase_SP001(containerView.getContext());
        // Stored mail and password fill the read-only labels on panel 09 and prefill the login
        // fields.
        mMailAddress = sp.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_USERID);
        mPassword = sp.SP001_CloudPasswordSearch();

        mailaddresstextReceiveView.setText(mMailAddress);
        paswwordtextReceiveView.setText(mPassword);

        // Panel 09 already received the stored password at 848; only the editable field set below
        // starts blank in account-main mode.
        if (dealmode == DEALMODE_MENU_ACCOUNTINFO_MAIN) {
            // アカウントに影響があるのでセットしない
            mPassword = "";
        }

        cloudserviceaccountsettingsstart_03_mailaddress_textview.setText(mMailAddress);
        cloudserviceaccountsettingsstart_03_password_textview.setText(mPassword);

        // Only the mail fields are trimmed on focus loss; onClickOk trims them again, in case OK
        // is pressed while one still has focus.
        cloudserviceaccountsettingsstart_03_mailaddress_textview.setOnFocusChangeListener(mFocusChangeListener);
        cloudserviceaccountsettingsstart_03_new_mailaddress_textview.setOnFocusChangeListener(mFocusChangeListener);

        // 契約者情報
        cloudserviceaccountsettingsstart_07_details();
        // Draws the starting mode after all views are bound. The subscriber panel was filled just
        // before, from empty values until the reg-info task returns.
        dealswicthdeal();

        return containerView;
    }

    /**
     * 契約者情報設定する
     */
    public void cloudserviceaccountsettingsstart_07_details() {

        // regcode
        cloudserviceaccountsettingsstart_07_regserialno_textview.setText(regcode);
        // ----------------------------
        cloudserviceaccountsettingsstart_07_postalcode_textview.setText(mPostalCode);
        // Subscriber fields are refilled from the stored codes. This runs at view creation and
        // again after each reg-info callback.
        cloudserviceaccountsettingsstart_07_phonenumber_textview.setText(mPhoneNumber);

        // Code → label lookup. For industry details, setselectitemlist returns only entries under
        // the current mIndustry. For example, with mIndustry "02" and mIndustryDetails "05", it
        // matches the entry whose id1 is "02" and id2 is "05". An empty or unknown code gives "",
        // which leaves the label blank.
        String name = getitemselectlistdspitem(setselectitemlist(cloudserviceaccountsettingsstart_07_industry_textview.getId()), mIndustry);
        cloudserviceaccountsettingsstart_07_industry_textview.setText(name);

        name = getitemselectlistdspitem(setselectitemlist(cloudserviceaccountsettingsstart_07_industrydetails_textview.getId()), mIndustryDetails);
        cloudserviceaccountsettingsstart_07_industrydetails_textview.setText(name);
        name = getitemselectlistdspitem(setselectitemlist(cloudserviceaccountsettingsstart_07_retailer_textview.getId()), mRetailer);
        cloudserviceaccountsettingsstart_07_retailer_textview.setText(name);
        name = getitemselectlistdspitem(setselectitemlist(cloudserviceaccountsettingsstart_07_reasonforpurchase_textview.getId()), mReasonForPurchase);
        cloudserviceaccountsettingsstart_07_reasonforpurchase_textview.setText(name);
        name = getitemselectlistdspitem(setselectitemlist(cloudserviceaccountsettingsstart_07_shopstyle_textview.getId()), mShopStyle);
        cloudserviceaccountsettingsstart_07_shopstyle_textview.setText(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request with REQUEST_BLUETOOTH_SETTINGS is handled; its result code and data
        // are not read.
        switch (requestCode) {
            case REQUEST_BLUETOOTH_SETTINGS:
                isCheckBTDevice = true;
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // One-shot flag, cleared before use so each request leads to exactly one lookup in one
        // resume.
        if (isCheckBTDevice) {
            isCheckBTDevice = false;

            // ４．Bluetooth機器を選択し、再実行する
            mRegInfo = new RegInfo((CustomActivity) getActivity(), mUiHandler);
            mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, null);

            // Blocks taps, including back, until a reg-info callback sets this back to false.
            isKeyInvalid = true;

        }
    }

    /**
     * 戻ボタン処理.
     *
     * @return true
     */
    @Override
    public boolean onBackPressed() {

        // Back goes through the same path as the on-screen back button. It returns true so the
        // host does no default back handling, even when onClick ignores it because isKeyInvalid is
        // set.
        onClick(cloudserviceaccountsettingsstart_cancel);

        return true;
    }

    @Override
    public void onClick(View v) {

        // 無効化
        if (isKeyInvalid) {
            // While a lookup is pending, every tap routed here is dropped.
            return;
        }

        switch (v.getId()) {
            case R.id.cloudserviceaccountsettingsstart_01_new_button:

                // 新規ユーザー
                dealmode = DEALMODE_APL_TERM_OF_SERVICE;
                // The new-user flow asks the server for agreement status first. Both the success
                // and failure callbacks call dealswicthdeal, so the first terms step appears only
                // after the reply.
                execCloudCheckAgreementStatusRequest(getActivity());

                return;
            case R.id.cloudserviceaccountsettingsstart_01_login_button:     // ログイン
                // Login opens the account-entry panel in login layout; nothing is sent until OK.
                dealmode = DEALMODE_ACCOUNT_SET_LOGIN;
                dealswicthdeal();
                return;

            case R.id.cloudserviceaccountsettingsstart_03_message03:        // パスワード再発行
                dealmode = DEALMODE_ACCOUNT_SET_FORGET_PASSWORD;
                dealswicthdeal();
                return;

            case R.id.cloudserviceaccountsettingsstart_07_industry_textview:
            case R.id.cloudserviceaccountsettingsstart_07_industrydetails_textview:
            case R.id.cloudserviceaccountsettingsstart_07_retailer_textview:
            case R.id.cloudserviceaccountsettingsstart_07_reasonforpurchase_textview:
            case R.id.cloudserviceaccountsettingsstart_07_shopstyle_textview:
                // フォーカスをすべて外す
                cloudserviceaccountsettingsstart_07_linearlayout.requestFocus();
                contractorinfoitemdeal(v);
                return;

            case R.id.cloudserviceaccountsettingsstart_09_mailaddress_change_button:

                dealmode = DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE;
                dealswicthdeal();

                return;

            case R.id.cloudserviceaccountsettingsstart_09_password_change_button:

                dealmode = DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE;
                dealswicthdeal();

                return;

            case R.id.cloudserviceaccountsettingsstart_cancel:
                onClickCancel();
                return;
            case R.id.cloudserviceaccountsettingsstart_ok:
                onClickOk(v);
                return;
            default:
                break;
        }
    }

    // =================================
    // NEXTボタン処理
    // =================================
    private void onClickOk(View v) {
        // Handles OK for the current mode. Steps that talk to the server validate input first and
        // start the task only after confirmation; the rest change dealmode and redraw.
        switch (dealmode) {
            case DEALMODE_ACCOUNT_TEMP_SET:
            case DEALMODE_ACCOUNT_TEMP_SET_FORGET_PASSWORD:
            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE_TEMP_SET:

                // 仮登録の可能性アリ
                if (isAccountDone && dealmode == DEALMODE_ACCOUNT_TEMP_SET) {    // 次へ
                    // Account already created: move on to subscriber info without sending the
                    // passkey again.
                    dealmode = DEALMODE_SUBSCRIBER_INFORMATION;
                    dealswicthdeal();
                } else {
                    // Otherwise the raw passkey, not trimmed, is validated and sent by passkeySet.
                    // The same path also serves password-reissue confirmation and mail-change
                    // confirmation.
                    mPasskey = cloudserviceaccountsettingsstart_04_passkey_textview.getText().toString();
                    passkeySet(v);
                }

                return;

            case DEALMODE_ACCOUNT_SET_NEW:
            case DEALMODE_ACCOUNT_SET_LOGIN:
            case DEALMODE_ACCOUNT_SET_FORGET_PASSWORD:
            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE:
            case DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE:
                // In the new-account flow after the account exists, only move forward to the
                // passkey step and do not register again.
                if (isAccountDone && dealmode == DEALMODE_ACCOUNT_SET_NEW) {    // 次へ
                    dealmode = DEALMODE_ACCOUNT_TEMP_SET;
                    dealswicthdeal();
                } else {
                    // Mail addresses are trimmed and the trimmed value is written back into the
                    // field, so what is validated and sent is exactly what the field shows.
                    mMailAddress = cloudserviceaccountsettingsstart_03_mailaddress_textview.getText().toString().trim();
                    cloudserviceaccountsettingsstart_03_mailaddress_textview.setText(mMailAddress);
                    cloudserviceaccountsettingsstart_03_mailaddress_textview.setSelection(mMailAddress.length());

                    mNewMailAddress = cloudserviceaccountsettingsstart_03_new_mailaddress_textview.getText().toString().trim();
                    cloudserviceaccountsettingsstart_03_new_mailaddress_textview.setText(mNewMailAddress);
                    cloudserviceaccountsettingsstart_03_new_mailaddress_textview.setSelection(mNewMailAddress.length());

                    // Passwords are taken as typed, with no trimming, so leading or trailing
                    // spaces reach passwordCheck and fail the character check.
                    mPassword = cloudserviceaccountsettingsstart_03_password_textview.getText().toString();
                    mNewPassword = cloudserviceaccountsettingsstart_03_new_password_textview.getText().toString();

                    if (dealmode == DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE) {
                        // For password change, the confirmation is compared with the new password
                        // in accountSet; in the other modes it is compared with the main password.
                        mConfirmPassword = cloudserviceaccountsettingsstart_03_confirm_new_password_textview.getText().toString();
                    } else {
                        mConfirmPassword = cloudserviceaccountsettingsstart_03_confirm_password_textview.getText().toString();
                    }
                    accountSet(v);
                }

                return;

            case DEALMODE_MENU_CLOUDSERVICE_DATA_UPDATE:
                // With the switch on: store "1" as the local cloud flag, send acceptId 2 with
                // permission 1, clear the guidance flag in Login.LoginInfo, and post what=1,
                // arg1=1 to the host. With the switch off, nothing is stored or sent. gotoMain
                // runs in both cases.
                if (mCloudServiceDataUpdate) {
                    new ConnectDataBase_SP001(getActivity()).SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "1");
                    execCloudSendAcceptDateTimeRequest(getActivity(), 2, 1);
                    Login.LoginInfo.setConnectCloudGuidance(getActivity(), false);
                    CustomActivity customActivity = (CustomActivity)getActivity();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = 1;
                    customActivity.sendUiMessage(msg);
                }
                gotoMain();
                return;

            case DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION:
            case DEALMODE_SUBSCRIBER_INFORMATION:

                // Postal code and phone are read as typed. The selector codes were already stored
                // by the list dialog, so subscriberCheck can validate all of them together.
                mPostalCode = cloudserviceaccountsettingsstart_07_postalcode_textview.getText().toString();
                mPhoneNumber = cloudserviceaccountsettingsstart_07_phonenumber_textview.getText().toString();
                subscriberinformationSet(v);
                return;

            case DEALMODE_APL_TERM_OF_SERVICE:
            case DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE:
            case DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE:

                // Moves to the processing-policy step of the same family: plain → plain, MENU →
                // MENU, HOME → HOME.
                if (dealmode == DEALMODE_APL_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE;
                } else if (dealmode == DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE;
                } else if (dealmode == DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE;
                }
                dealswicthdeal();

                return;
            case DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE:
            case DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE:
            case DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE:

                if (dealmode == DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE;
                } else if (dealmode == DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE;
                } else if (dealmode == DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE;
                }
                dealswicthdeal();

                return;
            case DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE:

                // Leads to the data-update step. If its page resource is empty, dealswicthdeal
                // skips it at once and continues to account creation.
                dealmode = DEALMODE_CLOUDSERVICE_DATA_UPDATE;
                dealswicthdeal();

                return;
            case DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE: {

                // dealmode is set before the empty check, so when the screen is skipped, the task
                // below runs with the MENU data-update mode and its success leads to gotoMain.
                dealmode = DEALMODE_MENU_TERMSOFSERVICE_CLOUDSERVICE_DATA_UPDATE;

                String url;
                if (isIndonesia) {
                    url = getString(R.string.WEBURL_CLOUDSERVICE_DATA_UPDATE_INDONESIA);
                } else {
                    url = getString(R.string.WEBURL_CLOUDSERVICE_DATA_UPDATE);
                }
                // 表示する内容がない場合は画面を飛ばして登録する
                if (url.isEmpty()) {
                    // No page to show: submit straight away.
                    executeCloudServiceAccountSettingsStartDealAsyncTask();
                    return;
                }
                dealswicthdeal();
                return;
            }

            case DEALMODE_CLOUDSERVICE_DATA_UPDATE:

                // After data-update consent, the new-user flow goes on to the account-entry step.
                dealmode = DEALMODE_ACCOUNT_SET_NEW;
                dealswicthdeal();
                return;

            case DEALMODE_MENU_TERMSOFSERVICE_CLOUDSERVICE_DATA_UPDATE:

                // Submits the re-agreed terms; onSuccessCloudServiceAccountSettings then returns
                // to the main screen.
                executeCloudServiceAccountSettingsStartDealAsyncTask();
                return;

            case DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE:
                // Sends the promotion-mail choice (acceptId 1) and acceptance of terms (acceptId
                // 0, permission 1), then goes home. The sends run on the serial executor and are
                // not waited for.
                execCloudSendAcceptDateTimeRequest(getActivity(), 1, mPrivacyNoticeTermOfServicePromotionMail ? 1 : 0);
                execCloudSendAcceptDateTimeRequest(getActivity(), 0, 1);
                gotoHome(true);
                return;
            default:
                // Reached, for example, from the completion screens and the menu contractor-info
                // completion screen.
                gotoMain();
                return;
        }
    }

    // =================================
    // CANCELボタン処理
    // =================================
    private void onClickCancel() {

        // Tells the next redraw that it was reached through back, so it decrements the footer and
        // an empty-page step skips backwards. dealswicthdeal resets the flag at its end.
        isButtonCancel = true;

        switch (dealmode) {
            case DEALMODE_ACCOUNT_SET_NEW:
                // Back from account entry goes to the data-update step, which itself skips back to
                // the privacy step if its page resource is empty.
                dealmode = DEALMODE_CLOUDSERVICE_DATA_UPDATE;
                dealswicthdeal();

                return;

            case DEALMODE_ACCOUNT_TEMP_SET:
                dealmode = DEALMODE_ACCOUNT_SET_NEW;
                dealswicthdeal();

                return;

            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE:  // メールアドレス変更
            case DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE:  // パスワード変更

                dealmode = DEALMODE_MENU_ACCOUNTINFO_MAIN;
                dealswicthdeal();
                return;

            case DEALMODE_MENU_CLOUDSERVICE_DATA_UPDATE:
            case DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE:
            case DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION:
            case DEALMODE_MENU_ACCOUNTINFO_MAIN:    // アカウント設定

                gotoMain();

                return;

            case DEALMODE_ACCOUNT_SET_LOGIN:
            case DEALMODE_APL_TERM_OF_SERVICE:

                // Once the account exists, going back past login or the first agreement closes the
                // activity instead of returning to the select screen.
                if (isAccountDone) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }

                dealmode = DEALMODE_ACCOUNT_SET_SELECT;
                dealswicthdeal();

                return;

            case DEALMODE_CLOUDSERVICE_DATA_UPDATE:

                dealmode = DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE;
                dealswicthdeal();

                return;

            case DEALMODE_SUBSCRIBER_INFORMATION: // 契約者情報入力

                // If the screen was opened directly at subscriber info, back closes the activity;
                // otherwise back returns to the passkey step.
                if (getArguments().getInt(CloudServiceAccountSettingsStartFragment.ARGS_STARTDEALMODE) == DEALMODE_SUBSCRIBER_INFORMATION) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    return;
                }

                dealmode = DEALMODE_ACCOUNT_TEMP_SET;
                dealswicthdeal();

                return;

            case DEALMODE_SUBSCRIBER_INFORMATION_SET_END:

                dealmode = DEALMODE_SUBSCRIBER_INFORMATION;
                dealswicthdeal();

                return;

            case DEALMODE_ACCOUNT_SET_LOGIN_SET_END:
            case DEALMODE_ACCOUNT_SET_FORGET_PASSWORD:

                dealmode = DEALMODE_ACCOUNT_SET_LOGIN;
                dealswicthdeal();

                return;

            case DEALMODE_ACCOUNT_TEMP_SET_FORGET_PASSWORD:

                dealmode = DEALMODE_ACCOUNT_SET_FORGET_PASSWORD;
                dealswicthdeal();

                return;

            case DEALMODE_ACCOUNT_SET_LOGIN_SET_END_FORGET_PASSWORD:

                dealmode = DEALMODE_ACCOUNT_TEMP_SET_FORGET_PASSWORD;
                dealswicthdeal();

                return;

            case DEALMODE_MENU_TERMSOFSERVICE_CLOUDSERVICE_DATA_UPDATE:

                dealmode = DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE;
                dealswicthdeal();

                return;

            case DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION_SET_END:
                dealmode = DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION;
                dealswicthdeal();

                return;

            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE_TEMP_SET:
                dealmode = DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE;
                dealswicthdeal();

                return;

            case DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE:
                // Home-entry back goes home only if the downloaded history page exists as a
                // regular file in the app's files directory. Otherwise the tap has no effect and
                // the user stays on the terms page.
                File home = new File("/data/data/jp.co.dradania.exconnect/files/history.html");
                if (home.isFile() && home.exists()) {
                    gotoHome(false);
                }
                return;
            case DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE:
            case DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE:
            case DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE:

                // Back to the application-terms step of the same family.
                if (dealmode == DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_APL_TERM_OF_SERVICE;
                } else if (dealmode == DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE;
                } else if (dealmode == DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE;
                }

                dealswicthdeal();

                return;
            case DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE:
            case DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE:
            case DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE:

                // Back to the processing-policy step of the same family.
                if (dealmode == DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE;
                } else if (dealmode == DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE;
                } else if (dealmode == DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE) {
                    dealmode = DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE;
                }

                dealswicthdeal();

                return;
            default:

                // Reached only for modes with no case above, such as the select screen; it closes
                // the host activity if the fragment is still attached.
                Activity home_activity = getActivity();
                if (home_activity != null) {
                    home_activity.finish();
                }
                return;
        }
    }

    // =================================
    // ダイアログ閉じるときの処理
    // =================================
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        // Used when this fragment is a dialog's click listener. Only the positive button submits;
        // other buttons do nothing.
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                executeCloudServiceAccountSettingsStartDealAsyncTask();
                break;
        }
    }

    /**
     * CloudServiceAccountSettingsStartDealAsyncTaskの実行.
     */
    private void executeCloudServiceAccountSettingsStartDealAsyncTask() {

        // A request is already running, so this call is ignored. See mCloudServiceTask.
        if (mCloudServiceTask != null) {
            return;
        }

        // Copies all current values into a new settings object, so later edits on screen do not
        // change what this request sends.
        CloudServiceAccountSettingsStartDealAsyncTask.AccountSettings accountSettings = new CloudServiceAccountSettingsStartDealAsyncTask.AccountSettings();

        accountSettings.regcode = regcode;
        accountSettings.mMailAddress = mMailAddress;
        accountSettings.mNewMailAddress = mNewMailAddress;
        accountSettings.mPassword = mPassword;
        accountSettings.mNewPassword = mNewPassword;
        accountSettings.mPasskey = mPasskey;
        accountSettings.mPostalCode = mPostalCode;
        accountSettings.mPhoneNumber = mPhoneNumber;
        accountSettings.mIndustry = mIndustry;
        accountSettings.mIndustryDetails = mIndustryDetails;
        accountSettings.mRetailer = mRetailer;
        accountSettings.mReasonForPurchase = mReasonForPurchase;
        accountSettings.mShopStyle = mShopStyle;
        accountSettings.mAplTermOfService = mAplTermOfService;
        accountSettings.mProcessingPokucyTermOfService = mProcessingPokucyTermOfService;
        accountSettings.mPrivacyNoticeTermOfServiceAccountMail = mPrivacyNoticeTermOfServiceAccountMail;
        accountSettings.mPrivacyNoticeTermOfServicePromotionMail = mPrivacyNoticeTermOfServicePromotionMail;
        accountSettings.mCloudServiceDataUpdate = mCloudServiceDataUpdate;

        // The mode is passed as it is now, and the callback receives this value rather than the
        // current field, so success is routed by the step that sent the request.
        mCloudServiceTask = new CloudServiceAccountSettingsStartDealAsyncTask(getActivity(), this, dealmode, accountSettings);
        // Runs on the thread pool, so it is not queued behind the acceptance sends, which use the
        // serial executor.
        mCloudServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});

        // Account edits and login send no consent. Every other submitting mode also sends
        // acceptance of terms (acceptId 0, permission 1), the data-update choice (acceptId 2) and
        // the promotion-mail choice (acceptId 1), in that order on the serial executor.
        switch (dealmode) {
            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE:  // メールアドレス変更
            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE_TEMP_SET:  // メールアドレス変更(仮登録)
            case DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE:   // パスワード変更
            case DEALMODE_ACCOUNT_SET_LOGIN:
                break;
            default:
                // 同意状況の送信
                execCloudSendAcceptDateTimeRequest(getActivity(), 0, 1);
                execCloudSendAcceptDateTimeRequest(getActivity(), 2, mCloudServiceDataUpdate ? 1 : 0);
                execCloudSendAcceptDateTimeRequest(getActivity(), 1, mPrivacyNoticeTermOfServicePromotionMail ? 1 : 0);
                break;
        }

        Calendar cl = Calendar.getInstance();
        // Locale.US keeps the formatted date in ASCII digits (year, month, day, eight characters)
        // whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

        if (dealmode == DEALMODE_MENU_TERMSOFSERVICE_CLOUDSERVICE_DATA_UPDATE) {

            // Only for the menu data-update submit, today's date is stored under the
            // newsletters-date key. This happens when the request starts, before the server has
            // answered.
            new ConnectDataBase_SP001(getActivity()).SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE, sdf.format(cl.getTime()));
        }
    }

    // =================================
    // サーバのデータが変更した
    // =================================
    @Override
    public void onSuccessCloudServiceAccountSettings(int dealmode) {

        // Clears the running-task guard first, so the next step's submit is not ignored. The
        // dealmode parameter shadows the field, so the field is written through this.dealmode.
        mCloudServiceTask = null;

        // Context is null if the fragment has been detached; the settingDone calls below are
        // skipped in that case.
        Context context = getContext();
        switch(dealmode) {
            // ログイン＆新規
            case DEALMODE_ACCOUNT_SET_NEW:                           // 新規
                // Account registered: ask for the passkey next.
                this.dealmode = DEALMODE_ACCOUNT_TEMP_SET;
                this.dealswicthdeal();
                break;

            case DEALMODE_ACCOUNT_TEMP_SET:                          // 仮登録
                // The passkey is confirmed, so the account is final. From now on its fields are
                // read-only, and steps 3 and 4 only move forward; see isAccountDone.
                isAccountDone = true;
                this.dealmode = DEALMODE_SUBSCRIBER_INFORMATION;
                this.dealswicthdeal();
                break;

            case DEALMODE_SUBSCRIBER_INFORMATION:                    // 契約者情報
                if (context != null) {
                    Login.LoginInfo.settingDone(context);
                }
                this.dealmode = DEALMODE_SUBSCRIBER_INFORMATION_SET_END;
                this.dealswicthdeal();
                break;

            case DEALMODE_ACCOUNT_SET_LOGIN:                         // ログイン
                if (context != null) {
                    Login.LoginInfo.settingDone(context);
                }
                // After login, reads the data-update acceptance (acceptId 2) to align the local
                // cloud flag. dealmode becomes LOGIN_SET_END before that reply arrives on the main
                // thread, so the reply handler also starts the acceptId-1 read.
                new CloudReceiveAcceptDateTimeTask(context, this).execute(2);
                this.dealmode = DEALMODE_ACCOUNT_SET_LOGIN_SET_END;
                this.dealswicthdeal();
                break;

            case DEALMODE_ACCOUNT_SET_FORGET_PASSWORD:               // パスワード再発行
                this.dealmode = DEALMODE_ACCOUNT_TEMP_SET_FORGET_PASSWORD;
                this.dealswicthdeal();
                break;

            case DEALMODE_ACCOUNT_TEMP_SET_FORGET_PASSWORD:          // 仮登録
                if (context != null) {
                    Login.LoginInfo.settingDone(context);
                }
                this.dealmode = DEALMODE_ACCOUNT_SET_LOGIN_SET_END_FORGET_PASSWORD;
                this.dealswicthdeal();
                break;

            case DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION:                    // 契約者情報
                // Modes not listed below change nothing here apart from clearing the guard.
                this.dealmode = DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION_SET_END;
                this.dealswicthdeal();
                break;

            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE:    // アカウント設定

                // Mail change accepted: the user must now enter the passkey sent for the new
                // address.
                this.dealmode = DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE_TEMP_SET;    // メールアドレス変更(仮登録)
                this.dealswicthdeal();
                break;

            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE_TEMP_SET:   // メールアドレス変更(仮登録)
                this.gotoMain();
                break;

            case DEALMODE_MENU_TERMSOFSERVICE_CLOUDSERVICE_DATA_UPDATE:

                this.gotoMain();
                break;

            case DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE:

                this.gotoMain();
                break;
        }
    }

    @Override
    public void onErrorCloudServiceAccountSettings(int dealmode, String strTitle, String strMessage) {

        // Clears the guard so the user can retry after closing the dialog. The dialog is shown
        // only while attached, and okclickDealFlg blocks the check methods until it is dismissed.
        mCloudServiceTask = null;

        Context context = getContext();
        if (context == null) {
            return;
        }
        MaterialDlg mDialog = new MaterialDlg(context);
        mDialog.setTitle(strTitle);
        mDialog.setMessage(strMessage);
        mDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                okclickDealFlg = 0;
            }
        });
        mDialog.show();
        okclickDealFlg = 1;
    }

    /**
     * 画面の表示設定.
     */
    private void dealswicthdeal() {

        // Redraws the screen for dealmode: hide all panels, set up the one for this mode (this may
        // skip to the next or previous step), then apply that mode's chrome from mDealModeInfo.
        Log.d("###", "dealswicthdeal() " + this.dealmode);

        // The up arrow is shown on every screen except the select screen.
        if ((this.dealmode == CloudServiceAccountSettingsStartFragment.DEALMODE_ACCOUNT_SET_SELECT)) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // All panels are hidden first, so only the panel chosen below stays visible.
        cloudserviceaccountsettingsstart_01_linearlayout.setVisibility(LinearLayout.GONE);
        cloudserviceaccountsettingsstart_02_linearlayout.setVisibility(LinearLayout.GONE);
        cloudserviceaccountsettingsstart_03_layout.setVisibility(LinearLayout.GONE);
        cloudserviceaccountsettingsstart_04_linearlayout.setVisibility(LinearLayout.GONE);
        cloudserviceaccountsettingsstart_05_linearlayout.setVisibility(LinearLayout.GONE);
        cloudserviceaccountsettingsstart_06_linearlayout.setVisibility(LinearLayout.GONE);
        cloudserviceaccountsettingsstart_07_linearlayout.setVisibility(LinearLayout.GONE);
        cloudserviceaccountsettingsstart_09_linearlayout.setVisibility(LinearLayout.GONE);

        // OK is re-enabled for each screen; the agreement steps disable it again while their
        // switch is off.
        cloudserviceaccountsettingsstart_ok.setEnabled(true);

        switch (dealmode) {

            // The select screen resets the footer count, so the next counted step shows 1.
            case DEALMODE_ACCOUNT_SET_SELECT:
                // フッター初期化
                footerCounter = 0;
                // 選択
                cloudserviceaccountsettingsstart_01_linearlayout.setVisibility(LinearLayout.VISIBLE);

                break;

            case DEALMODE_ACCOUNT_SET_NEW:                           // 新規
            case DEALMODE_ACCOUNT_SET_LOGIN:                         // ログイン
            case DEALMODE_ACCOUNT_SET_FORGET_PASSWORD:               // パスワード再発行
            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE:             // メールアドレス変更
            case DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE:          // パスワード変更

                // Only the new-account step counts toward the footer; login, reissue and the menu
                // edits reuse the panel without counting.
                if (dealmode == DEALMODE_ACCOUNT_SET_NEW) {
                    if (isButtonCancel) {
                        footerCounter--;
                    } else {
                        footerCounter++;
                    }
                }

                // Shows the shared form, then turns optional rows on per mode: confirm password
                // for new account and reissue, new mail for mail change, new password and its
                // confirmation for password change. The "forgot" link appears only for login.
                cloudserviceaccountsettingsstart_03_layout.setVisibility(LinearLayout.VISIBLE);

                cloudserviceaccountsettingsstart_03_border.setVisibility(FrameLayout.VISIBLE);
                cloudserviceaccountsettingsstart_03_noteTextView1.setVisibility(TextView.VISIBLE);
                cloudserviceaccountsettingsstart_03_noteTextView2.setVisibility(TextView.VISIBLE);
                cloudserviceaccountsettingsstart_03_noteTextView3.setVisibility(TextView.VISIBLE);

                cloudserviceaccountsettingsstart_03_new_mailaddress.setVisibility(LinearLayout.GONE);
                cloudserviceaccountsettingsstart_03_confirm_password.setVisibility(LinearLayout.GONE);
                cloudserviceaccountsettingsstart_03_new_password.setVisibility(LinearLayout.GONE);
                cloudserviceaccountsettingsstart_03_confirm_new_password.setVisibility(LinearLayout.GONE);
                cloudserviceaccountsettingsstart_03_message03.setVisibility(TextView.GONE);

                switch (this.dealmode) {
                    case DEALMODE_ACCOUNT_SET_NEW:                           // 新規
                        cloudserviceaccountsettingsstart_03_confirm_password.setVisibility(LinearLayout.VISIBLE);
                        cloudserviceaccountsettingsstart_03_noteTextView2.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note02));
                        cloudserviceaccountsettingsstart_03_noteTextView3.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note03));
                        break;

                    case DEALMODE_ACCOUNT_SET_LOGIN:                         // ログイン

                        cloudserviceaccountsettingsstart_03_message03.setVisibility(TextView.VISIBLE);
                        cloudserviceaccountsettingsstart_03_noteTextView2.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note12));
                        cloudserviceaccountsettingsstart_03_noteTextView3.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note13));
                        break;

                    case DEALMODE_ACCOUNT_SET_FORGET_PASSWORD:               // パスワード再発行
                        cloudserviceaccountsettingsstart_03_confirm_password.setVisibility(LinearLayout.VISIBLE);
                        cloudserviceaccountsettingsstart_03_noteTextView2.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note12));
                        cloudserviceaccountsettingsstart_03_noteTextView3.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note13));
                        break;

                    case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE:  // メールアドレス変更
                        cloudserviceaccountsettingsstart_03_new_mailaddress.setVisibility(LinearLayout.VISIBLE);
                        cloudserviceaccountsettingsstart_03_noteTextView2.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note02));
                        cloudserviceaccountsettingsstart_03_noteTextView3.setText(getString(R.string.cloudserviceaccountsettings_start_accountset_note03));
                        break;
                    case DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE: // パスワード変更

                        cloudserviceaccountsettingsstart_03_new_password.setVisibility(LinearLayout.VISIBLE);
                        cloudserviceaccountsettingsstart_03_confirm_new_password.setVisibility(LinearLayout.VISIBLE);

                        cloudserviceaccountsettingsstart_03_border.setVisibility(View.GONE);
                        cloudserviceaccountsettingsstart_03_noteTextView1.setVisibility(View.GONE);
                        cloudserviceaccountsettingsstart_03_noteTextView2.setVisibility(View.GONE);
                        cloudserviceaccountsettingsstart_03_noteTextView3.setVisibility(View.GONE);
                        break;
                }

                // Once the account exists, every field on the form is read-only.
                cloudserviceaccountsettingsstart_03_mailaddress_textview.setEnabled(!isAccountDone);
                cloudserviceaccountsettingsstart_03_new_mailaddress_textview.setEnabled(!isAccountDone);
                cloudserviceaccountsettingsstart_03_password_textview.setEnabled(!isAccountDone);
                cloudserviceaccountsettingsstart_03_confirm_password_textview.setEnabled(!isAccountDone);
                cloudserviceaccountsettingsstart_03_new_password_textview.setEnabled(!isAccountDone);
                cloudserviceaccountsettingsstart_03_confirm_new_password_textview.setEnabled(!isAccountDone);
                break;

            case DEALMODE_ACCOUNT_TEMP_SET:                          // 仮登録
            case DEALMODE_ACCOUNT_TEMP_SET_FORGET_PASSWORD:
            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE_TEMP_SET:    // メールアドレス変更(仮登録)

                // Only the new-account passkey step counts; reissue and mail-change passkey steps
                // share the panel without counting.
                if (dealmode == DEALMODE_ACCOUNT_TEMP_SET) {
                    if (isButtonCancel) {
                        footerCounter--;
                    } else {
                        footerCounter++;
                    }
                }

                cloudserviceaccountsettingsstart_04_linearlayout.setVisibility(LinearLayout.VISIBLE);
                // The passkey field is locked after success; OK then just moves forward (see
                // onClickOk).
                cloudserviceaccountsettingsstart_04_passkey_textview.setEnabled(!isAccountDone);
                break;

            case DEALMODE_CLOUDSERVICE_DATA_UPDATE:
            case DEALMODE_MENU_TERMSOFSERVICE_CLOUDSERVICE_DATA_UPDATE: {

                String static_file;
                if (isIndonesia) {
                    static_file = getString(R.string.WEBURL_CLOUDSERVICE_DATA_UPDATE_INDONESIA);
                } else {
                    static_file = getString(R.string.WEBURL_CLOUDSERVICE_DATA_UPDATE);
                }

                // 表示する内容がない場合は画面を飛ばす
                if (static_file.isEmpty()) {
                    // No page for this locale: continue in the direction of travel. For example,
                    // forward from privacy reaches mode 3, and back from mode 3 returns to mode 9.
                    // The return skips the chrome update for this step, because the nested call
                    // redraws.
                    if (isButtonCancel) {
                        onClickCancel();
                    } else {
                        onClickOk(cloudserviceaccountsettingsstart_ok);
                    }
                    return;
                }

                // Counts only in the setup flow, after the skip check, so a skipped step never
                // changes the counter.
                if (dealmode == DEALMODE_CLOUDSERVICE_DATA_UPDATE) {
                    if (isButtonCancel) {
                        footerCounter--;
                    } else {
                        footerCounter++;
                    }
                }

                cloudserviceaccountsettingsstart_06_linearlayout.setVisibility(LinearLayout.VISIBLE);
                cloudserviceaccountsettingsstart_06_cloudservice_update_switch.setChecked(mCloudServiceDataUpdate);
                cloudserviceaccountsettingsstart_06_cloudservice_update_switch.setEnabled(!isAccountDone);
                break;
            }

            // Menu data-update screen shows the same panel but never skips and never counts.
            case DEALMODE_MENU_CLOUDSERVICE_DATA_UPDATE:
                cloudserviceaccountsettingsstart_06_linearlayout.setVisibility(LinearLayout.VISIBLE);
                cloudserviceaccountsettingsstart_06_cloudservice_update_switch.setChecked(mCloudServiceDataUpdate);
                cloudserviceaccountsettingsstart_06_cloudservice_update_switch.setEnabled(!isAccountDone);
                break;

            case DEALMODE_SUBSCRIBER_INFORMATION:                    // 契約者情報
                // Counted each time it is reached: forward from the passkey step, or back from the
                // completion screen.
                if (isButtonCancel) {
                    footerCounter--;
                } else {
                    footerCounter++;
                }
                cloudserviceaccountsettingsstart_07_linearlayout.setVisibility(LinearLayout.VISIBLE);
                break;

            case DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION:

                // 契約者情報入力
                cloudserviceaccountsettingsstart_07_linearlayout.setVisibility(LinearLayout.VISIBLE);
                break;

            case DEALMODE_SUBSCRIBER_INFORMATION_SET_END:                    // 契約者情報設定完了
            case DEALMODE_ACCOUNT_SET_LOGIN_SET_END:                         // ログイン登録完了
            case DEALMODE_ACCOUNT_SET_LOGIN_SET_END_FORGET_PASSWORD:         // ログイン登録完了(パスワード再発行)
            case DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION_SET_END:

                // Only the setup completion screen counts; login, reissue and menu completions use
                // the panel without a footer.
                if (dealmode == DEALMODE_SUBSCRIBER_INFORMATION_SET_END) {
                    if (isButtonCancel) {
                        footerCounter--;
                    } else {
                        footerCounter++;
                    }
                }

                cloudserviceaccountsettingsstart_05_linearlayout.setVisibility(LinearLayout.VISIBLE);

                cloudserviceaccountsettingsstart_05_message01.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_setend_message));
                cloudserviceaccountsettingsstart_05_message02.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_setend_message02));
                cloudserviceaccountsettingsstart_05_message02.setVisibility(TextView.VISIBLE);
                cloudserviceaccountsettingsstart_05_message03.setText(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_setend_message03));
                cloudserviceaccountsettingsstart_05_message03.setVisibility(TextView.VISIBLE);
                break;

            case DEALMODE_MENU_ACCOUNTINFO_MAIN:                    // アカウント設定

                cloudserviceaccountsettingsstart_09_linearlayout.setVisibility(LinearLayout.VISIBLE);
                break;

            case DEALMODE_APL_TERM_OF_SERVICE:
            case DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE:
            case DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE:
            case DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE:
            case DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE:
            case DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE:
            case DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE:
            case DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE:
            // All nine agreement modes share panel 02; the branch below picks the text, switch
            // state, page and skip rule for the specific agreement.
            case DEALMODE_HOME_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE: {
                // 使用許諾契約
                cloudserviceaccountsettingsstart_02_linearlayout.setVisibility(LinearLayout.VISIBLE);

                // The first switch can be changed only before the account exists and never from
                // the menu, where the terms were already accepted; the home modes keep it
                // changeable.
                boolean webview_flag = !isAccountDone;
                String url = "";

                // メニューから表示した場合は同意済みのため変更不可
                if (dealmode == DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE ||
                        dealmode == DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE ||
                        dealmode == DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE) {
                    webview_flag = false;
                }

                if (dealmode == DEALMODE_APL_TERM_OF_SERVICE ||
                        dealmode == DEALMODE_MENU_TERMSOFSERVICE_APL_TERM_OF_SERVICE ||
                        dealmode == DEALMODE_HOME_TERMSOFSERVICE_APL_TERM_OF_SERVICE) {
                    if (isIndonesia) {
                        // Restores the application-terms switch from the flag and enables OK only
                        // if it is accepted. The promotion-mail row is hidden on this step.
                        cloudserviceaccountsettingsstart_02_agreement_text.setText(getString(R.string.cloudserviceaccountsettings_start_termofservice_checkbox_agree_required_indonesia));
                    } else {
                        cloudserviceaccountsettingsstart_02_agreement_text.setText(getString(R.string.cloudserviceaccountsettings_start_termofservice_checkbox_agree_required));
                    }
                    cloudserviceaccountsettingsstart_02_agreement_switch.setChecked(mAplTermOfService);

                    if (mAplTermOfService) {
                        cloudserviceaccountsettingsstart_ok.setEnabled(true);
                    } else {
                        cloudserviceaccountsettingsstart_ok.setEnabled(false);
                    }
                    cloudserviceaccountsettingsstart_02_agreement2_layout.setVisibility(View.GONE);

                    // ダウンロード済みファイルの存在を確認する
                    String static_file = "/data/data/jp.co.dradania.exconnect/files/termsandconditionsofservice.htm";

                    // Uses the downloaded terms page if a regular file exists in the app's files
                    // directory, otherwise the asset page (the Indonesian one for Indonesia). The
                    // downloaded path is never empty, so only an empty asset name can cause the
                    // skip below.
                    File check_file = new File(static_file);
                    if (!(check_file.isFile() && check_file.exists())) {
                        static_file = getString(R.string.WEBURL_APL_TERM_OF_SERVICE);
                        if (isIndonesia) {
                            static_file = getString(R.string.WEBURL_APL_TERM_OF_SERVICE_INDONESIA);
                        }
                        url = FILEASSET + static_file;
                    } else {
                        url = "file://" + static_file;
                    }

                    // Empty page: moving forward accepts the terms automatically and goes on
                    // through onClickOk; moving back continues back. Otherwise the footer is
                    // adjusted.
                    if (static_file.isEmpty()) {
                        if (isButtonCancel) {
                            onClickCancel();
                        } else {
                            mAplTermOfService = true;
                            onClickOk(cloudserviceaccountsettingsstart_ok);
                        }
                        return;
                    } else {
                        if (isButtonCancel) {
                            footerCounter--;
                        } else {
                            footerCounter++;
                        }
                    }
                } else if (dealmode == DEALMODE_PROCESSING_POLICY_TERM_OF_SERVICE ||
                        dealmode == DEALMODE_MENU_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE ||
                        dealmode == DEALMODE_HOME_TERMSOFSERVICE_PROCESSING_POLICY_TERM_OF_SERVICE) {

                    // Restores the processing-policy switch from its flag and sets OK to match;
                    // this step uses the same agreement text for every locale.
                    cloudserviceaccountsettingsstart_02_agreement_text.setText(getString(R.string.cloudserviceaccountsettings_start_termofservice_checkbox_agree_required));
                    cloudserviceaccountsettingsstart_02_agreement_switch.setChecked(mProcessingPokucyTermOfService);
                    if (mProcessingPokucyTermOfService) {
                        cloudserviceaccountsettingsstart_ok.setEnabled(true);
                    } else {
                        cloudserviceaccountsettingsstart_ok.setEnabled(false);
                    }

                    cloudserviceaccountsettingsstart_02_agreement2_layout.setVisibility(View.GONE);

                    // ダウンロード済みファイルの存在を確認する
                    String static_file = "";

                    // With no downloaded file, the locale's asset page is used. With a downloaded
                    // file, only non-Indonesia, non-Japan locales use it. In Indonesia or Japan,
                    // static_file stays "", so the step is skipped below and counted as accepted.
                    File check_file = new File("/data/data/jp.co.dradania.exconnect/files/dataprocessing.htm");
                    if (!(check_file.isFile() && check_file.exists())) {
                        static_file = getString(R.string.WEBURL_PROCESSING_POLICY_TERM_OF_SERVICE);

                        if (isIndonesia) {
                            static_file = getString(R.string.WEBURL_PROCESSING_POLICY_TERM_OF_SERVICE_ID_INDONESIA);
                        }
                        url = FILEASSET + static_file;
                    } else {
                        // インドネシア・日本ではダウンロード済みファイルを使わない
                        if (!isIndonesia && !isJapan) {
                            static_file = "/data/data/jp.co.dradania.exconnect/files/dataprocessing.htm";
                        }
                        url = "file://" + static_file;
                    }

                    // Same skip rule as the application terms: forward auto-accepts and continues,
                    // back keeps going back.
                    if (static_file.isEmpty()) {
                        if (isButtonCancel) {
                            onClickCancel();
                        } else {
                            mProcessingPokucyTermOfService = true;
                            onClickOk(cloudserviceaccountsettingsstart_ok);
                        }
                        return;
                    } else {
                        if (isButtonCancel) {
                            footerCounter--;
                        } else {
                            footerCounter++;
                        }
                    }
                } else {

                    if (isIndonesia) {
                        // Privacy step: the first switch is the required account-mail consent and
                        // the second the optional promotion-mail consent, with Indonesian wording
                        // where needed.
                        cloudserviceaccountsettingsstart_02_agreement_text.setText(getString(R.string.cloudserviceaccountsettings_start_termofservice_privacynotice_checkbox_agree_required_accountmail_indonesia));
                    } else {
                        cloudserviceaccountsettingsstart_02_agreement_text.setText(getString(R.string.cloudserviceaccountsettings_start_termofservice_privacynotice_checkbox_agree_required_accountmail));
                    }
                    cloudserviceaccountsettingsstart_02_agreement_switch.setChecked(mPrivacyNoticeTermOfServiceAccountMail);

                    if (mPrivacyNoticeTermOfServiceAccountMail) {
                        cloudserviceaccountsettingsstart_ok.setEnabled(true);
                    } else {
                        cloudserviceaccountsettingsstart_ok.setEnabled(false);
                    }

                    if (isIndonesia) {
                        cloudserviceaccountsettingsstart_02_agreement2_text.setText(getString(R.string.cloudserviceaccountsettings_start_termofservice_privacynotice_checkbox_agree_required_promotionmail_indonesia));
                    } else {
                        cloudserviceaccountsettingsstart_02_agreement2_text.setText(getString(R.string.cloudserviceaccountsettings_start_termofservice_privacynotice_checkbox_agree_required_promotionmail));
                    }
                    // RegSetType が日本の場合は販促メールを受け取る設定にする
                    if (RegConnectInfo.checkRegSetType(getContext(), regcode).isJP()) {
                        // For a device whose reg set type is Japan, promotion mail is switched on
                        // each time this step is drawn, which replaces any earlier choice.
                        mPrivacyNoticeTermOfServicePromotionMail = true;
                    }
                    cloudserviceaccountsettingsstart_02_agreement2_switch.setChecked(mPrivacyNoticeTermOfServicePromotionMail);

                    // ダウンロード済みファイルの存在を確認する
                    String static_file = "/data/data/jp.co.dradania.exconnect/files/privacynotice.html";

                    // Downloaded privacy page if present, otherwise the asset page; as with the
                    // terms, only an empty asset name can cause a skip.
                    File check_file = new File(static_file);
                    if (!(check_file.isFile() && check_file.exists())) {
                        static_file = getString(R.string.WEBURL_PRIVACY_NOTICE_TERM_OF_SERVICE);
                        if (isIndonesia) {
                            static_file = getString(R.string.WEBURL_PRIVACY_NOTICE_TERM_OF_SERVICE_INDONESIA);
                        }
                        url = FILEASSET + static_file;
                    } else {
                        url = "file://" + static_file;
                    }

                    if (static_file.isEmpty()) {
                        if (isButtonCancel) {
                            onClickCancel();
                        } else {
                            mPrivacyNoticeTermOfServiceAccountMail = true;
                            onClickOk(cloudserviceaccountsettingsstart_ok);
                        }
                        return;
                    } else {
                        if (isButtonCancel) {
                            footerCounter--;
                        } else {
                            footerCounter++;
                        }
                    }
                    // The promotion-mail row is visible only on the privacy step; the other two
                    // agreement steps hide it.
                    cloudserviceaccountsettingsstart_02_agreement2_layout.setVisibility(View.VISIBLE);
                }
                cloudserviceaccountsettingsstart_02_agreement_switch.setEnabled(webview_flag);
                // The promotion-mail switch stays changeable from the menu, unlike the required
                // switch, and is locked only once the account exists.
                cloudserviceaccountsettingsstart_02_agreement2_switch.setEnabled(!isAccountDone);
                cloudserviceaccountsettingsstart_02_agree_message_webview.loadUrl(url);

                WebSettings webSettings = cloudserviceaccountsettingsstart_02_agree_message_webview.getSettings();
                // The privacy page in the plain and menu modes, and any page for a Japan-type
                // device, fits the screen width at 100% scale. Other pages ignore the wide
                // viewport and scale by screen density; for example, density 2.0 gives
                // setInitialScale(200).
                if ((dealmode == DEALMODE_PRIVACY_NOTICE_TERM_OF_SERVICE) || (dealmode == DEALMODE_MENU_TERMSOFSERVICE_PRIVACY_NOTICE_TERM_OF_SERVICE)) {
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    cloudserviceaccountsettingsstart_02_agree_message_webview.setInitialScale(100);
                } else if (RegConnectInfo.checkRegSetType(getContext(), getSelectedRegCode()).isJP()) {
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    cloudserviceaccountsettingsstart_02_agree_message_webview.setInitialScale(100);
                } else {
                    webSettings.setUseWideViewPort(false);
                    webSettings.setLoadWithOverviewMode(false);
                    cloudserviceaccountsettingsstart_02_agree_message_webview.setInitialScale((int) (100 * cloudserviceaccountsettingsstart_02_agree_message_webview.getResources().getDisplayMetrics().density));
                }
                break;
            }
        }

        // Applies this mode's chrome. A skipped step returned earlier, so it never gets here.
        DealModeInfo info = this.mDealModeInfo.get(dealmode);
        if (info != null) {
            Activity activity = getActivity();
            if (activity != null && activity instanceof Login) {
                // The title changes only when the host is Login and the entry has a title; any
                // other host keeps its own action bar.
                if (info.title != null) {
                    ((Login)activity).setActionBarTitle(getString(info.title));
                }
            }
            if (info.guidance == null) {
                setGaidance(null);
            } else {
                setGaidance(getString(info.guidance));
            }

            // The button bar starts hidden and becomes visible as soon as either button has a
            // label, so a mode with neither button shows no bar.
            this.cloudserviceaccountsettingsstart_button_linearlayout.setVisibility(View.GONE);
            if (info.cancel == null) {
                this.cloudserviceaccountsettingsstart_cancel.setVisibility(View.GONE);
            } else {
                this.cloudserviceaccountsettingsstart_button_linearlayout.setVisibility(View.VISIBLE);
                this.cloudserviceaccountsettingsstart_cancel.setText(getString(info.cancel));
                this.cloudserviceaccountsettingsstart_cancel.setVisibility(View.VISIBLE);
            }

            if (info.ok == null) {
                this.cloudserviceaccountsettingsstart_ok.setVisibility(View.GONE);
            } else {
                this.cloudserviceaccountsettingsstart_button_linearlayout.setVisibility(View.VISIBLE);
                this.cloudserviceaccountsettingsstart_ok.setText(getString(info.ok));
                this.cloudserviceaccountsettingsstart_ok.setVisibility(View.VISIBLE);
            }

            if (info.footer == null) {
                setFooter(null);
            } else {
                // Shows the running count over the total, for example footerCounter 4 and
                // footerTotal 8 give "4/8".
                setFooter(String.valueOf(new StringBuffer().append(footerCounter).append("/").append(footerTotal)));
            }
        }

        // Cleared after every redraw, so the next redraw counts forward unless onClickCancel sets
        // the flag again.
        isButtonCancel = false;
    }

    /**
     * 次の画面へ移動する.
     */
    private void gotoMain() {

        // Leaving depends on the host: Login gets message 1001, MainActivity pops its back stack,
        // and any other host or a detached fragment does nothing.
        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof Login) {
                Login mainActivity = (Login)activity;

                Message msg = Message.obtain();
                msg.what = 1001;
                mainActivity.sendUiMessage(msg);
            } else if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity)getActivity();
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                fragmentManager.popBackStack();
            }
        }

    }

    /**
     * Homeへ移動する.
     */
    private void gotoHome(boolean reload) {

        // Starts HomeActivity with ARGUMENT_RELOAD true and finishes the current activity;
        // getActivity() must be non-null here.
        Intent intent = new Intent(getContext(), HomeActivity.class);
        intent.putExtra("ARGUMENT_RELOAD", true);
        startActivity(intent);
        getActivity().finish();
    }

    // =================================
    // ガイダンス表示
    // =================================
    private void setGaidance(String strMessage) {

        // Empty or null text hides the guidance box instead of showing an empty one.
        if (TextUtils.isEmpty(strMessage)) {
            gaidance_layout.setVisibility(View.GONE);
        } else {
            gaidance_layout.setVisibility(View.VISIBLE);
            guidance_text.setText(strMessage);
        }
    }

    private void setFooter(String strMessage) {

        // Empty or null hides the footer, which is the case for every mode whose DealModeInfo
        // footer is null.
        if (TextUtils.isEmpty(strMessage)) {
            cloudserviceaccountsettingsstart_footer.setVisibility(View.GONE);
        } else {
            cloudserviceaccountsettingsstart_footer.setVisibility(View.VISIBLE);
            cloudserviceaccountsettingsstart_footer.setText(strMessage);
        }
    }

    /**
     * mailaddressCheck.
     *
     * @param strMailAddress
     * @return 入力されたメールアドレスの文字種チェック
     */
    private boolean mailaddressCheck(String strMailAddress) {

        // The checks run in order and the first failure decides the message: empty, over 256
        // bytes, or a character outside strFormat. For example, an address with a space shows the
        // unavailable-characters error. It returns false without a new dialog while an error
        // dialog is already open.
        String title = getString(R.string.dialog_title_error);
        String message = "";

        if (okclickDealFlg == 1) {
            return false;
        }

        // 未入力
        if (strMailAddress == null || strMailAddress.length() <= 0) {
            // Null or empty input is reported as "not entered" before any size or pattern check.
            message = getString(R.string.error_mailaddress_noting);
        } else if (RegiString.getByte(strMailAddress) > CLOUDSERVICE_MAILADDRESS_MAX_BYTE_SIZE) {     //  文字数チェック
            message = getString(R.string.error_mailaddress_over_maxsize);
        } else {
            // 利用可
            Matcher format = strFormat.matcher(strMailAddress);
            // find() is enough here because the pattern is anchored at both ends; it tests the
            // whole string.
            boolean bb = format.find();

            if (!bb) {
                message = getString(R.string.error_mailaddress_unavailable_characters);
            }
        }

        if (message != null && message.length() > 0) {
            MaterialDlg mDialog = new MaterialDlg(getActivity());
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            mDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    okclickDealFlg = 0;
                }
            });
            mDialog.show();
            // Set after show() so later checks refuse to run until the dialog is dismissed.
            okclickDealFlg = 1;
            return false;
        }
        return true;
    }

    /**
     * passwordCheck.
     *
     * @param strPassword
     * @return 入力されたパスワードの文字種チェック
     */
    private boolean passwordCheck(String strPassword) {

        // Same guard as the other checks: an open error dialog suppresses further validation.
        if (okclickDealFlg == 1) {
            return false;
        }

        String title = getString(R.string.dialog_title_error);
        String message = "";

        if (strPassword == null || strPassword.length() <= 0) {
            message = getString(R.string.error_password_noting);
        } else if (RegiString.getByte(strPassword) < CLOUDSERVICE_PASSWORD_MIN_BYTE_SIZE ||
                RegiString.getByte(strPassword) > CLOUDSERVICE_PASSWORD_MAX_BYTE_SIZE) {
            // Byte length outside 6 to 30, for example 5 bytes or 31 bytes, shows one size message
            // with both limits filled in.
            message = getString(R.string.error_password_over_size, String.valueOf(CLOUDSERVICE_PASSWORD_MIN_BYTE_SIZE),String.valueOf(CLOUDSERVICE_PASSWORD_MAX_BYTE_SIZE));
        } else {

            Matcher format = strFormat.matcher(strPassword);
            boolean bb = format.find();

            if (!bb) {
                message = getString(R.string.error_password_unavailable_characters);
            }
        }

        if (message != null && message.length() > 0) {
            MaterialDlg mDialog = new MaterialDlg(getActivity());
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            mDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    okclickDealFlg = 0;
                }
            });
            mDialog.show();
            okclickDealFlg = 1;
            return false;
        }
        return true;
    }

    /**
     * passkeyCheck.
     *
     * @param strPasskey
     * @return 入力されたパスキーの文字種チェック
     */
    private boolean passkeyCheck(String strPasskey) {
        if (okclickDealFlg == 1) {
            return false;
        }

        String title = getString(R.string.dialog_title_error);
        String message = "";

        // A passkey has no minimum beyond being non-empty; anything from 1 to 4 bytes made of
        // allowed characters passes.
        if (strPasskey == null || strPasskey.length() <= 0) {
            message = getString(R.string.error_passkey_noting);
        } else if (RegiString.getByte(strPasskey) > CLOUDSERVICE_PASSKEY_MAX_BYTE_SIZE) {
            message = getString(R.string.error_passkey_over_maxsize);
        } else {

            Matcher format = strFormat.matcher(strPasskey);
            boolean bb = format.find();

            if (!bb) {
                message = getString(R.string.error_passkey_unavailable_characters);
            }
        }

        if (message != null && message.length() > 0) {
            MaterialDlg mDialog = new MaterialDlg(getActivity());
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            mDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    okclickDealFlg = 0;
                }
            });
            mDialog.show();
            okclickDealFlg = 1;
            return false;
        }
        return true;
    }

    /**
     * subscriberCheck.
     * 入力された契約者情報のチェック
     * 郵便番号 電話番号 事業所種別(大分類) 事業所種別(小分類)
     *
     */
    private boolean subscriberCheck() {
        if (okclickDealFlg == 1) {
            return false;
        }

        String title = getString(R.string.dialog_title_error);
        String message = "";

        // Postal code, industry and industry details are always required, and the phone number
        // only for a Japan-type device. Retailer, reason for purchase and shop style are optional
        // and may stay empty.
        if (TextUtils.isEmpty(mPostalCode)) {
            message = getString(R.string.error_postalcode_noting);
        } else if (RegConnectInfo.checkRegSetType(getContext(), regcode).isJP() && TextUtils.isEmpty(mPhoneNumber)) {
            message = getString(R.string.error_phonenumber_noting);
        } else if (TextUtils.isEmpty(mIndustry)) {
            message = getString(R.string.error_industry_noting);
        } else if (TextUtils.isEmpty(mIndustryDetails)) {
            message = getString(R.string.error_industrydetails_noting);
        }

        if (!TextUtils.isEmpty(message)) {
            MaterialDlg mDialog = new MaterialDlg(getActivity());
            mDialog.setTitle(title);
            mDialog.setMessage(message);
            mDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    okclickDealFlg = 0;
                }
            });
            mDialog.show();
            okclickDealFlg = 1;
            return false;
        }
        return true;
    }

    /**
     * 契約者情報の登録.
     *
     * @param v View
     */
    private void subscriberinformationSet(View v) {

        // Validation failure has already shown its dialog, so nothing more is done here.
        if (!subscriberCheck()) {
            return;
        }

        MaterialDlg mDialog = new MaterialDlg(v.getContext());
        mDialog.setTitle(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_dialog_title));
        mDialog.setMessage(getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_dialog_message));
        // The server request starts only from the dialog's OK; cancel just closes it, and
        // clickDealFlg is reset by the dismiss listener.
        mDialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                executeCloudServiceAccountSettingsStartDealAsyncTask();
            }
        });
        mDialog.setNegativeButton(getString(R.string.dialog_button_cancel), null);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clickDealFlg = 0;
            }
        });
        mDialog.show();

        clickDealFlg = 1;
    }

    /**
     * ログイン/新規登録.
     *
     * @param v View
     */
    private void accountSet(View v) {

        // Ignored while a confirm dialog from an earlier OK is still open.
        if (clickDealFlg == 1) {
            return;
        }

        if (!mailaddressCheck(mMailAddress)) {
            return;
        }

        // The password that must pass the checks: the current one for new account, reissue and
        // login, and the new one for password change.
        String currentPassword = mPassword;

        switch (dealmode) {
            case DEALMODE_ACCOUNT_SET_NEW:
            case DEALMODE_ACCOUNT_SET_FORGET_PASSWORD:
            case DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE:

                if (dealmode == DEALMODE_MENU_ACCOUNTINFO_PASSWORD_CHANGE) {
                    currentPassword = mNewPassword;
                }

                String title = getString(R.string.dialog_title_error);
                String message = "";

                // The mismatch check runs before the format check, so "abc123" with confirmation
                // "abc124" reports the mismatch even though both are well formed.
                if (!currentPassword.equals(mConfirmPassword)) {
                    message = getString(R.string.error_password_confirm_password_different);
                }

                if (message != null && message.length() > 0) {
                    MaterialDlg mDialog = new MaterialDlg(getActivity());
                    mDialog.setTitle(title);
                    mDialog.setMessage(message);
                    mDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
                    mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            okclickDealFlg = 0;
                        }
                    });
                    mDialog.show();
                    okclickDealFlg = 1;
                    return;
                }
                break;

            case DEALMODE_MENU_ACCOUNTINFO_EMAIL_CHANGE:  // メールアドレス変更
                // Mail change also validates the new address; login only checks the mail and
                // current password.
                if (!mailaddressCheck(mNewMailAddress)) {
                    return;
                }
                break;
            case DEALMODE_ACCOUNT_SET_LOGIN:
            default:
                break;
        }

        if (!passwordCheck(currentPassword)) {
            return;
        }

        // Every check passed: ask for confirmation; the request starts only from the dialog's OK.
        MaterialDlg mDialog = new MaterialDlg(v.getContext());
        mDialog.setTitle(getString(R.string.cloudserviceaccountsettings_dialog_title));
        mDialog.setMessage(getString(R.string.cloudserviceaccountsettings_dialog_message));
        mDialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                executeCloudServiceAccountSettingsStartDealAsyncTask();
            }
        });
        mDialog.setNegativeButton(getString(R.string.dialog_button_cancel), null);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clickDealFlg = 0;
            }
        });
        mDialog.show();

        clickDealFlg = 1;
    }

    /**
     * 仮ログイン/新規登録(仮登録).
     *
     * @param v View
     */
    private void passkeySet(View v) {

        // No confirm dialog for the passkey; a valid passkey is sent at once.
        if (clickDealFlg == 1) {
            return;
        }

        if (!passkeyCheck(mPasskey)) {
            return;
        }

        executeCloudServiceAccountSettingsStartDealAsyncTask();
    }

    // =================================
    // 事業者情報（契約者情報）各項目
    // =================================
    private void contractorinfoitemdeal(View v) {

        // Every listed selector opens the same dialog keyed by its view id; any other id does
        // nothing.
        switch (v.getId()) {

            case R.id.cloudserviceaccountsettingsstart_07_industry_textview:
                selectcontractorinfoitem(v.getId());
                return;
            case R.id.cloudserviceaccountsettingsstart_07_industrydetails_textview:
                selectcontractorinfoitem(v.getId());
                return;
            case R.id.cloudserviceaccountsettingsstart_07_retailer_textview:
                selectcontractorinfoitem(v.getId());
                return;
            case R.id.cloudserviceaccountsettingsstart_07_reasonforpurchase_textview:
                selectcontractorinfoitem(v.getId());
                return;
            case R.id.cloudserviceaccountsettingsstart_07_shopstyle_textview:
                selectcontractorinfoitem(v.getId());
                return;

        }
    }

    // =================================
    // 事業者情報（契約者情報）ダイアログ
    // =================================
    private void selectcontractorinfoitem(final int viewid) {


        // Builds two parallel lists, labels and codes, where index i of one matches index i of the
        // other. The optional items start with a "not selected" entry whose code is "00", or "0"
        // for shop style, the same width as that item's real codes.
        List<ListData> list = setselectitemlist(viewid);
        final List<String> dispValueList = new ArrayList<>();
        List<String> displayList = new ArrayList<>();

        String title = "";

        switch (viewid) {
            case R.id.cloudserviceaccountsettingsstart_07_industry_textview:
                title = getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_industry_title);
                break;

            case R.id.cloudserviceaccountsettingsstart_07_industrydetails_textview:
                title = getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_industrydetails_title);
                break;

            case R.id.cloudserviceaccountsettingsstart_07_retailer_textview:
                title = getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_retailer_title);
                dispValueList.add("00");
                displayList.add(getString(R.string.cloudserviceaccountsettings_start_not_selected));
                break;

            case R.id.cloudserviceaccountsettingsstart_07_reasonforpurchase_textview:
                title = getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_reasonforpurchase_title);
                dispValueList.add("00");
                displayList.add(getString(R.string.cloudserviceaccountsettings_start_not_selected));
                break;

            case R.id.cloudserviceaccountsettingsstart_07_shopstyle_textview:
                title = getString(R.string.cloudserviceaccountsettings_start_subscriberinformation_shopstyle_title);
                dispValueList.add("0");
                displayList.add(getString(R.string.cloudserviceaccountsettings_start_not_selected));
                break;

            default:
                break;
        }

        for (ListData data : list) {
            // Industry details store the child code id2; all other items store id1.
            if (viewid == R.id.cloudserviceaccountsettingsstart_07_industrydetails_textview &&
            data.id2 != null ) {
                dispValueList.add(data.id2);
            } else {
                dispValueList.add(data.id1);
            }
            displayList.add(data.str);
        }

        final String dialogTitle = title;

        // Nothing is shown if the fragment was detached while the lists were built.
        if (getActivity() == null) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity()).title(dialogTitle)
                .negativeText(R.string.xz_time_set_dialog_close)
                .items(displayList)
                .canceledOnTouchOutside(false)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {


                        // Guards against an index past the end of the code list before reading
                        // from it.
                        if (dispValueList.size() <= which) {
                            return;
                        }

                        String numbertext = dispValueList.get(which);

                        switch (viewid) {
                            case R.id.cloudserviceaccountsettingsstart_07_industry_textview:
                                // A new industry clears the chosen detail, because the details
                                // list depends on the industry. Choosing the same industry again
                                // keeps it.
                                if (!mIndustry.equals(numbertext)) {
                                    mIndustry = numbertext;
                                    mIndustryDetails = "";
                                    cloudserviceaccountsettingsstart_07_industry_textview.setText(text);
                                    // 事業所種別(小分類)をクリア
                                    cloudserviceaccountsettingsstart_07_industrydetails_textview.setText("");
                                }
                                break;
                            case R.id.cloudserviceaccountsettingsstart_07_industrydetails_textview:
                                mIndustryDetails = numbertext;
                                cloudserviceaccountsettingsstart_07_industrydetails_textview.setText(text);
                                break;

                            case R.id.cloudserviceaccountsettingsstart_07_retailer_textview:
                                // The "not selected" code clears both the stored code and the
                                // label, so the field counts as empty.
                                if (numbertext.equals("00")) {
                                    mRetailer = "";
                                    cloudserviceaccountsettingsstart_07_retailer_textview.setText("");
                                } else {
                                    mRetailer = numbertext;
                                    cloudserviceaccountsettingsstart_07_retailer_textview.setText(text);
                                }
                                break;
                            case R.id.cloudserviceaccountsettingsstart_07_reasonforpurchase_textview:

                                if (numbertext.equals("00")) {
                                    mReasonForPurchase = "";
                                    cloudserviceaccountsettingsstart_07_reasonforpurchase_textview.setText("");
                                } else {
                                    mReasonForPurchase = numbertext;
                                    cloudserviceaccountsettingsstart_07_reasonforpurchase_textview.setText(text);
                                }
                                break;
                            case R.id.cloudserviceaccountsettingsstart_07_shopstyle_textview:
                                if (numbertext.equals("0")) {
                                    mShopStyle = "";
                                    cloudserviceaccountsettingsstart_07_shopstyle_textview.setText("");
                                } else {
                                    mShopStyle = numbertext;
                                    cloudserviceaccountsettingsstart_07_shopstyle_textview.setText(text);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }
        builder.show();
    }

    /**
     * One list entry. id1 is the item code, or the parent industry code for details; id2 is the
     * detail code and is null for the other items; str is the label.
     */
    static private class ListData {
        public String id1;
        public String id2;
        public String str;

        ListData(String id1, String str) {
            this(id1, null, str);
        }
        ListData(String id1, String id2, String str) {
            this.id1 = id1;
            this.id2 = id2;
            this.str = str;
        }
    }

    /**
     * Lists built on first use and kept for the life of the fragment. Table rows whose string
     * resource is empty are skipped, so a locale can drop an item by leaving its string blank.
     */
    private List<ListData> industrylist01 = null;
    private List<ListData> industrylist02 = null;
    private List<ListData> retailerlist = null;
    private List<ListData> reasonforpurchaselist = null;
    private List<ListData> shopstylelist = null;

    /**
     * Rows are {code, string resource}; the code becomes a two-digit string, for example 1 → "01"
     * and 99 → "99".
     */
    private int[][] industrycollist01 =     {{1,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_01},
                                             {2,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_02},
                                             {3,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_03},
                                             {4,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_04},
                                             {5,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_05},
                                             {6,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_06},
                                             {7,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_07},
                                             {8,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_08},
                                             {9,    R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_09},
                                             {10,   R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_10},
                                             {11,   R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_11},
                                             {12,   R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_12},
                                             {13,   R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_13},
                                             {14,   R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_14},
                                             {15,   R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_15},
                                             {99,   R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist01_99}};

    /**
     * Rows are {industry code, detail code, string resource}; getIndustrylist02 later keeps only
     * the rows whose first code matches the chosen industry.
     */
    private int[][] industrycollist02 =     {{1,    1,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_01_01},
                                             {1,    2,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_01_02},
                                             {1,    3,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_01_03},
                                             {1,    4,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_01_04},
                                             {1,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_01_99},
                                             {2,    1,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_02_01},
                                             {2,    2,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_02_02},
                                             {2,    3,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_02_03},
                                             {2,    4,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_02_04},
                                             {2,    5,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_02_05},
                                             {2,    6,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_02_06},
                                             {2,    7,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_02_07},
                                             {2,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_02_99},
                                             {3,    1,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_03_01},
                                             {3,    2,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_03_02},
                                             {3,    3,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_03_03},
                                             {3,    4,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_03_04},
                                             {3,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_03_99},
                                             {4,    1,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_04_01},
                                             {4,    2,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_04_02},
                                             {4,    3,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_04_03},
                                             {4,    4,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_04_04},
                                             {4,    5,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_04_05},
                                             {4,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_04_99},
                                             {5,    1,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_05_01},
                                             {5,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_05_99},
                                             {6,    1,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_06_01},
                                             {6,    2,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_06_02},
                                             {6,    3,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_06_03},
                                             {6,    4,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_06_04},
                                             {6,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_06_99},
                                             {7,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_07_99},
                                             {8,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_08_99},
                                             {9,    99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_09_99},
                                             {10,   99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_10_99},
                                             {11,   99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_11_99},
                                             {12,   99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_12_99},
                                             {13,   99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_13_99},
                                             {14,   99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_14_99},
                                             {15,   99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_15_99},
                                             {99,   1,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_99_01},
                                             {99,   2,      R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_99_02},
                                             {99,   99,     R.string.cloudserviceaccountsettings_start_subscriberinformation_industrylist02_99_99}};

    private int[][] retailercollist =       {{1,    R.string.cloudserviceaccountsettings_start_subscriberinformation_retailer_01},
                                             {2,    R.string.cloudserviceaccountsettings_start_subscriberinformation_retailer_02},
                                             {3,    R.string.cloudserviceaccountsettings_start_subscriberinformation_retailer_03},
                                             {99,   R.string.cloudserviceaccountsettings_start_subscriberinformation_retailer_99}};

    private int[][] reasonforpurchasecollist = {{1, R.string.cloudserviceaccountsettings_start_subscriberinformation_reasonforpurchase_01},
                                             {2,    R.string.cloudserviceaccountsettings_start_subscriberinformation_reasonforpurchase_02},
                                             {3,    R.string.cloudserviceaccountsettings_start_subscriberinformation_reasonforpurchase_03},
                                             {4,    R.string.cloudserviceaccountsettings_start_subscriberinformation_reasonforpurchase_04},
                                             {5,    R.string.cloudserviceaccountsettings_start_subscriberinformation_reasonforpurchase_05},
                                             {99,   R.string.cloudserviceaccountsettings_start_subscriberinformation_reasonforpurchase_99}};

    private int[][] shopstylecollist =      {{1,    R.string.cloudserviceaccountsettings_start_subscriberinformation_shopstyle_01},
                                             {2,    R.string.cloudserviceaccountsettings_start_subscriberinformation_shopstyle_02}};

    /**
     * Returns the cached list for the selector's view id, building it from its table on first use;
     * an unknown id gets a new empty list.
     */
    private List<ListData> setselectitemlist(int viewId) {

        List<ListData> list = new ArrayList<ListData>();

        int length;

        switch (viewId) {
            case R.id.cloudserviceaccountsettingsstart_07_industry_textview:
                if (industrylist01 == null) {
                    length = industrycollist01.length;
                    industrylist01 = new ArrayList<>();

                    for (int ii = 0; ii < length; ii++) {
                        String string = getString(industrycollist01[ii][1]);
                        if (!TextUtils.isEmpty(string)) {
                            industrylist01.add(new ListData(arabicFormat("%02d", industrycollist01[ii][0]), string));
                        }
                    }
                }
                return industrylist01;

            case R.id.cloudserviceaccountsettingsstart_07_industrydetails_textview:
                if (industrylist02 == null) {
                    length = industrycollist02.length;
                    industrylist02 = new ArrayList<>();
                    for (int ii = 0; ii < length; ii++) {
                        String string = getString(industrycollist02[ii][2]);
                        if (!TextUtils.isEmpty(string)) {
                            industrylist02.add(new ListData(arabicFormat("%02d", industrycollist02[ii][0]), arabicFormat("%02d", industrycollist02[ii][1]), string));
                        }
                    }
                }
                // Returns a filtered copy, not the cache; it is empty while no industry is chosen,
                // so the details dialog then lists nothing.
                return getIndustrylist02();

            case R.id.cloudserviceaccountsettingsstart_07_retailer_textview:
                if (retailerlist == null) {
                    length = retailercollist.length;
                    retailerlist = new ArrayList<>();

                    for (int ii = 0; ii < length; ii++) {
                        String string = getString(retailercollist[ii][1]);
                        if (!TextUtils.isEmpty(string)) {
                            retailerlist.add(new ListData(arabicFormat("%02d", retailercollist[ii][0]), string));
                        }
                    }
                }
                return retailerlist;

            case R.id.cloudserviceaccountsettingsstart_07_reasonforpurchase_textview:
                if (reasonforpurchaselist == null) {
                    length = reasonforpurchasecollist.length;
                    reasonforpurchaselist = new ArrayList<>();

                    for (int ii = 0; ii < length; ii++) {
                        String string = getString(reasonforpurchasecollist[ii][1]);
                        if (!TextUtils.isEmpty(string)) {
                            reasonforpurchaselist.add(new ListData(arabicFormat("%02d", reasonforpurchasecollist[ii][0]), string));
                        }
                    }
                }
                return reasonforpurchaselist;

            case R.id.cloudserviceaccountsettingsstart_07_shopstyle_textview:
                if (shopstylelist == null) {
                    length = shopstylecollist.length;
                    shopstylelist = new ArrayList<>();

                    for (int ii = 0; ii < length; ii++) {
                        String string = getString(shopstylecollist[ii][1]);
                        if (!TextUtils.isEmpty(string)) {
                            // Shop style codes use "%d", so 1 becomes "1"; that is why its "not
                            // selected" code is "0" and not "00".
                            shopstylelist.add(new ListData(arabicFormat("%d", (shopstylecollist[ii][0])), string));
                        }
                    }
                }
                return shopstylelist;

            default:
                return list;
        }
    }

    private List<ListData> getIndustrylist02() {
        List<ListData> list = new ArrayList<>();
        // Empty if no industry is chosen or the details cache has not been built yet;
        // setselectitemlist builds the cache before calling this.
        if (!TextUtils.isEmpty(mIndustry) && industrylist02 != null) {
            for (ListData data : industrylist02) {
                if (data.id1.equals(mIndustry)) {
                    list.add(data);
                }
            }
        }
        return list;
    }

    /**
     * This returns the text of the entry whose code (id2 when set, otherwise id1) equals str, the
     * last one if several match, or "" when none match, e.g. for an empty code.
     */
    private String getitemselectlistdspitem(List<ListData> listdata, String str) {

        String str_data = "";

        for (ListData data : listdata) {
            if ((data.id2 != null ? data.id2 : data.id1).equals(str)) {
                str_data = data.str;
            }
        }
        return str_data;
    }

    /**
     * クラウドのregcodeに切り替え
     * @param mode
     * @param regserialno
     */
    @Override
    public void changeMachine(int mode, String regserialno) {
        // Switching device updates the serial, and only the contractor-info menu mode reloads that
        // device's subscriber data.
        regcode = regserialno;

        if (dealmode == DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION) {
            Message msg = Message.obtain();
            msg.what = MSG_CLOUD_GET_REGINFO;
            msg.obj = regcode;
            this.mUiHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean uiHandleMessage(Message msg) {

        switch (msg.what) {
            // Shows the device serial on panel 07. The contractor-info entry also calls
            // TabMachineDeal with the view and posts a subscriber-data fetch for the selected
            // device; other entries call it with nulls and only take the code. After that, the
            // phone row is hidden for devices that are not Japan-type.
            case 5:

                if (getArguments().getInt(CloudServiceAccountSettingsStartFragment.ARGS_STARTDEALMODE) == DEALMODE_MENU_CONTRACTORINFO_SUBSCRIBER_INFORMATION) {

                    TabMachineDeal(containerView, null);

                    regcode = getSelectedRegCode();
                    Message msgreg = Message.obtain();
                    msgreg.what = MSG_CLOUD_GET_REGINFO;
                    msgreg.obj = regcode;
                    mUiHandler.sendMessage(msgreg);

                } else {

                    TabMachineDeal(null, null);

                    regcode = getSelectedRegCode();
                }
                cloudserviceaccountsettingsstart_07_regserialno_textview.setText(regcode);

                // 日本のみ電話番号入力あり
                if (!RegConnectInfo.checkRegSetType(getContext(), regcode).isJP()) {
                    containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_phonenumber_title_textview)
                            .setVisibility(View.GONE);
                    containerView.findViewById(R.id.cloudserviceaccountsettingsstart_07_phonenumber_line)
                            .setVisibility(View.GONE);
                    cloudserviceaccountsettingsstart_07_phonenumber_textview.setVisibility(View.GONE);
                }
                break;

            case MSG_CLOUD_GET_REGINFO:

                // The stored task stops a second fetch from starting while one is running; its
                // callbacks set the field back to null.
                if (mCloudGetRegInfoTask == null) {
                    mCloudGetRegInfoTask = new CloudGetRegInfoTask(getActivity(), this);
                    mCloudGetRegInfoTask.execute((String)msg.obj);
                }

                break;

            case MSG_CLOUD_RECEIVE_ACCEPT_DATE_TIME:

                // Starts the acceptId-1 read that restores the promotion-mail flag and unblocks
                // taps.
                if (mCloudReceiveAcceptDateTimeTask == null) {
                    mCloudReceiveAcceptDateTimeTask = new CloudReceiveAcceptDateTimeTask(getActivity(), this);
                    mCloudReceiveAcceptDateTimeTask.execute(1);
                }

                break;

            case MSG_ERROR_DIALOG:
                String title = getString(R.string.dialog_title_error);
                String message = (String)msg.obj;
                if (message == null || message.length() <= 0) {
                    // With no message from the failed call, a generic BLE error text is shown.
                    message = getString(R.string.error_ble);
                }

                MaterialDlg mDialog = new MaterialDlg(getActivity());
                mDialog.setTitle(title);
                mDialog.setMessage(message);
                mDialog.setPositiveButton(getString(R.string.dialog_button_ok), null);
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        okclickDealFlg = 0;
                        // Closing this error dialog also leaves the screen through gotoMain.
                        gotoMain();
                    }
                });
                mDialog.show();
                okclickDealFlg = 1;

                break;

            default:
                return false;
        }
        // true means the message was handled; unknown codes return false from the default branch.
        return true;
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }


    @Override
    public void onSuccessCloudGetRegInfoTask(String regCode, CloudServiceAccountSettingsStartDealAsyncTask.AccountSettings mAccountSettings) {

        // Unblocks taps and stores the serial the data belongs to. A null settings object blanks
        // every field, and the panel is then redrawn from the fields.
        mCloudGetRegInfoTask = null;
        isKeyInvalid = false;
        regcode = regCode;

        if (mAccountSettings != null) {

            mPostalCode = mAccountSettings.mPostalCode;
            mPhoneNumber = mAccountSettings.mPhoneNumber;
            mIndustry = mAccountSettings.mIndustry;
            mIndustryDetails = mAccountSettings.mIndustryDetails;
            mRetailer = mAccountSettings.mRetailer;
            mReasonForPurchase = mAccountSettings.mReasonForPurchase;
            mShopStyle = mAccountSettings.mShopStyle;
        } else {

            mPostalCode = "";
            mPhoneNumber = "";
            mIndustry = "";
            mIndustryDetails = "";
            mRetailer = "";
            mReasonForPurchase = "";
            mShopStyle = "";
        }

        cloudserviceaccountsettingsstart_07_details();
    }

    @Override
    public void onErrorCloudGetRegInfoTask(String regCode, DataConnectError error) {

        // On failure, the fields are blanked, the panel redrawn and the error dialog posted
        // through the handler; closing that dialog leaves through gotoMain.
        mCloudGetRegInfoTask = null;
        isKeyInvalid = false;
        regcode = regCode;

        mPostalCode = "";
        mPhoneNumber = "";
        mIndustry = "";
        mIndustryDetails = "";
        mRetailer = "";
        mReasonForPurchase = "";
        mShopStyle = "";

        cloudserviceaccountsettingsstart_07_details();

        Message msg = Message.obtain();
        msg.what = MSG_ERROR_DIALOG;
        msg.obj = error.getErrorMessage();
        mUiHandler.sendMessage(msg);
    }

    @Override
    public void onSuucessCloudReceiveAcceptDateTimeTask(String acceptDate, int acceptId) {

        // 販促メール受信の同意状況
        if (acceptId == 1) {

            // Promotion mail reply. Only this branch clears the stored task and unblocks taps. A
            // non-empty date means accepted; "" means not accepted; null means no record, so "not
            // permitted" is sent and the flag cleared.
            mCloudReceiveAcceptDateTimeTask = null;
            isKeyInvalid = false;

            if (acceptDate != null) {
                mPrivacyNoticeTermOfServicePromotionMail = (acceptDate.length() > 0) ? true : false;
            } else {
                execCloudSendAcceptDateTimeRequest(getActivity(), 1, 0);
                mPrivacyNoticeTermOfServicePromotionMail = false;
            }
        }

        // クラウド設定の同意状況とローカル設定を合わせる
        if (acceptId == 2) {

            // Data-update reply aligns the local flag with the server. Local off with server null
            // sends permission 0; local off with a non-empty date stores "1". Local on with server
            // null sends permission 1; local on with "" stores "0". Other combinations leave both
            // sides unchanged.
            ConnectDataBase_SP001 sp = new ConnectDataBase_SP001(getActivity());
            String connect_cloud = sp.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
            if (connect_cloud == null || connect_cloud.equals("0")) { // クラウド無効

                if (acceptDate == null) {

                    execCloudSendAcceptDateTimeRequest(getActivity(), 2, 0);

                } else {

                    if (!("".equals(acceptDate))) {

                        sp.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "1");
                    }
                }
            } else { // クラウド有効
                if (acceptDate == null) {
                    execCloudSendAcceptDateTimeRequest(getActivity(), 2, 1);

                } else {
                    if (("".equals(acceptDate))) {

                        sp.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "0");
                    }
                }
            }
            if (dealmode == CloudServiceAccountSettingsStartFragment.DEALMODE_ACCOUNT_SET_LOGIN_SET_END) {
                // After login completes, the promotion-mail acceptance is read next, as a task
                // that is not stored.
                new CloudReceiveAcceptDateTimeTask(getActivity(), this).execute(1);
            }
        }
    }

    @Override
    public void onErrorCloudReceiveAcceptDateTimeTask(DataConnectError error) {

        // Any read failure unblocks taps and treats promotion mail as not accepted.
        mCloudReceiveAcceptDateTimeTask = null;
        isKeyInvalid = false;
        mPrivacyNoticeTermOfServicePromotionMail = false;

        // 使用許諾契約(apl_term_of_service)の画面ではエラー表示しない
        if (dealmode != CloudServiceAccountSettingsStartFragment.DEALMODE_APL_TERM_OF_SERVICE) {

            // The error dialog is posted through the handler, except on the plain first-setup
            // terms step, where the read failure is silent.
            Message msg = Message.obtain();
            msg.what = MSG_ERROR_DIALOG;
            msg.obj = error.getErrorMessage();
            mUiHandler.sendMessage(msg);
        }
    }

    /**
     * Touch listener for an eye icon: pressing shows its EditText in plain text, and releasing or
     * a cancelled gesture masks it again.
     */
    private static class passwordView implements View.OnTouchListener {

        private final EditText password;
        /**
         * Holds the typeface from press time so it can be restored on release, since setInputType
         * may change the field's typeface.
         */
        private Typeface typeface = Typeface.DEFAULT;

        public passwordView(EditText editText) {
            super();
            this.password = editText;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setPasswordView(password, true);   // 通常表示
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPasswordView(password, false);   // パスワード表示
                    break;
            }
            // Consumes the whole gesture so the icon also receives the release or cancel that
            // masks the text.
            return true;
        }

        /**
         *
         * @param password 対象のEditText
         * @param type true:通常表示 false:パスワード表示
         */
        private void setPasswordView(EditText password, boolean type) {

            // The cursor position is saved before the input type changes and restored after, so
            // revealing or masking does not move the cursor.
            int position = password.getSelectionStart();

            if (type) {
                typeface = password.getTypeface();
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password.setTypeface(typeface);
            }

            password.setSelection(position);
        }
    }

    public void setTextViewGravity(TextView tv) {

        // Right-aligns a label for Arabic; other locales keep their layout gravity.
        tv.setGravity(Gravity.RIGHT);
    }

    public void setEditTextGravity(EditText et) {

        // The field takes a right-to-left layout while its text direction uses the first strong
        // character, defaulting to left-to-right, so Latin input such as mail addresses reads
        // normally.
        et.setGravity(Gravity.START);
        et.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
        et.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    private String arabicFormat(String format, Object... args) {
        // In Arabic, formatting with Locale.US keeps codes in ASCII digits such as "03", matching
        // the codes the server and the stored values use. Other languages format with the default
        // locale.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            return String.format(Locale.US, format, args);
        }
        return String.format(format, args);
    }

    @Override
    protected void onMachineChanged() {

    }

    @Override
    public boolean handleMessage(Message msg) {

        // Handler entry point for mUiHandler; every message goes through uiHandleMessage.
        return uiHandleMessage(msg);
    }

    private void execCloudCheckAgreementStatusRequest(final Context context) {

        // Asks the server for agreement status before the terms steps. The screen is redrawn on
        // success and on failure, so the flow moves on either way; the response body and status
        // are not read here.
        CloudCheckAgreementStatusRequest.CloudCheckAgreementStatusTask task = new CloudCheckAgreementStatusRequest(0).new CloudCheckAgreementStatusTask(context, new CloudCheckAgreementStatusRequest.CloudCheckAgreementStatusListener() {
            @Override
            public void onSuccess(JSONObject jsonObject, int status) {

                dealswicthdeal();
            }
            @Override
            public void onFailed(DataConnectError error) {

                dealswicthdeal();
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Context[]{context});
    }

    private void execCloudSendAcceptDateTimeRequest(final Context context, final int acceptId, int nIsPermission) {

        // Sends one acceptance record. acceptId chooses which agreement, and nIsPermission sets 1
        // for accepted or 0 for refused.
        CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestTask task = new CloudSendAcceptDateTimeRequest(acceptId, nIsPermission).new CloudSendAcceptDateTimeRequestTask(new CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestListener() {
            @Override
            public void onSuccess() {
                // After terms acceptance (acceptId 0) is sent successfully, the language and
                // version saved in the "CheckAgreementStatus" preferences, "" if missing, are
                // copied into the local agreement fields.
                if (acceptId == 0) {
                    SharedPreferences data = context.getSharedPreferences("CheckAgreementStatus", Context.MODE_PRIVATE);
                    String language = data.getString("language", "");
                    String version = data.getString("version", "");

                    ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(context);
                    sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_LANGUAGE, language);
                    sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_VERSION, version);
                }
            }

            @Override
            public void onFailed(DataConnectError error) {

            }
        });
        // The serial executor runs the sends one at a time in call order, so a batch such as the
        // three sends in executeCloudServiceAccountSettingsStartDealAsyncTask reaches the server
        // in sequence.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Context[] {context});
    }

}
