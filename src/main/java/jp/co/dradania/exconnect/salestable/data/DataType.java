/*
 * Lists each sales table kind with its column count, a numeric type code, one prototype instance
 * of its row class, and whether its table is sortable and shows a button. The prototype is created
 * once when the enum loads, and getTableData returns that same shared instance each time.
 */
package jp.co.dradania.exconnect.salestable.data;

import java.io.Serializable;

/**
 * 表に出力する機能の情報です
 */
public enum DataType implements Serializable {

    /**
     * Department, Plu and Group are the only kinds that are both sortable and show a button.
     * Charge and ChargeForeigne are sortable without one and share type code 8.
     */
    FixSummary(4, 2, new FixSummary(),false, false),
    Department(4, 5, new Department(),true, true),
    DealKey(4, 3, new DealKey(),false, false),
    Charge(4, 8, new Clerk(),true, false),
    ChargeForeigne(6, 8, new ClerkForeign(),true, false),
    Plu(4, 4, new Plu(),true, true),
    Group(4, 6, new Group(),true, true),
    TimeGroup(6, 7, new TimeGroup(),false, false),
    TimeGroupEY240JP(4, 7, new TimeGroupEY240JP(),false, false);

    private int column;
    private int dataType;


    private AbstractTableData tableData;

    private boolean sortable;

    public boolean isShowButton() {
        return showButton;
    }

    private boolean showButton;

    public boolean isSortable() {
        return sortable;
    }

    /**
     * コンストラクタ
     */
    DataType(int column, int dataType, AbstractTableData tableData, boolean sortable, boolean showButton) {
        this.column = column;
        this.tableData = tableData;
        this.dataType = dataType;
        this.sortable = sortable;
        this.showButton = showButton;
    }

    public int getDataType() {
        return dataType;
    }

    public int getmColumn() {
        return column;
    }

    public AbstractTableData getTableData() {
        return tableData;
    }

}
