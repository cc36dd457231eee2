package jp.co.dradania.exconnect.salestable.model;

import com.evrencoskun.tableview.sort.ISortableModel;

/**
 * Cell: the table sorts and filters by its data.
 */
public class Cell implements ISortableModel {

    private final String id;
    private final Object data;

    /**
     * Constructor
     *
     * @param id   Id of the cell
     * @param data data of the cell
     */
    public Cell(String id, Object data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Object getData() {
        return data;
    }

    @Override
    public Object getContent() {
        return data;
    }
}
