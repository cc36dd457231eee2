/*
 * Dialog that shows up to four message rows and an OK button. Texts and listeners must be set
 * before it is shown, because onCreateDialog reads the fields once when it builds the view. Row
 * two has its web URLs linkified. Rows three and four become underlined blue clickable text when
 * they have a listener. Any null or empty row is hidden.
 */
package jp.co.dradania.exconnect.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.dradania.exconnect.R;

/**
 * メッセージとリンクを表示するダイアログ。
 * textview01:リンク無しの文字列、textview02:URLリンク有りの文字列、
 * textview03・textview04:押下で呼び出し元のリスナーを実行するリンク文字列。
 * 空の文字列の行は表示しない。メッセージとリスナーは表示前に設定する。
 */
public class CustomizedLinkDialog extends DialogFragment {

    /**
     * All listeners start as null. A null OK listener means OK just dismisses, and a null row
     * listener leaves that row as plain text.
     */
    private View.OnClickListener okButtonClickListener = null;
    private View.OnClickListener textview03ClickListener = null;
    private View.OnClickListener textview04ClickListener = null;

    /**
     * Messages default to empty, so rows that are never set stay hidden.
     */
    private String mMessage01 = "";
    private String mMessage02 = "";
    private String mMessage03 = "";
    private String mMessage04 = "";

    public CustomizedLinkDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_link_dialog, null, false);

        setMessage((TextView) view.findViewById(R.id.link_dialog_textview01), mMessage01, null);
        TextView textview02 = (TextView) view.findViewById(R.id.link_dialog_textview02);
        setMessage(textview02, mMessage02, null);
        // Runs after setMessage so that it links the text just set.
        Linkify.addLinks(textview02, Linkify.WEB_URLS);
        setMessage((TextView) view.findViewById(R.id.link_dialog_textview03), mMessage03, textview03ClickListener);
        setMessage((TextView) view.findViewById(R.id.link_dialog_textview04), mMessage04, textview04ClickListener);

        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        btOk.setAllCaps(false);
        // リスナー未設定時はOKで閉じるだけ
        if (okButtonClickListener != null) {
            // The caller's listener replaces the default dismissal, so it has to close the dialog
            // itself if that is wanted.
            btOk.setOnClickListener(okButtonClickListener);
        } else {
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    /**
     * 1行分の文字列を設定する。リスナーがある行は下線付きのリンク表示にする。
     */
    private void setMessage(TextView textView, String message, View.OnClickListener listener) {
        if (message == null || message.length() == 0) {
            // GONE removes the row from the layout, so no blank gap is left.
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(message);
        if (listener != null) {
            // The underline flag is ORed in so that the existing paint flags are kept.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            textView.setTextColor(getResources().getColor(R.color.main_blue, null));
            textView.setOnClickListener(listener);
        }
    }

    /**
     * 表示する文字列を設定する。
     * @param message01 リンク無しの文字列
     * @param message02 リンク有りの文字列
     * @param message03 リンク文字列(setOnTextview03ClickListenerの処理を実行)
     * @param message04 リンク文字列(setOnTextview04ClickListenerの処理を実行)
     */
    public void setMessages(String message01, String message02, String message03, String message04) {
        // These only take effect if called before onCreateDialog; later calls do not change a view
        // that is already built.
        mMessage01 = message01;
        mMessage02 = message02;
        mMessage03 = message03;
        mMessage04 = message04;
    }

    public void setOnOkButtonClickListener(View.OnClickListener okButtonClickListener) {
        this.okButtonClickListener = okButtonClickListener;
    }

    public void setOnTextview03ClickListener(View.OnClickListener textview03ClickListener) {
        this.textview03ClickListener = textview03ClickListener;
    }

    public void setOnTextview04ClickListener(View.OnClickListener textview04ClickListener) {
        this.textview04ClickListener = textview04ClickListener;
    }
}
