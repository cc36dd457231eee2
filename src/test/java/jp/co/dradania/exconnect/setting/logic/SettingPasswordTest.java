/*
 * Opens a password-guarded settings tab twice. The wrong password gets an error dialog and leaves
 * the summary list showing; the register's PGM password then opens the tab's list.
 */
package jp.co.dradania.exconnect.setting.logic;

import static jp.co.dradania.exconnect.setting.RegisterSettingsScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingPasswordTest {

    /** The register's PGM password guards the tabs: a wrong one is refused with the code's message, the right one opens them. */
    @Test
    public void wrongPasswordRefused() throws Exception {
        MainActivity main = open("EY240123A12345");
        // 9999 is not the register's PGM password, so the tab has to be refused.
        tab(main, 1, "9999");
        Given.asked(R.string.dialog_pgmpassword_error_title);
        assertEquals(main.getString(R.string.dialog_pgmpassword_error_content), dialog().getContentView().getText().toString());
        Given.positive();
        // The refused tab never builds its list, and the summary screen stays in place underneath.
        assertNull(main.findViewById(R.id.dragListView));
        assertNotNull(main.findViewById(R.id.listViewSummary));

        // The same tab opens once the right password is given, so the refusal does not lock the
        // tab.
        tab(main, 1, PGM);
        assertNotNull(main.findViewById(R.id.dragListView));
    }
}
