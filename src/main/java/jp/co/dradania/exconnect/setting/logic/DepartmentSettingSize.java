/*
 * Holds the department list's column widths and row height in dp as shared constants. Each one
 * converts through ColumnSize.px; for example, CODE_WIDTH at 320 dpi gives 80 × 2 = 160 px, which
 * is cached after first use.
 */
package jp.co.dradania.exconnect.setting.logic;

public class DepartmentSettingSize extends ColumnSize {

    public static final DepartmentSettingSize CODE_WIDTH = new DepartmentSettingSize(80F);
    public static final DepartmentSettingSize NAME_WIDTH = new DepartmentSettingSize(200F);
    public static final DepartmentSettingSize UNITPRICE_WIDTH = new DepartmentSettingSize(117F);
    public static final DepartmentSettingSize TAXSTATUS_WIDTH = new DepartmentSettingSize(117F);
    public static final DepartmentSettingSize POPIMAGE_WIDTH = new DepartmentSettingSize(150F);
    public static final DepartmentSettingSize HEIGHT = new DepartmentSettingSize(33F);

    public DepartmentSettingSize(float dp) {
        mDp = dp;
    }
}
