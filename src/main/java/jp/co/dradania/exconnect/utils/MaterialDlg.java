/*
 * Wraps MaterialDialog.Builder so that every dialog built through it ignores the back key and
 * outside touches. It is right-aligned when the default language is Arabic, and the built dialog
 * is remembered for later dismiss and isShowing calls. Callers set the title, message, buttons and
 * listeners through the setters and then call show, which builds and displays the dialog in one
 * step.
 */
package jp.co.dradania.exconnect.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.ui.CloudServiceConnectTestFragment;

/**
 * MaterialDialogのラッパー
 */
public class MaterialDlg extends MaterialDialog.Builder {

    /* アクティビティ */
    private CustomFragment activity = null;

    /* ダイアログ */
    private MaterialDialog dialog;

    private static final String LANGUAGE_AR = "ar";

    /**
     * Both constructors make the dialog non-cancelable, so it closes only through its buttons or
     * dismiss.
     */
    public MaterialDlg(Context context) {
        super(context);
        /* バックキーを無効化する */
        cancelable(false);
        /* ダイアログ外タッチを無効化する */
        canceledOnTouchOutside(false);
    }

    /**
     * Uses the fragment's context for the builder and keeps the fragment for getCustomFragment.
     */
    public MaterialDlg(CustomFragment activity) {
        super(activity.getContext());
        this.activity = activity;
        /* バックキーを無効化する */
        cancelable(false);
        /* ダイアログ外タッチを無効化する */
        canceledOnTouchOutside(false);
    }

    /**
     * アクティビティが存在しない場合ダミーを返す
     */
    public CustomFragment getCustomFragment() {
        // When no fragment was given, a CloudServiceConnectTestFragment is created once and kept,
        // so later calls return the same instance.
        if (activity == null) {
            activity = new CloudServiceConnectTestFragment();
        }
        return activity;
    }

    /**
     * 表示処理
     */
    @Override
    public MaterialDialog show() {
        /* 言語取得 */
        String language = Locale.getDefault().getLanguage();
        /* アラビア語の場合 */
        if (LANGUAGE_AR.equals(language)) {
            /* 右寄せ */
            titleGravity(GravityEnum.END);
            // Gravity is applied just before build, so it overrides any gravity set earlier for
            // the Arabic locale.
            contentGravity(GravityEnum.END);
            buttonsGravity(GravityEnum.END);
        }
        /* ダイアログ生成 */
        dialog = build();
        /* ダイアログ表示 */
        dialog.show();
        // Each call builds a new dialog and replaces the stored reference; dismiss and isShowing
        // act only on the latest one.
        return dialog;
    }

    /**
     * タイトル設定
     *
     * @params title タイトル
     */
    public void setTitle(String title) {
        /* タイトル設定 */
        title(title);
    }

    /**
     * メッセージ設定
     *
     * @params message メッセージ
     */
    public void setMessage(String message) {
        content(message);
    }

    /**
     * 肯定的なボタンを設定
     *
     * @params text
     * @params callback
     */
    public void setPositiveButton(String text,
                                  MaterialDialog.SingleButtonCallback callback) {
        /* ボタン設定 */
        positiveText(text);
        /* コールバック */
        if (callback != null) {
            // The button text is always set, but a null callback registers no handler.
            onPositive(callback);
        }
    }

    /**
     * 否定的なボタンを設定
     *
     * @params text
     * @params callback
     */
    public void setNegativeButton(String text,
                                  MaterialDialog.SingleButtonCallback callback) {
        /* ボタン設定 */
        negativeText(text);
        /* コールバック */
        if (callback != null) {
            onNegative(callback);
        }
    }

    /**
     * 閉じる時のリスナー
     *
     * @params listener
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        /* リスナー設定 */
        dismissListener(listener);
    }

    /**
     * VIEWを設定
     *
     * @params view
     */
    public void setView(View view) {
        // false asks the library not to wrap the custom view in a scroll view.
        customView(view, false);
    }

    /**
     * キーイベントを設定
     *
     * @params listener
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        /* リスナー設定 */
        keyListener(listener);
    }

    /**
     * 表示時のリスナー
     *
     * @params listener
     */
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        /* リスナー設定 */
        showListener(listener);
    }

    /**
     * 消す処理
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // The reference is cleared only after an actual dismiss, so isShowing then returns
            // false.
            dialog = null;
        }
    }

    /**
     * 表示状態を調べる
     *
     * @return true 表示中 false 未表示
     */
    public boolean isShowing() {
    /* ダイアログが生成されている */
        if (dialog != null) {
            // Returns false before show has been called or after dismiss.
            return dialog.isShowing();
        }
        return false;
    }
}
