package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.CloudGetRegInfo;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

import org.robolectric.shadows.ShadowDialog;

import stub.register.RegisterStandIn;

/** The way to the app settings screens (Home → App settings), for the tests of the settings screens. */
final class AppSettings {
    static final String PASSWORD = "secret1";
    static RegisterStandIn register;

    private AppSettings() {
    }

    /**
     * A new user whose phone is paired with a register logs in and taps App settings, which reads
     * the register information again as the user confirms.
     */
    static MainActivity open(String mail) throws Exception {
        return open(mail, false);
    }

    /** {@link #open(String)}, after the register's Z report was read into the phone (with z). */
    static MainActivity open(String mail, boolean z) throws Exception {
        Given.newUser();
        Given.account(mail, PASSWORD);
        register = Given.pairedRegister("EY240001100001");
        HomeActivity home = Given.loggedIn(mail, PASSWORD);
        if (z) {
            Given.report(register, true);
        }
        MainActivity main = Given.tile(home, R.id.home_app_settings);
        okUntil("register information read", () -> !ShadowDialog.getLatestDialog().isShowing(), Given.REGISTER_MS);
        return main;
    }

    /** Taps Advanced settings and waits while it asks the cloud for the plan (its progress shown). */
    static void advanced(MainActivity main) throws Exception {
        Given.click(main, R.id.advancedsettings_button);
        Given.until("plan read", () -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /**
     * Advanced settings → Add register: a register stand-in near the phone, not paired with it yet, is
     * picked in the pairing dialog, paired and read (the user allows location and answers OK); back
     * on the advanced menu.
     */
    static RegisterStandIn addRegister(MainActivity main, String serial) throws Exception {
        RegisterStandIn added = RegisterStandIn.install(serial, false, false);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        advanced(main);
        Given.click(main, R.id.register_add_button);
        Given.positive();
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_listview);
        int row = 0;
        while (!serial.equals(devices.getItemAtPosition(row))) {
            row++;
        }
        ConnectDataBase_SR001 sr001 = new ConnectDataBase_SR001(main);
        int registers = sr001.SR001_RecordCountGet() + 1;
        shadowOf(devices).performItemClick(row);
        File settings = new File(main.getFilesDir(), serial + "/AUTOPGM/FILE092P.092");
        // the add ends with the register's Bluetooth flags sent (9002) and its registration on the cloud
        okUntil("register added", () -> sr001.SR001_ConnectStateConnectedRecordCountGet() == registers && settings.exists()
                && added.jobs.contains("9002") && new CloudGetRegInfo(main).sendRequest(serial) == ExResult.SUCCESS
                && !ShadowDialog.getLatestDialog().isShowing(), Given.REGISTER_MS);
        return added;
    }

    /** Presses OK on each dialog shown. */
    static void okAll() throws Exception {
        for (Dialog d = ShadowDialog.getLatestDialog(); d instanceof MaterialDialog && d.isShowing(); d = ShadowDialog.getLatestDialog()) {
            Given.positive();
        }
    }

    /** Lets the app run until the condition holds, answering OK to each dialog it shows meanwhile. */
    static void okUntil(String what, BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            okAll();
            AppStart.settle(200);
        }
    }

    /** The text of the dialog on top. */
    static String dialogText() {
        if (!(ShadowDialog.getLatestDialog() instanceof MaterialDialog)) {
            return "";
        }
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        return d.getTitleView().getText() + "|" + (d.getContentView() == null ? "" : d.getContentView().getText());
    }
}
