/*
 * Enters developer mode by tapping About's first row 20 times, switches the language, then
 * switches the server to a URL typed into a dialog. AboutFragmentTest's helpers open About, tap
 * list rows and return the fragment shown. A second CloudServer is started to supply the URL.
 * Switching the server must store mode 2 and the URL in the developer-mode preferences, clear the
 * stored user and the SR001 records, finish the activity and start Login.
 */
package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.Login;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudServer;

/** Developer mode (20 taps within 8 s on About): the language, then the server by a typed URL (another cloud stand-in). */
@RunWith(RobolectricTestRunner.class)
public class DeveloperModeFragmentTest {

    @Test
    public void switchLanguageThenServer() throws Exception {
        MainActivity main = AboutFragmentTest.about("developer@example.com");
        for (int i = 0; i < 20; i++) {
            AboutFragmentTest.tap(main, 0);
        }
        assertTrue(AboutFragmentTest.shown(main) instanceof DeveloperModeFragment);
        assertEquals("Switch Server - Other", ((ListView) main.findViewById(R.id.list_view)).getItemAtPosition(0));

        AboutFragmentTest.tap(main, 2);
        assertTrue(AboutFragmentTest.shown(main) instanceof SwitchLanguageFragment);
        // Row 6 of the language list must give a locale whose language is ja, and the screen
        // returns to developer mode.
        AboutFragmentTest.tap(main, 6);
        assertEquals("ja", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(AboutFragmentTest.shown(main) instanceof DeveloperModeFragment);

        AboutFragmentTest.tap(main, 0);
        assertTrue(AboutFragmentTest.shown(main) instanceof SwitchServerFragment);
        // Row 2 opens the dialog that takes an other server's URL.
        AboutFragmentTest.tap(main, 2);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        CloudServer other = CloudServer.start(0);
        String url = other.apiUrl();
        ((EditText) dialog.findViewById(R.id.edit_other_server)).setText(url);
        Given.positive();

        SharedPreferences prefs = main.getSharedPreferences(SwitchServerFragment.DEVELOPER_MODE, Context.MODE_PRIVATE);
        // 2 is the mode the assertion expects for a typed server; the 0 only answers if nothing
        // was stored.
        assertEquals(2, prefs.getInt(SwitchServerFragment.SERVER_MODE, 0));
        assertEquals(url, prefs.getString(SwitchServerFragment.SERVER_STRING, null));
        // Switching servers signs the user out: the stored user id is empty, SR001 holds no rows,
        // and Login starts next.
        assertEquals("", new ConnectDataBase_SP001(main).SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_USERID));
        assertEquals(0, new ConnectDataBase_SR001(main).SR001_RecordCountGet());
        assertTrue(main.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        other.stop();
    }
}
