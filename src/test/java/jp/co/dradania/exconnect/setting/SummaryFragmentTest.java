package jp.co.dradania.exconnect.setting;

import static jp.co.dradania.exconnect.setting.RegisterSettingsScreen.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.regfile.logical.File005DEPT;
import jp.co.dradania.exconnect.setting.util.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SummaryFragmentTest {

    /**
     * An edited department shows as not sent and ticked; with the receipt group ticked too,
     * both are received again: department file 5 and the EY240's receipt files.
     */
    @Test
    public void changedGroupsReceived() throws Exception {
        MainActivity main = open("EY240123A12345");
        tab(main, 1, PGM);
        tap(main, R.id.dragListView, 0, R.id.textViewDepartCharacter);
        type(R.id.editTextInput, "FRUIT");
        Given.positive();
        tab(main, 0, null);
        assertEquals("Not sent", cell(main, R.id.listViewSummary, 1, R.id.textViewSummaryStatus).getText().toString());
        tap(main, R.id.listViewSummary, 7, R.id.imageButtonSummaryCheck);

        transfer(main, R.id.buttonSummaryReceive, R.string.regsettingsreception_end_dialog_title);
        assertEquals(Arrays.asList(5, 22, 32, 47, 78, 79, 80, 81, 82), reg.asked);
        assertEquals("Received", cell(main, R.id.listViewSummary, 1, R.id.textViewSummaryStatus).getText().toString());
        assertEquals("Received", cell(main, R.id.listViewSummary, 7, R.id.textViewSummaryStatus).getText().toString());
        File005DEPT dept = new File005DEPT(FileHelper.getRegFileAll());
        dept.setRecordNumber(1);
        assertEquals("FOOD", dept.readCharacter().trim());
    }

    /** The receipt group's files depend on the model: an EY220 for Japan has no POP 2-5 but the address and invoice images. */
    @Test
    public void receiptFilesOfEY220() throws Exception {
        MainActivity main = open("EY220123A12345", true);
        tap(main, R.id.listViewSummary, 7, R.id.imageButtonSummaryCheck);
        transfer(main, R.id.buttonSummaryReceive, R.string.regsettingsreception_end_dialog_title);
        assertEquals(Arrays.asList(22, 32, 47, 78, 83, 85, 86), reg.asked);
    }
}
