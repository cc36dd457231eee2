/*
 * Wraps an Android ContentValues holding values read from the database, passing most calls
 * straight through to it. It adds static helpers that build the fixed-width strings the database
 * uses: zero-padded numbers and yyyyMMddHHmmss, yyyyMMdd, HHmm and HHmmss date-time text. The
 * numeric helpers go through fillZero, which relies on getZero for the padding. Each date helper
 * creates new RegiSimpleDateFormat instances on every call, so formatting uses
 * RegiString.getLocale() and the default time zone.
 */
package jp.co.dradania.exconnect.common;

import android.content.ContentValues;
import android.os.Parcel;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * DBから取得した値の保持クラス
 */
public class DBContentValues {
	/**
	 * The single backing store; getContentValues hands out this same object, so changes made
	 * through it show up here.
	 */
	private ContentValues mValues = new ContentValues();

	private static final String TAG = "DBContentValues";

	public ContentValues getContentValues() {
		return mValues;
	}

	public void clear() {
		mValues.clear();
	}

	public boolean containsKey(String key) {
		return mValues.containsKey(key);
	}

	public Byte getAsByte(String key) {
		return mValues.getAsByte(key);
	}

	public Long getAsLong(String key) {
		return mValues.getAsLong(key);
	}

	public Double getAsDouble(String key) {
		return mValues.getAsDouble(key);
	}

	public Short getAsShort(String key) {
		return mValues.getAsShort(key);
	}

	public String getAsString(String key) {
		return mValues.getAsString(key);
	}

	@Override
	public int hashCode() {
		return mValues.hashCode();
	}

	public void putAll(DBContentValues otherValues) {
		// Entries from the other instance overwrite any keys already present in this one.
		mValues.putAll(otherValues.mValues);
	}

	public void remove(String key) {
		mValues.remove(key);
	}

	public int size() {
		return mValues.size();
	}

	@Override
	public String toString() {
		return mValues.toString();
	}

	public Set<Map.Entry<String, Object>> valueSet() {
		return mValues.valueSet();
	}

	public void writeToParcel(Parcel parcel, int flags) {
		mValues.writeToParcel(parcel, flags);
	}

    /**
     * インスタンスをコピーする
     * @param orgCondition コピー元の値
     * @return コピーしたインスタンス
     */
    public static DBContentValues copyInstance(DBContentValues orgCondition) {
        // putAll into a fresh instance gives a separate map, so later puts or removes on either
        // copy do not affect the other.
        DBContentValues newCondition = new DBContentValues();
        newCondition.putAll(orgCondition);
        return newCondition;
    }

    /**
     * 3桁表記の行番号を取得する
     * @param i 行番号
     * @return 3桁表記の行番号
     */
    public static String getLineNumberString(int i) {
        return RegiString.format("%03d", i);
    }

	/**
	 * 指定長さの「０」を作る。
	 * @param digit 長さ
	 */
	public static String getZero(final int digit) {
		// A digit of zero or less skips the loop and returns an empty string.
		String rtn = "";
		for ( int i = 0; i < digit; i++ ) {
		    rtn += "0";
		}
		return rtn;
	}

	/**
	 * 指定した数値を指定桁の文字列にして返します。<p>
	 * 	指定桁が数値の桁数より少ない場合、値はそのまま返されます。<br>
	 * @param　i_value	保存する数値
	 * @param　i_digit	該当項目の桁数
	 * @return value  i_value を文字列に変換し、i_digit 桁に合わせた文字列
	 */
	public static String getDbStringValue(final  int  i_value, final int i_digit ) {
		// Example: 42 with digit 5 becomes "42", which fillZero pads to "00042"; 123456 with digit
		// 3 is returned whole as "123456".
		String value = (Integer.valueOf(i_value)).toString();
		return DBContentValues.fillZero(value,i_digit);
	}

	/**
	 * 指定した数値を指定桁の文字列にして返します。<p>
	 * 	指定桁が数値の桁数より少ない場合、値はそのまま返されます。<br>
	 * @param　i_value	保存する数値
	 * @param　i_digit	該当項目の桁数
	 * @return value  i_value を文字列に変換し、i_digit 桁に合わせた文字列
	 */
	public static String getDbStringValue(final  long  i_value, final int i_digit ) {
		String value = (Long.valueOf(i_value)).toString();
		return DBContentValues.fillZero(value,i_digit);
	}

    /*
     *	現在時刻をDB登録用の14桁文字列で取得します。(yyyyMMddHHmmss)
     */
    public static String getCurrentDateTime()
    {
        // Uses the current device time in the default time zone.
        Calendar calender = Calendar.getInstance();
        return getDateTime(calender.getTime());
    }

