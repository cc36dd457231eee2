package jp.co.dradania.exconnect.setting.logic;

/**
 * Column sizes of the tax list.
 */
public class TaxSize extends ColumnSize {

    /** Width of Tax Code. */
    public static final TaxSize CODE_WIDTH = new TaxSize(80f);
    /** Width of Tax Type. */
    public static final TaxSize TAXTYPE_WIDTH = new TaxSize(155f);
    /** Width of Tax Rate. */
    public static final TaxSize RATE_WIDTH = new TaxSize(110f);
    /** Width of Tax Rounding. */
    public static final TaxSize ROUND_WIDTH = new TaxSize(175f);
    /** Height of Tax List Item. */
    public static final TaxSize HEIGHT = new TaxSize(33f);

    /**
     * Constructor.
     * @param dp size
     */
    public TaxSize(float dp) {
        // Sizes are in dp. The four column widths add up to 80 + 155 + 110 + 175 = 520 dp per row,
        // and each row is 33 dp high.
        mDp = dp;
    }

}
