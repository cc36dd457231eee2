/*
 * Checks that the report ticks made on tab 7 and sent land as digits in file 29, and that
 * receiving replaces an unsent tick with the register's state. The PGM password opens the tab. The
 * send has to come before the receive, because the receive is expected to bring back exactly what
 * was sent.
 */
package jp.co.dradania.exconnect.setting;

import static jp.co.dradania.exconnect.setting.RegisterSettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix one screen size and density, so layouts and taps behave the same on every
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemoteSettingFragmentTest {

    /** PLU and hourly reports added to the batch X/Z report, file 29 sent; a later change undone by receiving it. */
    @Test
    public void reportOptionsSentAndReceived() throws Exception {
        MainActivity main = open("EY240123A12345");
        tab(main, 7, PGM);
        Given.click(main, R.id.checkBoxPLU);
        Given.click(main, R.id.checkBoxTime);
        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        // The same digit string is expected from both reads of file 29, which differ only in their
        // second argument, so the send must write the ticks to both.
        assertEquals("15111217141900000000", regDigits(29, 1, 81));
        assertEquals("15111217141900000000", regDigits(29, 4, 81));

        // This tick is never sent, so the register still holds the state from the send above.
        Given.click(main, R.id.checkBoxGroup);
        transfer(main, R.id.buttonReceive, R.string.regsettingsreception_end_dialog_title);
        CheckBox group = main.findViewById(R.id.checkBoxGroup), plu = main.findViewById(R.id.checkBoxPLU);
        // The receive overwrites the local screen: the unsent group tick is gone, while the PLU
        // tick sent earlier comes back ticked.
        assertTrue(!group.isChecked() && plu.isChecked());
    }
}
