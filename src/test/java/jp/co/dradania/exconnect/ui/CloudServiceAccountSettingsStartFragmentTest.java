/*
 * Drives the start screen's cloud account flows end to end under Robolectric: creating an account,
 * logging in, resetting a forgotten password, and three refusals. Each test starts with a fresh
 * user from Given.newUser. The CloudServer it returns is kept so tests can read the passcode it
 * mails. Private helpers wrap the repeated gestures: ok taps the screen's OK button, agree waits
 * for a terms page and ticks its switch before OK, pick chooses the first row of a list dialog,
 * until waits for a page view, and shows waits for a dialog message. Outcomes are checked through
 * ConnectDataBase_SP001 reads and the activity started next.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.Login;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudServer;

/** Create an account, log in, reset a forgotten password; from the app's start screen. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceAccountSettingsStartFragmentTest {

    private static final String MAIL = "shop@example.com";
    private static final String PASSWORD = "secret1";

    /**
     * Set by newUser before each test; tests that must type a passcode read the one this server
     * mailed.
     */
    private CloudServer cloud;

    @Before
    public void newUser() throws Exception {
        cloud = Given.newUser();
    }

    /**
     * Reads one stored setting by key through ConnectDataBase_SP001 on the application context;
     * the password has its own search method, used by storedPassword.
     */
    private static String stored(String key) {
        return new ConnectDataBase_SP001(RuntimeEnvironment.getApplication()).SP001_ValueSearch(key);
    }

    private static String storedPassword() {
        return new ConnectDataBase_SP001(RuntimeEnvironment.getApplication()).SP001_CloudPasswordSearch();
    }

    private static void ok(Activity login) throws Exception {
        Given.click(login, R.id.cloudserviceaccountsettingsstart_ok);
    }

    private static void agree(Activity login, int switchId) throws Exception {
        // Waits until the switch is on screen, since the next terms page can appear after the
        // previous OK; the 10000 limit is handed to Given.until.
        Given.until("terms page", () -> login.findViewById(switchId).isShown(), 10000);
        Given.click(login, switchId);
        ok(login);
    }

    private static void pick(Activity login, int id) throws Exception {
        // Clicking the field opens a MaterialDialog list, and the next line taps its row 0, so the
        // first offered choice is picked whatever the list holds.
        Given.click(login, id);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(0).performClick();
        AppStart.settle(300);
    }

    private static void until(Activity login, int pageId) throws Exception {
        // The resource entry name goes into the message, so a timeout names the page that never
        // appeared.
        Given.until("page " + login.getResources().getResourceEntryName(pageId), () -> login.findViewById(pageId).isShown(), 10000);
    }

    /** A dialog comes up with the code's own message. */
    private static void shows(int message) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(message);
        Given.until("dialog: " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a MaterialDialog exposes a content view; any other latest dialog makes content
            // null, so the check fails and polling goes on.
            TextView content = d instanceof MaterialDialog ? ((MaterialDialog) d).getContentView() : null;
            // The whole text must match, so a dialog showing a different or longer message does
            // not count.
            return d.isShowing() && content != null && text.equals(content.getText().toString());
        }, 10000);
    }

    private static void home(Activity login) throws Exception {
        // The next started activity must be HomeActivity within the 5000 limit, and
        // Login.LoginInfo must then report the setting as done.
        Intent next = AppStart.waitForNext(login, 5000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Login.LoginInfo.isSettingDone(login));
    }

    @Test
    public void createAccount() throws Exception {
        // A register is paired first; its serial is later expected prefilled on the
        // store-information page.
        Given.pairedRegister("EY240123A12345");
        Activity login = Given.start();
        Given.click(login, R.id.cloudserviceaccountsettingsstart_01_new_button);
        agree(login, R.id.cloudserviceaccountsettingsstart_02_agreement_switch);
        agree(login, R.id.cloudserviceaccountsettingsstart_02_agreement_switch);
        // The second switch sits on the same page as the next agree call; ticking it is why the
        // promotion-mail value 1 is expected at the end.
        Given.click(login, R.id.cloudserviceaccountsettingsstart_02_agreement2_switch);
        agree(login, R.id.cloudserviceaccountsettingsstart_02_agreement_switch);
        // The cloud-update page is accepted with OK without touching its switch, and
        // SP001_CONNECT_CLOUD is still expected to be 1.
        until(login, R.id.cloudserviceaccountsettingsstart_06_cloudservice_update_switch);
        ok(login);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_mailaddress_textview, MAIL);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_password_textview, PASSWORD);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_confirm_password_textview, PASSWORD);
        ok(login);
        // Confirms the dialog raised by OK; only after that is the passkey page awaited.
        Given.positive();
        until(login, R.id.cloudserviceaccountsettingsstart_04_passkey_textview);
        // The passcode comes from what the cloud mailed to MAIL, so the test needs no fixed code.
        Given.type(login, R.id.cloudserviceaccountsettingsstart_04_passkey_textview, cloud.mailedPasscode(MAIL));
        ok(login);
        until(login, R.id.cloudserviceaccountsettingsstart_07_postalcode_textview);
        // The serial is not typed: it must already show the paired register's number.
        assertEquals("EY240123A12345", ((TextView) login.findViewById(R.id.cloudserviceaccountsettingsstart_07_regserialno_textview)).getText().toString());
        Given.type(login, R.id.cloudserviceaccountsettingsstart_07_postalcode_textview, "1000001");
        pick(login, R.id.cloudserviceaccountsettingsstart_07_industry_textview);
        pick(login, R.id.cloudserviceaccountsettingsstart_07_industrydetails_textview);
        ok(login);
        Given.positive();
        until(login, R.id.cloudserviceaccountsettingsstart_05_linearlayout);
        ok(login);
        home(login);

        // The account, its password and both agreement flags must be stored once Home opens; the
        // terms date only has to be non-empty, since its value depends on the clock.
        assertEquals(MAIL, stored(ConnectDataBase_SP001.SP001_CLOUD_USERID));
        assertEquals(PASSWORD, storedPassword());
        assertEquals("1", stored(ConnectDataBase_SP001.SP001_CLOUD_APL_TERM_OF_SERVICE));
        assertEquals("1", stored(ConnectDataBase_SP001.SP001_CLOUD_PRIVACY_NOTICE_TERM_OF_SERVICE_PROMOTIONMAIL));
        assertEquals("1", stored(ConnectDataBase_SP001.SP001_CONNECT_CLOUD));
        assertTrue(stored(ConnectDataBase_SP001.SP001_CLOUD_TERM_OF_SERVICE_SETTING_DATE).length() > 0);
    }

    @Test
    public void logIn() throws Exception {
        // Creates the account on the cloud; Given.loggedIn then signs in and returns the Home
        // activity.
        Given.account(MAIL, PASSWORD);
        HomeActivity home = Given.loggedIn(MAIL, PASSWORD);
        assertTrue(home.findViewById(R.id.home_dashboard).isShown());
        assertTrue(Login.LoginInfo.isSettingDone(home));
        assertEquals(MAIL, stored(ConnectDataBase_SP001.SP001_CLOUD_USERID));
        assertEquals(PASSWORD, storedPassword());
    }

    /** "Forgot password" with a new password for an account: the cloud mails a passcode and asks for it. */
    private static Activity passcodeAsked() throws Exception {
        // The account starts with a different old password, so finding PASSWORD stored afterwards
        // proves the reset took effect.
        Given.account(MAIL, "oldpass1");
        Activity login = Given.start();
        Given.click(login, R.id.cloudserviceaccountsettingsstart_01_login_button);
        // The message03 view opens the forgotten-password path from the login page; the same three
        // fields then take the mail and the new password twice.
        Given.click(login, R.id.cloudserviceaccountsettingsstart_03_message03);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_mailaddress_textview, MAIL);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_password_textview, PASSWORD);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_confirm_password_textview, PASSWORD);
        ok(login);
        Given.positive();
        until(login, R.id.cloudserviceaccountsettingsstart_04_passkey_textview);
        return login;
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        Activity login = passcodeAsked();
        Given.type(login, R.id.cloudserviceaccountsettingsstart_04_passkey_textview, cloud.mailedPasscode(MAIL));
        ok(login);
        // After the passcode, the page 05 layout is awaited and confirmed before Home opens.
        until(login, R.id.cloudserviceaccountsettingsstart_05_linearlayout);
        ok(login);
        home(login);
        assertEquals(PASSWORD, storedPassword());
    }

    @Test
    public void emptyMailAddressIsRefused() throws Exception {
        // No Given.positive precedes the check: the empty-mail error appears straight after OK,
        // unlike the wrong-password case.
        Activity login = Given.start();
        Given.click(login, R.id.cloudserviceaccountsettingsstart_01_login_button);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_password_textview, PASSWORD);
        ok(login);
        shows(R.string.error_mailaddress_noting);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Given.account(MAIL, PASSWORD);
        Activity login = Given.start();
        Given.click(login, R.id.cloudserviceaccountsettingsstart_01_login_button);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_mailaddress_textview, MAIL);
        Given.type(login, R.id.cloudserviceaccountsettingsstart_03_password_textview, "wrong12");
        ok(login);
        Given.positive();
        shows(R.string.error_cloudservice_certification);
        // A refused login must leave the stored user id empty.
        assertTrue(stored(ConnectDataBase_SP001.SP001_CLOUD_USERID).isEmpty());
    }

    @Test
    public void wrongPasscodeIsRefused() throws Exception {
        Activity login = passcodeAsked();
        // Chooses a code sure to differ from the mailed one: 1111 if the mail holds 0000,
        // otherwise 0000.
        Given.type(login, R.id.cloudserviceaccountsettingsstart_04_passkey_textview, cloud.mailedPasscode(MAIL).equals("0000") ? "1111" : "0000");
        ok(login);
        shows(R.string.error_cloudservice_certification_passcode);
        // The passkey page stays shown after the error, so the user can try again.
        assertTrue(login.findViewById(R.id.cloudserviceaccountsettingsstart_04_passkey_textview).isShown());
    }
}
