/*
 * Checks the account information screens under app settings: a mail address change confirmed by a
 * mailed passcode, then a password change, and refusal of a new password whose confirmation
 * differs. accountInfo opens settings for the given account, goes to Cloud service and then
 * Account information, and lets the screen settle. Results are read from ConnectDataBase_SP001;
 * after the password change, a CloudTest request must also succeed with the stored credentials.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudTest;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App settings → Cloud service → Account information: mail address and password changed. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceSettingsFragmentTest {

    private static MainActivity accountInfo(String mail) throws Exception {
        MainActivity main = AppSettings.open(mail);
        Given.click(main, R.id.cloudserviceacountsettings_button);
        Given.click(main, R.id.accountinfo_button);
        // The settle gives the account page time to appear before callers tap its buttons.
        AppStart.settle(500);
        return main;
    }

    @Test
    public void mailAddressThenPasswordChanged() throws Exception {
        MainActivity main = accountInfo("old@example.com");
        Given.click(main, R.id.cloudserviceaccountsettingsstart_09_mailaddress_change_button);
        // The current address and password authorise the change; the passcode is then mailed to
        // the new address.
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_mailaddress_textview, "old@example.com");
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_new_mailaddress_textview, "new@example.com");
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_password_textview, AppSettings.PASSWORD);
        Given.click(main, R.id.cloudserviceaccountsettingsstart_ok);
        Given.positive();
        Given.until("passcode asked", () -> main.findViewById(R.id.cloudserviceaccountsettingsstart_04_passkey_textview).isShown(), 10000);
        Given.type(main, R.id.cloudserviceaccountsettingsstart_04_passkey_textview, AppStart.cloud().mailedPasscode("new@example.com"));
        Given.click(main, R.id.cloudserviceaccountsettingsstart_ok);
        // The accountinfo button existing again means the flow is back on the Cloud service page.
        Given.until("back on Cloud service", () -> main.findViewById(R.id.accountinfo_button) != null, 10000);
        // The same store object is read again after the password change below.
        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(main);
        assertEquals("new@example.com", sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_USERID));

        Given.click(main, R.id.accountinfo_button);
        Given.click(main, R.id.cloudserviceaccountsettingsstart_09_password_change_button);
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_mailaddress_textview, "new@example.com");
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_password_textview, AppSettings.PASSWORD);
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_new_password_textview, "newpass2");
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_confirm_new_password_textview, "newpass2");
        Given.click(main, R.id.cloudserviceaccountsettingsstart_ok);
        Given.positive();
        Given.until("back on Cloud service", () -> main.findViewById(R.id.accountinfo_button) != null, 10000);
        assertEquals("newpass2", sp001.SP001_CloudPasswordSearch());
        // A successful CloudTest request shows the cloud accepts the newly stored password.
        assertEquals(ExResult.SUCCESS, new CloudTest(main).sendRequest());
    }

    @Test
    public void newPasswordNotConfirmedIsRefused() throws Exception {
        MainActivity main = accountInfo("confirm@example.com");
        Given.click(main, R.id.cloudserviceaccountsettingsstart_09_password_change_button);
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_mailaddress_textview, "confirm@example.com");
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_password_textview, AppSettings.PASSWORD);
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_new_password_textview, "newpass2");
        Given.type(main, R.id.cloudserviceaccountsettingsstart_03_confirm_new_password_textview, "newpass3");
        Given.click(main, R.id.cloudserviceaccountsettingsstart_ok);
        // The mismatch is caught without any confirmation step: the error dialog is up straight
        // after OK.
        assertEquals(main.getString(R.string.dialog_title_error) + "|" + main.getString(R.string.error_password_confirm_password_different), AppSettings.dialogText());
        Given.positive();
        // Dismissing the error leaves the stored password unchanged.
        assertEquals(AppSettings.PASSWORD, new ConnectDataBase_SP001(main).SP001_CloudPasswordSearch());
    }
}
