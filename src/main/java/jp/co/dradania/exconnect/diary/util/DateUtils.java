/*
 * Converts between Date values and two fixed digit patterns: yyyyMMddHHmmss for entry records and
 * yyyyMMdd for health reports. It also renders Dates for display through RegisterFormats.S_DATE,
 * adding an HH:mm:ss time where needed. Every parse goes through formatStringDATE, which returns
 * the epoch instead of failing. Every pattern-based format goes through one of the two
 * formatDATEString overloads. The FromJSONString methods chain a parse with a display format. A
 * new SimpleDateFormat is built on each call, so no formatter instance is shared between calls or
 * threads.
 */
package jp.co.dradania.exconnect.diary.util;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.dradania.exconnect.common.RegisterFormats;

public class DateUtils {

    /**
     * Fourteen digits with no separators: four-digit year, then two digits each for month, day,
     * 24-hour hour, minute and second.
     */
    private static final String FORMAT_ENTRY_DATE = "yyyyMMddHHmmss";
    /**
     * Eight digits with no separators: four-digit year, then two digits each for month and day.
     */
    private static final String FORMAT_REPORT_DATE = "yyyyMMdd";

    private DateUtils() {
    }

    /**
     * 記録データ取得用のユーザ登録日時(yyyyMMddHHmmss形式)を文字列からDateオブジェクトに変換します。
     *
     * @param registerDate ユーザ登録日時
     * @return Date型
     */
    public static Date formatEntryJSONStringDATE(@NonNull String registerDate) {
        return formatStringDATE(registerDate, FORMAT_ENTRY_DATE);
    }

    /**
     * 健康レポート取得用のユーザ登録日時(yyyyMMdd形式)を文字列からDateオブジェクトに変換します。
     *
     * @param registerDate ユーザ登録日時
     * @return Date型
     */
    public static Date formatReportJSONStringDATE(@NonNull String registerDate) {
        return formatStringDATE(registerDate, FORMAT_REPORT_DATE);
    }

    /**
     * ユーザ登録、記録データ取得リクエスト用の現在の時刻（yyyyMMddHHmmss形式)の文字列を取得します。
     *
     * @return 現在時刻文字列
     */
    public static String formatNowEntryDATEJSONString() {
        // Locale.US keeps the digits of this request string independent of the device locale,
        // unlike the one-argument formatReportDATEJSONString below, which formats with
        // Locale.getDefault().
        return formatDATEString(new Date(), FORMAT_ENTRY_DATE, Locale.US);
    }

    /**
     * 健康レポート表示用の日付（yyyyMMdd形式)の文字列を取得します。
     *
     * @param date Dateオブジェクト
     * @return 日付文字列
     */
    public static String formatReportDATEJSONString(Date date) {
        return formatDATEString(date, FORMAT_REPORT_DATE);
    }

    public static String formatReportDATEJSONString(Date date, Locale locale) {
        return formatDATEString(date, FORMAT_REPORT_DATE, locale);
    }

    /**
     * Date型を日付と時刻の文字列へ変換する
     *
     * @param date Dateオブジェクト
     * @return 文字列
     */
    public static String formatEntryDATEString(@NonNull Date date) {
        final RegisterFormats RF = RegisterFormats.S_DATE;
        // The date part comes from RegisterFormats.S_DATE and the time part is always 24-hour
        // HH:mm:ss in the default locale; the two are joined by one space.
        SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return RF.formatDate(date) + " " + TIME_FORMAT.format(date);
    }

    /**
     * Date型の文字列へ変換する
     *
     * @param registerDate ユーザ登録日時（yyyyMMddHHmmss形式）
     * @return 文字列
     */
    public static String formatEntryDATEStringFromJSONString(@NonNull String registerDate) {

        // Bad input has already become the epoch here, so the result is the epoch instant shown in
        // the default time zone rather than an error.
        Date date = formatEntryJSONStringDATE(registerDate);
        return formatEntryDATEString(date);
    }

    /**
     * Date型の文字列へ変換する
     *
     * @param date Dateオブジェクト
     * @return 文字列
     */
    public static String formatReportDATEString(@NonNull Date date) {
        final RegisterFormats RF = RegisterFormats.S_DATE;
        return RF.formatDate(date);
    }

    /**
     * Date型の文字列へ変換する
     *
     * @param registerDate ユーザ登録日（yyyyMMdd形式）
     * @return 文字列
     */
    public static String formatReportDATEStringFromJSONString(@NonNull String registerDate) {

        // As in the entry variant, an unparseable string is displayed as the epoch date instead of
        // causing a failure.
        Date date = formatReportJSONStringDATE(registerDate);
        return formatReportDATEString(date);
    }

    /**
     * 文字列をDateオブジェクトに変換する。<br>
     * 変換出来ない場合は、エポックタイムのDateを返す
     *
     * @param date   日付文字列
     * @param format フォーマット形式
     * @return Date型
     */
    private static Date formatStringDATE(@NonNull String date, @NonNull String format) {

        // SimpleDateFormat is lenient by default and parse(String) reads from the start of the
        // text. Trailing characters are therefore ignored, and out-of-range fields such as month
        // 13 roll into the next year instead of raising ParseException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());

        // 解析できない場合はエポック時刻（UNIX時刻）を返す。
        Date registerDate;

        try {
            registerDate = dateFormat.parse(date);
        } catch (ParseException e) {
            registerDate = new Date(0);
        }

        return registerDate;
    }

    /**
     * Date型からString型に変換する。
     *
     * @param date   Date型
     * @param format フォーマット
     * @return 文字列
     */
    private static String formatDATEString(@NonNull Date date, @NonNull String format) {
        // Uses the device default locale, so the digit characters in the result can follow that
        // locale; the three-argument overload takes an explicit Locale instead.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Date型からString型に変換する。
     *
     * @param date   Date型
     * @param format フォーマット
     * @param locale ロケール
     * @return 文字列
     */
    private static String formatDATEString(@NonNull Date date, @NonNull String format, @NonNull Locale locale) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
        return dateFormat.format(date);
    }
}
