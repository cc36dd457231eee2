/*
 * Handles taps on a sales table. When it is built as sortable, a column-header tap reads that
 * column's current state from the table's sort handler and sorts the column the other way.
 */
package jp.co.dradania.exconnect.salestable;

import android.support.v7.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.SortState;

/**
 * 売上表のタップを受けるリスナー。
 * 並べ替えできる表では、列見出しのタップでその列の昇順と降順を切り替えます。
 */
public class TableViewListener implements ITableViewListener {

    private final TableView mTableView;
    private final boolean isSortable;

    public TableViewListener(TableView tableView, boolean sortable) {
        mTableView = tableView;
        isSortable = sortable;
    }

    @Override
    public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column) {
        // Non-sortable tables ignore header taps, so their row order never changes here.
        if (!isSortable) {
            return;
        }
        // 昇順の列は降順に、それ以外 (未ソート・降順) は昇順に並べ替える
        SortState state = mTableView.getColumnSortHandler().getSortingStatus(column);
        mTableView.sortColumn(column, state == SortState.ASCENDING ? SortState.DESCENDING : SortState.ASCENDING);
    }
}
