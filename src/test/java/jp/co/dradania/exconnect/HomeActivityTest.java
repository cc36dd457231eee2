package jp.co.dradania.exconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.dradania.exconnect.common.RegisterCurrency;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveAcceptDateTime;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.model.Data;
import jp.co.dradania.exconnect.ui.HomeFragment;
import jp.co.dradania.exconnect.ui.LeftNavAdapter;
import jp.co.dradania.exconnect.ui.RemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.register.RegisterStandIn;

/** Home (HomeActivity, ui/HomeFragment), as a new user reaches it with a paired register and a cloud account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {
    static final String MAIL = "shop@example.com", PASSWORD = "secret1";

    /**
     * Set by home or by a test itself. dailyAmount and pending read it, so they need a register
     * installed first.
     */
    private RegisterStandIn register;

    /** Logged in with a paired register (Japanese or not); agreed: the account agreed to the current terms at sign-up. */
    private HomeActivity home(boolean japanese, boolean agreed) throws Exception {
        Given.newUser();
        Given.account(MAIL, PASSWORD, agreed);
        // pairedRegister is install with false. Calling install directly lets a Japanese register
        // be chosen. It must come before login so that the start screen finds it paired and the
        // first Register settings pass runs.
        register = RegisterStandIn.install("EY240123A12345", japanese);
        return Given.loggedIn(MAIL, PASSWORD);
    }

    /** Pull to refresh: the swipe calls the fragment's OnRefreshListener. */
    private static void pull(HomeActivity home) throws Exception {
        ((HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        // The 3 s lets the refresh's cloud requests and any upload finish before the test reads
        // Home.
        Given.settle(3000);
    }

    private static MaterialDialog shown() {
        // Only a MaterialDialog that is still showing counts. Otherwise the result is null, so
        // assertNull(shown()) holds once no notice is left open.
        Dialog top = ShadowDialog.getLatestDialog();
        return top instanceof MaterialDialog && top.isShowing() ? (MaterialDialog) top : null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String dailyAmount(HomeActivity home) {
        return RegisterCurrency.format(home, register.total(1, 2, 2), RegConnectInfo.checkRegSetType(home, register.serial));
    }

    private String[] pending(HomeActivity home) {
        // Files whose names contain an underscore count as reports waiting for upload. One X
        // report leaves one, and a successful upload leaves none.
        return new File(new PhoneInfo(home).getSalesFileFolder(register.serial)).list((dir, name) -> name.contains("_"));
    }

    private static String stored(String key) {
        // The application context is used, so the lookup does not depend on which screen is on
        // top.
        return new ConnectDataBase_SP001(RuntimeEnvironment.getApplication()).SP001_ValueSearch(key);
    }

    @Test
    public void tileOpensItsFunction() throws Exception {
        HomeActivity home = home(false, true);
        // not a Japanese register: no premium banner, no cashless guide
        assertFalse(home.findViewById(R.id.home_premium).isShown());
        assertFalse(home.findViewById(R.id.home_kessai).isShown());
        // tile confirms Home's dialogs and taps again until Home starts a screen. It then builds
        // that MainActivity and settles it.
        MainActivity main = Given.tile(home, R.id.home_remote);
        assertEquals(MainActivity.FUNCTION_REMOTE, main.getIntent().getIntExtra(MainActivity.PARAM_FUNCTION, 0));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RemoteFragment);
        assertEquals(main.getString(R.string.fragment_remote), text(main.findViewById(R.id.title)));
        ListView drawer = main.findViewById(R.id.left_drawer);
        // The drawer's list has a header, so its adapter is unwrapped. Its selected index is the
        // function constant minus one.
        assertEquals(MainActivity.FUNCTION_REMOTE - 1, ((LeftNavAdapter) ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter()).isSelection());
    }

    @Test
    public void todaysTotalAfterThePendingReportIsUploaded() throws Exception {
        HomeActivity home = home(false, true);
        Given.report(register, false);
        // Before the refresh, exactly one report file is waiting.
        assertEquals(1, pending(home).length);
        pull(home);
        // This is polled for up to 20 s because the upload and the total's fetch can outlast
        // pull's 3 s.
        Given.until("today's total", () -> text(home.findViewById(R.id.textViewDailyAmountValue)).equals(dailyAmount(home)), 20000);
        assertTrue(home.findViewById(R.id.home_dashboard_data).isShown());
        // The upload removed the waiting file.
        assertEquals(0, pending(home).length);
    }

    @Test
    public void cloudOffShowsTheNewestLocalReportAndDisablesSalesAndDiary() throws Exception {
        Given.newUser();
        Given.account(MAIL, PASSWORD);
        // Consent is refused before login, so Home starts with cloud upload off.
        Given.uploadDeclined(MAIL, PASSWORD);
        register = Given.pairedRegister("EY240123A12345");
        HomeActivity home = Given.loggedIn(MAIL, PASSWORD);
        Given.report(register, false);
        pull(home);
        // With the cloud off, the amount comes from the newest local report, so it is checked
        // right after pull without polling.
        assertEquals(dailyAmount(home), text(home.findViewById(R.id.textViewDailyAmountValue)));
        assertEquals("not uploaded", 1, pending(home).length);
        assertFalse(home.findViewById(R.id.home_sales).isEnabled());
        assertFalse(home.findViewById(R.id.home_diary).isEnabled());
        // The EJ tile stays enabled while Sales and Diary, which need the cloud, are disabled.
        assertTrue(home.findViewById(R.id.home_ej).isEnabled());
    }

    @Test
    public void cloudUnreachableBeforeAnyRegisterLeavesHomeWithoutATotal() throws Exception {
        Given.newUser();
        Given.account(MAIL, PASSWORD);
        // No register is paired, so loggedIn skips the register setup and no report exists.
        HomeActivity home = Given.loggedIn(MAIL, PASSWORD);
        AppStart.cloud.stop();
        AppStart.cloud = null;
        pull(home);
        assertFalse(home.findViewById(R.id.home_dashboard_data).isShown());
        // The dashboard tile stays while its data panel stays hidden.
        assertTrue(home.findViewById(R.id.home_dashboard).isShown());
    }

    @Test
    public void consentWithdrawnElsewhereTurnsCloudOffOnReload() throws Exception {
        HomeActivity home = home(false, true);
        assertTrue(home.findViewById(R.id.home_sales).isEnabled());
        // Consent is withdrawn on the cloud while Home is open, as from another phone. Only the
        // reload can notice it.
        Given.uploadDeclined(MAIL, PASSWORD);
        pull(home);
        // The reload records the cloud as off by storing "0".
        assertEquals("0", stored(ConnectDataBase_SP001.SP001_CONNECT_CLOUD));
        assertFalse(home.findViewById(R.id.home_sales).isEnabled());
        assertFalse(home.findViewById(R.id.home_diary).isEnabled());
        // the drawer's Sales and Diary rows too: tapping one leaves the dashboard shown
        MainActivity main = Given.tile(home, R.id.home_dashboard);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer rows are read as Data items at their Navigation positions.
        assertTrue(((Data) drawer.getAdapter().getItem(MainActivity.Navigation.SALES.getPos())).isDisabled());
        assertTrue(((Data) drawer.getAdapter().getItem(MainActivity.Navigation.DIARY.getPos())).isDisabled());
        MainActivityTest.drawer(main, MainActivity.Navigation.SALES);
        assertEquals(main.getString(R.string.fragment_dashboard), text(main.findViewById(R.id.title)));
    }

    @Test
    public void changedTermsLeadToTheTermsScreen() throws Exception {
        // logged in on a new phone, whose terms of service were never agreed here
        HomeActivity home = home(false, false);
        // All shown dialogs are searched by their title text rather than taking the top one. If
        // several match, the last one is kept.
        MaterialDialog terms = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.message_title) != null
                    && text(d.findViewById(R.id.message_title)).equals(home.getString(R.string.termofservice_confirm_dialog_title))) {
                terms = (MaterialDialog) d;
            }
        }
        assertTrue("terms dialog", terms != null);
        terms.getActionButton(DialogAction.POSITIVE).performClick();
        // The intent is read right after the click, without settling.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.FUNCTION_APPSETTINGS, next.getIntExtra(MainActivity.PARAM_FUNCTION, 0));
        assertEquals(1, next.getIntExtra(MainActivity.PARAM_INFO, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        Given.settle(2000);
        // The settings function opens on its terms of service page, with the agreement switch
        // shown.
        assertEquals(main.getString(R.string.termsofservice_title), text(main.findViewById(R.id.title)));
        assertTrue(main.findViewById(R.id.cloudserviceaccountsettingsstart_02_agreement_switch).isShown());
    }

    @Test
    public void noticesOneByOneMarkedReadWithTheMailSwitch() throws Exception {
        HomeActivity home = home(false, true);
        pull(home);
        assertEquals("(1/2)", text(shown().findViewById(R.id.message_pageno)));
        // The mail switch is hidden on the first page. On the second page it is checked before
        // confirming.
        assertFalse(shown().findViewById(R.id.message_switch_layout).isShown());
        shown().getActionButton(DialogAction.POSITIVE).performClick();
        Given.settle(500);
        assertEquals("(2/2)", text(shown().findViewById(R.id.message_pageno)));
        ((Switch) shown().findViewById(R.id.message_switch)).setChecked(true);
        shown().getActionButton(DialogAction.POSITIVE).performClick();
        Given.settle(1000);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Marking the notices read stores today's date as yyyyMMdd.
        assertEquals(today, stored(ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE));
        CloudReceiveAcceptDateTime mail = new CloudReceiveAcceptDateTime(home);
        mail.sendRequest(CloudReceiveAcceptDateTime.ACCEPTDATETIME_MAIL);
        // The mail consent time on the cloud starts with today, so the switch also reached the
        // cloud.
        assertTrue(mail.getResult().startsWith(today));
        pull(home);
        // A second reload shows no notice, since both were read.
        assertNull("both read", shown());
    }

    @Test
    public void helpTileOpensTheOnlineHelp() throws Exception {
        // tap is used instead of tile because help starts a browser view intent rather than a
        // MainActivity.
        Intent help = Given.tap(home(false, true), R.id.home_help);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://support.vendor.example/app/en/help/", help.getDataString());
    }

    @Test
    public void japaneseRegisterShowsTheCashlessGuideAndTheFreePremiumBanner() throws Exception {
        HomeActivity home = home(true, true);
        ImageView banner = home.findViewById(R.id.home_premium_imageview);
        assertTrue(banner.isShown());
        assertTrue(home.findViewById(R.id.home_premium).isEnabled());
        // The banner's drawable is checked by the resource it was created from.
        assertEquals(R.drawable.premium_banner_free_on, shadowOf(banner.getDrawable()).getCreatedFromResId());
        Intent guide = Given.tap(home, R.id.home_kessai);
        assertEquals("https://web.example/ecr/ble/cashless/index.html", guide.getDataString());
        // the free plan with the store there: the banner opens the premium introduction
        Intent premium = Given.tap(home, R.id.home_premium);
        // The default of -1 makes a missing extra fail instead of matching 0.
        assertEquals(MainActivity.FUNCTION_PREMIUM, premium.getIntExtra(MainActivity.PARAM_FUNCTION, -1));
        assertEquals(0, home.getSharedPreferences("NAME_PREMIUM", 0).getInt("KEY_PREMIUM", -1));
        // Opening the premium introduction leaves the free-plan value 0 stored and the banner
        // unchanged.
        assertEquals(R.drawable.premium_banner_free_on, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }
}
