/*
 * Edits the first tax row on tab 4 and sends it, then checks the digits written into file 25. The
 * rate field takes at most four decimals, and the type and rounding are picked from lists.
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
public class TaxFragmentTest {

    /** A tax rate (four decimals at most), type and rounding edited and file 25 sent. */
    @Test
    public void editAndSend() throws Exception {
        MainActivity main = open("EY240123A12345");
        tab(main, 4, PGM);
        tap(main, R.id.dragListView, 0, R.id.textViewTaxRate);
        // Keying 7.12345 leaves 7.1234 in the field, because a fifth decimal digit is not taken.
        assertEquals("7.1234", tenkey("C7.12345"));
        Given.positive();
        tap(main, R.id.dragListView, 0, R.id.textViewTaxType);
        choose(2);
        tap(main, R.id.dragListView, 0, R.id.textViewTaxRounding);
        choose(1);
        // The label shows the rounding picked with choose(1).
        assertEquals("Round off", cell(main, R.id.dragListView, 0, R.id.textViewTaxRounding).getText().toString());

        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        // The rate is stored as eight digits with four implied decimals: 7.1234 becomes 0007 and
        // 1234.
        assertEquals("00071234", regDigits(25, 1, 68));
        // The type and rounding choices are checked as the digits the register receives, not as
        // the text shown on screen.
        assertEquals("50", regDigits(25, 1, 73));
        assertEquals("03", regDigits(25, 1, 74));
    }
}
