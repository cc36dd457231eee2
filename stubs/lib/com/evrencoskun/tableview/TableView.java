/*
 * Stand-in for com.evrencoskun.tableview.TableView of the TableView library (not served by any registry).
 * Written from this app's callers (salestable/*): a table of column headers, row headers and cells on
 * RecyclerViews that shows an AbstractTableAdapter's data, filters its rows by keyword and sorts them by
 * a column.
 */
package com.evrencoskun.tableview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.CellRecyclerView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.SortState;

/**
 * Left: the corner over the row headers. Right, scrolling sideways as one: the column headers over the
 * rows of cells. Row headers and rows scroll up and down together. Every cell of a column is as wide as
 * the widest cell or header of it seen so far, and every row (and row header) as high as the highest.
 */
public class TableView extends LinearLayout {
    private final FrameLayout mCornerLayout;
    private final CellRecyclerView mColumnHeaderRecyclerView;
    private final CellRecyclerView mRowHeaderRecyclerView;
    private final CellRecyclerView mCellRecyclerView;
    private final ColumnHeaderLayoutManager mColumnHeaderLayoutManager;
    private final LinearLayoutManager mRowHeaderLayoutManager;
    private final LinearLayoutManager mCellLayoutManager;
    private final SelectionHandler mSelectionHandler = new SelectionHandler();
    private final FilterHandler mFilterHandler = new FilterHandler(this);
    private final ColumnSortHandler mColumnSortHandler = new ColumnSortHandler();
    private AbstractTableAdapter<?, ?, ?> mAdapter;
    private ITableViewListener mTableViewListener;

    private int[] mColumnWidths = new int[0];
    private int mColumnHeaderHeight;
    private int mRowHeaderWidth;
    private int mRowHeight;
    private boolean mRefreshPosted;
    private boolean mScrollSyncing;

