/*
 * Edits the second PLU on the PGM-protected item tab, sends file 4, and reads record 2 of the
 * register's file back.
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
public class ItemFragmentTest {

    /** A PLU's name and price (eight digits at most here) edited and file 4 sent. */
    @Test
    public void editAndSend() throws Exception {
        MainActivity main = open("EY240123A12345");
        tab(main, 2, PGM);
        tap(main, R.id.listView, 1, R.id.textViewItemName);
        type(R.id.editTextInput, "GREEN TEA");
        Given.positive();
        tap(main, R.id.listView, 1, R.id.textViewPrice);
        // Nine digits are pressed but the display holds eight, so the 9 is refused.
        assertEquals("12345678", tenkey("C123456789"));
        // C clears the eight digits before the real price is entered.
        tenkey("C320");
        Given.positive();
        assertEquals("GREEN TEA", cell(main, R.id.listView, 1, R.id.textViewItemName).getText().toString());

        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        assertEquals("GREEN TEA", reg.text(4, 2));
        // Screen row 1 maps to record 2, and the price is stored as eight BCD digits.
        assertEquals("00000320", regDigits(4, 2, 15));
    }
}
