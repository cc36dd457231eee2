package jp.co.dradania.exconnect.salestable.model;

import com.evrencoskun.tableview.sort.ISortableModel;

/**
 * Cell: the table sorts and filters by its data.
 */
public class Cell implements ISortableModel {

    private final Object data;

    /**
     * Constructor
     *
     * @param id   Id of the cell (the table does not keep it)
     * @param data data of the cell
     */
    public Cell(String id, Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    @Override
    public Object getContent() {
        return data;
    }
}
