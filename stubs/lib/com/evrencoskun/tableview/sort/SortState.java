/*
 * Stand-in for com.evrencoskun.tableview.sort.SortState of the TableView library (not served by any
 * registry). Written from this app's callers (salestable/*).
 */
package com.evrencoskun.tableview.sort;

/** How a column's rows are ordered. */
public enum SortState {
    UNSORTED,
    ASCENDING,
    DESCENDING
}
