package jp.co.dradania.exconnect.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount関連処理を提供するクラス。<p>
 *
 * Amount関連の共通処理としてフォーマット処理を提供する。<p>
 */
public final class RegisterAmount {

	/** 金額の最大値 このクラスで計算範囲とする金額の絶対値(符号なし) */
	public static final long MAX_AMOUNT = 9999999999999L;
	/** 100万倍を表すBigDecimal */
	static final BigDecimal RATE_MULTIPLY = new BigDecimal(1000000);
	/** 金額桁数 */
	public static final long MAX_AMOUNT_DIGIT = 13L;

	/**
	 * 金額の範囲内チェックを行う。<p>
	 * @param price 価格(符号あり)
	 * @return true:範囲内 false:範囲外
	 */
	public static boolean checkAmountRange( final long price ) {
		// MAX_AMOUNT is thirteen 9s, which matches MAX_AMOUNT_DIGIT, and applies to either sign.
		if(Math.abs(price)  > MAX_AMOUNT) {
			return false;
		}
		return true;
	}

	/**
	 * 金額の範囲内チェックを行う。<p>
	 * @param price 価格(符号あり) Object
	 * @return true:範囲内 false:範囲外
	 */
	public static boolean checkAmountRange(final Double price) {

	    // price must be non-null. Any fractional part counts as out of range: 12.5 is false, 12.0
	    // is checked as 12.
	    Long Longprice = Long.valueOf(price.longValue());

		Double amur = Double.valueOf(price.doubleValue() - Longprice.longValue());
		if(amur.doubleValue() != 0) {	// 小数点が存在する場合は範囲外とする。
			return false;
		}

		return checkAmountRange(Longprice.longValue());
	}


	/**
	 * 商品の単価×Scaleを持った数量をAmountに変換する。
	 *
     * @param price 商品単価(品券なら利益)
     * @param quantity Scaleを持った数量
     * @param roundMode 丸めモード
     * @return Amount
     */
	public static long multipleQuantity(long price, long quantity, RoundingMode roundMode) {
	    // The product is formed as a long before BigDecimal, so price × quantity must fit in a
	    // long. It is then divided by QTY_MULTIPLY and rounded to a whole amount.
	    BigDecimal bdPrice = new BigDecimal(price * quantity);
	    bdPrice = bdPrice.divide(RegisterQuantity.QTY_MULTIPLY,0, roundMode);
        return bdPrice.longValue();
	}

	/**
	 * 金額を指定数で割る。<br>
	 * @param price 金額 long
	 * @param count 除数 long
	 * @param roundMode 丸めモード RoundingMode
	 * @return 除算後の金額
	 */
	public static long devide(long price, long count, RoundingMode roundMode) {
		BigDecimal bigPrice = new BigDecimal(price);
		BigDecimal bigCount = new BigDecimal(count);
		// A count of 0 throws ArithmeticException. HALF_UP example: 5 / 2 gives 3, and 100 / 3
		// gives 33.
		bigPrice = bigPrice.divide(bigCount, 0, roundMode);
		price = bigPrice.longValue();
		return price;
	}
	/**
	 * 金額を指定数で割る。<br>
	 *
	 *  丸めモードにはRoundingMode.HALF_UPを使用する。<br>
	 * @param price 金額 long
	 * @param count 除数 long
	 * @return 除算後の金額
	 */
	public static long devide(long price, long count) {
		BigDecimal bigPrice = new BigDecimal(price);
		BigDecimal bigCount = new BigDecimal(count);
		bigPrice = bigPrice.divide(bigCount, 0, RoundingMode.HALF_UP);
		price = bigPrice.longValue();
		return price;
	}

	/**
	 * double型の価格比率を乗ずることを目的とします。<br>
	 * @param price 元となる価格
	 * @param rate 乗ずる比率
	 * @param roundMode 丸めモード
	 * @return 乗じた後の価格
	 */
	public static long multipleDoubleQuantity(long price, double rate, RoundingMode roundMode) {
	    BigDecimal bdPrice = BigDecimal.valueOf(rate);
	    bdPrice = bdPrice.multiply(new BigDecimal(price));
	    // The result is rounded to a whole amount with roundMode.
	    bdPrice = bdPrice.setScale(0, roundMode);
        return bdPrice.longValue();
	}

    /**
     * 割引率である、10000倍のlong値を割引率のBigDecimal型の値を返してくれるユーティリティです。<br>
     * @param value 10000倍のlong値
     * @return 割引率のBigDecimal型の値 BigDecimal
     */
    public static BigDecimal RateConvLongToBigDecimal(final long value ) {
        BigDecimal tmpdis = new BigDecimal(value);
        BigDecimal divValue = new BigDecimal("10000");
        // Dividing by 10000 always gives a terminating decimal, so this exact divide cannot throw:
        // 1250 gives 0.125.
        tmpdis = tmpdis.divide(divValue);
        return tmpdis;
    }

    /**
     * RATE_MULTIPLY倍したlong値の比率を乗ずることを目的とします。<br>
     * @param price 元となる価格
     * @param rate RATE_MULTIPLY倍したlong値の比率
     * @param roundMode 丸めモード
     * @return 乗じた後の価格
     */
    public static long multipleRate(long price, long rate, RoundingMode roundMode) {
        BigDecimal bdPrice = new BigDecimal(rate);
        bdPrice = bdPrice.multiply(new BigDecimal(price));
        // rate is scaled by 1,000,000. For example, rate 80000 (0.08) on price 1000 gives 80000000
        // / 1000000 = 80.
        bdPrice = bdPrice.divide(RATE_MULTIPLY, 0, roundMode);
        return bdPrice.longValue();
    }

	 /**
     * 通貨のフォーマットを行う。<p>
     * @param price 金額
     * @param currencySymbol 通貨記号
     * @param addmode 金種記号付加モード
     * @return 通貨フォーマット後の文字列
     */
    public static String format(long price, final String currencySymbol, final int addmode) {
        return RegisterFormats.S_CURRENCY.formatCurrency(price, currencySymbol, addmode);
    }
	 /**
     * 通貨のフォーマットを行う。<p>
     * @param price 金額
     * @param currencySymbol 通貨記号
     * @return 通貨フォーマット後の文字列
     */
    public static String format(long price, final String currencySymbol) {
        return RegisterFormats.formatAmount(price, currencySymbol);
    }

    /**
     * 通貨記号なしで通貨のフォーマットを行う。<p>
     * @param price 金額
     * @param addmode 金種記号付加モード
     * @return 通貨フォーマット後の文字列
     */
	public static String formatNosym(long price, final int addmode) {
        return RegisterFormats.S_CURRENCY.formatCurrency(price, false, addmode);
	}

    /**
     * 金額最大桁数を取得します。<br>
     *
     * @return 金額最大桁数
     */
	public static long getMAXAmountDigit() {
        return  MAX_AMOUNT_DIGIT;
    }
}
