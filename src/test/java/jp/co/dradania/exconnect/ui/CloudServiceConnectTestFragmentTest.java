/*
 * Runs three long actions from the app settings screen, each ending in a result dialog read
 * through AppSettings.dialogText. run taps the connect-test button, confirms, and polls until the
 * dialog text begins with the expected title. It returns the full text, which the assertions
 * compare as title and message joined by a bar. Effects are then checked on the register's job
 * list, the time in the result text, or the cloud's stored sales and settings.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Disconnect the register, test the cloud connection, send pending data now. */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceConnectTestFragmentTest {

    /** Taps the screen's one button, confirms, and waits for the result dialog. */
    private static String run(MainActivity main, int resultTitle) throws Exception {
        Given.click(main, R.id.cloudserviceconnecttest_button);
        Given.positive();
        String title = main.getString(resultTitle);
        // Matching only the title prefix lets callers compare the whole text afterwards; the 20000
        // limit is handed to Given.until.
        Given.until("result", () -> AppSettings.dialogText().startsWith(title), 20000);
        return AppSettings.dialogText();
    }

    @Test
    public void registerDisconnected() throws Exception {
        MainActivity main = AppSettings.open("disconnect@example.com");
        Given.click(main, R.id.regdisconnection_button);
        assertEquals(main.getString(R.string.regdiconnection_end_dialog_title) + "|" + main.getString(R.string.regdiconnection_end_dialog_message),
                run(main, R.string.regdiconnection_end_dialog_title));
        // The register's recorded jobs must include the code 0016 after the disconnect.
        assertTrue(AppSettings.register.jobs.contains("0016"));
    }

    @Test
    public void cloudConnectionTested() throws Exception {
        MainActivity main = AppSettings.open("cloudtest@example.com");
        AppSettings.advanced(main);
        Given.click(main, R.id.cloudserviceconnecttest_button);
        String result = run(main, R.string.cloudserviceconnecttest_end_ok_dialog_title);
        // The text must end in two digits, a colon, two digits, a dot and more digits, e.g.
        // 12:34.567; (?s) lets .* cross the line break between title and message.
        assertTrue(result, result.matches("(?s).*\\d\\d:\\d\\d\\.\\d+"));
    }

    @Test
    public void pendingDataSentNow() throws Exception {
        MainActivity main = AppSettings.open("send@example.com", true);
        // Today as eight digits, yyyyMMdd, used as both ends of the sales range.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        CloudReceiveSalesData sales = new CloudReceiveSalesData(main);
        // Before sending, the cloud holds no sales for today and no settings for this register, so
        // the non-empty result afterwards proves the send.
        assertEquals(ExResult.SUCCESS, sales.sendRequest(AppSettings.register.serial, 2, today, today));
        assertTrue(sales.getJsonResult().isEmpty());
        assertFalse(AppStart.cloud().hasSettings("send@example.com", AppSettings.register.serial));
        AppSettings.advanced(main);
        Given.click(main, R.id.senddatatocloudservice_button);
        assertEquals(main.getString(R.string.senddatatocloudservice_end_dialog_title) + "|" + main.getString(R.string.senddatatocloudservice_end_dialog_message),
                run(main, R.string.senddatatocloudservice_end_dialog_title));
        assertEquals(ExResult.SUCCESS, sales.sendRequest(AppSettings.register.serial, 2, today, today));
        assertFalse(sales.getJsonResult().isEmpty());
        assertTrue(AppStart.cloud().hasSettings("send@example.com", AppSettings.register.serial));
    }
}
