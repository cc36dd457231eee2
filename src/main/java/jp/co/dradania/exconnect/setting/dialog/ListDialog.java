/*
 * Single-choice list dialog fed by a KeyValues map: the values are shown as items, and the chosen
 * item's key, not its label, is reported through onResultClick with POSITIVE. The keys list is
 * captured once in initialize, so item positions map back to keys by index. Automatic dismissal is
 * turned off at first and turned back on only by the OK or Cancel handler. setSelectedIndex
 * registers the choice callback again with a preselected position.
 */
package jp.co.dradania.exconnect.setting.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.setting.util.KeyValues;

/**
 * Single choice List dialog.
 *
 */
public class ListDialog extends BaseDialog {

    private String title;

    private int selectedIndex;

    /**
     * Keys in the same order as the shown items; keys.get(which) turns a clicked position back
     * into its key.
     */
    private List<String> keys;

    public ListDialog(Context context, String title, KeyValues list) {
        super(context);
        this.title = title;
        initialize(context, list);
    }

    public ListDialog(Fragment fragment, String title, KeyValues list) {
        this(fragment.getActivity(), title, list);
        setResult(fragment);
    }

    public ListDialog(Context context, int callerId, String title, KeyValues list) {
        super(context);
        this.title = title;
        this.calledByViewId = callerId;
        initialize(context, list);
    }

    public ListDialog(Fragment fragment, int callerId, String title, KeyValues list) {
        this(fragment.getActivity(), callerId, title, list);
        setResult(fragment);
    }

    public ListDialog setSelectedIndex(String key) {
        // indexOf gives -1 for an unknown key, which registers the callback with no preselected
        // item, as the initial setup does.
        int index = keys.indexOf(key);
        itemsCallBack(index);
        return this;
    }

    private void itemsCallBack(int index) {
        itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // Reports the key at the chosen position, e.g. position 1 of keys [0, 2, 3]
                // reports "2".
                onResultClick(DialogAction.POSITIVE, keys.get(which));
                return false;
            }
        });
    }

    private void initialize(Context context, KeyValues list) {
        title(title);
        if (Locale.getDefault().getLanguage().equals("ar")) {
            titleGravity(GravityEnum.END);
            contentGravity(GravityEnum.END);
            buttonsGravity(GravityEnum.END);
        }
        for (String key : list.getKeys()) {
            // Null or empty labels are replaced by a single space before keys and values are read;
            // this changes the caller's KeyValues object itself.
            if (TextUtils.isEmpty(list.getAsString(key))) {
                list.put(key, " ");
            }
        }
        keys = list.getKeys();
        positiveText(context.getString(R.string.dialog_button_ok));
        negativeText(context.getString(R.string.dialog_button_cancel));
        items(list.getValues());
        // Turned off here; the OK and Cancel handlers below set the builder's autoDismiss back to
        // true.
        autoDismiss(false);
        // -1 means no item is preselected.
        itemsCallBack(-1);
        onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // OK sends no result itself; the choice is reported only by the selection
                // callback.
                autoDismiss = true;
            }
        });
        onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancel reports NEGATIVE with no key.
                onResultClick(DialogAction.NEGATIVE);
                autoDismiss = true;
            }
        });
    }
}
