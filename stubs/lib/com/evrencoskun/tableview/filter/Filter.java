/*
 * Stand-in for com.evrencoskun.tableview.filter.Filter of the TableView library (not served by any
 * registry). Written from this app's callers (salestable/TableViewFragment).
 */
package com.evrencoskun.tableview.filter;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.sort.ISortableModel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Keywords by column: a TableView shows only the rows whose cells hold every keyword of their column. */
public class Filter {
    private final TableView mTableView;
    private final Map<Integer, String> mKeywords = new HashMap<>();

    public Filter(TableView tableView) {
        mTableView = tableView;
    }

    /** Sets the keyword of a column (an empty one drops it) and filters the table again. */
    public void set(int column, String keyword) {
        if (keyword == null || keyword.isEmpty()) {
            mKeywords.remove(column);
        } else {
            mKeywords.put(column, keyword.toLowerCase(Locale.getDefault()));
        }
        mTableView.getFilterHandler().filter(this);
    }

    public boolean isEmpty() {
        return mKeywords.isEmpty();
    }

    /** True when the row's cell in each filtered column holds that column's keyword, case aside. */
    public boolean accepts(List<?> row) {
        for (Map.Entry<Integer, String> keyword : mKeywords.entrySet()) {
            Object content = ((ISortableModel) row.get(keyword.getKey())).getContent();
            if (content == null
                    || !String.valueOf(content).toLowerCase(Locale.getDefault()).contains(keyword.getValue())) {
                return false;
            }
        }
        return true;
    }
}