    public TableView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        LinearLayout left = new LinearLayout(context);
        left.setOrientation(VERTICAL);
        mCornerLayout = new FrameLayout(context);
        left.addView(mCornerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRowHeaderRecyclerView = new CellRecyclerView(context);
        mRowHeaderLayoutManager = new LinearLayoutManager(context);
        mRowHeaderRecyclerView.setLayoutManager(mRowHeaderLayoutManager);
        left.addView(mRowHeaderRecyclerView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        LinearLayout right = new LinearLayout(context);
        right.setOrientation(VERTICAL);
        mColumnHeaderRecyclerView = new CellRecyclerView(context);
        mColumnHeaderLayoutManager = new ColumnHeaderLayoutManager(context, mColumnHeaderRecyclerView);
        mColumnHeaderRecyclerView.setLayoutManager(mColumnHeaderLayoutManager);
        right.addView(mColumnHeaderRecyclerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCellRecyclerView = new CellRecyclerView(context);
        mCellLayoutManager = new LinearLayoutManager(context);
        mCellRecyclerView.setLayoutManager(mCellLayoutManager);
        right.addView(mCellRecyclerView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        scrollView.addView(right, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        mRowHeaderRecyclerView.addOnScrollListener(new ScrollFollower(mCellRecyclerView));
        mCellRecyclerView.addOnScrollListener(new ScrollFollower(mRowHeaderRecyclerView));
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) {
        mAdapter = adapter;
        adapter.setTableView(this);
        mColumnHeaderRecyclerView.setAdapter(adapter.getColumnHeaderRecyclerViewAdapter());
        mRowHeaderRecyclerView.setAdapter(adapter.getRowHeaderRecyclerViewAdapter());
        mCellRecyclerView.setAdapter(adapter.getCellRecyclerViewAdapter());
        mCornerLayout.removeAllViews();
        mCornerLayout.addView(adapter.onCreateCornerView());
    }

    public AbstractTableAdapter<?, ?, ?> getAdapter() {
        return mAdapter;
    }

    public void setTableViewListener(ITableViewListener listener) {
        mTableViewListener = listener;
    }

    public ITableViewListener getTableViewListener() {
        return mTableViewListener;
    }

    public CellRecyclerView getCellRecyclerView() {
        return mCellRecyclerView;
    }

    public ColumnHeaderLayoutManager getColumnHeaderLayoutManager() {
        return mColumnHeaderLayoutManager;
    }

    public FilterHandler getFilterHandler() {
        return mFilterHandler;
    }

    public ColumnSortHandler getColumnSortHandler() {
        return mColumnSortHandler;
    }

    public SelectionHandler getSelectionHandler() {
        return mSelectionHandler;
    }

    /** Cells are never selected in this table, so it has no selection colors to ignore. */
    public void setIgnoreSelectionColors(boolean ignore) {
    }

    /** Sorts the rows by the column; any other column's sort state goes back to UNSORTED. */
    public void sortColumn(int column, SortState sortState) {
        mColumnSortHandler.setSortingStatus(column, sortState);
        mAdapter.sortRows(column, sortState);
    }

    /** Brings the shown row at that position (and its row header) to the top, as far as the list allows. */
    public void scrollToRowPosition(int row) {
        mCellLayoutManager.scrollToPositionWithOffset(row, 0);
        mRowHeaderLayoutManager.scrollToPositionWithOffset(row, 0);
    }

    /** Forgets the sizes kept for the columns and rows: called by the adapter for new data. */
    public void resetSizes(int columns) {
        mColumnWidths = new int[columns];
        mColumnHeaderHeight = 0;
        mRowHeaderWidth = 0;
        mRowHeight = 0;
    }

    /** Called by the adapter after binding a column header: keeps it as wide as its column. */
    public void fitColumnHeader(View header, int column) {
        measureFree(header);
        boolean grown = growColumn(column, header.getMeasuredWidth());
        if (header.getMeasuredHeight() > mColumnHeaderHeight) {
            mColumnHeaderHeight = header.getMeasuredHeight();
            grown = true;
        }
        header.getLayoutParams().width = mColumnWidths[column];
        header.getLayoutParams().height = mColumnHeaderHeight;
        if (grown) {
            postRefresh();
        }
    }

    /** Called by the adapter after binding a cell: keeps it as wide as its column and as high as its row. */
    public void fitCell(View cell, int column) {
        measureFree(cell);
        if (growColumn(column, cell.getMeasuredWidth())) {
            postRefresh();
        }
        cell.getLayoutParams().width = mColumnWidths[column];
        cell.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** Called by the adapter after binding a row of cells. */
    public void fitRow(View row) {
        measureFree(row);
        if (row.getMeasuredHeight() > mRowHeight) {
            mRowHeight = row.getMeasuredHeight();
            postRefresh();
        }
        row.getLayoutParams().height = mRowHeight;
    }

    /** Called by the adapter after binding a row header. */
    public void fitRowHeader(View header) {
        measureFree(header);
        boolean grown = false;
        if (header.getMeasuredWidth() > mRowHeaderWidth) {
            mRowHeaderWidth = header.getMeasuredWidth();
            grown = true;
        }
        if (header.getMeasuredHeight() > mRowHeight) {
            mRowHeight = header.getMeasuredHeight();
            grown = true;
        }
        header.getLayoutParams().width = mRowHeaderWidth;
        header.getLayoutParams().height = mRowHeight;
        if (grown) {
            postRefresh();
        }
    }

    /** Measures a view at the size its content wants. */
    private static void measureFree(View view) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
    }

    private boolean growColumn(int column, int width) {
        if (width <= mColumnWidths[column]) {
            return false;
        }
        mColumnWidths[column] = width;
        return true;
    }

    /** After a size grew: binds everything shown again (after this layout pass) so it takes the new sizes. */
    private void postRefresh() {
        if (mRefreshPosted) {
            return;
        }
        mRefreshPosted = true;
        post(new Runnable() {
            @Override
            public void run() {
                mRefreshPosted = false;
                mCornerLayout.getLayoutParams().height = mColumnHeaderHeight;
                mCornerLayout.requestLayout();
                mColumnHeaderRecyclerView.getAdapter().notifyDataSetChanged();
                mRowHeaderRecyclerView.getAdapter().notifyDataSetChanged();
                mCellRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /** Scrolls another list by as much as the one it listens to: rows and row headers are equally high. */
    private class ScrollFollower extends RecyclerView.OnScrollListener {
        private final RecyclerView mFollower;

        ScrollFollower(RecyclerView follower) {
            mFollower = follower;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (mScrollSyncing || dy == 0) {
                return;
            }
            mScrollSyncing = true;
            mFollower.scrollBy(0, dy);
            mScrollSyncing = false;
        }
    }
}
