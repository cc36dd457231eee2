/*
 * Builds an OK/Cancel MaterialDialog around one signed numeric EditText prefilled with the
 * original value. After the dialog closes, the caller reads the text back through getInputValue or
 * getInputValue10000. Both parse the text with BigDecimal and treat unparsable text as zero.
 */
package jp.co.dradania.exconnect.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.math.BigDecimal;
import java.util.Locale;

import jp.co.dradania.exconnect.R;

/**
 * 数値入力ダイアログのBuilder。
 * MODE_MINUSはマイナス付きの整数(金額)、MODE_MINUS_POINTはマイナス・小数点付きの数値(数量)を入力する。
 * 数量は1万倍した値で扱うため、MODE_MINUS_POINTの初期値は1万分の1にして表示し、
 * 入力値はgetInputValue10000()で1万倍して受け取る。
 */
public class CustomizedNumberInputDialog extends MaterialDialog.Builder {

	public static final int CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS = 1;
	public static final int CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS_POINT = 2;

	/**
	 * 数量の倍率(小数点以下4桁)
	 */
	private static final int QUANTITY_SCALE = 4;

	private EditText mEditText;

	public CustomizedNumberInputDialog(Context context, String title, int mode, long orgvalue) {
		super(context);

		mEditText = new EditText(context);
		// Both modes allow a minus sign; only the point mode adds the decimal flag. Any mode other
		// than MODE_MINUS_POINT behaves like MODE_MINUS.
		int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
		String orgstr = String.valueOf(orgvalue);
		if (mode == CUSTOMIZEDNUMBERINPUTDIALOG_MODE_MINUS_POINT) {
			inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
			// For example, 12500 gives "1.25", and 100000 gives "10" rather than the exponent form
			// that stripTrailingZeros alone would print.
			orgstr = BigDecimal.valueOf(orgvalue).movePointLeft(QUANTITY_SCALE).stripTrailingZeros().toPlainString();
		}
		mEditText.setInputType(inputType);
		mEditText.setText(orgstr);
		// 入力を始めると元の値が置き換わるよう全選択にする
		mEditText.setSelectAllOnFocus(true);

		title(title);
		customView(mEditText, false);
		positiveText(context.getString(R.string.dialog_button_ok));
		negativeText(context.getString(R.string.dialog_button_cancel));

		// In an Arabic locale the title, content and buttons are aligned to the end side.
		if (Locale.getDefault().getLanguage().equals("ar")) {
			titleGravity(GravityEnum.END);
			contentGravity(GravityEnum.END);
			buttonsGravity(GravityEnum.END);
		}
	}

	/**
	 * 入力値を整数で返す。小数部は切り捨てる。数値でない場合は0。
	 * @return 入力値
	 */
	public long getInputValue() {
		BigDecimal value = getInputDecimal();
		// longValue truncates toward zero, for example "-2.7" gives -2.
		return value.longValue();
	}

	/**
	 * 入力値を1万倍した整数で返す。小数点以下5桁目以降は切り捨てる。数値でない場合は0。
	 * @return 入力値×10000
	 */
	public long getInputValue10000() {
		BigDecimal value = getInputDecimal();
		// For example, "1.23456" gives 12345 and "-0.5" gives -5000.
		return value.movePointRight(QUANTITY_SCALE).longValue();
	}

	private BigDecimal getInputDecimal() {
		try {
			// Empty text or a lone "-" or "." throws here and becomes zero.
			return new BigDecimal(mEditText.getText().toString());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
}
