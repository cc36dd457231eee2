/*
 * Adapter that supplies a TableView with column headers, row headers and cells for the sales
 * table. Each cell's view type comes from the HeaderInfo at the given position.
 * onCreateCellViewHolder turns that type into a layout and holder class, and onBindCellViewHolder
 * finds the holder class with instanceof to push the cell data in. The sortable flag is passed to
 * each column header holder and also gates reSort, which reapplies the active sort of each column.
 */
package jp.co.dradania.exconnect.salestable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.sort.SortState;

import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.salestable.data.HeaderInfo;
import jp.co.dradania.exconnect.salestable.holder.CellViewHolder;
import jp.co.dradania.exconnect.salestable.holder.ColumnHeaderViewHolder;
import jp.co.dradania.exconnect.salestable.holder.CountCellViewHolder;
import jp.co.dradania.exconnect.salestable.holder.MoneyCellViewHolder;
import jp.co.dradania.exconnect.salestable.holder.NameCellViewHolder;
import jp.co.dradania.exconnect.salestable.holder.RowHeaderViewHolder;
import jp.co.dradania.exconnect.salestable.model.Cell;
import jp.co.dradania.exconnect.salestable.model.ColumnHeader;
import jp.co.dradania.exconnect.salestable.model.RowHeader;

public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    private static final String LOG_TAG = TableViewAdapter.class.getSimpleName();
    /**
     * Raw list whose entries getCellItemViewType casts to HeaderInfo, and whose size reSort uses
     * as the number of columns to check.
     */
    private List headerInfoList;
    /**
     * Fixed at construction; passed to each column header holder and checked by reSort.
     */
    private boolean isSortable;

    public TableViewAdapter(Context context, final List<HeaderInfo> headerInfo, boolean sortable) {
        super(context);
        Log.d(LOG_TAG, "constructer");
        headerInfoList = headerInfo;
        isSortable = sortable;

    }


    @Override
    public RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        Log.d(LOG_TAG, String.valueOf(viewType));
        TextView tv;

        RecyclerView.ViewHolder returnHolder;
        View layout;

        // Types 1 and 2 share the name layout. Types 3 and 4 share the number layout but get
        // different holders, count versus money. Any other value, including 0, gets the plain cell
        // layout. Only the two number types pass isNumeric true to setLayoutDirection.
        switch (viewType) {
            case 1:
            case 2:
                layout = LayoutInflater.from(mContext).inflate(R.layout.sales_table_view_name_cell_layout, parent, false);
                tv = (TextView) layout.findViewById(R.id.cell_data);
                setLayoutDirection(tv, false);
                returnHolder = new NameCellViewHolder(layout);
                break;
            case 3:
                layout = LayoutInflater.from(mContext).inflate(R.layout.sales_table_view_number_cell_layout, parent, false);
                tv = (TextView) layout.findViewById(R.id.cell_data);
                setLayoutDirection(tv, true);
                returnHolder = new CountCellViewHolder(layout);
                break;
            case 4:
                layout = LayoutInflater.from(mContext).inflate(R.layout.sales_table_view_number_cell_layout, parent, false);
                tv = (TextView) layout.findViewById(R.id.cell_data);
                setLayoutDirection(tv, true);
                returnHolder = new MoneyCellViewHolder(layout);
                break;
            default:
                layout = LayoutInflater.from(mContext).inflate(R.layout.sales_table_view_cell_layout, parent, false);
                tv = (TextView) layout.findViewById(R.id.cell_data);
                setLayoutDirection(tv, false);
                returnHolder = new CellViewHolder(layout);

        }

        return returnHolder;
    }


    @Override
    public int getCellItemViewType(int position) {
        // The position is used directly as an index into headerInfoList, so the list must hold an
        // entry for every position the table asks about, and each entry must be a HeaderInfo for
        // the cast to succeed.
        return ((HeaderInfo) headerInfoList.get(position)).getType();
    }

    @Override
    public int getColumnHeaderItemViewType(int position) {
        // A single header view type, so every column header is built by the same holder factory
        // below.
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int position) {
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.sales_table_view_column_header_layout, parent, false);

        // Each header holder gets the sortable flag when it is created; changing the flag
        // afterwards would not reach holders already made.
        return new ColumnHeaderViewHolder(layout, isSortable);
    }

    @Override
    public RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.sales_table_view_row_header_layout, parent, false);
        return new RowHeaderViewHolder(layout);
    }

    public int getSize() {
        // Delegates to the item count of the base class's cell RecyclerView adapter.
        return getCellRecyclerViewAdapter().getItemCount();
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition) {
        Cell cellModel = (Cell) cellItemModel;
        Log.d("ViewHolderClass:", String.valueOf(holder.getClass()));
        // Dispatches by holder class, so the holder chosen for a view type in
        // onCreateCellViewHolder decides how the data is set; the final branch casts to
        // CellViewHolder, which covers the default layout case.
        if (holder instanceof MoneyCellViewHolder) {
            ((MoneyCellViewHolder) holder).setData(cellModel.getData());
        } else if (holder instanceof CountCellViewHolder) {
            ((CountCellViewHolder) holder).setData(cellModel.getData());
        } else if (holder instanceof NameCellViewHolder) {
            ((NameCellViewHolder) holder).setData(cellModel.getData());
        }else {
            ((CellViewHolder) holder).setData(cellModel.getData());
        }
    }


    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition) {

        ColumnHeader columnHeader = (ColumnHeader) columnHeaderItemModel;

        ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;

        columnHeaderViewHolder.setColumnHeader(columnHeader);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition) {
        RowHeader rowHeader = (RowHeader) rowHeaderItemModel;
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        // Sets the row header text directly on the holder's view from the string form of the row
        // data.
        rowHeaderViewHolder.row_header_textview.setText(String.valueOf(rowHeader.getData()));
    }

    public void reSort() {
        // Does nothing when the table was created as not sortable.
        if (isSortable) {
            for (int i = 0; i < headerInfoList.size(); i++) {
                SortState status = getTableView().getColumnSortHandler().getSortingStatus(i);

                // Only columns already sorted ascending or descending are sorted again, each in
                // its own direction; unsorted columns are left alone. Example: with three columns
                // where only column 1 is DESCENDING, the only call is sortColumn(1, DESCENDING).
                if (status == SortState.ASCENDING || status == SortState.DESCENDING) {
                    getTableView().sortColumn(i, status);
                }
            }

        }
    }

    @Override
    public View onCreateCornerView() {
        // Inflated without a parent, so the corner layout is built detached and handed back for
        // the table view to place.
        return LayoutInflater.from(mContext).inflate(R.layout.sales_table_view_corner_layout, null);
    }

    // Right-to-left layout for Arabic; numeric cells are aligned to the left
    private void setLayoutDirection(TextView tv, boolean isNumeric) {
        // Only the default locale's language decides this; under any other language the view keeps
        // the settings from its XML layout.
        boolean isRtl = Locale.getDefault().getLanguage().equals("ar");
        if (isRtl) {
            tv.setGravity(Gravity.RIGHT);
            tv.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // LEFT replaces the RIGHT gravity set just above rather than adding to it, while the
            // text direction and RTL layout stay as set.
            if (isNumeric)
                tv.setGravity(Gravity.LEFT);
        }
    }

}
