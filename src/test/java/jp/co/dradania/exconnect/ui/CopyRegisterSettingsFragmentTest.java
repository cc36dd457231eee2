package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import jp.co.dradania.exconnect.AppStart;
import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.register.RegisterStandIn;

/** The settings of one register copied to another of the same model, sent to it and to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CopyRegisterSettingsFragmentTest {

    /** Taps a register field and picks the register from the list. */
    private static void pick(MainActivity main, int field, int row) throws Exception {
        Given.click(main, field);
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.getChildAt(row).performClick();
        AppStart.settle(300);
    }

    /** Advanced → Copy settings from the first register to the second, confirmed, until it ends. */
    static void copy(MainActivity main) throws Exception {
        Given.click(main, R.id.copyregsettings_button);
        pick(main, R.id.copyregistersettings_org_regno_textview, 0);
        pick(main, R.id.copyregistersettings_copy_regno_textview, 1);
        Given.click(main, R.id.copyregistersettings_deal_button);
        Given.positive();
        Given.positive();
        String done = main.getString(R.string.copyregsettings_end_dialog_title);
        Given.until("copied", () -> AppSettings.dialogText().startsWith(done), 30000);
    }

    @Test
    public void settingsCopiedToAnotherRegister() throws Exception {
        MainActivity main = AppSettings.open("copy@example.com");
        RegisterStandIn target = AppSettings.addRegister(main, "EY240001100002");
        copy(main);
        assertTrue(target.jobs.contains("9002"));
        assertTrue(AppStart.cloud().hasSettings("copy@example.com", target.serial));
    }
}
