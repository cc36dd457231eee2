/*
 * Holds the row-header text view, found by the cell_data id in the item view, as a public final
 * field that callers set text on directly.
 */
package jp.co.dradania.exconnect.salestable.holder;

import android.view.View;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import jp.co.dradania.exconnect.R;

/**
 * Row Header View Holder.
 */
public class RowHeaderViewHolder extends AbstractViewHolder {

    public final TextView row_header_textview;

    /**
     * Constructor
     *
     * @param itemView View
     */
    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        this.row_header_textview = (TextView) itemView.findViewById(R.id.cell_data);
    }
}
