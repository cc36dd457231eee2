/*
 * Tests the register settings screens reached through AppSettings: renaming a register, refusing a
 * name over the byte limit, testing the connection, initialising an added register, refusing
 * initialisation with a wrong password, and withdrawing from the service. The enter helper types
 * into the topmost dialog's custom EditText and presses OK. The advanced helper opens the screen,
 * goes to advanced settings, clicks the chosen action button, then the deal button, and confirms.
 * Each test passes its own mail address to AppSettings.open. Results are read through
 * AppSettings.dialogText as the dialog's title and message joined by "|".
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.CloudTest;
import jp.co.dradania.exconnect.connectlibrary.DataEntryAccount;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.register.RegisterStandIn;

/** Rename a register, test its connection, initialise it, withdraw from the service. */
@RunWith(RobolectricTestRunner.class)
public class RegisterNameSettingsFragmentTest {

    /** Types into the dialog on top and presses OK. */
    private static void enter(String text) throws Exception {
        ((EditText) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()).setText(text);
        // The text is set before OK is pressed, so the dialog is confirmed with what was typed.
        Given.positive();
    }

    /** Advanced settings → the button → the trash/test button → OK on the confirmation. */
    private static MainActivity advanced(String mail, int button) throws Exception {
        MainActivity main = AppSettings.open(mail);
        AppSettings.advanced(main);
        // The button passed in chooses what the deal button then runs: in these tests a connection
        // test, an initialisation or a withdrawal.
        Given.click(main, button);
        Given.click(main, R.id.registernamesettings_deal_button);
        Given.positive();
        return main;
    }

    @Test
    public void registerRenamed() throws Exception {
        MainActivity main = AppSettings.open("rename@example.com");
        Given.click(main, R.id.regnamesettings_button);
        Given.click(main, R.id.registername_textview);
        enter("Front till");
        // The new name must show in the editable field, in the lbl1 label and in the SR001 row
        // found by the register's serial and address.
        assertEquals("Front till", ((TextView) main.findViewById(R.id.registername_textview)).getText().toString());
        assertEquals("Front till", ((TextView) main.findViewById(R.id.lbl1)).getText().toString());
        assertEquals("Front till", new ConnectDataBase_SR001(main).SR001_RegNameSearch(AppSettings.register.serial, AppSettings.register.address));
    }

    @Test
    public void nameOverSixtyFourBytesIsRefused() throws Exception {
        MainActivity main = AppSettings.open("longname@example.com");
        Given.click(main, R.id.regnamesettings_button);
        Given.click(main, R.id.registername_textview);
        // Builds 65 'A' characters by replacing each NUL of a 65-char array. In an
        // ASCII-compatible encoding that is 65 bytes, one more than the limit the test name
        // states.
        enter(new String(new char[65]).replace('\0', 'A'));
        assertEquals(main.getString(R.string.dialog_title_error) + "|" + main.getString(R.string.error_registername_over_maxsize), AppSettings.dialogText());
        // The stored name still equals the serial, as it was before the edit, so the refused name
        // was never written.
        assertEquals(AppSettings.register.serial, new ConnectDataBase_SR001(main).SR001_RegNameSearch(AppSettings.register.serial, AppSettings.register.address));
    }

    @Test
    public void registerConnectionTested() throws Exception {
        MainActivity main = advanced("regtest@example.com", R.id.regconnecttest_button);
        String title = main.getString(R.string.ble_connect_end_message);
        // Polls for up to 20 s for a dialog whose title is the end message, then checks that the
        // text after "|" starts with the time message.
        Given.until("result", () -> AppSettings.dialogText().startsWith(title), 20000);
        assertTrue(AppSettings.dialogText(), AppSettings.dialogText().startsWith(title + "|" + main.getString(R.string.ble_connect_time_message)));
        // The connection test sends job "0010" to the register.
        assertTrue(AppSettings.register.jobs.contains("0010"));
    }

