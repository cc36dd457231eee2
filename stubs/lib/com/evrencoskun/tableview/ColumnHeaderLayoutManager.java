/*
 * Stand-in for the column header layout manager of the TableView library (com.evrencoskun.tableview, not
 * served by any registry). Written from this app's callers (salestable/TableViewFragment).
 */
package com.evrencoskun.tableview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Lays the column headers out in a row. The row does not scroll by itself: it scrolls sideways together
 * with the cells.
 */
public class ColumnHeaderLayoutManager extends LinearLayoutManager {
    private final RecyclerView mRecyclerView;

    ColumnHeaderLayoutManager(Context context, RecyclerView recyclerView) {
        super(context, HORIZONTAL, false);
        mRecyclerView = recyclerView;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    /** Lays out every header, also those past the screen, so the row is as wide as all columns. */
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return Integer.MAX_VALUE / 2;
    }

    /** The holder of a column's header, or null while it is not laid out. */
    public AbstractViewHolder getViewHolder(int column) {
        return (AbstractViewHolder) mRecyclerView.findViewHolderForAdapterPosition(column);
    }
}
