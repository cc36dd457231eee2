/*
 * Stand-in for the selection handler of the TableView library (com.evrencoskun.tableview, not served by any
 * registry). Written from this app's callers (salestable/TableViewFragment).
 */
package com.evrencoskun.tableview;

/** What TableView.getSelectionHandler() returns. This table has no cell selection, so no selection shadow. */
public class SelectionHandler {
    public void setShadowEnabled(boolean enabled) {
    }
}
