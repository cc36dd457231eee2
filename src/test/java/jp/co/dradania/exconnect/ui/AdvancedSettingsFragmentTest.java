/*
 * Runs the advanced settings menu against the cloud and the registers. On a free plan every menu
 * button is shown and enabled. When a local HTTP server answers the plan request with a paid plan,
 * withdrawal is disabled. A plan answer held back until the user has moved on must not rebuild the
 * menu. Adding a second register leaves two connected records.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.register.RegisterStandIn;

/** The advanced settings menu, another register added; the withdrawal lock. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsFragmentTest {

    /**
     * These are the eight menu buttons that must each be shown and enabled on a free plan.
     */
    private static final int[] BUTTONS = {R.id.regconnecttest_button, R.id.cloudserviceconnecttest_button,
            R.id.senddatatocloudservice_button, R.id.salesdatamaintenance_button, R.id.copyregsettings_button,
            R.id.register_add_button, R.id.initialization_button, R.id.withdrawalfromservice_button};

    @Test
    public void menuWithCloudOnAndFreePlan() throws Exception {
        MainActivity main = AppSettings.open("advanced@example.com");
        AppSettings.advanced(main);
        AppStart.settle(1000);
        assertEquals(main.getString(R.string.advancedsettings_title), ((TextView) main.findViewById(R.id.title)).getText().toString());
        for (int id : BUTTONS) {
            // The resource entry name is the assertion message, so a failure names the button that
            // was hidden or disabled.
            assertTrue(main.getResources().getResourceEntryName(id), main.findViewById(id).isShown() && main.findViewById(id).isEnabled());
        }
        assertEquals("", ((TextView) main.findViewById(R.id.maintenance_button)).getText().toString());
    }

    @Test
    public void withdrawalLockedOnPaidPlan() throws Exception {
        MainActivity main = AppSettings.open("paid@example.com");
        // A latch of zero lets the server answer at once.
        HttpServer premium = paidPlanServer(main, new CountDownLatch(0));
        AppSettings.advanced(main);
        AppStart.settle(1500);
        assertFalse(main.findViewById(R.id.withdrawalfromservice_button).isEnabled());
        premium.stop(0);
    }

    @Test
    public void subScreenOpenedBeforeThePlanArrives() throws Exception {
        MainActivity main = AppSettings.open("early@example.com");
        // The server holds its answer until this latch is counted down, after the user has left
        // the menu.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer premium = paidPlanServer(main, left);
        Given.click(main, R.id.advancedsettings_button);
        // Cancelling the progress dialog lets the sub-screen open while the plan request is still
        // waiting.
        ShadowDialog.getLatestDialog().cancel(); // Back on the progress
        Given.click(main, R.id.cloudserviceconnecttest_button);
        left.countDown();
        AppStart.settle(1500);
        // After the late answer arrives, the withdrawal button is absent, meaning the menu was not
        // rebuilt over the sub-screen.
        assertNull(main.findViewById(R.id.withdrawalfromservice_button));
        premium.stop(0);
    }

    /** A cloud that answers every request with a paid plan once released, and the app pointed at it. */
    private static HttpServer paidPlanServer(MainActivity main, CountDownLatch release) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the app's
        // server address.
        HttpServer premium = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets this one reply, which the app treats as a paid plan.
        byte[] answer = "{\"errorcode\":0,\"service\":[{\"pno\":\"122\",\"bregular\":\"1\",\"purchasestatus\":0}]}"
                .getBytes(StandardCharsets.UTF_8);
        premium.createContext("/", ex -> {
            try {
                // The wait has a 10 s limit, so a latch that is never released only delays the
                // answer and does not block it.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the answer is still sent.
                Thread.currentThread().interrupt();
            }
            // The content length must be sent before the body is written.
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        premium.start();
        // commit writes the developer-mode server address synchronously, so the app's next cloud
        // request already goes to the local server.
        main.getSharedPreferences(SwitchServerFragment.DEVELOPER_MODE, Context.MODE_PRIVATE).edit()
                .putString(SwitchServerFragment.SERVER_STRING, "http://127.0.0.1:" + premium.getAddress().getPort() + "/api/").commit();
        return premium;
    }

    @Test
    public void anotherRegisterAdded() throws Exception {
        MainActivity main = AppSettings.open("add@example.com");
        RegisterStandIn second = AppSettings.addRegister(main, "EY240001100002");
        // Two records means the register paired by open plus the one just added.
        assertEquals(2, new ConnectDataBase_SR001(main).SR001_ConnectStateConnectedRecordCountGet());
        assertTrue(second.jobs.contains("0008"));
    }
}
