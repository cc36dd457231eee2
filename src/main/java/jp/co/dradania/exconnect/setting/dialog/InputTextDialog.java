/*
 * Free-text input dialog built on BaseDialog: the constructor sets the title, a custom layout
 * holding an EditText and OK/Cancel buttons, then fills the field with the previous value. OK
 * passes the typed text to onResultClick with DialogAction.POSITIVE, and Cancel reports NEGATIVE
 * with no text. The Fragment constructor also routes the result to that fragment through
 * setResult.
 */
package jp.co.dradania.exconnect.setting.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import jp.co.dradania.exconnect.R;

/**
 * Input text dialog.
 *
 */

public class InputTextDialog extends BaseDialog {

    private EditText editTextInput;

    private String title;

    /**
     * Text placed in the field when the dialog opens; null leaves the field as the layout defines
     * it.
     */
    private String oldValue;

    public InputTextDialog(Context context, int callerId, String title, String oldValue) {
        super(context);
        this.title = title;
        this.oldValue = oldValue;
        this.calledByViewId = callerId;
        initialize(context);
    }

    public InputTextDialog(Fragment fragment, int callerId, String title, String oldValue) {
        this(fragment.getActivity(), callerId, title, oldValue);
        setResult(fragment);
    }

    private void initialize(Context context) {
        title(title);
        customView(R.layout.setting_dialog_input_layout, true);
        positiveText(context.getString(R.string.dialog_button_ok));
        negativeText(context.getString(R.string.dialog_button_cancel));
        onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Read at click time, so the result is whatever is typed at that moment, possibly
                // an empty string.
                String input = editTextInput.getText().toString();
                onResultClick(DialogAction.POSITIVE, input);
            }
        });
        onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                onResultClick(DialogAction.NEGATIVE);
            }
        });
        // Must come after customView(...) above, because initEditText looks the field up in that
        // custom view.
        initEditText();
    }

    private void initEditText() {
        editTextInput = customView.findViewById(R.id.editTextInput);
        // For Arabic locales the field is laid out right to left and aligned to the end, while its
        // text direction follows the first strong character, so digits or Latin input still read
        // left to right.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            editTextInput.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            editTextInput.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
            editTextInput.setGravity(Gravity.END);
            titleGravity(GravityEnum.END);
            buttonsGravity(GravityEnum.END);
        }
        if (oldValue != null) {
            editTextInput.setText(oldValue);
            // Places the cursor after the existing text, e.g. after the fourth character for
            // "1234".
            editTextInput.setSelection(oldValue.length());
        }
    }
}
