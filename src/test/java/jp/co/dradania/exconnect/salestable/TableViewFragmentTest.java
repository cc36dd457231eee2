/*
 * Opens Home's Sales tile for a register that has a report, then reads back what the TableView
 * shows. tab() moves the clock forward before each tap and then waits for the table to load.
 * rows() walks the cell RecyclerView's row views and collects the texts of their cell_data views
 * in view order. Expected cells are built from the register's totals through
 * RegisterQuantity.format and DashboardFragmentTest.money. The tests cover the summary, category
 * and hourly tabs, pull-to-refresh, the keyword filter, sorting by a column header, and how
 * TimeGroup formats a half-hour slot.
 */
package jp.co.dradania.exconnect.salestable;

import static jp.co.dradania.exconnect.ui.DashboardFragmentTest.gross;
import static jp.co.dradania.exconnect.ui.DashboardFragmentTest.money;
import static jp.co.dradania.exconnect.ui.DashboardFragmentTest.net;
import static jp.co.dradania.exconnect.ui.DashboardFragmentTest.reported;
import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrencoskun.tableview.TableView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterQuantity;
import jp.co.dradania.exconnect.salestable.data.TimeGroup;
import jp.co.dradania.exconnect.salestable.data.TimeGroupEY240JP;
import jp.co.dradania.exconnect.ui.DashboardFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stub.register.RegisterStandIn;

/** The sales tables of the register's report, from Home's Sales tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TableViewFragmentTest {

    /** Taps a category tab (the tabs ignore taps within 0.5 s of the last) and lets the table load. */
    private static void tab(MainActivity main, int i) throws Exception {
        // Without this, the tap could fall within 0.5 s of the previous one and be ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((LinearLayout) main.findViewById(R.id.tabCategory)).getChildAt(i).performClick();
        Given.settle(2000);
    }

    private static TableView table(MainActivity main) {
        // The TableView is the first child of the table container.
        return (TableView) ((ViewGroup) main.findViewById(R.id.table_container)).getChildAt(0);
    }

    /** The rows the table shows, each as its cells' texts. */
    private static List<List<String>> rows(MainActivity main) {
        // Only rows the RecyclerView has laid out are children, so the fixed screen size in
        // @Config limits which rows can be read.
        ViewGroup cells = table(main).getCellRecyclerView();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < cells.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            texts(cells.getChildAt(i), row);
            rows.add(row);
        }
        return rows;
    }

    private static void texts(View view, List<String> into) {
        // Walks depth-first and in child order: a cell_data view adds its text, any other
        // ViewGroup is searched, and all other views are skipped.
        if (view.getId() == R.id.cell_data) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static String count(long qty) {
        // Counts go through RegisterQuantity.format, so the expected text follows the same
        // formatting rules.
        return RegisterQuantity.format(qty);
    }

    @Test
    public void tablesOfTheDayByModelAndPullToRefresh() throws Exception {
        MainActivity main = Given.tile(reported(false, false), R.id.home_sales);
        RegisterStandIn register = DashboardFragmentTest.register;
        List<List<String>> summary = rows(main);
        // A summary row reads: record number, label, count, amount.
        assertEquals(Arrays.asList("1", "GROSS", count(register.total(1, 1, 1)), money(gross)), summary.get(0));
        assertEquals(Arrays.asList("2", "NET", count(register.total(1, 2, 1)), money(net)), summary.get(1));
        tab(main, 1);
        assertEquals(Arrays.asList("2", "DRINK", count(register.total(5, 2, 1)), money(register.total(5, 2, 2))), rows(main).get(1));
        // The hourly tab shows three rows. The third row, for 11:00~12:00, has six cells: two
        // count and amount pairs.
        tab(main, 6);
        assertEquals(3, rows(main).size());
        assertEquals(Arrays.asList("3", "11:00~12:00", count(register.total(9, 3, 124)), money(register.total(9, 3, 8)),
                count(register.total(9, 3, 9)), money(register.total(9, 3, 10))), rows(main).get(2));

        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, the same callback a pull triggers.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(main.findViewById(R.id.sales_feed_swipetorefresh), "mListener");
        pull.onRefresh();
        Given.settle(2000);
        // After the refresh, the table still shows the same three rows.
        assertEquals(3, rows(main).size());
    }

    @Test
    public void departmentsFilteredByKeywordAndSortedByAmount() throws Exception {
        MainActivity main = Given.tile(reported(false, false), R.id.home_sales);
        tab(main, 1);
        Given.click(main, R.id.buttonSalesSearch);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_table_view_search_text)).setText("o");
        Given.positive();
        assertEquals(Arrays.asList("FOOD", "OTHER"), names(main));
        // The first tap on header 3 leaves FOOD before OTHER. The second tap, at 305, reverses the
        // order, so each tap flips the sort by amount.
        table(main).getColumnHeaderLayoutManager().getViewHolder(3).itemView.performClick();
        Given.settle(500);
        assertEquals(Arrays.asList("FOOD", "OTHER"), names(main));
        table(main).getColumnHeaderLayoutManager().getViewHolder(3).itemView.performClick();
        Given.settle(500);
        assertEquals(Arrays.asList("OTHER", "FOOD"), names(main));
    }

    /** A half-hour slot keeps its minutes, on either model's hourly table. */
    @Test
    public void timeSlotShowsItsMinutes() {
        // starttime 1130 and endtime 1200 must become "11:30~12:00" in column 1 on both models,
        // not an hour-only label.
        JSONObject slot = JSON.parseObject("{record:1,starttime:'1130',endtime:'1200',noofcustomer:1,grossamt:5,netno:1,netamt:5}");
        assertEquals("11:30~12:00", TimeGroup.of(slot).getData(1));
        assertEquals("11:30~12:00", TimeGroupEY240JP.of(slot).getData(1));
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (List<String> row : rows(main)) {
            // Column 1 of each row holds the name.
            names.add(row.get(1));
        }
        return names;
    }
}