    /**
     * Initialise for a register the app paired (Add register) whose settings, but no sales, are on the
     * cloud: its data on the phone and the cloud and its pairing with the phone gone.
     */
    @Test
    public void registerInitialised() throws Exception {
        MainActivity main = AppSettings.open("init@example.com");
        // Adds a second register with this serial. Copying settings to it puts its settings on the
        // cloud, which the check two steps below relies on.
        RegisterStandIn added = AppSettings.addRegister(main, "EY240001100002");
        CopyRegisterSettingsFragmentTest.copy(main);
        Given.positive();
        main.onBackPressed();
        AppSettings.advanced(main);
        assertTrue(AppStart.cloud().hasSettings("init@example.com", added.serial));
        Given.click(main, R.id.initialization_button);
        // The right arrow moves the screen to the added register; after the frames run, the serial
        // label shows which register will be initialised.
        Given.click(main, R.id.rightArrow);
        Given.frames(main, 1000);
        assertEquals(added.serial, ((TextView) main.findViewById(R.id.registerserialno_textview)).getText().toString());
        Given.click(main, R.id.registernamesettings_deal_button);
        Given.positive();
        // The account password is asked for after the confirmation and must match
        // AppSettings.PASSWORD.
        enter(AppSettings.PASSWORD);
        String title = main.getString(R.string.initialization_end_dialog_title);
        Given.until("done", () -> AppSettings.dialogText().startsWith(title), 20000);
        Given.positive();
        // Initialisation ends the activity with result code 3, while withdrawal below ends it with
        // 2.
        assertEquals(3, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
        // Only the register from AppSettings.open is left in the SR001 table.
        assertEquals(1, new ConnectDataBase_SR001(main).SR001_RecordCountGet());
        // The folder named after the serial in the app's files directory is removed.
        assertFalse(new File(main.getFilesDir(), added.serial).exists());
        assertFalse(AppStart.cloud().hasSettings("init@example.com", added.serial));
        // Unpairing is not checked at once: this polls the bonded devices for up to 2 s until none
        // has the added register's address.
        Given.until("unpaired", () -> BluetoothAdapter.getDefaultAdapter().getBondedDevices().stream()
                .noneMatch(device -> device.getAddress().equals(added.address)), 2000);
    }

    @Test
    public void wrongPasswordRefusesInitialisation() throws Exception {
        MainActivity main = advanced("wrong@example.com", R.id.initialization_button);
        // Any value other than AppSettings.PASSWORD leads to the error dialog checked next.
        enter("secret2");
        assertEquals(main.getString(R.string.dialog_title_error) + "|" + main.getString(R.string.deal_error_end_dialog_message), AppSettings.dialogText());
        Given.positive();
        // After the refusal the activity stays open, and the SR001 row and the serial's folder are
        // both kept.
        assertFalse(main.isFinishing());
        assertEquals(1, new ConnectDataBase_SR001(main).SR001_RecordCountGet());
        assertTrue(new File(main.getFilesDir(), AppSettings.register.serial).exists());
    }

    @Test
    public void withdrawnFromTheService() throws Exception {
        MainActivity main = advanced("withdraw@example.com", R.id.withdrawalfromservice_button);
        enter(AppSettings.PASSWORD);
        String title = main.getString(R.string.withdrawalfromservice_end_dialog_title);
        Given.until("done", () -> AppSettings.dialogText().startsWith(title), 20000);
        Given.positive();
        assertEquals(2, shadowOf(main).getResultCode());
        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(main);
        // The stored cloud user id and password are both reset to empty strings.
        assertEquals("", sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_USERID));
        assertEquals("", sp001.SP001_CloudPasswordSearch());
        // Withdrawal removes every SR001 row, unlike initialisation, which removes only one.
        assertEquals(0, new ConnectDataBase_SR001(main).SR001_RecordCountGet());
        DataEntryAccount account = new DataEntryAccount();
        account.setMailaddress("withdraw@example.com");
        account.setPassword(AppSettings.PASSWORD);
        // Logging in with the withdrawn account's mail and password no longer returns
        // ExResult.SUCCESS.
        assertNotEquals(ExResult.SUCCESS, new CloudTest(main).sendRequest(account));
    }
}
