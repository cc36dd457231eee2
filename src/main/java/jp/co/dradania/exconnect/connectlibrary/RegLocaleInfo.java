/*
 * Decides from the device's default locale whether the app runs as Japanese or Indonesian, and
 * counts footer entries from URL string resources. getFooterCount uses isIndonesia to pick between
 * the Indonesian and the general resource set; isJapan is independent of the other two.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import java.util.Locale;

import jp.co.dradania.exconnect.R;

public class RegLocaleInfo {

    /**
     * Returns true when the language is "ja" or the country is "JP", so "ja_US" and "en_JP" both
     * count as Japan while "en_US" does not.
     */
    public static boolean isJapan() {

        boolean result = false;

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language != null && country != null) {
            // The country check below runs afterwards and can only turn the result to true, never
            // back to false.
            result = language.equals("ja");
            if (country.equals("JP")) result = true;
        }

        return result;
    }

    // インドネシア判定
    public static boolean isIndonesia() {

        boolean result = false;

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (language != null && country != null) {
            // Both "in" and "id" are accepted as the Indonesian language code, in either letter
            // case; the country check below can also set true on its own.
            if (language.equals("in") || language.equals("id") || language.equals("IN") || language.equals("ID")) result = true;
            if (country.equals("id") || country.equals("ID")) result = true;
        }

        return result;
    }

    /**
     * フッター取得。
     * 空でないURLリソースの数に応じてフッター数を決める。
     */
    public static int getFooterCount(Context context){

        // Starts at 7, adds one if the terms-of-service URL is non-empty and subtracts one for
        // each of the other three URLs that is empty, so the result ranges from 4 to 8. For
        // example, all four non-empty gives 7+1=8, and all four empty gives 7-3=4.
        int footerCount = 7;

        if (RegLocaleInfo.isIndonesia()) {
            if (!context.getString(R.string.WEBURL_APL_TERM_OF_SERVICE_INDONESIA).isEmpty()) footerCount += 1;
            if (context.getString(R.string.WEBURL_PROCESSING_POLICY_TERM_OF_SERVICE_ID_INDONESIA).isEmpty()) {
                footerCount -= 1;
            }
            if (context.getString(R.string.WEBURL_PRIVACY_NOTICE_TERM_OF_SERVICE_INDONESIA).isEmpty()) footerCount -= 1;
            if (context.getString(R.string.WEBURL_CLOUDSERVICE_DATA_UPDATE_INDONESIA).isEmpty()) footerCount -= 1;
        } else {
            if (!context.getString(R.string.WEBURL_APL_TERM_OF_SERVICE).isEmpty()) footerCount += 1;
            if (context.getString(R.string.WEBURL_PROCESSING_POLICY_TERM_OF_SERVICE).isEmpty()) footerCount -= 1;
            if (context.getString(R.string.WEBURL_PRIVACY_NOTICE_TERM_OF_SERVICE).isEmpty()) footerCount -= 1;
            if (context.getString(R.string.WEBURL_CLOUDSERVICE_DATA_UPDATE).isEmpty()) footerCount -= 1;
        }

        return footerCount;
    }

}
