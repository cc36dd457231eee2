/*
 * Stand-in for com.evrencoskun.tableview.adapter.AbstractTableAdapter of the TableView library (not served
 * by any registry). Written from this app's callers (salestable/TableViewAdapter, TableViewFragment).
 */
package com.evrencoskun.tableview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.filter.Filter;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.ISortableModel;
import com.evrencoskun.tableview.sort.SortState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The data of a TableView (column headers, row headers and rows of cells) and the holders that show it.
 * A subclass makes and binds the holders; the cells must be ISortableModel for sorting and filtering.
 *
 * @param <CH> column header model
 * @param <RH> row header model
 * @param <C>  cell model
 */
public abstract class AbstractTableAdapter<CH, RH, C> {
    protected Context mContext;
    private TableView mTableView;

    private List<CH> mColumnHeaderItems = new ArrayList<>();
    private List<RH> mRowHeaderItems = new ArrayList<>();
    private List<List<C>> mCellItems = new ArrayList<>();
    /** Indexes of all rows in sort order, and of those of them the filter lets through. */
    private final List<Integer> mSortedRows = new ArrayList<>();
    private final List<Integer> mShownRows = new ArrayList<>();

    private final ColumnHeaderAdapter mColumnHeaderAdapter = new ColumnHeaderAdapter();
    private final RowHeaderAdapter mRowHeaderAdapter = new RowHeaderAdapter();
    private final CellRowAdapter mCellRowAdapter = new CellRowAdapter();

    public AbstractTableAdapter(Context context) {
        mContext = context;
    }

    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition);

    public abstract View onCreateCornerView();

    /** View type of the cells of a column. */
    public abstract int getCellItemViewType(int column);

    public abstract int getColumnHeaderItemViewType(int position);

    public abstract int getRowHeaderItemViewType(int position);

    public TableView getTableView() {
        return mTableView;
    }

    /** Set by TableView.setAdapter. */
    public void setTableView(TableView tableView) {
        mTableView = tableView;
    }

    /** The adapter of the rows of cells: its item count is the number of rows shown. */
    public RecyclerView.Adapter getCellRecyclerViewAdapter() {
        return mCellRowAdapter;
    }

    public RecyclerView.Adapter getColumnHeaderRecyclerViewAdapter() {
        return mColumnHeaderAdapter;
    }

    public RecyclerView.Adapter getRowHeaderRecyclerViewAdapter() {
        return mRowHeaderAdapter;
    }

    /** Shows new data: one row header and one row of cells (one per column header) for each row. */
    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        mColumnHeaderItems = columnHeaderItems;
        mRowHeaderItems = rowHeaderItems;
        mCellItems = cellItems;
        mSortedRows.clear();
        for (int i = 0; i < cellItems.size(); i++) {
            mSortedRows.add(i);
        }
        mTableView.resetSizes(columnHeaderItems.size());
        mColumnHeaderAdapter.notifyDataSetChanged();
        showRows();
    }

    /** Puts the rows in the column's order (UNSORTED: as given); equal cells keep their order. */
    public void sortRows(final int column, final SortState sortState) {
        Collections.sort(mSortedRows, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                if (sortState == SortState.UNSORTED) {
                    return a.compareTo(b);
                }
                int result = compareContent(getContent(a, column), getContent(b, column));
                return sortState == SortState.DESCENDING ? -result : result;
            }
        });
        mColumnHeaderAdapter.notifyDataSetChanged();
        showRows();
    }

    /** Shows the rows in sort order that the table's filter lets through. */
    public void showRows() {
        Filter filter = mTableView.getFilterHandler().getFilter();
        mShownRows.clear();
        for (Integer row : mSortedRows) {
            if (filter == null || filter.accepts(mCellItems.get(row))) {
                mShownRows.add(row);
            }
        }
        mRowHeaderAdapter.notifyDataSetChanged();
        mCellRowAdapter.notifyDataSetChanged();
    }

    /** The rows of cells shown, or all rows, in sort order. */
    public List<List<C>> getCellItems(boolean shownOnly) {
        List<List<C>> rows = new ArrayList<>();
        for (Integer row : shownOnly ? mShownRows : mSortedRows) {
            rows.add(mCellItems.get(row));
        }
        return rows;
    }

    private Object getContent(int row, int column) {
        return ((ISortableModel) mCellItems.get(row).get(column)).getContent();
    }

    /** Nulls first; values of one Comparable class by their own order; anything else by its text. */
    @SuppressWarnings("unchecked")
    private static int compareContent(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private class ColumnHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return mColumnHeaderItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getColumnHeaderItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder = onCreateColumnHeaderViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ITableViewListener listener = mTableView.getTableViewListener();
                    if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onColumnHeaderClicked(holder, holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AbstractViewHolder header = (AbstractViewHolder) holder;
            onBindColumnHeaderViewHolder(header, mColumnHeaderItems.get(position), position);
            header.onSortingStatusChanged(mTableView.getColumnSortHandler().getSortingStatus(position));
            mTableView.fitColumnHeader(header.itemView, position);
        }
    }

    private class RowHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return mShownRows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return getRowHeaderItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateRowHeaderViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AbstractViewHolder header = (AbstractViewHolder) holder;
            onBindRowHeaderViewHolder(header, mRowHeaderItems.get(mShownRows.get(position)), position);
            mTableView.fitRowHeader(header.itemView);
        }
    }

    /** One item per row: a horizontal LinearLayout holding a cell holder for each column. */
    private class CellRowAdapter extends RecyclerView.Adapter<CellRowHolder> {
        @Override
        public int getItemCount() {
            return mShownRows.size();
        }

        /** Rows are alike while the columns are: their number tells rows of other data apart. */
        @Override
        public int getItemViewType(int position) {
            return mColumnHeaderItems.size();
        }

        @Override
        public CellRowHolder onCreateViewHolder(ViewGroup parent, int columns) {
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            AbstractViewHolder[] cells = new AbstractViewHolder[columns];
            for (int column = 0; column < columns; column++) {
                cells[column] = (AbstractViewHolder) onCreateCellViewHolder(row, getCellItemViewType(column));
                row.addView(cells[column].itemView);
            }
            return new CellRowHolder(row, cells);
        }

        @Override
        public void onBindViewHolder(CellRowHolder holder, int position) {
            List<C> row = mCellItems.get(mShownRows.get(position));
            for (int column = 0; column < holder.mCells.length; column++) {
                onBindCellViewHolder(holder.mCells[column], row.get(column), column, position);
                mTableView.fitCell(holder.mCells[column].itemView, column);
            }
            mTableView.fitRow(holder.itemView);
        }
    }

    private static class CellRowHolder extends RecyclerView.ViewHolder {
        final AbstractViewHolder[] mCells;

        CellRowHolder(View row, AbstractViewHolder[] cells) {
            super(row);
            mCells = cells;
        }
    }
}
