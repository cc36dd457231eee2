/*
 * Formats and measures strings that are sent to the register or the cloud. format uses a fixed
 * Locale.US so that digits and dates come out the same on any device language. getByte counts the
 * encoded byte length in the selected register's character set.
 */
package jp.co.dradania.exconnect.common;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;

/**
 * レジスタ向け文字列処理クラス
 */
public class RegiString {

    /**
     * 数字・日付を書式化するロケール。
     * 端末の言語設定によらず、レジスタ・クラウドへ渡す値を半角数字で作るために固定する。
     */
    private static final Locale REGI_LOCALE = Locale.US;

    /**
     * Only static helpers, so no instances.
     */
    private RegiString() {
    }

    /**
     * 書式化に使うロケールを取得する。
     * @return ロケール
     */
    public static Locale getLocale() {
        return REGI_LOCALE;
    }

    /**
     * レジスタ用ロケールで書式化する。
     * @param format 書式
     * @param args 引数
     * @return 書式化した文字列
     */
    public static String format(String format, Object... args) {
        return String.format(REGI_LOCALE, format, args);
    }

    /**
     * 選択中のレジスタの文字セットでのバイト数を取得する。
     * レジスタ情報が無い(アプリ起動直後等)場合はマルチリンガル(IBM00858)で数える。
     * @param str 文字列
     * @return バイト数
     */
    public static int getByte(String str) {
        String characterSetTable = RegConnectInfo.REGCHARACTORSETCODE_MULTILINGUAL;
        if (MainActivity.getAppContext() != null) {
            // With an app context available, the set comes from the selected register's info
            // instead of the multilingual default.
            characterSetTable = RegConnectInfo.getCharacterSetTable(null);
        }
        try {
            return str.getBytes(characterSetTable).length;
        } catch (UnsupportedEncodingException e) {
            // If the platform does not know the character set name, the count falls back to chars,
            // which undercounts multibyte characters.
            return str.length();
        }
    }
}
