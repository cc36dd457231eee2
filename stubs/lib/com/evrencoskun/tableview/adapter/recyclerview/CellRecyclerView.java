/*
 * Stand-in for com.evrencoskun.tableview.adapter.recyclerview.CellRecyclerView of the TableView library
 * (not served by any registry). Written from this app's callers (salestable/*).
 */
package com.evrencoskun.tableview.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/** A list of a TableView: its column headers, its row headers or its rows of cells. */
public class CellRecyclerView extends RecyclerView {
    public CellRecyclerView(Context context) {
        super(context);
    }
}
