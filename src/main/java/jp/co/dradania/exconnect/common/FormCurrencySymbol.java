package jp.co.dradania.exconnect.common;

/**
 * 通貨記号クラス
 *
 */
public class FormCurrencySymbol {

	/**
	 * -1 and the empty symbol are the unset state that isDefaultSymbol checks. The private
	 * constructor makes callers go through createInstance.
	 */
	int mAddmode = -1;
	String mCurrencySym = "";


	/**
	 * コンストラクタ
	 */
	private FormCurrencySymbol() {
	}

	/**
	 * 通貨記号を作成する。
	 * @param addmode 付加モード
	 * @param currencySymbol 通貨記号
	 * @return 通貨記号
	 */
	public static FormCurrencySymbol createInstance(final int addmode, final String currencySymbol) {
		FormCurrencySymbol sym = new FormCurrencySymbol();
		sym.mAddmode = addmode;
		sym.mCurrencySym = currencySymbol;
		return sym;
	}

	/**
	 * 通貨記号を初期値とするかどうかをチェックする。
	 * @return true or false
	 */
	public boolean isDefaultSymbol() {
		// This is default only when both are unset; a valid symbol or any addmode other than -1
		// makes it non-default.
		if((mAddmode == -1) && (!StringLibrary.isValidData(mCurrencySym))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 通貨記号を取得する。
	 * @return 通貨記号
	 */
	public String getSym() {
		return mCurrencySym;
	}

	/**
	 * 付加モードを取得する。
	 * @return 付加モード
	 */
	public int getAddmode() {
		return mAddmode;
	}

	/**
	 * 通貨記号を作成する。
	 * @param orgFormCurrencySymbol 原本(通貨記号)
	 * @return 通貨記号
	 */
	public static FormCurrencySymbol createInstance(final FormCurrencySymbol orgFormCurrencySymbol) {
		// orgFormCurrencySymbol must be non-null; the symbol string reference is shared.
		FormCurrencySymbol formCurrencySymbol = new FormCurrencySymbol();
		formCurrencySymbol.mAddmode = orgFormCurrencySymbol.mAddmode;
		formCurrencySymbol.mCurrencySym = orgFormCurrencySymbol.mCurrencySym;
		return formCurrencySymbol;
	}

}