    /**
     * 現在時刻のログ用文字列を取得します。(yyyy/MM/dd HH:mm:ss)
     * @return	現在時刻のログ用文字列を取得します。(yyyy/MM/dd HH:mm:ss)
     */
    public static String getCurrentDateTimeForLog()
    {
    	Calendar calender = Calendar.getInstance();
    	return getDateTimeForLog(calender.getTime());
    }

    /**
     * 指定日時をDB登録用の14桁文字列で取得します。(yyyyMMddHHmmss)
     * @param i_date 日時
     * @return 指定日時をDB登録用の14桁文字列
     */
    public static String getDateTime(final long i_date)
    {
        Calendar calender = Calendar.getInstance();
        // i_date is milliseconds since the epoch, as Calendar.setTimeInMillis expects.
        calender.setTimeInMillis(i_date);
        return getDateTime(calender.getTime());
    }

    /**
     * 指定日時をDB登録用の14桁文字列で取得します。(yyyyMMddHHmmss)
     * @param i_date 日時
     * @return 指定日時をDB登録用の14桁文字列
     */
    public static String getDateTime(final Date i_date)
    {
    	// 日時情報のフォーマットを行う。
        SimpleDateFormat simple8 = new RegiSimpleDateFormat("yyyyMMdd");
        SimpleDateFormat simple6 = new RegiSimpleDateFormat("HHmmss");
        // Date and time parts are formatted separately and joined, 8 plus 6 characters; HH is
        // 24-hour, so 15:05:09 gives a time part of 150509.
        String buf = simple8.format(i_date) + simple6.format(i_date);
        return buf;
    }

    /**
     * 指定日時のログ用文字列を取得します。(yyyy/MM/dd HH:mm:ss)
     * @param i_date	指定日時
     * @return	指定日時のログ用文字列 (yyyy/MM/dd HH:mm:ss)
     */
    public static String getDateTimeForLog(final Date i_date) {

    	// 日時情報のフォーマットを行う。
        SimpleDateFormat simple8 = new RegiSimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat simple6 = new RegiSimpleDateFormat("HH:mm:ss");
        // A single space separates the date and time parts.
        String buf = simple8.format(i_date)+ " " + simple6.format(i_date);
        return buf;
    }

    /**
     * 指定日付をDB登録用の8桁文字列で取得します。(yyyyMMdd)
     * @param i_date 日付
     * @return 指定日付をDB登録用の8桁文字列
     */
    public static String getDate(final Date i_date)
    {
    	// 日時情報のフォーマットを行う。
        SimpleDateFormat simple8 = new RegiSimpleDateFormat("yyyyMMdd");
        String buf = simple8.format(i_date);
        return buf;
    }

    /**
     * 指定時刻をDB登録用の4桁文字列で取得します。(HHmm)
     * @param i_date 時刻
     * @return 指定時刻をDB登録用の4桁文字列
     */
    public static String getTime(final Date i_date)
    {
    	// 日時情報のフォーマットを行う。
        SimpleDateFormat simple6 = new RegiSimpleDateFormat("HHmm");
        // HH is 24-hour, so 3:05 in the afternoon becomes 1505.
        String buf = simple6.format(i_date);
        return buf;
    }
    /**
     * 指定時刻をDB登録用の6桁文字列で取得します。(HHmmss)
     * @param i_date 時刻
     * @return 指定時刻をDB登録用の6桁文字列
     */
    public static String getTimeForNBCHKTIME(final Date i_date)
    {
        // 日時情報のフォーマットを行う。
        SimpleDateFormat simple6 = new RegiSimpleDateFormat("HHmmss");
        String buf = simple6.format(i_date);
        return buf;
    }
	/**
	 * 指定した文字列の先頭に'0'記号を必要な分結合した文字列を作る。
	 * @param value	文字列
	 * @param digit 文字列長さ
	 * @return 先頭に'0'記号を必要な分結合した文字列
	 */
	public static String fillZero(final String value, final int digit) {

		String rtn = null;

		// A null value is treated like an empty one: the result is all zeros of the given length.
		if (value == null) {
			rtn = getZero(digit);
			return rtn;
		}

		// ０を穴埋めする
		int girth = value.length();
		// Only an empty string reaches this branch, and it yields digit zeros, e.g. digit 3 gives
		// 000.
		if (girth <= 0 ) {
			rtn =  getZero(digit);
		} else if (girth < digit) {
			// Example: value 42 with digit 5 gives zerocount 3 and the result 00042.
			int zerocount = digit - girth;
			rtn = getZero(zerocount) + value;
		} else {
			rtn = value;
			// A value longer than digit is not truncated; it is returned whole and only logged at
			// verbose level.
			if (girth > digit) {
				Log.v(TAG,"fillZero has overflow conversion." + value);
			}
		}

		return rtn;
	}
}
