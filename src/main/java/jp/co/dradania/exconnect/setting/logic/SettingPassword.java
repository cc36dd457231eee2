/*
 * Guards program settings behind a four-digit PGM password read from the register settings. A
 * stored value of 0 means no password is set, and then every check passes. Otherwise checkPassword
 * accepts only a four-character string that parses to the same integer. showDialog builds a
 * numeric input dialog that cannot be cancelled. When OK is pressed it runs checkPassword on the
 * typed text, then calls the caller's positive callback on success, or shows an error dialog whose
 * OK calls the negative callback.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.regfile.common.DebugLog;
import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * Utility class. PGM password.
 */
public class SettingPassword {

    private static final String TAG = "SettingPassword"; // NOI18N

    /** Number of digits of PGM password. */
    public static final int DIGITS_PGM_PASS = 4;

    /**
     * Is there a password PGM? (Whether there is Impose)
     *
     * @return boolean Password.TRUE if the set
     */
    public static boolean hasPassword() {
        // -------------------------------------
        // Flag OFF
        // -------------------------------------
        int iCheckPassword = 0;

        // Zero is the value treated as having no password, so any non-zero stored value, including
        // a negative one, counts as set.
        final int iPassword = getPassword();
        DebugLog.info(TAG, "hasPassword");
        if (iPassword != iCheckPassword) {
            // -------------------------------------
            // Error Flag ON (PGM password entry is necessary)
            // -------------------------------------
            return true;
        }
        return false;
    }

    /**
     * Get password PGM.
     * @return PGM password.
     */
    public static int getPassword() {
        // The value is read from RegisterSettings on every call rather than kept in a field, so
        // hasPassword and checkPassword always compare against the current stored value.
        return RegisterSettings.getPgmPassword();
    }

    /**
     * Compares the entered password with the PGM password set in the register.
     *
     * @param strPass PGM password
     * @return true if no password is set or the password matches.
     */
    public static boolean checkPassword(String strPass) {
        // When no password is set
        DebugLog.info(TAG, "checkPassword");
        // With no password set, any input is accepted, including null or empty text.
        if (!hasPassword()) {
            // Return "TRUE" as it is.
            return true;
        }

        // Password check
        // -----------------------------------------------
        // Return "FALSE" if the character string password is empty
        // -----------------------------------------------
        if (TextUtils.isEmpty(strPass)) {
            return false;
        }
        // -----------------------------------------------
        // Return "FALSE" if the number of digits entered does not match
        // -----------------------------------------------
        if (strPass.length() != DIGITS_PGM_PASS) {
            // From the dialog, the length filter already stops more than four characters, so there
            // this rejects short input such as "123".
            return false;
        }
        // -----------------------------------------------
        // Return "FALSE" if it cannot be converted to an integer
        // -----------------------------------------------
        int checkStr = 0;
        try {
            // Leading zeros are dropped by the parse, so with a stored password of 123 the input
            // "0123" matches. A sign also parses, so "-123" is compared as -123, while "12a4"
            // throws and is rejected below. Example: with 1234 stored, "1234" returns true and
            // "1243" falls through to false.
            checkStr = Integer.parseInt(strPass);
        } catch (NumberFormatException e) {
            DebugLog.error(TAG, Log.getStackTraceString(e));
            return false;
        }
        // -----------------------------------------------
        // Checking PGM passwords
        // -----------------------------------------------
        if (checkStr == getPassword()) {
            return true;
        }

        return false;
    }

    /**
     * Shows the PGM password dialog and always returns true; the result of the check reaches the
     * caller only through the callbacks, and a null callback is simply skipped. cancelable(false)
     * keeps the back key and outside taps from closing it, so the user leaves through OK or
     * Cancel.
     */
    public static boolean showDialog(Activity activity, final Context context,
                                     final MaterialDialog.SingleButtonCallback negative,
                                     final MaterialDialog.SingleButtonCallback positive) {

        MaterialDialog.Builder passwordBuilder = new MaterialDialog.Builder(context)
                .title(R.string.dialog_pgmpassword_title)
                .positiveText(R.string.dialog_button_ok)
                .negativeText(R.string.dialog_button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        DebugLog.info(TAG, "onPositive");
                        // The text is read from the custom view only at click time, so the check
                        // sees whatever is in the field when OK is pressed.
                        EditText passwordEditText = (EditText) dialog.getCustomView().findViewById(R.id.password);
                        String strPass = passwordEditText.getText().toString();
                        boolean checkPwdResult = SettingPassword.checkPassword(strPass);
                        if (checkPwdResult) {
                            if (positive != null) {
                                positive.onClick(dialog, which);
                            }
                        } else {
                            MaterialDlg errorDialog = new MaterialDlg(context);
                            errorDialog.setTitle(context.getString(R.string.dialog_pgmpassword_error_title));
                            errorDialog.setMessage(context.getString(R.string.dialog_pgmpassword_error_content));
                            errorDialog.setPositiveButton(context.getString(R.string.dialog_button_ok),
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog errDialog, DialogAction errWhich) {
                                            if (negative != null) {
                                                // The negative callback receives the password dialog
                                                // rather than the error dialog, with NEGATIVE as the
                                                // action, so a wrong password reaches the caller the
                                                // same way as pressing Cancel.
                                                negative.onClick(dialog, DialogAction.NEGATIVE);
                                            }
                                        }
                                    });

                            errorDialog.show();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DebugLog.info(TAG, "onNegative");
                        if (negative != null) {
                            negative.onClick(dialog, which);
                        }
                    }
                })
                .customView(R.layout.pgmpassword_dialog_content, true)
                .cancelable(false);

        // Right-align title and buttons for Arabic.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            // Only the language code is compared, so every Arabic locale variant gets end gravity
            // on the title and the buttons.
            passwordBuilder.titleGravity(GravityEnum.END);
            passwordBuilder.buttonsGravity(GravityEnum.END);
        }
        // The dialog has to be built before its custom view can be looked up and set up below, and
        // show comes last so the field is configured before it appears.
        MaterialDialog passwordDialog = passwordBuilder.build();

        TextView contentTV = (TextView) passwordDialog.getCustomView().findViewById(R.id.md_content);
        contentTV.setText(R.string.dialog_pgmpassword_content);
        setPasswordEditText(passwordDialog);

        passwordDialog.show();

        return true;
    }

    /**
     * Turns the password field into a masked numeric input limited to DIGITS_PGM_PASS characters
     * and gives it focus; the dialog's custom view must contain R.id.md_content and R.id.password.
     */
    private static void setPasswordEditText(MaterialDialog passwordDialog) {
        TextView contentTV = (TextView) passwordDialog.getCustomView().findViewById(R.id.md_content);
        contentTV.setText(R.string.dialog_pgmpassword_content);
        EditText passwordEditText = (EditText) passwordDialog.getCustomView().findViewById(R.id.password);

        passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(SettingPassword.DIGITS_PGM_PASS) });
        passwordEditText.requestFocus();
    }
}
