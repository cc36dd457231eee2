/*
 * Takes a new user from the app's first start through pairing a register and registering it on the
 * cloud, then checks how the SR001 table treats two rows that share one Bluetooth address. The
 * first test presses the start dialog's add option, answers the location permission request and
 * picks the scanned serial from the list dialog. It then confirms two dialogs and polls until the
 * SR001 table holds one connected row. Only after that does it log in, so Home can fetch the
 * register's settings and register it on the cloud. The second test works on the SR001 table
 * directly, with no screens.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.ListView;

import java.util.Arrays;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.CloudGetRegInfo;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.regfile.logical.File022GEN;
import jp.co.dradania.exconnect.regfile.physical.FileAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.register.RegisterStandIn;

/** Pair and register a cash register, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RegInfoTest {

    /**
     * Given.account creates the account with these values and Given.loggedIn logs in with the same
     * pair, so they must stay equal.
     */
    private static final String MAIL = "shop@example.com";
    private static final String PASSWORD = "secret1";

    @Test
    public void pairRegisterFromTheStart() throws Exception {
        Given.newUser();
        Given.account(MAIL, PASSWORD);
        Activity login = Given.start();
        // no register paired yet: the start says so and offers to add one
        Dialog link = ShadowDialog.getLatestDialog();
        // The start dialog has to be showing before the register exists and before its add option
        // is clicked.
        assertTrue(link.isShowing());
        // The returned register records every job it receives in jobs, and its serial is the value
        // expected as the first entry of the scan list.
        RegisterStandIn reg = Given.pairedRegister("EY240123A12345");
        link.findViewById(R.id.link_dialog_textview04).performClick();
        // the location permission the scan needs, allowed by the user
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Comparing lists checks both the two permissions and their order, coarse before fine.
        assertEquals(Arrays.asList(location), Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        shadowOf(login.getApplication()).grantPermissions(location);
        // The grant is made in the shadow application and then delivered to the activity's
        // callback with request code 1 and one PERMISSION_GRANTED per requested permission.
        login.onRequestPermissionsResult(1, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Settling lets the scan fill the list dialog before that dialog is read.
        AppStart.settle(500);

        ListView registers = ShadowDialog.getLatestDialog().findViewById(R.id.listview_dialog_listview);
        assertEquals(reg.serial, registers.getAdapter().getItem(0));
        registers.performItemClick(registers.getChildAt(0), 0, 0);
        AppStart.settle(500);
        // The finish question comes first and the question about reading the register's info
        // second; each is confirmed in that order.
        Given.asked(R.string.addregsettings_finish_dialog_title);
        Given.positive();
        Given.asked(R.string.dialog_title_get_ble_reg_info);
        Given.positive();
        ConnectDataBase_SR001 sr001 = new ConnectDataBase_SR001(login);
        // Polls the SR001 table until exactly one row is in the connected state, giving up after
        // Given.REGISTER_MS.
        Given.until("register connected", () -> sr001.SR001_ConnectStateConnectedRecordCountGet() == 1, Given.REGISTER_MS);

        // List equality means pairing sent exactly these two jobs, in this order, and no others.
        assertEquals(Arrays.asList("0010", "0008"), reg.jobs);
        assertEquals(ConnectDataBase_SR001.SR001_CONNECTSTATE_CONNECTED, sr001.SR001_RegConnectStateSearch(reg.serial, reg.address));
        // A non-empty info array must be stored under the same serial and address pair.
        assertTrue(sr001.SR001_RegInfoSearch(reg.serial, reg.address).length > 0);

        // logged in, the first function screen takes the register's settings and registers it on the cloud
        HomeActivity home = Given.loggedIn(login, MAIL, PASSWORD);
        // Logging in alone makes the register receive job "9001".
        assertTrue(reg.jobs.contains("9001"));
        String settings = new PhoneInfo(home).getSettingFile(reg.serial);
        FileAll file = new FileAll(settings, false);
        // The settings file is read by serial, parsed and scanned, and both File022GEN views are
        // built over this same scanned FileAll.
        file.scan(false);
        assertTrue(new File022GEN(file).isBluetoothXDataMobile() && new File022GEN(file).isBluetoothZDataMobile());
        // The cloud request for this serial has to end with ExResult.SUCCESS.
        assertEquals(ExResult.SUCCESS, new CloudGetRegInfo(home).sendRequest(reg.serial));
    }

    @Test
    public void pairedAddressStoredTwiceNeitherConnected() throws Exception {
        // Resets the device, so the table below is created fresh and holds only the two rows
        // inserted here.
        AppStart.freshDevice();
        PhoneCommon app = (PhoneCommon) RuntimeEnvironment.getApplication();
        ConnectDataBase_SR001 sr001 = new ConnectDataBase_SR001(app);
        sr001.SR001_Create(app);
        // Both rows share the address ending 44:01 but have different serials, and both start in
        // state NEW.
        sr001.SR001_OneRecordInsert("EY240001100001", "00:11:22:33:44:01", "", "EY240001100001", ConnectDataBase_SR001.SR001_CONNECTSTATE_NEW, app, "1");
        sr001.SR001_OneRecordInsert("EY240001100002", "00:11:22:33:44:01", "", "EY240001100002", ConnectDataBase_SR001.SR001_CONNECTSTATE_NEW, app, "1");
        // nothing to take over from: both rows stay as they are
        sr001.SR001_chkbdcode_recordadjust("EY240001100002", "00:11:22:33:44:01", app);
        // A count of 2 shows that the adjustment neither merged nor deleted a row.
        assertEquals(2, sr001.SR001_RecordCountGet());
    }
}
