package jp.co.dradania.exconnect.salestable.model;

/**
 * Row Header
 */
public class RowHeader extends Cell {

    /**
     * Constructor
     *
     * @param id: Id of the Row.
     * @param data : data of row
     */
    public RowHeader(String id, String data) {
        // Id and data go to Cell as given; this class adds no state.
        super(id, data);
    }
}
