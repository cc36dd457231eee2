package jp.co.dradania.exconnect.salestable.model;

/**
 * Column Header
 */
public class ColumnHeader extends Cell {

    /**
     * Constructor
     *
     * @param header: Title of the Column.
     * @param data data of column
     */
    public ColumnHeader(String header, String data) {
        // Title and data go to Cell as given; this class adds no state.
        super(header, data);
    }
}
