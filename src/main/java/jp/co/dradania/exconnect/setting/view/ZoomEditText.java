/*
 * An EditText that scales its text with its width: onSizeChanged takes the new-to-old width ratio
 * and refreshText multiplies the current pixel text size by it. Long click is turned off in both
 * constructors.
 */
package jp.co.dradania.exconnect.setting.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;

/**
 * EditTextの動的拡大縮小可能クラス
 *
 */
public class ZoomEditText extends AppCompatEditText {
	/** 設定値 */
	private float textSize;

    public ZoomEditText(Context context) {
        super(context);
		this.setLongClickable(false);
	}
	
	/**
	 * コンストラクタ
	 * @param context context
	 * @param attrs attribute
	 */
	public ZoomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLongClickable(false);
	}
	
	/**
	 * テキストのリサイズを行う
	 * @param rate 少なくなっているときは1未満。多くなっているときは1以上。
	 */
	private void refreshText(float rate) {
		if (String.valueOf(getText()) == null) { 
			if (rate != 1f) { 
				return; 
			}
		}
		textSize = getTextSize();
		// getTextSize is in pixels, so setting it back in pixels avoids a second density scaling.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, rate * textSize);
	}
	
	/**
	 * サイズが変わったときに呼ばれるメソッド
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float rate = 1f;
		// サイズが変わった時のみ適用
		if ((w != oldw) || (h != oldh)) {
			// 0のときは１とする
			if ((w != 0) && (oldw != 0)) {
				// Width 400 to 600 gives 1.5, so 20 px text becomes 30 px; a height-only change or
				// a zero width keeps rate 1 and leaves the size as it is.
				rate = (w * 0.1f) / (oldw * 0.1f);
			}
			refreshText(rate);
		}
	}
	
	/**
	 * クリップボードの動作時用の処理
	 */
	@Override
	public void setCustomSelectionActionModeCallback(
			ActionMode.Callback actionModeCallback) {
		super.setCustomSelectionActionModeCallback(actionModeCallback);
	}

}
