/*
 * Two flows on the PGM-protected department tab. In the first, department 0 gets a name and price,
 * its row is dragged onto row 1, file 5 is sent, and a search by name narrows the list. In the
 * second, a second register is installed and given the same AUTOPGM folder. The right arrow then
 * moves to that register, and the test checks that the container ends up holding one screen, not
 * two.
 */
package jp.co.dradania.exconnect.setting;

import static jp.co.dradania.exconnect.setting.RegisterSettingsScreen.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.ui.CopyRegisterSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.register.RegisterStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DepartmentFragmentTest {

    /** Name and price edited, row 1 dragged onto row 2, file 5 sent; then a search by name. */
    @Test
    public void editDragSendSearch() throws Exception {
        MainActivity main = open("EY240123A12345");
        tab(main, 1, PGM);
        tap(main, R.id.dragListView, 0, R.id.textViewDepartCharacter);
        type(R.id.editTextInput, "FRUIT");
        Given.positive();
        tap(main, R.id.dragListView, 0, R.id.textViewDepartUnitPrice);
        // C clears the pad, then 120 is entered, which shows as $120.
        tenkey("C120");
        Given.positive();
        // After the drag, the edited department sits at screen row 1.
        drag(main, R.id.dragListView, 0, R.id.textViewDepartCharacter, 1);
        assertEquals("FRUIT", cell(main, R.id.dragListView, 1, R.id.textViewDepartCharacter).getText().toString());
        assertEquals("$120", cell(main, R.id.dragListView, 1, R.id.textViewDepartUnitPrice).getText().toString());

        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        // The register's file 5 records 1 and 2 both read FRUIT, and record 3 still holds OTHER.
        assertEquals("FRUIT", reg.text(5, 1));
        assertEquals("FRUIT", reg.text(5, 2));
        // Record 2 holds the price as eight BCD digits.
        assertEquals("00000120", regDigits(5, 2, 15));
        assertEquals("OTHER", reg.text(5, 3));

        Given.click(main, R.id.buttonSearch);
        type(R.id.editTextInput, "OTH");
        Given.positive();
        // Waits for the filtered list to rebuild before counting its rows.
        AppStart.settle(1000);
        // "OTH" matches only OTHER, so one row remains.
        assertEquals(1, ((ListView) main.findViewById(R.id.dragListView)).getCount());
        assertEquals("OTHER", cell(main, R.id.dragListView, 0, R.id.textViewDepartCharacter).getText().toString());
    }

    /** Another register picked while the department tab is shown: its screen replaces the first one's. */
    @Test
    public void anotherRegisterReplacesTheScreen() throws Exception {
        // A second serial is installed before the screen opens, so there is another register to
        // switch to.
        RegisterStandIn second = RegisterStandIn.install("EY240123A12346", false);
        MainActivity main = open("EY240123A12345");
        File files = main.getFilesDir();
        // Fills the second serial's AUTOPGM folder from the first one's, so the second register
        // has settings to show.
        CopyRegisterSettingsFragment.copyTransfer(new File(files, reg.serial + "/AUTOPGM"), new File(files, second.serial + "/AUTOPGM"));
        tab(main, 1, PGM);
        Given.click(main, R.id.rightArrow);
        Given.frames(main, 1000);
        // Exactly one child means the new register's screen replaced the first one's instead of
        // being added beside it.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.layoutRegisterCotainer)).getChildCount());
    }
}
