/*
 * Carries a caller id and a result target into each settings dialog. The target defaults to the
 * building context, and setResult replaces it. Button handlers in subclasses go through
 * onResultClick, which passes getClass so the receiver can tell dialog types apart.
 */
package jp.co.dradania.exconnect.setting.dialog;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 設定画面ダイアログの基底クラス。
 * <p>
 * ボタンの結果は calledByViewId・ダイアログのクラスと共に OnDialogResultClickListener に渡す。
 * 渡し先は setResult で指定したフラグメント、指定がなければ生成時のコンテキスト（CustomActivity 等）。
 * リスナーを実装していない渡し先には何も渡さない。
 */
public class BaseDialog extends MaterialDialog.Builder {

    /** 呼び出し元ID（結果と共に返す） */
    protected int calledByViewId;

    /** 結果の渡し先 */
    protected Object resultObject;

    public BaseDialog(Context context) {
        super(context);
        // Because the target defaults to the context, a dialog opened from an activity needs no
        // setResult call.
        resultObject = context;
    }

    public void setCalledByViewId(int calledByViewId) {
        this.calledByViewId = calledByViewId;
    }

    /**
     * 結果の渡し先をフラグメントにする。
     */
    public void setResult(Fragment fragment) {
        resultObject = fragment;
    }

    protected void onResultClick(DialogAction action) {
        onResultClick(action, null);
    }

    protected void onResultClick(DialogAction action, String text) {
        if (resultObject instanceof OnDialogResultClickListener) {
            ((OnDialogResultClickListener) resultObject).onDialogResultClick(calledByViewId, getClass(), action, text);
        }
    }

    /**
     * プログレスバーダイアログの処理終了を渡す。
     */
    protected void onProgressBarResult(ProgressBarDialog.IProgressBarResult result) {
        // Whatever the progress result is, completion is reported as a POSITIVE press with null
        // text.
        onResultClick(DialogAction.POSITIVE);
    }
}
