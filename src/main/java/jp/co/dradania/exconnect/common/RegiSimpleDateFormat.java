package jp.co.dradania.exconnect.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * SimpleDateFormat 拡張クラス
 *
 */
public class RegiSimpleDateFormat extends SimpleDateFormat {

    /**
     * コンストラクタ。
     */
    public RegiSimpleDateFormat() {
        super();
        this.setNumberFormat(this.getNumberFormat());
    }

    /**
     * コンストラクタ。<p>
     *
     * @param template フォーマット
     * @param locale ロケール
     */
    public RegiSimpleDateFormat(String template, Locale locale) {
        super(template, locale);
    }

    /**
     * コンストラクタ。<p>
     * ロケールはつねにRegiString.getLocale()
     * @param template フォーマット
     */
    public RegiSimpleDateFormat(String template) {
        // Uses RegiString.getLocale() instead of the device default, so every pattern-only
        // formatter here shares one locale.
        super(template, RegiString.getLocale());
    }

}
