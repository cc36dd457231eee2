package jp.co.dradania.exconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.CloudCheckAgreementStatus;
import jp.co.dradania.exconnect.connectlibrary.CloudEntryAccount;
import jp.co.dradania.exconnect.connectlibrary.CloudRegistAccount;
import jp.co.dradania.exconnect.connectlibrary.CloudSendAcceptDateTime;
import jp.co.dradania.exconnect.connectlibrary.DataEntryAccount;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.RegTransXZ;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.cloud.CloudServer;
import stub.register.RegisterStandIn;

/** Preconditions for job tests, reached the way a user reaches them. */
public final class Given {

    private Given() {
    }

    /** How long a register connection may take: the app tries up to 3 times, up to 23 s each (BleRegConnecter). */
    public static final long REGISTER_MS = 75000;

    /** A new phone (Bluetooth on) pointed at a new cloud stand-in. */
    public static CloudServer newUser() throws Exception {
        AppStart.freshDevice();
        if (AppStart.cloud != null) {
            AppStart.cloud.stop();
            AppStart.cloud = null;
        }
        return AppStart.cloud();
    }

    /**
     * An account on the cloud stand-in, made with the app's own sign-up requests (passcode read
     * from the "mail"), that agreed to the current terms of service at sign-up.
     */
    public static void account(String mail, String password) throws Exception {
        account(mail, password, true);
    }

    /** An account as {@link #account(String, String)}, agreed to the terms or not. */
    public static void account(String mail, String password, boolean termsAgreed) throws Exception {
        CloudServer cloud = AppStart.cloud();
        DataEntryAccount account = new DataEntryAccount();
        account.setMailaddress(mail);
        account.setPassword(password);
        assertEquals(ExResult.SUCCESS, new CloudEntryAccount(RuntimeEnvironment.getApplication()).sendRequest(account, null, 0));
        account.setPasscode(cloud.mailedPasscode(mail));
        assertEquals(ExResult.SUCCESS, new CloudRegistAccount(RuntimeEnvironment.getApplication()).sendRequest(account, 0));
        if (termsAgreed) {
            termsAgreed(mail, password);
        }
    }

    /**
     * The app's start screen (Login, after the splash). A register stand-in paired with the phone
     * (installed before) is found there: its "Register information" dialog is confirmed and the
     * register's information read (0008), leaving its SR001 row CONNECTED (each one's, if several).
     */
    public static Activity start() throws Exception {
        Activity login = Robolectric.buildActivity(Login.class).setup().visible().get();
        AppStart.settle(300);
        final ConnectDataBase_SR001 sr001 = new ConnectDataBase_SR001(login);
        if (!BluetoothAdapter.getDefaultAdapter().getBondedDevices().isEmpty() && sr001.SR001_ConnectStateConnectedRecordCountGet() == 0) {
            asked(R.string.dialog_title_get_ble_reg_info);
            positive();
            int paired = BluetoothAdapter.getDefaultAdapter().getBondedDevices().size();
            until("register information read", () -> sr001.SR001_ConnectStateConnectedRecordCountGet() >= paired, REGISTER_MS);
            AppStart.settle(500);
        }
        return login;
    }

    /**
     * The register stand-in, switched on and paired with the phone. Call before {@link #start} /
     * {@link #loggedIn}: the start reads its information, and loggedIn also takes it through its
     * first function screen, so it ends CONNECTED with its information and settings file.
     */
    public static RegisterStandIn pairedRegister(String serial) {
        return RegisterStandIn.install(serial, false);
    }

    /**
     * Log in through the app's screens: start → Log in → mail/password → end page → Home (started
     * and settled). With a paired register, Home's Register settings tile then opens its first
     * function screen once, whose "Register information" pass (confirmed) fetches the register's
     * settings file (9001), sets its Bluetooth X/Z flags (9002) and registers it on the cloud;
     * that screen is closed again.
     */
    public static HomeActivity loggedIn(String mail, String password) throws Exception {
        return loggedIn(start(), mail, password);
    }

