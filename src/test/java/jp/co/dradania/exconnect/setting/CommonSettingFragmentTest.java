package jp.co.dradania.exconnect.setting;

import static jp.co.dradania.exconnect.setting.RegisterSettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.regfile.logical.File022GEN;
import jp.co.dradania.exconnect.setting.util.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommonSettingFragmentTest {

    /**
     * Key tone off and SD save error on are written to the phone's file 22 at once (the
     * error setting turns Z data reception on with it), then file 22 is sent.
     */
    @Test
    public void checkBoxesSavedAtOnceAndSent() throws Exception {
        // Opens the common settings tab and checks that each checkbox click is written to the
        // phone's copy of file 22 straight away, with no Send. A click on SD save error turns Z
        // data reception back on. Only after that does Send copy file 22 to the register, whose
        // BCD fields are then read.
        MainActivity main = open("EY240123A12345");
        tab(main, 5, PGM);
        CheckBox keyTone = main.findViewById(R.id.checkBoxKeyTone), zData = main.findViewById(R.id.checkBoxReceiveZData);
        // Key tone starts checked, so one click turns it off.
        assertTrue(keyTone.isChecked());
        Given.click(main, R.id.checkBoxKeyTone);
        Given.click(main, R.id.checkBoxReceiveZData);
        // Reads file 22 from the phone before any Send: the Z data click is already stored as off.
        // This sets up the next step.
        assertFalse(new File022GEN(FileHelper.getRegFileAll()).isBluetoothZDataMobile());
        Given.click(main, R.id.checkBoxSdSaveError);
        // Checking SD save error turns the Z data box back on.
        assertTrue(zData.isChecked());
        File022GEN local = new File022GEN(FileHelper.getRegFileAll());
        assertFalse(local.isBeepOnKey());
        // Both the mobile flag and its backup flag are set together.
        assertTrue(local.isBluetoothZDataMobile() && local.isBluetoothZDataMobileBackup());

        transfer(main, R.id.buttonSend, R.string.regsettingstransmission_end_dialog_title);
        // Only now, after Send, are the register's own record 6 and record 33 read.
        assertEquals("0000200000", regDigits(22, 6, 14));
        assertEquals("0000000016", regDigits(22, 33, 14));
    }
}
