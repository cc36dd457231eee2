/*
 * Tests the Remote screen opened from Home's Remote tile for a new user with one paired register,
 * on a fixed 360x640 dp screen. Each test calls home, which creates the user, pairs the register
 * and logs in, and then opens Remote with Given.tile. run clicks an operation button, checks that
 * the confirmation title starts with the serial and ": ", confirms, waits in result for the dialog
 * the job ends with, and stores in commands the jobs the register received during that run.
 * pending and cloudGross then show whether the received sales files were uploaded and what the
 * cloud sums for today.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.register.RegisterStandIn;

/** The Remote screen's register operations, from Home's Remote tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemoteFragmentTest {
    /**
     * Most tests pair the serial held in EY240; the time card test on an EY220 uses its own
     * serial.
     */
    private static final String MAIL = "remote@example.com", PASSWORD = "secret1", EY240 = "EY240123A12345";

    /**
     * home sets register and each test sets remote; run and result read both.
     */
    private RegisterStandIn register;
    private MainActivity remote;
    /** The register's commands of the last job run. */
    private List<String> commands;

    /** A new user with a paired register, logged in, at Home. */
    private HomeActivity home(String serial) throws Exception {
        Given.newUser();
        // The register is paired before the account is created and the user logs in.
        register = Given.pairedRegister(serial);
        Given.account(MAIL, PASSWORD);
        return Given.loggedIn(MAIL, PASSWORD);
    }

    /** Taps a button, confirms the job (titled with the register's name) and returns the message the job ends with. */
    private String run(int button) throws Exception {
        // The job list's size before the click marks where this run's jobs begin.
        int before = register.jobs.size();
        Given.click(remote, button);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getTitleView().getText().toString().startsWith(register.serial + ": "));
        Given.positive();
        String message = result();
        // subList is only a view of jobs, so it is copied to keep commands fixed while later jobs
        // are added.
        commands = new ArrayList<>(register.jobs.subList(before, register.jobs.size()));
        return message;
    }

    /** Waits for the dialog a job ends with (OK alone) and returns its message. */
    private static String result() throws Exception {
        Given.until("result shown", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The result dialog is a showing MaterialDialog with a content view and no visible
            // negative button, so a dialog still offering a negative button is never taken for it.
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                    && !((MaterialDialog) d).getActionButton(DialogAction.NEGATIVE).isShown();
        }, 60000);
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Sales files received and not uploaded yet. */
    private List<String> pending() {
        // Matches FILE, three digits, X, Z or G, an underscore, 14 digits, a dot and three digits.
        // Names without the underscore part, such as FILE001X.001, are not counted.
        String[] names = new File(remote.getFilesDir(), register.serial + "/XZ").list((d, n) -> n.matches("FILE\\d{3}[XZG]_\\d{14}\\.\\d{3}"));
        // File.list returns null when the XZ folder is missing, which counts as nothing pending.
        return names == null ? List.<String>of() : List.of(names);
    }

    /** Today's gross sales of the register as the cloud reports them (0 when it has none). */
    private long cloudGross() {
        // Formats today as yyyyMMdd in Locale.US, and the request below asks for that single day,
        // from today to today.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        CloudReceiveSalesData sales = new CloudReceiveSalesData(remote);
        assertEquals(ExResult.SUCCESS, sales.sendRequest(register.serial, 1, today, today));
        // An empty JSON result gives 0; otherwise grossAmount is taken from the first object.
        return sales.getJsonResult().isEmpty() ? 0 : sales.getJsonResult().getJSONObject(0).getLongValue("grossAmount");
    }

    private String text(int id) {
        return remote.getString(id);
    }

    @Test
    public void dailyXReportIsReadKeptAndUploaded() throws Exception {
        remote = Given.tile(home(EY240), R.id.home_remote);
        assertEquals(text(R.string.dialog_message_after_maintenance), run(R.id.f_all_x_button));
        assertEquals(List.of("0013"), commands);
        // The X report is kept on the phone under the name without a timestamp, while pending
        // being empty shows that nothing is left to upload.
        assertTrue(new File(remote.getFilesDir(), EY240 + "/XZ/FILE001X.001").exists());
        assertEquals(List.of(), pending());
        assertEquals(11800, cloudGross());
        // The same 11800 on the cloud and in the register's totals shows that an X report does not
        // clear the register.
        assertEquals(11800, register.total(1, 1, 2));
    }

    @Test
    public void dailyZReportClearsTheRegisterAndCollectsUnsentFiles() throws Exception {
        remote = Given.tile(home(EY240), R.id.home_remote);
        assertEquals(text(R.string.dialog_message_after_payoff), run(R.id.f_all_z_button));
        // A Z report runs three jobs in this order, and afterwards the register's totals and its
        // unsent count are both 0.
        assertEquals(List.of("0013", "0001", "0009"), commands);
        assertEquals(0, register.total(1, 1, 2));
        assertEquals(0, register.unsentCount());
        assertEquals(List.of(), pending());
        // The totals were uploaded before the register was cleared, so the cloud still reports
        // 11800.
        assertEquals(11800, cloudGross());
    }

    @Test
    public void salesCheckAfterAnXReport() throws Exception {
        HomeActivity home = home(EY240);
        // A report is taken before Remote opens; the next test shows that the sales check refuses
        // to run without it.
        Given.report(register, false);
        remote = Given.tile(home, R.id.home_remote);
        assertEquals(text(R.string.dialog_message_after_sales_check), run(R.id.f_sales_confirm_button));
        assertEquals(List.of("0014"), commands);
        assertEquals(List.of(), pending());
        assertEquals(11800, cloudGross());
    }

    @Test
    public void salesCheckIsNotUsableWithoutALocalXFile() throws Exception {
        remote = Given.tile(home(EY240), R.id.home_remote);
        Given.click(remote, R.id.f_sales_confirm_button);
        // Without that report the button leads straight to the no-sales-file message, and job
        // "0014" is never sent.
        assertEquals(text(R.string.remote_dialog_message_salescheck_no_use_no_salesfile), result());
        assertFalse(register.jobs.contains("0014"));
    }

    @Test
    public void timeCardZReport() throws Exception {
        HomeActivity home = home(EY240);
        Given.report(register, false);
        remote = Given.tile(home, R.id.home_remote);
        assertEquals(text(R.string.dialog_message_after_payoff), run(R.id.f_time_card_button));
        // The time card runs "0013" and "0009" but not "0001", and the register's totals stay at
        // 11800.
        assertEquals(List.of("0013", "0009"), commands);
        assertEquals(11800, register.total(1, 1, 2));
        assertEquals(11800, cloudGross());
        // the totals files Home reads the newest of when the cloud is off: still the X report's alone
        assertEquals(List.of("FILE001X.001"), List.of(new File(remote.getFilesDir(), EY240 + "/XZ").list((d, n) -> n.matches("FILE\\d{3}[XZ]\\.\\d{3}"))));
    }

    @Test
    public void anXReportWithTheRegisterUnpairedInTheSystemEndsWithTheConnectionError() throws Exception {
        remote = Given.tile(home(EY240), R.id.home_remote);
        // Clearing the bonded devices leaves the register paired in the app but unknown to the
        // system.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        assertTrue(run(R.id.f_all_x_button).startsWith(text(R.string.error_ble_no_connect)));
        // No command reaches the register when the connection fails.
        assertEquals(List.of(), commands);
    }

    @Test
    public void timeCardIsHiddenOnAnEY220() throws Exception {
        remote = Given.tile(home("EY220123A12345"), R.id.home_remote);
        // An EY220 serial hides the time card button completely (GONE, not merely invisible).
        assertEquals(View.GONE, remote.findViewById(R.id.f_time_card_button).getVisibility());
    }

    @Test
    public void setTheRegisterClock() throws Exception {
        remote = Given.tile(home(EY240), R.id.home_remote);
        // Setting the clock far in the past means only a real clock update makes the date equal
        // today.
        register.clock = LocalDateTime.of(2001, 1, 1, 0, 0);
        assertEquals(text(R.string.dialog_message_after_setting_time), run(R.id.f_setting_time_button));
        assertEquals(List.of("0001"), commands);
        assertEquals(LocalDate.now(), register.clock.toLocalDate());
    }

    @Test
    public void withTheCloudOffTheXReportStaysOnThePhone() throws Exception {
        HomeActivity home = home(EY240);
        // Turning the cloud setting off before Remote opens leaves one timestamped sales file
        // pending, and the cloud reports 0 for today.
        new ConnectDataBase_SP001(home).SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "0");
        remote = Given.tile(home, R.id.home_remote);
        assertEquals(text(R.string.dialog_message_after_maintenance), run(R.id.f_all_x_button));
        assertEquals(1, pending().size());
        assertEquals(0, cloudGross());
    }
}
