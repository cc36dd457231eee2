/*
 * Fills in the receipt tab and then sends. The form covers a two-line store name, the logo and
 * commercial message options, and a POP image chosen by amount. Entering 1550 must raise the
 * restriction error; 1500 is accepted. After sending, the test reads file 32 records 1 and 2 and
 * several file 22 fields from the register. It then leaves the tab and comes back without a
 * password, sends again, and checks that the POP condition digit is unchanged.
 */
package jp.co.dradania.exconnect.setting;

import static jp.co.dradania.exconnect.setting.RegisterSettingsScreen.*;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReceiptFragmentTest {

    /**
     * Store name, logo use, commercial message printed, and a POP image by amount (two leading
     * digits then zeros: 1550 is refused with the code's message, 1500 taken), then the receipt
     * files sent; read again, the form keeps the POP condition.
     */
    @Test
    public void editAndSend() throws Exception {
        MainActivity main = open("EY240123A12345");
        tab(main, 6, PGM);
        EditText name = main.findViewById(R.id.storeNameEditText);
        // The field takes focus before the text is set and loses it after, as in a user's edit.
        name.requestFocus();
        // Each line of the text goes to its own record in file 32.
        name.setText("HILLTOP CAFE\nMAIN ST 9");
        main.findViewById(R.id.textviewDummy).requestFocus();
        Given.click(main, R.id.storeNameStamp);
        Given.click(main, R.id.commercialPrint);

        // Steps through the POP screens: open the setup, turn POP on, go next, choose by amount,
        // go next.
        Given.click(main, R.id.popViewSet);
        Given.click(main, R.id.usePopView);
        Given.click(main, R.id.usePopViewNext);
        Given.click(main, R.id.popForAmount);
        Given.click(main, R.id.popViewSettingNext);
        Given.click(main, R.id.textViewPopForAmount1);
        // 1550 has three non-zero leading digits, so it breaks the rule of two leading digits
        // followed by zeros.
        tenkey("C1550");
        Given.positive();
        Given.asked(R.string.error_title_receipt_setting_pop_for_amount);
        assertEquals(main.getString(R.string.error_message_receipt_setting_pop_for_amount_restriction),
                dialog().getContentView().getText().toString());
        Given.positive();
        Given.click(main, R.id.textViewPopForAmount1);
        tenkey("C1500");
        Given.positive();
        // 1500 is accepted and shown as $1,500.
        assertEquals("$1,500", ((TextView) main.findViewById(R.id.textViewPopForAmount1)).getText().toString());

        // Three back presses leave the POP screens so Send is reachable on the receipt form.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        AppStart.settle(500);
        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        assertEquals("HILLTOP CAFE", reg.text(32, 1));
        assertEquals("MAIN ST 9", reg.text(32, 2));
        assertEquals("2000100000", regDigits(22, 21, 14));
        // The sixth digit of record 30 is the POP condition by amount. The second send at 595
        // checks it again.
        assertEquals("3", regDigits(22, 30, 14).substring(5, 6));
        assertEquals("0152", regDigits(22, 32, 14).substring(0, 4));

        // the receipt form read again keeps the stored POP condition (by amount)
        tab(main, 0, null);
        tab(main, 6, null);
        AppStart.settle(1500);
        // Sends with no edits. The digit must still be 3, so the reloaded form kept the stored
        // condition.
        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        assertEquals("3", regDigits(22, 30, 14).substring(5, 6));
    }
}
