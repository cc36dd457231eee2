/*
 * Tests receiving register settings and then sending them, a reception that goes on after its
 * screen is closed, and sending a past backup back to the register. Counts of "9001" and "9002"
 * entries in AppSettings.register.jobs measure how many receptions and transmissions ran. Each
 * check compares a count taken just before an action with the count after it, so jobs run while
 * the screen was opening are not included. confirm presses OK on a confirmation and waits for the
 * dialog titled with the expected result.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.util.Collections;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register settings received and sent (with the cloud copy), a past backup restored. */
@RunWith(RobolectricTestRunner.class)
public class RegisterSettingsTransmissionReceptionFragmentTest {

    /** Confirms and waits for the result dialog; returns its text. */
    private static String confirm(MainActivity main, int resultTitle) throws Exception {
        // OK is pressed first, then the dialog text is polled for up to 30 s until it starts with
        // the result title; the full "title|message" text is returned.
        Given.positive();
        String title = main.getString(resultTitle);
        Given.until("result", () -> AppSettings.dialogText().startsWith(title), 30000);
        return AppSettings.dialogText();
    }

    private static int sent() {
        // Counts every "9002" entry the register has recorded so far.
        return Collections.frequency(AppSettings.register.jobs, "9002");
    }

    @Test
    public void settingsReceivedThenSent() throws Exception {
        MainActivity main = AppSettings.open("transfer@example.com");
        Given.click(main, R.id.regsettingstransmissionreception_button);
        // Taken after the screen opens, so only the reception started below is counted.
        int received = Collections.frequency(AppSettings.register.jobs, "9001");
        Given.click(main, R.id.regsettingsreception_button);
        assertEquals(main.getString(R.string.regsettingsreception_end_dialog_title) + "|" + main.getString(R.string.regsettingsreception_end_dialog_message),
                confirm(main, R.string.regsettingsreception_end_dialog_title));
        // Closes the result dialog before the register, cloud and backup folder are checked.
        Given.positive();
        assertEquals(received + 1, Collections.frequency(AppSettings.register.jobs, "9001"));
        assertTrue(AppStart.cloud().hasSettings("transfer@example.com", AppSettings.register.serial));
        // Reception leaves at least one file in the serial's AUTOPGMBACK folder on the phone.
        assertTrue(new File(main.getFilesDir(), AppSettings.register.serial + "/AUTOPGMBACK").list().length > 0);

        int before = sent();
        Given.click(main, R.id.regsettingstransmission_button);
        assertEquals(main.getString(R.string.regsettingstransmission_end_dialog_title) + "|" + main.getString(R.string.regsettingstransmission_end_dialog_message),
                confirm(main, R.string.regsettingstransmission_end_dialog_title));
        // One transmission means exactly one more "9002" job, for example 2 before and 3 after.
        assertEquals(before + 1, sent());
    }

    @Test
    public void screenClosedWhileReceivingEndsQuietly() throws Exception {
        MainActivity main = AppSettings.open("closed@example.com");
        Given.click(main, R.id.regsettingstransmissionreception_button);
        int received = Collections.frequency(AppSettings.register.jobs, "9001");
        Given.click(main, R.id.regsettingsreception_button);
        Given.positive();
        // the screen goes while the task runs, as when the system closes it
        main.getSupportFragmentManager().popBackStackImmediate();
        // Waits until the reception reaches the register, then settles 3 s more so a repeated job
        // would also show up in the count.
        Given.until("received", () -> Collections.frequency(AppSettings.register.jobs, "9001") > received, 30000);
        Given.settle(3000);
        // Exactly one more reception, so the task neither stopped early nor ran twice.
        assertEquals(received + 1, Collections.frequency(AppSettings.register.jobs, "9001"));
    }

    @Test
    public void pastBackupRestored() throws Exception {
        MainActivity main = AppSettings.open("backup@example.com");
        Given.click(main, R.id.regsettingstransmissionreception_button);
        Given.click(main, R.id.past_regsettingstransmission_button);
        ListView backups = main.findViewById(R.id.select_pastbackupsetting_selectreg_listview);
        // At least one backup must be listed; item 0 is then the one sent.
        assertTrue(backups.getCount() > 0);
        int before = sent();
        shadowOf(backups).performItemClick(0);
        assertEquals(main.getString(R.string.regsettingstransmission_end_dialog_title) + "|" + main.getString(R.string.regsettingstransmission_end_dialog_message),
                confirm(main, R.string.regsettingstransmission_end_dialog_title));
        assertEquals(before + 1, sent());
        // Sending a backup also leaves the register's settings on the cloud for this account.
        assertTrue(AppStart.cloud().hasSettings("backup@example.com", AppSettings.register.serial));
    }
}
