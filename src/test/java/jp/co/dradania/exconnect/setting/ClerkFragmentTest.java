/*
 * Opens register settings for a paired register and edits the second clerk on the PGM-protected
 * clerk tab: name, code and permission. It then sends, and reads record 2 of the register's file 7
 * back. Screen row 1 maps to that record 2.
 */
package jp.co.dradania.exconnect.setting;

import static jp.co.dradania.exconnect.setting.RegisterSettingsScreen.*;
import static org.junit.Assert.assertEquals;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClerkFragmentTest {

    /** A clerk's name, code (four digits at most) and permission edited and file 7 sent. */
    @Test
    public void editAndSend() throws Exception {
        MainActivity main = open("EY240123A12345");
        tab(main, 3, PGM);
        tap(main, R.id.dragListView, 1, R.id.textViewClerkName);
        type(R.id.editTextInput, "ANNA");
        Given.positive();
        tap(main, R.id.dragListView, 1, R.id.textViewClerkPassword);
        // C clears, then five digits are pressed, but the display stops at four, so the trailing 0
        // is dropped.
        assertEquals("4321", tenkey("C43210"));
        Given.positive();
        tap(main, R.id.dragListView, 1, R.id.textViewClerkPermission);
        // The second entry of the permission list shows as "Not allowed".
        choose(1);
        assertEquals("Not allowed", cell(main, R.id.dragListView, 1, R.id.textViewClerkPermission).getText().toString());

        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        assertEquals("ANNA", reg.text(7, 2));
        // regDigits reads the packed-BCD fields of the register's own file. Field 31 holds the
        // four-digit code.
        assertEquals("4321", regDigits(7, 2, 31));
        assertEquals("0000000001", regDigits(7, 2, 14));
    }
}
