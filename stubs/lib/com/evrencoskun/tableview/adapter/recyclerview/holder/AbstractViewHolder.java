/*
 * Stand-in for com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder of the TableView
 * library (not served by any registry). Written from this app's callers (salestable/*).
 */
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrencoskun.tableview.sort.SortState;

/** Holds the view of one cell, column header or row header of a TableView. */
public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    public void setBackgroundColor(int color) {
        itemView.setBackgroundColor(color);
    }

    /** For column headers: called after each bind and each sort with the column's sort state. */
    public void onSortingStatusChanged(SortState sortState) {
    }
}
