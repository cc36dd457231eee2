/*
 * Stand-in for com.evrencoskun.tableview.sort.ISortableModel of the TableView library (not served by any
 * registry). Written from this app's callers (salestable/model/Cell).
 */
package com.evrencoskun.tableview.sort;

/** A cell whose content the table sorts and filters by. */
public interface ISortableModel {
    Object getContent();
}
