package jp.co.dradania.exconnect.salestable.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.sort.SortState;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.salestable.model.ColumnHeader;

/**
 * Column Header View Holder. In a sortable table the title is followed by an arrow while the column
 * is sorted: up for ascending, down for descending.
 */
public class ColumnHeaderViewHolder extends AbstractViewHolder {

    private final LinearLayout column_header_container;
    private final TextView column_header_textview;
    private final boolean isSortable;
    private String title = "";

    /**
     * Constructor
     *
     * @param itemView View
     * @param sortable whether the table sorts by this column
     */
    public ColumnHeaderViewHolder(View itemView, boolean sortable) {
        super(itemView);
        this.column_header_textview = (TextView) itemView.findViewById(R.id.cell_data);
        this.column_header_container = (LinearLayout) itemView.findViewById(R.id.cell_container);
        this.isSortable = sortable;
    }

    /**
     * @param columnHeader column header; its data is the title
     */
    public void setColumnHeader(ColumnHeader columnHeader) {
        title = String.valueOf(columnHeader.getData());
        this.column_header_textview.setText(title);

        //foreach time, the length may have changed
        this.column_header_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.column_header_textview.requestLayout();
    }

    @Override
    public void onSortingStatusChanged(SortState sortState) {
        if (!isSortable) {
            return;
        }
        // 並べ替え中の列は見出しの後ろに矢印を付ける (▲ 昇順, ▼ 降順)
        if (sortState == SortState.ASCENDING) {
            this.column_header_textview.setText(title + " \u25B2");
        } else if (sortState == SortState.DESCENDING) {
            this.column_header_textview.setText(title + " \u25BC");
        } else {
            this.column_header_textview.setText(title);
        }
    }
}
