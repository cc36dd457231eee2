/*
 * Fixed column sizes in dp for the item settings list, read by ItemSettingAdapter through px for
 * its row widths and height.
 */
package jp.co.dradania.exconnect.setting.logic;

public class ItemSettingSize extends ColumnSize {
    public static final ItemSettingSize CODE_WIDTH = new ItemSettingSize(80);
    public static final ItemSettingSize NAME_WIDTH = new ItemSettingSize(200);
    public static final ItemSettingSize UNITPRICE_WIDTH = new ItemSettingSize(117);
    public static final ItemSettingSize SCANNINGCODE_WIDTH = new ItemSettingSize(150);
    public static final ItemSettingSize TAXSTATUS_WIDTH = new ItemSettingSize(117);
    public static final ItemSettingSize HEIGHT = new ItemSettingSize(33);

    /**
     * Stores the size in the mDp field inherited from ColumnSize.
     */
    public ItemSettingSize(float dp) {
        mDp = dp;
    }
}
