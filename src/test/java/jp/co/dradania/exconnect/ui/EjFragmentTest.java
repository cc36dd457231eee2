/*
 * Robolectric tests of the electronic journal screen opened from Home's EJ tile, built on Home
 * states from DashboardFragmentTest.reported and the Given helpers. Each test opens the tile and
 * reads rows straight from the journal ListView's adapter. The tests check the cloud journal with
 * its category tabs, step through search matches, and read a local sales file with the cloud off.
 * The tab helper moves the shadow clock forward before each tap, so taps made in quick succession
 * still register.
 */
package jp.co.dradania.exconnect.ui;

import static jp.co.dradania.exconnect.ui.DashboardFragmentTest.net;
import static jp.co.dradania.exconnect.ui.DashboardFragmentTest.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The electronic journal of the register's report, from Home's EJ tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EjFragmentTest {

    /**
     * Returns each tab's lbl1 text in child order, which is the order shown left to right; it
     * assumes every tab holds that label as a TextView.
     */
    private static List<String> tabs(MainActivity main) {
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.tabCategory);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i).findViewById(R.id.lbl1)).getText().toString());
        }
        return titles;
    }

    /** Taps a category tab (the tabs ignore taps within 0.5 s of the last). */
    static void tab(MainActivity main, int i) throws Exception {
        // One second is past the 0.5 s window, so this tap counts even when another tab was tapped
        // just before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((LinearLayout) main.findViewById(R.id.tabCategory)).getChildAt(i).performClick();
        // Gives the list time to move its selection to the tapped section before the caller reads
        // it.
        Given.settle(500);
    }

    /**
     * Reads the adapter's item rather than a child view, so rows scrolled off screen can be read
     * too; the cast expects String items.
     */
    private static String row(ListView list, int i) {
        return (String) list.getAdapter().getItem(i);
    }

    @Test
    public void journalFromTheCloudWithItsSectionTabs() throws Exception {
        MainActivity main = Given.tile(reported(false, false), R.id.home_ej);
        ListView list = (ListView) main.findViewById(R.id.listViewEJ);
        // The five section tabs must appear in exactly this order, because tab(main, 1) below
        // relies on index 1 being Department.
        assertEquals(Arrays.asList("Summary", "Department", "Transaction keys", "Clerk", "PLU"), tabs(main));
        assertEquals(15, list.getCount());
        // The net figure is spliced into the pattern as it stands, so it must contain no regex
        // metacharacters; the row text is the failure message.
        assertTrue(row(list, 2), row(list, 2).matches("NET +29 +" + net));
        tab(main, 1);
        // Tapping Department moves the selection to that section's first row, whose first word is
        // FOOD.
        assertEquals("FOOD", row(list, list.getSelectedItemPosition()).split(" ")[0]);
    }

    @Test
    public void searchStepsThroughTheMatchesAndJumpsToTheEnd() throws Exception {
        MainActivity main = Given.tile(reported(false, false), R.id.home_ej);
        ListView list = (ListView) main.findViewById(R.id.listViewEJ);
        Given.click(main, R.id.buttonSearch);
        assertTrue(main.findViewById(R.id.layoutSearch).isShown());
        ((EditText) main.findViewById(R.id.editTextSearch)).setText("1000");
        // The search runs once the text changes; after the wait, the selection rests on the first
        // matching row.
        Given.settle(300);
        assertTrue(row(list, list.getSelectedItemPosition()).startsWith("CHECK"));
        // Each Next moves on to the following match, here two CHARGE rows, before Last jumps to
        // the final match, a CHECK row.
        Given.click(main, R.id.buttonSearchNext);
        assertTrue(row(list, list.getSelectedItemPosition()).startsWith("CHARGE"));
        Given.click(main, R.id.buttonSearchNext);
        assertTrue(row(list, list.getSelectedItemPosition()).startsWith("CHARGE"));
        Given.click(main, R.id.buttonSearchLast);
        assertTrue(row(list, list.getSelectedItemPosition()).startsWith("CHECK"));
        Given.click(main, R.id.buttonSearchClose);
        assertFalse(main.findViewById(R.id.layoutSearch).isShown());
        Given.click(main, R.id.buttonBottom);
        // Bottom selects the last row, count - 1, and does not depend on the search.
        assertEquals(list.getCount() - 1, list.getSelectedItemPosition());
    }

    @Test
    public void cloudOffReadsTheNewestLocalSalesFile() throws Exception {
        // the Z report's file holds the day's journal; the X report read after it, newer, the cleared one
        HomeActivity home = reported(true, true);
        Given.report(DashboardFragmentTest.register, false);
        MainActivity main = Given.tile(home, R.id.home_ej);
        ListView list = (ListView) main.findViewById(R.id.listViewEJ);
        // With the cloud off there are no category tabs.
        assertFalse(main.findViewById(R.id.tabCategoryArea).isShown());
        // The cleared file read last gives 20 rows, each blank once trimmed.
        assertEquals(20, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("", row(list, i).trim());
        }
    }
}
