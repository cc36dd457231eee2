package jp.co.dradania.exconnect.setting.dialog;

import com.afollestad.materialdialogs.DialogAction;

/**
 * The interface On dialog result click listener.
 *
 */
public interface OnDialogResultClickListener {
    /**
     * On dialog result click.
     *
     * @param callerId caller id
     * @param clazz    the clazz
     * @param action   the action
     * @param text     the text
     */
    void onDialogResultClick(int callerId, Class<? extends BaseDialog> clazz, DialogAction action, String text);
}
