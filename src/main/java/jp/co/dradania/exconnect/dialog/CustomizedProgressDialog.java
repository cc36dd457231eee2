/*
 * Wraps one ProgressDialog that shows a spinner with an optional cancel button. The Context
 * constructor builds the dialog; the setters then configure it, show displays it, and dismiss
 * closes it and drops the reference. After dismiss, every setter and show do nothing and isShowing
 * returns false. The no-argument constructor creates no dialog, so that instance behaves like a
 * dismissed one.
 */
package jp.co.dradania.exconnect.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Locale;

import jp.co.dradania.exconnect.R;

public class CustomizedProgressDialog {
	private static final String TAG = "CustomizedProgressDialog";

	private DialogInterface.OnCancelListener cancelButtonClickListener=null;
	
	ProgressDialog mProgressDialog=null;
	Context mContext=null;
	String mMessage="";
	private int progressbar_max=0;
	private int progressbar_progress=0;
	private int progressbarstyle=0;

	
	/**
	 * Value for setProgressStyle that adds a cancel button; both styles draw a spinner.
	 */
	public static int PROGRESSDIALOG_STYLE_HORIZONTAL=1;
	/**
	 * Any value other than 1, including this one, gives a spinner with no button.
	 */
	public static int PROGRESSDIALOG_STYLE_MATERIAL=0;


	/**
	 * コンストラクタ
	 *
	 */
	public CustomizedProgressDialog() {
		
	}

	/**
	 * コンストラクタ
	 * @param context
	 */
	public CustomizedProgressDialog(Context context) {
		super();
		mContext=context;
		mProgressDialog = new ProgressDialog(mContext);
		// Touches outside the dialog do not close it. Once setProgressStyle has also set it
		// non-cancelable, only the cancel button or dismiss ends it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		// An empty number format hides the progress counter text.
		mProgressDialog.setProgressNumberFormat("");
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
	}
	
	/**
	 * 終了ボタン押下イベントの設定
	 * @param cancelButtonClickListener
	 */
	public void setOnCancelButtonClickListener(final DialogInterface.OnCancelListener cancelButtonClickListener) {
		// A null listener keeps whatever cancel listener the dialog already has.
		if(mProgressDialog==null) return;
		this.cancelButtonClickListener=cancelButtonClickListener;
		if(cancelButtonClickListener!=null) {
			// Reached when the cancel button calls ProgressDialog.cancel().
			mProgressDialog.setOnCancelListener(cancelButtonClickListener);
		}
	}

	/**
	 *  プログレスバーの最大値設定
	 * @param max 範囲（最大）値
	 */
	public void setProgressBarMax(int max) {
		if(mProgressDialog==null) return;
		this.progressbar_max=max;
		mProgressDialog.setMax(this.progressbar_max);
	}

	/**
	 * プログレスバーの進捗セット
	 * @param progress 進捗値
	 */
	public void setProgressBarProgress(int progress) {
		if(mProgressDialog==null) return;
		this.progressbar_progress=progress;
		mProgressDialog.setProgress(this.progressbar_progress);
	}


	/**
	 * ダイアログのメッセージ
	 * @param message
	 */
	public void setMessage(String message) {
		if(mProgressDialog==null) return;
		this.mMessage=message;
		mProgressDialog.setMessage(mMessage);
		Log.d(TAG, "setMessage(\""+mMessage+"\") "+mProgressDialog.toString());
	}

	/**
	 * プログレスダイアログの種類設定
	 * @param style
	 * 表示形式はいずれも円形くるくる表示
	 * = 1:キャンセルボタンを付ける
	 * それ以外:キャンセルボタンなし
	 */
	public void setProgressStyle(int style) {

		if(mProgressDialog==null) return;
		
		this.progressbarstyle=style;
		// With style 1 and a default language of "ar", the cancel button goes in the neutral slot
		// and the negative and positive slots get empty labels. Other languages put it in the
		// negative slot.
		if(progressbarstyle==1) {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if(Locale.getDefault().getLanguage().equals("ar")) {
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					    // cancel() closes the dialog and fires the listener given to
					    // setOnCancelButtonClickListener.
					    mProgressDialog.cancel();
					}
				});
				
				mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			} else {
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.mContext.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(mProgressDialog!=null) {
							mProgressDialog.cancel();
						}
					}
				});
			}
		} else {
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		// The back key cannot cancel, so under style 1 the button is the user's only way to
		// cancel.
		mProgressDialog.setCancelable(false);
	}

    /**
     * 進行中ダイアログ（プログレスダイアログ）表示
     */
    public void show() {
    	if(mProgressDialog!=null) {
    		Log.d(TAG, "show() "+mProgressDialog.toString());
    		mProgressDialog.show();
    	}
    }

    /**
     * プログレスダイアログを非表示にする。
     */
    public void dismiss() {
    	if(mProgressDialog!=null) {
    		Log.d(TAG, "dismiss() "+mProgressDialog.toString());
    		mProgressDialog.dismiss();
    	}
    	// Cleared even when it is already null, which leaves this instance inert; create a new one
    	// to show progress again.
    	mProgressDialog=null;
    }

    /**
     * プログレスダイアログの表示状態を取得する。
     */
    public boolean isShowing() {
    	if(mProgressDialog==null) return false;
    	return mProgressDialog.isShowing();
    }

	public void setCancelButtonEnabled(boolean cancelenable) {
	}
}
