package jp.co.dradania.exconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.dradania.exconnect.MainActivity.Navigation;
import jp.co.dradania.exconnect.common.RegisterFormats;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.ui.EjFragment;
import jp.co.dradania.exconnect.ui.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.register.RegisterStandIn;

/** The main shell (MainActivity): drawer, calendar, register tabs; opened from Home's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    static final String MAIL = "shop@example.com", PASSWORD = "secret1";

    private static HomeActivity home() throws Exception {
        return Given.loggedIn(MAIL, PASSWORD);
    }

    private static RegisterStandIn newUserWith(String serial) throws Exception {
        // The order matters. The reset comes first, then the account on the new cloud, then the
        // register, which must be paired before login.
        Given.newUser();
        Given.account(MAIL, PASSWORD);
        return Given.pairedRegister(serial);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the drawer with the title and taps a row (the header is row 0). */
    static void drawer(MainActivity main, Navigation row) throws Exception {
        main.findViewById(R.id.title).performClick();
        // Frames are drawn rather than only settled because the drawer opens through a drawn
        // animation.
        Given.frames(main, 1000);
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        // The row's position is passed as both the position and the id. getChildAt assumes the
        // list is scrolled to the top, with the header as child 0.
        drawer.performItemClick(drawer.getChildAt(row.getPos()), row.getPos(), row.getPos());
        Given.frames(main, 1000);
        Given.settle(2000);
    }

    /** Scrolls the opened calendar to the day's month and taps the day (month grid: title, weekday names, then weeks of seven days). */
    private static void day(MainActivity main, Calendar day) throws Exception {
        CalendarPickerView picker = main.findViewById(R.id.calendar_view);
        for (int pos = 0; pos < picker.getCount(); pos++) {
            Calendar month = (Calendar) picker.getItemAtPosition(pos);
            if (month.get(Calendar.YEAR) == day.get(Calendar.YEAR) && month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                picker.setSelection(pos);
                Given.settle(300);
                // The item's weekday is taken as that of the month's first day. For example, a
                // first on Wednesday (4) in a Sunday-first week (1) gives an offset of (4-1+7)%7 =
                // 3, so day 10 is cell 12: week 1, column 5. The +7 keeps the offset non-negative,
                // so a Sunday with a Monday-first week gives 6.
                int cell = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
                // Only shown rows are children, so the index is taken relative to the first
                // visible position.
                ViewGroup grid = (ViewGroup) picker.getChildAt(pos - picker.getFirstVisiblePosition());
                ((ViewGroup) grid.getChildAt(2 + cell / 7)).getChildAt(cell % 7).performClick();
                return;
            }
        }
        // The day's month is not within the picker's range.
        fail("no such month");
    }

    @Test
    public void drawerOpensEachFunctionAndTheToolbarGoesHome() throws Exception {
        newUserWith("EY240123A12345");
        MainActivity main = Given.tile(home(), R.id.home_dashboard);
        drawer(main, Navigation.EJ);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EjFragment);
        assertEquals(main.getString(R.string.fragment_ej), text(main, R.id.title));
        // not a Japanese register: no premium row
        ListView rows = main.findViewById(R.id.left_drawer);
        // The premium row stays in the list, but its label is GONE.
        assertEquals(View.GONE, rows.getChildAt(Navigation.PREMIUM.getPos()).findViewById(R.id.lbl).getVisibility());
        drawer(main, Navigation.HELP);
        assertEquals("https://support.vendor.example/app/en/help/", shadowOf(main).getNextStartedActivity().getDataString());
        // Help only started a browser, so the EJ screen is still the content.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EjFragment);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue("only the screen's own title", TextUtils.isEmpty(toolbar.getTitle()));
        // The home icon is the toolbar's ImageButton child. Every ImageButton found is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the home icon
            }
        }
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to the Home already open, and this screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void calendarPicksADayOrAPeriodMarksSalesDaysAndTellsTheScreen() throws Exception {
        RegisterStandIn register = newUserWith("EY240123A12345");
        HomeActivity home = home();
        Given.report(register, false);
        // Home's pull to refresh uploads it
        ((HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        Given.settle(3000);
        MainActivity main = Given.tile(home, R.id.home_dashboard);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The uploaded report marks today as a sales day.
        assertTrue("sales day marked", main.readZModeDays(null, null).contains(new SimpleDateFormat("yyyyMMdd").format(today.getTime())));
        // Today's amount is kept to show later that another day's data was loaded.
        String money = text(main, R.id.textViewDailyAmountValue);

        // a pick closed without deciding is dropped
        Given.click(main, R.id.calendar_date_container);
        day(main, yesterday);
        Given.click(main, R.id.calendar_date_container);
        Given.click(main, R.id.calendar_date_container);
        // The container is tapped twice after picking yesterday. The calendar is opened again and
        // decided, and the subtitle still shows today.
        Given.click(main, R.id.activity_main_calendar_decide_button);
        assertEquals(RegisterFormats.S_DATE.formatDate(today.getTime()), text(main, R.id.sub_title));

        // Dashboard: one day
        Given.click(main, R.id.calendar_date_container);
        day(main, yesterday);
        Given.click(main, R.id.activity_main_calendar_decide_button);
        // The 3 s gives yesterday's data time to load.
        Given.settle(3000);
        assertEquals(RegisterFormats.S_DATE.formatDate(yesterday.getTime()), text(main, R.id.sub_title));
        assertFalse("yesterday's sales", money.equals(text(main, R.id.textViewDailyAmountValue)));

        // Sales: a period
        drawer(main, Navigation.SALES);
        // Sales uses a range calendar, so two taps give the start day and then the end day.
        assertTrue(main.isRANGEModeCalendar());
        Given.click(main, R.id.calendar_date_container);
        day(main, yesterday);
        day(main, today);
        Given.click(main, R.id.activity_main_calendar_decide_button);
        assertEquals(RegisterFormats.S_DATE.formatDate(yesterday.getTime()) + " - " + RegisterFormats.S_DATE.formatDate(today.getTime()),
                text(main, R.id.sub_title));
    }

    @Test
    public void registerTabsSwitchTheRegisterShown() throws Exception {
        RegisterStandIn first = newUserWith("EY240123A12345");
        // The second register is paired before home, so the start waits until both rows are
        // CONNECTED. Only the first one found gets the setup pass.
        RegisterStandIn second = Given.pairedRegister("EY240123A12346");
        MainActivity main = Given.tile(home(), R.id.home_dashboard);
        ViewPager tabs = main.findViewById(R.id.machine_viewPage);
        assertEquals(2, tabs.getAdapter().getCount());
        String shown = CustomFragment.getSelectedRegCode();
        // The arrow away from the current edge is tapped: right on the first tab, left otherwise.
        main.findViewById(tabs.getCurrentItem() == 0 ? R.id.rightArrow : R.id.leftArrow).performClick();
        Given.frames(main, 1000);
        Given.settle(2000);
        // The tab order is not assumed, so the expectation is whichever register was not shown.
        String other = shown.equals(first.serial) ? second.serial : first.serial;
        assertEquals(other, CustomFragment.getSelectedRegCode());
    }
}