    /** {@link #loggedIn(String, String)} from a start screen already open. */
    public static HomeActivity loggedIn(Activity login, String mail, String password) throws Exception {
        click(login, R.id.cloudserviceaccountsettingsstart_01_login_button);
        type(login, R.id.cloudserviceaccountsettingsstart_03_mailaddress_textview, mail);
        type(login, R.id.cloudserviceaccountsettingsstart_03_password_textview, password);
        click(login, R.id.cloudserviceaccountsettingsstart_ok);
        positive();
        until("login accepted", () -> login.findViewById(R.id.cloudserviceaccountsettingsstart_05_linearlayout).isShown(), 10000);
        click(login, R.id.cloudserviceaccountsettingsstart_ok);
        Intent home = AppStart.waitForNext(login, 5000);
        assertNotNull("no Home after login", home);
        ActivityController<HomeActivity> shown = Robolectric.buildActivity(HomeActivity.class, home).setup().visible();
        HomeActivity activity = shown.get();
        AppStart.settle(2000);
        Set<BluetoothDevice> paired = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        String regcode = paired.isEmpty() ? null : paired.iterator().next().getName();
        if (regcode != null && !new File(new PhoneInfo(activity).getSettingFile(regcode)).exists()) {
            click(activity, R.id.home_register_settings);
            Activity main = Robolectric.buildActivity(MainActivity.class, AppStart.waitForNext(activity, 5000)).setup().visible().get();
            asked(R.string.dialog_title_get_ble_reg_info);
            positive();
            // settings file fetched, then the cloud registration; the progress closes at the end
            until("register set up", () -> new File(new PhoneInfo(main).getSettingFile(regcode)).exists()
                    && !ShadowDialog.getLatestDialog().isShowing(), 60000);
            main.finish();
            shown.pause().resume(); // back on Home, which unlocks its tiles
            AppStart.settle(300);
        }
        return activity;
    }

    /** The account's consent to cloud upload refused, as by a user who declined it at sign-up. */
    public static void uploadDeclined(String mail, String password) throws Exception {
        DataEntryAccount account = new DataEntryAccount();
        account.setMailaddress(mail);
        account.setPassword(password);
        assertEquals(ExResult.SUCCESS, new CloudSendAcceptDateTime(RuntimeEnvironment.getApplication())
                .sendRequest(account, CloudSendAcceptDateTime.ACCEPTDATETIME_CLOUD, 0, null, null));
    }

    /**
     * The paired register's daily X report (Z with z) read into the phone as the Remote screen's
     * buttons run it (RegTransXZ): its sales files wait under XZ/ for the next upload.
     */
    public static void report(RegisterStandIn register, boolean z) throws Exception {
        RegTransXZ report = new RegTransXZ(RuntimeEnvironment.getApplication());
        report.sendRequest(register.serial, z ? 1 : 0, 1);
        until("report read", () -> report.getReceivesalesdatadeal() == RegReceiveSalesData.RECEIVESALESDATADEAL_END, 60000);
        report.progressDialogEnd();
        AppStart.settle(300);
    }

    /**
     * Taps a Home tile, confirming what Home asks first (its notices, the register information)
     * and tapping again while Home is busy, and starts the MainActivity it asks for (settled).
     */
    public static MainActivity tile(HomeActivity home, int tile) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(home, tile)).setup().visible().get();
        AppStart.settle(3000);
        return main;
    }

    /** Taps a Home tile as {@link #tile} does; returns what Home starts (a screen or a browser). */
    public static Intent tap(HomeActivity home, int tile) throws Exception {
        Intent[] next = new Intent[1];
        until("Home opens the tile", () -> {
            if ((next[0] = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()) != null) {
                return true;
            }
            Dialog top = ShadowDialog.getLatestDialog();
            if (top instanceof MaterialDialog && top.isShowing()) {
                ((MaterialDialog) top).getActionButton(DialogAction.POSITIVE).performClick();
            } else {
                home.findViewById(tile).performClick();
            }
            return (next[0] = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()) != null;
        }, 30000);
        return next[0];
    }

    /** Lets time pass on the shown screen, drawing it as the phone does (drawer and list animations run). */
    public static void frames(Activity activity, long millis) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    /** The account's consent to the cloud's current terms of service, as given at sign-up. */
    private static void termsAgreed(String mail, String password) throws Exception {
        CloudCheckAgreementStatus terms = new CloudCheckAgreementStatus(RuntimeEnvironment.getApplication());
        assertEquals(ExResult.SUCCESS, terms.sendRequest(2));
        JSONObject current = terms.getJsonResult();
        DataEntryAccount account = new DataEntryAccount();
        account.setMailaddress(mail);
        account.setPassword(password);
        assertEquals(ExResult.SUCCESS, new CloudSendAcceptDateTime(RuntimeEnvironment.getApplication()).sendRequest(account,
                CloudSendAcceptDateTime.ACCEPTDATETIME_SERVICE, 1, current.getString("language"), current.getString("version")));
    }

    /** Clicks a view the activity shows. */
    public static void click(Activity activity, int id) throws Exception {
        View view = activity.findViewById(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " not shown", view.isShown());
        view.performClick();
        AppStart.settle(300);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses OK on the dialog on top. */
    public static void positive() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog instanceof MaterialDialog && dialog.isShowing());
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.settle(300);
    }

    /** Lets the app run until a dialog with this title is on top. */
    public static void asked(int title) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(title);
        until("dialog " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && text.equals(((MaterialDialog) d).getTitleView().getText().toString());
        }, 30000);
    }

    /** Lets the app's threads and the main looper run for a while. */
    public static void settle(long millis) throws Exception {
        AppStart.settle(millis);
    }

    /** Lets the app run until the condition holds (fails after millis). */
    public static void until(String what, BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            AppStart.settle(100);
        }
    }
}
