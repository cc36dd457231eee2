/*
 * Tests correcting today's Z gross amount on the cloud from the sales data maintenance screen. The
 * maintenance helper opens AppSettings with its second argument true, which the helper's comment
 * ties to a prior Z report, then sends the sales to the cloud and waits for the end dialog. It
 * then returns to the menu, waits for the menu's dialog to close, opens maintenance and types the
 * password. grossOnCloud reads today's total with request type 2. The correction test compares
 * that total before and after adding 1500, and also checks the figure the screen shows.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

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
import org.robolectric.shadows.ShadowDialog;

/** Today's Z totals on the cloud corrected after the cloud password is entered again. */
@RunWith(RobolectricTestRunner.class)
public class SalesDataMaintenanceFragmentTest {

    /** After a Z report, its sales sent to the cloud (Send data), the screen opened and the password typed. */
    private static MainActivity maintenance(String mail, String password) throws Exception {
        // The second argument true makes AppSettings.open set up the Z report that the send below
        // uploads.
        MainActivity main = AppSettings.open(mail, true);
        AppSettings.advanced(main);
        Given.click(main, R.id.senddatatocloudservice_button);
        Given.click(main, R.id.cloudserviceconnecttest_button);
        Given.positive();
        String sent = main.getString(R.string.senddatatocloudservice_end_dialog_title);
        // Polls for up to 30 s until the send's end dialog is showing, then closes it.
        Given.until("sent", () -> AppSettings.dialogText().startsWith(sent), 30000);
        Given.positive();
        main.getSupportFragmentManager().popBackStackImmediate(); // back on the menu, which asks for the plan again
        // The maintenance button is clicked only after the dialog the menu opens has closed.
        Given.until("plan read", () -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        Given.click(main, R.id.salesdatamaintenance_button);
        enter(password);
        return main;
    }

    private static void enter(String text) throws Exception {
        ((EditText) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView()).setText(text);
        Given.positive();
    }

    /** Today's gross amount (record 1 of the fixed totals) as the cloud sums it. */
    private static long grossOnCloud(MainActivity main) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        CloudReceiveSalesData sales = new CloudReceiveSalesData(main);
        assertEquals(ExResult.SUCCESS, sales.sendRequest(AppSettings.register.serial, 2, today, today));
        // Reads amount from the first JSON object; the sent Z data must give at least one object.
        return sales.getJsonResult().getJSONObject(0).getLongValue("amount");
    }

    @Test
    public void grossAmountCorrected() throws Exception {
        MainActivity main = maintenance("correct@example.com", AppSettings.PASSWORD);
        // Settling lets the screen load the totals before its label is read.
        AppStart.settle(1500);
        long gross = grossOnCloud(main);
        TextView original = main.findViewById(R.id.data_0001amount_org_textview);
        String shown = original.getText().toString();
        // Only digits are compared, so separators and a sign are ignored: a label of "-1,200"
        // matches a cloud total of -1200 through Math.abs.
        assertTrue(shown, gross != 0 && shown.replaceAll("[^0-9]", "").equals(String.valueOf(Math.abs(gross))));

        Given.click(main, R.id.data_0001amount_textview);
        // The typed 1500 is added to the current total, not used in place of it.
        enter("1500");
        Given.click(main, R.id.salesdatamaintenance_deal_button);
        Given.positive();
        String done = main.getString(R.string.salesdatamaintenance_end_dialog_title);
        Given.until("corrected", () -> AppSettings.dialogText().startsWith(done), 30000);
        // The cloud total grows by exactly the typed amount, for example 2000 becomes 3500.
        assertEquals(gross + 1500, grossOnCloud(main));
        // The label showing the original amount is refreshed with the new cloud total.
        assertEquals(String.valueOf(Math.abs(gross + 1500)), original.getText().toString().replaceAll("[^0-9]", ""));
    }

    @Test
    public void wrongPasswordLeavesTheScreen() throws Exception {
        MainActivity main = maintenance("refused@example.com", "secret2");
        // The wrong password is refused with the same error text as a refused initialisation.
        assertEquals(main.getString(R.string.dialog_title_error) + "|" + main.getString(R.string.deal_error_end_dialog_message), AppSettings.dialogText());
        Given.positive();
        // The menu's maintenance button is visible again, so the screen returned to the menu
        // instead of showing the totals.
        assertTrue(main.findViewById(R.id.salesdatamaintenance_button).isShown());
    }
}
