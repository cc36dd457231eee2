/*
 * Checks the sales dashboard reached from Home's Dashboard tile after a register report. reported
 * builds the scene: a new user and account, optionally with cloud upload declined, a paired
 * register, login, and then an X or Z report read at a chosen register clock. The register's NET
 * and GROSS totals are recorded first in the static fields. Tests compare on-screen text with
 * money and RegisterQuantity formats, and compare the bar chart's first data set with those
 * totals.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterCurrency;
import jp.co.dradania.exconnect.common.RegisterQuantity;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.model.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.register.RegisterStandIn;

/** The sales dashboard, from Home's Dashboard tile, on the register's report. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardFragmentTest {
    static final String MAIL = "owner@example.com", PASSWORD = "secret1";

    public static RegisterStandIn register;
    /** The register's NET and GROSS amounts before the report. */
    public static long net, gross;

    /** A new user, logged in with a paired register whose X (or Z) report is read; declined: no cloud upload. */
    public static HomeActivity reported(boolean declined, boolean z) throws Exception {
        // Reads the report at the current time of the machine running the test.
        return reported(declined, z, LocalDateTime.now());
    }

    /** {@link #reported(boolean, boolean)}, the report read at the given time of the register's clock. */
    static HomeActivity reported(boolean declined, boolean z, LocalDateTime at) throws Exception {
        Given.newUser();
        Given.account(MAIL, PASSWORD);
        if (declined) {
            Given.uploadDeclined(MAIL, PASSWORD);
        }
        register = Given.pairedRegister("EY240123A12345");
        HomeActivity home = Given.loggedIn(MAIL, PASSWORD);
        // Both totals are captured before Given.report runs, so the assertions can compare the
        // dashboard with them.
        net = register.total(1, 2, 2);
        gross = register.total(1, 1, 2);
        // Setting the clock before the report fixes the time shown as last update; one test reads
        // at 12:01 and expects the text to end in 12:01 PM.
        register.clock = at;
        Given.report(register, z);
        return home;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String money(long amount) {
        // Uses the register type that RegConnectInfo reports, so the expected strings use the same
        // currency format as the screen.
        return RegisterCurrency.format(amount, RegConnectInfo.checkRegSetType());
    }

    /** The bars shown: their count, and the last (today's) value. */
    private static void assertBars(Activity main, int days, long today) {
        IBarDataSet bars = ((BarChart) main.findViewById(R.id.chart)).getData().getDataSets().get(0);
        assertEquals(days, bars.getEntryCount());
        // The last bar is at index days - 1, e.g. index 6 of 7.
        assertEquals(today, (long) bars.getEntryForIndex(days - 1).getY());
    }

    static boolean salesInDrawer(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Looks up the drawer entry at the SALES position and reports true when its Data item is
        // not disabled.
        return !((Data) drawer.getAdapter().getItem(MainActivity.Navigation.SALES.getPos())).isDisabled();
    }

    @Test
    public void dashboardShowsTheReportUploadedToTheCloud() throws Exception {
        MainActivity main = Given.tile(reported(false, false, LocalDate.now().atTime(12, 1)), R.id.home_dashboard);
        assertEquals(money(net), text(main, R.id.textViewDailyAmountValue));
        assertTrue(text(main, R.id.textViewLastUpdatetime).endsWith("12:01 PM"));
        assertEquals(RegisterQuantity.format(register.total(1, 2, 1)), text(main, R.id.textViewDailyQuantityValue));
        assertEquals(money(net), text(main, R.id.textViewMonthValue));
        assertBars(main, 7, net);
        // Tapping the year title switches the chart to 364 bars, with today's net still last.
        Given.click(main, R.id.textViewYearTitle);
        assertBars(main, 364, net);
        // Files in the register's sales folder whose names contain an underscore must all be gone
        // after the upload.
        String[] left = new File(new PhoneInfo(main).getSalesFileFolder(register.serial)).list((dir, name) -> name.contains("_"));
        assertEquals("uploaded files are removed", 0, left.length);
    }

    @Test
    public void grossSettingShowsGrossTotalsOverNetBars() throws Exception {
        HomeActivity home = reported(false, false);
        // Set before the tile is opened, so the dashboard builds with the gross setting: amounts
        // switch to gross while the bars stay net.
        new ConnectDataBase_SP001(home).SP001_ValueUpdate(ConnectDataBase_SP001.SP001_DASHBOARD_DISPLAY_GROSS, "1");
        MainActivity main = Given.tile(home, R.id.home_dashboard);
        assertEquals(money(gross), text(main, R.id.textViewDailyAmountValue));
        assertEquals(money(gross), text(main, R.id.textViewWeekValue));
        assertBars(main, 7, net);
    }

    @Test
    public void zReportCountsTodayAndTheCollectedDayBefore() throws Exception {
        MainActivity main = Given.tile(reported(false, true), R.id.home_dashboard);
        assertEquals(money(net), text(main, R.id.textViewDailyAmountValue));
        // Today and the day before both hold net, so the daily rate is 0.0% and the week is 2 *
        // net; index 5 is the bar just before today's index 6.
        assertEquals("0.0%", text(main, R.id.textViewDailyAmountRate));
        assertEquals(money(2 * net), text(main, R.id.textViewWeekValue));
        IBarDataSet bars = ((BarChart) main.findViewById(R.id.chart)).getData().getDataSets().get(0);
        assertEquals(net, (long) bars.getEntryForIndex(5).getY());
    }

    @Test
    public void tryItNowTurnsCloudUploadOnFromTheGuidancePage() throws Exception {
        MainActivity main = Given.tile(reported(true, false), R.id.home_dashboard);
        // cloud off: the guidance page instead of the chart, today's figures from the newest local file
        assertTrue(main.findViewById(R.id.chartOff).isShown());
        assertFalse(main.findViewById(R.id.chartOn).isShown());
        assertFalse(main.findViewById(R.id.textViewDailyAmountRate).isShown());
        assertEquals(money(net), text(main, R.id.textViewDailyAmountValue));
        // With upload declined, the SALES drawer entry stays disabled.
        assertFalse(salesInDrawer(main));

        // The guidance button leads to the cloud-update switch; switching it on and pressing OK
        // turns upload on.
        Given.click(main, R.id.connect_cloud_guidance_button);
        Given.click(main, R.id.cloudserviceaccountsettingsstart_06_cloudservice_update_switch);
        Given.click(main, R.id.cloudserviceaccountsettingsstart_ok);
        // Polls until the chart has data, within the 20000 limit.
        Given.until("chart shown", () -> ((BarChart) main.findViewById(R.id.chart)).getData() != null, 20000);
        assertEquals("1", new ConnectDataBase_SP001(main).SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD));
        assertTrue(salesInDrawer(main));
        assertBars(main, 7, net);
    }
}
