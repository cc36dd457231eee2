/*
 * Robolectric test of the hidden maintenance tools in advanced app settings. It unlocks them by
 * repeated taps on a blank button, exports the register's files to the path offered in a dialog
 * and checks that one exported file exists, then opens the database viewer and checks the register
 * table's single row.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The hidden maintenance tools: files taken out, the register table shown. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceFragmentTest {

    @Test
    public void hiddenToolsTakeFilesAndShowTables() throws Exception {
        MainActivity main = AppSettings.open("maintenance@example.com");
        // File export needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        AppSettings.advanced(main);
        // The button stays blank through ten taps; the eleventh tap after the loop opens the
        // tools.
        for (int tap = 1; tap <= 10; tap++) {
            assertEquals("", ((TextView) main.findViewById(R.id.maintenance_button)).getText().toString());
            Given.click(main, R.id.maintenance_button);
        }
        Given.click(main, R.id.maintenance_button);

        Given.click(main, R.id.takefiles_button);
        // The dialog's custom view is the EditText that holds the export folder, so the path is
        // read before confirming.
        EditText path = (EditText) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        File out = new File(path.getText().toString());
        Given.positive();
        assertEquals(main.getString(R.string.takefiles_deal_end), ShadowToast.getTextOfLatestToast());
        // Exports are grouped by register serial, so this file lands under a folder named for the
        // serial.
        assertTrue(new File(out, AppSettings.register.serial + "/AUTOPGM/FILE092P.092").exists());

        Given.click(main, R.id.dbmanagement_button);
        shadowOf((ListView) main.findViewById(R.id.dbtableselectlistview)).performItemClick(1); // SR001
        AppStart.settle(500);
        ListView rows = main.findViewById(R.id.dbtablerecorddsplistview);
        // The table holds one record, and its first column is the register's serial.
        assertEquals(1, rows.getCount());
        assertEquals(AppSettings.register.serial, ((TextView) rows.getChildAt(0).findViewById(R.id.dbtablerecord_raw1)).getText().toString());
    }
}
