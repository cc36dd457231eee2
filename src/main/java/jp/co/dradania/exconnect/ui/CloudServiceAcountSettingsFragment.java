/*
 * Lets the user enter a cloud service mail address and password, then run an account setting step
 * with progress feedback. Tapping either value field opens an input dialog. Its OK handler checks
 * the text with mailaddressCheck or passwordCheck, and only a value that passes is stored in
 * mMailAddress or mPassword and shown in the field. Tapping the underlined settings label checks
 * both stored values again and asks for confirmation. The fragment itself listens to that dialog,
 * and its OK starts CloudServiceAccountSettingsDealAsyncTask, which shows a ten-step progress
 * dialog, waits about ten seconds in the background, then shows an end dialog unless it was
 * cancelled.
 */
package jp.co.dradania.exconnect.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegiString;
import jp.co.dradania.exconnect.custom.CustomFragment;

/**
 * Description: クラウドサービスアカウント設定コンテナ<br>
 */

public class CloudServiceAcountSettingsFragment extends CustomFragment
        implements DialogInterface.OnClickListener {

    /**
     * Holds the most recently started task; each OK in the confirmation dialog replaces it with a
     * new one.
     */
    private CloudServiceAccountSettingsDealAsyncTask task;

    /** クラウドサービス項目 ユーザID */
    private TextView cloudservice_userid_textview;
    /** クラウドサービス項目 パスワード */
    private TextView cloudservice_password_textview;

    /** クラウドサービス項目 メールアドレス */
    private String mMailAddress ="";
    /** クラウドサービス項目 パスワード */
    private String mPassword = "";

    private static final Pattern strFormat =
            Pattern.compile("^[0-9a-zA-Z_\\.\\-@]*$");

    private Animation open;
    private Animation close;

    /**
     * Upper limits for the mail address and password, in the byte count returned by
     * RegiString.getByte; a value above 256 by that count is rejected before its characters are
     * checked.
     */
    private int CLOUDSERVICE_MAILADDRESS_MAX_BYTE_SIZE = 256;
    private int CLOUDSERVICE_PASSWORD_MAX_BYTE_SIZE = 256;

    /**
     * Builds the screen: fixed titles, the two clickable value fields and two labels underlined
     * over their whole text. The fragment is the click listener of every clickable view here, and
     * onClick tells them apart by view id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rdView = inflater.inflate(R.layout.cloudserviceaccountsettings_container, null);

        // フェードインアニメーション
        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        // フェードアウトアニメーション
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        // フェードアウトアニメーションリスナ
        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // クラウドサービス項目 ユーザID
        TextView cloudservice_userid_title_textview =
                (TextView) rdView.findViewById(R.id.cloudservice_userid_title_textview);
        cloudservice_userid_title_textview.setText(getString(R.string.textview_cloudservice_mailaddress_title));
        TextView cloudservice_password_title_textview =
                (TextView) rdView.findViewById(R.id.cloudservice_password_title_textview);
        cloudservice_password_title_textview.setText(getString(R.string.textview_cloudservice_password_title));

        // クラウドサービス項目 ユーザID
        cloudservice_userid_textview = (TextView) rdView.findViewById(R.id.cloudservice_userid_textview);
        // The value fields act as buttons that open the input dialog; the text they show is also
        // what that dialog starts with.
        cloudservice_userid_textview.setClickable(true);
        cloudservice_userid_textview.setOnClickListener(this);

        // クラウドサービス項目 パスワード
        cloudservice_password_textview = (TextView) rdView.findViewById(R.id.cloudservice_password_textview);
        cloudservice_password_textview.setClickable(true);
        cloudservice_password_textview.setOnClickListener(this);

        TextView cloudServiceAccountSettingsGetTextView = (TextView) rdView.findViewById(R.id.cloudserviceaccountsettings_textview);
        String cloudserviceaccountsettingsString = getString(R.string.textview_cloudservice_settings_title);
        Spannable settingsSpannable = Spannable.Factory.getInstance().newSpannable(cloudserviceaccountsettingsString);
        UnderlineSpan settingsSpn = new UnderlineSpan();
        // getSpanFlags on a span not yet attached to this spannable returns 0, so the underline is
        // set with no flags and runs from index 0 to the end of the title.
        settingsSpannable.setSpan(settingsSpn, 0, cloudserviceaccountsettingsString.length(), settingsSpannable.getSpanFlags(settingsSpn));
        cloudServiceAccountSettingsGetTextView.setText(settingsSpannable, TextView.BufferType.SPANNABLE);
        cloudServiceAccountSettingsGetTextView.setOnClickListener(this);

        TextView cloudServiceAccountSettingsForgetTextView = (TextView) rdView.findViewById(R.id.cloudserviceaccount_forgetpassword_textview);
        String cloudserviceforgetpasswordString = getString(R.string.textview_cloudservice_forgetpassword_title);
        Spannable forgetPasswordSpannable = Spannable.Factory.getInstance().newSpannable(cloudserviceforgetpasswordString);
        // The same UnderlineSpan object is attached to this second title too, again over its full
        // length.
        forgetPasswordSpannable.setSpan(settingsSpn, 0, cloudserviceforgetpasswordString.length(), forgetPasswordSpannable.getSpanFlags(settingsSpn));
        cloudServiceAccountSettingsForgetTextView.setText(forgetPasswordSpannable, TextView.BufferType.SPANNABLE);
        cloudServiceAccountSettingsForgetTextView.setOnClickListener(this);
        return rdView;
    }

    /**
     * Dispatches by view id. The two value fields open the input dialog in mode 0 (mail address)
     * or mode 1 (password). The settings label checks the stored fields, not the text on screen.
     */
    @Override
    public void onClick(View v) {
        Context mContext = v.getContext();
        final int vId = v.getId();

        switch(vId){
            // クラウドサービス項目 ユーザID
            case R.id.cloudservice_userid_textview:
                alertInputDailogDsp(v,0);
                break;
            // クラウドサービス項目 パスワード
            case R.id.cloudservice_password_textview:
                alertInputDailogDsp(v,1);
                break;
            case R.id.cloudserviceaccountsettings_textview:
                // 実行確認
                if(mailaddressCheck(mMailAddress)) {
                    if(passwordCheck(mPassword)){
                        // Passing this as both button listeners routes the choice to
                        // onClick(DialogInterface, int), which acts only on OK.
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(getString(R.string.cloudserviceaccountsettings_dialog_title))
                                .setMessage(getString(R.string.cloudserviceaccountsettings_dialog_message))
                                .setPositiveButton(getString(R.string.dialog_button_ok), this)
                                .setNegativeButton(getString(R.string.dialog_button_cancel), this)
                                .show();
                    }else {
                        return;
                    }
                }else{
                    return;
                }
                break;
        }
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    @Override
    protected void onMachineChanged() {

    }

    /**
     * Description: 各項目の入力ダイアログ表示処理<br>
     * @param mView 押されたビュー
     * @param mid 入力項目 (0: ユーザID, 1: パスワード)
     */
    private void alertInputDailogDsp(final View mView,final int mid){

        // The tapped view's context is used for the editor, the dialog and the input method
        // service, and is captured as final for the button handlers below.
        final Context vContext = mView.getContext();

        final EditText dialogEditView = new EditText(vContext);

        switch (mid){
            // クラウドサービス項目 ユーザID
            case 0:
                // The blue frame marks the field being edited; both button handlers below set it
                // back to the black frame.
                cloudservice_userid_textview.setBackgroundResource(R.drawable.edittext_blue_frame);
                // The input type picks the soft keyboard: an e-mail layout here, hidden-character
                // password entry in mode 1. Both modes prefill from the shown text, so an edit
                // starts from the current value.
                dialogEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                dialogEditView.setText(cloudservice_userid_textview.getText().toString());
                break;
            // クラウドサービス項目 パスワード
            case 1:
                cloudservice_password_textview.setBackgroundResource(R.drawable.edittext_blue_frame);
                dialogEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                dialogEditView.setText(cloudservice_password_textview.getText().toString());
                break;
        }

        dialogEditView.setSelection(dialogEditView.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(vContext);

        switch (mid) {
            case 0:
                builder.setTitle(getString(R.string.cloudservice_mailaddress_input_dialog_title));
                break;
            case 1:
                builder.setTitle(getString(R.string.cloudservice_password_input_dialog_title));
                break;
        }
        builder.setView(dialogEditView);
        // Null listeners here only create the buttons. The real handlers are attached after
        // show(), because AlertDialog.getButton returns a button only once the dialog is shown. A
        // listener set directly on the button also keeps the dialog from closing on its own.
        builder.setPositiveButton(getString(R.string.dialog_button_ok), null);
        builder.setNegativeButton(getString(R.string.dialog_button_cancel), null);

        final AlertDialog alertdialog = builder.show();

        alertdialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On invalid text the check shows its own error dialog, and the handler returns
                // before dismiss. The input dialog stays open with the typed text so it can be
                // corrected.
                String dialogEditText = dialogEditView.getText().toString();
                switch (mid) {
                    // クラウドサービス項目 ユーザID
                    case 0: {
                        if (mailaddressCheck(dialogEditText)) {
                            // Only a value that passes the check reaches the field and the screen;
                            // the settings label later checks this stored copy once more.
                            mMailAddress = dialogEditText;
                            // クラウドサービス項目 ユーザID表示
                            cloudservice_userid_textview.setText(mMailAddress);
                            cloudservice_userid_textview.setBackgroundResource(R.drawable.edittext_black_frame);
                        } else {
                            return;
                        }
                        break;
                    }
                    // クラウドサービス項目 パスワード
                    case 1: {
                        if(passwordCheck(dialogEditText)) {
                            mPassword = dialogEditText;
                            cloudservice_password_textview.setText(mPassword);
                            cloudservice_password_textview.setBackgroundResource(R.drawable.edittext_black_frame);
                        }else{
                            return;
                        }
                        break;
                    }
                }
                // Hides the keyboard before dismissing, while the editor still has a window token.
                InputMethodManager im = (InputMethodManager)vContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(dialogEditView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                alertdialog.dismiss();
            }
        });
        // Cancel keeps the stored value and the shown text as they were; only the frame goes back
        // to black.
        alertdialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mid) {
                    case 0:
                        cloudservice_userid_textview.setBackgroundResource(R.drawable.edittext_black_frame);
                        break;
                    case 1:
                        cloudservice_password_textview.setBackgroundResource(R.drawable.edittext_black_frame);
                        break;
                }
                InputMethodManager im = (InputMethodManager)vContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(dialogEditView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                alertdialog.dismiss();
            }
        });
    }

    /**
     * Returns true only for a non-null, non-empty value within the byte limit whose characters all
     * match strFormat. Each failure shows its own error dialog on the activity and returns false,
     * so callers only need to stop. The size test comes first, so an overlong value with bad
     * characters reports only the size error.
     */
    private boolean mailaddressCheck(String mainAdress){
        // テキストが入力されているかチェック
        if(mainAdress != null && mainAdress.length() > 0){
            if(RegiString.getByte(mainAdress) > CLOUDSERVICE_MAILADDRESS_MAX_BYTE_SIZE) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.dialog_title_error))
                        .setMessage(getString(R.string.error_mailaddress_over_maxsize))
                        .setPositiveButton(getString(R.string.dialog_button_ok), null)
                        .show();
                return false;
            }
            if(!strFormat.matcher(mainAdress).find()){
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.dialog_title_error))
                        .setMessage(getString(R.string.error_mailaddress_unavailable_characters))
                        .setPositiveButton(getString(R.string.dialog_button_ok), null)
                        .show();
                return false;
            }
        }else{
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_title_error))
                    .setMessage(getString(R.string.error_mailaddress_noting))
                    .setPositiveButton(getString(R.string.dialog_button_ok), null)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Runs the same three tests as mailaddressCheck, using the password limit and the password
     * error texts. A password containing, for example, '!' or a space is rejected by strFormat.
     */
    private boolean passwordCheck(String password){
        // テキストが入力されているかチェック
        if(password != null && password.length() > 0){
            if(RegiString.getByte(password) > CLOUDSERVICE_PASSWORD_MAX_BYTE_SIZE) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.dialog_title_error))
                        .setMessage(getString(R.string.error_password_over_maxsize))
                        .setPositiveButton(getString(R.string.dialog_button_ok), null)
                        .show();
                return false;
            }
            if(!strFormat.matcher(password).find()){
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.dialog_title_error))
                        .setMessage(getString(R.string.error_password_unavailable_characters))
                        .setPositiveButton(getString(R.string.dialog_button_ok), null)
                        .show();
                return false;
            }
        }else{
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.dialog_title_error))
                    .setMessage(getString(R.string.error_password_noting))
                    .setPositiveButton(getString(R.string.dialog_button_ok), null)
                    .show();
            return false;
        }

        return true;
    }


    /**
     * Listener for the confirmation dialog; its negative button does nothing here beyond the
     * dialog closing itself. OK starts a fresh task with no parameters on the shared thread pool
     * rather than the default serial executor.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ( which == DialogInterface.BUTTON_POSITIVE ) {
            task = new CloudServiceAccountSettingsDealAsyncTask(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
        }
    }

    /**
     * Runs the setting step off the UI thread behind a progress dialog. It keeps the fragment it
     * was given to reach the activity and string resources.
     */
    class CloudServiceAccountSettingsDealAsyncTask extends AsyncTask<String , Void, String> {

        public ProgressDialog mProgressDialog;
        private CustomFragment mCustom;

        public CloudServiceAccountSettingsDealAsyncTask(CustomFragment custom) {
            mCustom = custom;
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible before the wait
         * begins.
         */
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mCustom.getActivity());

            // プログレスダイアログのメッセージを設定します
            String message = mCustom.getString(R.string.cloudserviceaccountsettings_processdialog_title);
            mProgressDialog.setMessage(message);

            // プログレスダイアログの不確定モードを設定します
            mProgressDialog.setIndeterminate(false);

            // プログレスダイアログのキャンセルが可能かを指定します
            mProgressDialog.setCancelable(false);

            // プログレスダイアログのボタンを定義します
            mProgressDialog.setButton(mCustom.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Closes the dialog first, then cancel(true) may interrupt the worker.
                    // setCancelable(false) blocks the back key and outside taps, so this button is
                    // the only way to stop early.
                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    CloudServiceAccountSettingsDealAsyncTask.this.cancel(true);
                }
            });
            // プログレスダイアログの表示スタイルを設定します
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // プログレスダイアログの初期値を設定します
            mProgressDialog.setProgress(0);

            // プログレスダイアログの最大値を設定します
            mProgressDialog.setMax(10);

            // The maximum of 10 matches the ten passes of doInBackground.
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {


            // Ten one-second sleeps give roughly ten seconds of waiting. Each pass sets the bar to
            // i before sleeping, so it shows 0 through 9.
            for(int i=0; i < 10; i++) {
                try {
                    mProgressDialog.setProgress(i);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt comes from the Cancel button. It ends the wait early, and
                    // onCancelled runs instead of the end dialog.
                    break;
                }
            }

            // The result is not used; onPostExecute does not read it.
            return null;
        }

        /**
         * Runs on the UI thread only when the task ended without being cancelled.
         */
        protected void onPostExecute(String result) {
            // The dialog is dismissed only if still showing.
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Once the fragment is detached, getActivity returns null and no end dialog can be
            // built, so the task stops after closing the progress dialog.
            if (!mCustom.isAdded()) {
                return;
            }

            new AlertDialog.Builder(mCustom.getActivity())
                    .setTitle(mCustom.getString(R.string.cloudserviceaccountsettings_end_dialog_title))
                    .setMessage(mCustom.getString(R.string.cloudserviceaccountsettings_end_dialog_message))
                    .setPositiveButton(mCustom.getString(R.string.dialog_button_ok), null)
                    .show();
        }

        @Override
        protected void onCancelled() {
            // The check matters because the Cancel button has usually closed the dialog already.
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
