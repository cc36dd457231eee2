/*
 * Holds the clerk list's column widths and row height in dp as shared constants; ColumnSize.px
 * converts each one to pixels from screen density and caches the result.
 */
package jp.co.dradania.exconnect.setting.logic;

public class ClerkSettingSize extends ColumnSize {

    public static final ClerkSettingSize CODE_WIDTH = new ClerkSettingSize(80F);
    public static final ClerkSettingSize NAME_WIDTH = new ClerkSettingSize(200F);
    public static final ClerkSettingSize SECRETNO_WIDTH = new ClerkSettingSize(133F);
    public static final ClerkSettingSize OPERATION_WIDTH = new ClerkSettingSize(100F);
    public static final ClerkSettingSize HEIGHT = new ClerkSettingSize(33F);

    public ClerkSettingSize(float dp) {
        mDp = dp;
    }
}
