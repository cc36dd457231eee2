/*
 * Checks which screen SplashScreen opens on a fresh device, and what it leaves in the local
 * databases. Each test seeds SR001 register rows or SP001 account values, then starts the splash
 * through launch(). launch() returns the Intent for the next activity and asserts that the splash
 * is finishing. A test may launch more than once, and the data it stored stays in place between
 * those launches.
 */
package jp.co.dradania.exconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch and route. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void newPhone() {
        // Resets the device before each test, so rows or settings left by an earlier test cannot
        // change the route.
        AppStart.freshDevice();
    }

    private static Intent launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = AppStart.waitForNext(splash, 10000);
        // Every route must close the splash, so each launch checks this before returning the next
        // Intent.
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void firstRunGoesToLoginAndDropsRegistersNeverConnected() throws Exception {
        PhoneCommon app = (PhoneCommon) RuntimeEnvironment.getApplication();
        ConnectDataBase_SR001 sr001 = new ConnectDataBase_SR001(app);
        sr001.SR001_Create(app);
        // Three registers are stored, one for each connect state, so the launch can be checked
        // against every kind of row.
        sr001.SR001_OneRecordInsert("EY240001100001", "00:11:22:33:44:01", "EY240001100001", "", ConnectDataBase_SR001.SR001_CONNECTSTATE_CONNECTED, app, "");
        sr001.SR001_OneRecordInsert("EY240001100002", "00:11:22:33:44:02", "EY240001100002", "", ConnectDataBase_SR001.SR001_CONNECTSTATE_NEW, app, "");
        sr001.SR001_OneRecordInsert("EY240001100003", "00:11:22:33:44:03", "EY240001100003", "", ConnectDataBase_SR001.SR001_CONNECTSTATE_NO_CONNECT, app, "");
        // a row is stored as new; pairing marks it connected or not connected
        sr001.SR001_RegConnectStateUpdate("EY240001100001", "00:11:22:33:44:01", ConnectDataBase_SR001.SR001_CONNECTSTATE_CONNECTED);
        // Only the first and third rows are updated, so the second keeps the state it was inserted
        // with.
        sr001.SR001_RegConnectStateUpdate("EY240001100003", "00:11:22:33:44:03", ConnectDataBase_SR001.SR001_CONNECTSTATE_NO_CONNECT);

        // The first run opens Login and keeps only the connected row: the count drops from 3 to 1,
        // and that row still reads as connected.
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
        assertEquals(1, sr001.SR001_RecordCountGet());
        assertEquals(ConnectDataBase_SR001.SR001_CONNECTSTATE_CONNECTED, sr001.SR001_RegConnectStateSearch("EY240001100001", "00:11:22:33:44:01"));
    }

    @Test
    public void accountWithSetupDoneGoesHomeButSetupNotDoneGoesToLogin() throws Exception {
        PhoneCommon app = (PhoneCommon) RuntimeEnvironment.getApplication();
        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(app);
        sp001.SP001_Create();
        // A cloud user id alone, with setup not done, still routes to Login.
        sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CLOUD_USERID, "user@example.com");
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());

        // Marks setup done for the same application, so the second launch in this test sees it.
        Login.LoginInfo.settingDone(app);
        Intent next = launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The false default means a missing extra fails the test, so Home must be sent the reload
        // flag set to true.
        assertTrue(next.getBooleanExtra("ARGUMENT_RELOAD", false));
    }
}
