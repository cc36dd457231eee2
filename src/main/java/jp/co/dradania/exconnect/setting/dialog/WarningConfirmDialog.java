package jp.co.dradania.exconnect.setting.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import jp.co.dradania.exconnect.R;

/**
 * The type Warning confirm dialog.
 *
 */
public class WarningConfirmDialog extends BaseDialog {

    private String title;

    private String content;

    private boolean isSingleButton;

    /**
     * Instantiates a new Warning confirm dialog.
     *
     * @param context        the Context
     * @param callerId       the caller id
     * @param title          the title
     * @param content        the content
     * @param isSingleButton whether only the positive button is shown
     */
    public WarningConfirmDialog(Context context, int callerId, String title, String content, boolean isSingleButton) {
        super(context);
        this.title = title;
        this.content = content;
        this.calledByViewId = callerId;
        this.isSingleButton = isSingleButton;
        // Runs last because it reads the fields set above.
        initialize();
    }

    /**
     * Instantiates a new Warning confirm dialog.
     *
     * @param fragment       the fragment
     * @param callerId       the caller id
     * @param title          the title
     * @param content        the content
     * @param isSingleButton whether only the positive button is shown
     */
    public WarningConfirmDialog(Fragment fragment, int callerId, String title, String content, boolean isSingleButton) {
        this(fragment.getActivity(), callerId, title, content, isSingleButton);
        setResult(fragment);
    }

    private void initialize() {
        title(title);
        content(content);
        if (Locale.getDefault().getLanguage().equals("ar")) {
            titleGravity(GravityEnum.END);
            contentGravity(GravityEnum.END);
            buttonsGravity(GravityEnum.END);
        }
        positiveText(context.getString(R.string.dialog_button_ok));
        onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The result carries no text, only the action and callerId.
                onResultClick(DialogAction.POSITIVE);
            }
        });
        // In single-button mode there is no negative button, so the buttons can only produce
        // POSITIVE.
        if (!isSingleButton) {
            negativeText(context.getString(R.string.dialog_button_cancel));
            onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    onResultClick(DialogAction.NEGATIVE);
                }
            });
        }
    }
}
