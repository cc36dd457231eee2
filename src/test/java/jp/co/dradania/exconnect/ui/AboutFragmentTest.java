package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stub.cloud.CloudServer;
import stub.register.RegisterStandIn;

/** About shows the version, the OSS licences and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    static CloudServer cloud;

    /** A new user logged in with a Japanese register paired (as Given.pairedRegister pairs one), on Home; the phone has been up a while. */
    static HomeActivity home(String mail) throws Exception {
        cloud = Given.newUser();
        Given.account(mail, "Passw0rd");
        RegisterStandIn.install("EY240123A12345", true);
        HomeActivity home = Given.loggedIn(mail, "Passw0rd");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        return home;
    }

    static MainActivity about(String mail) throws Exception {
        MainActivity main = Given.tile(home(mail), R.id.home_about);
        assertTrue(shown(main) instanceof AboutFragment);
        return main;
    }

    static Object shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a row of the list the screen shows. */
    static void tap(MainActivity main, int row) {
        shadowOf((ListView) main.findViewById(R.id.list_view)).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Developer mode opens once 20 taps on the app row fall within 8 s: not for 20 taps over 8.2 s, then for the 21st 400 ms later. */
    @Test
    public void twentyTapsWithinEightSecondsOpenDeveloperMode() throws Exception {
        MainActivity main = about("taps@example.com");
        tap(main, 0);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        for (int i = 0; i < 19; i++) {
            tap(main, 0);
            ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        }
        assertTrue(shown(main) instanceof AboutFragment);
        tap(main, 0);
        assertTrue(shown(main) instanceof DeveloperModeFragment);
    }

    @Test
    public void versionOssAndPrivacyPolicy() throws Exception {
        MainActivity main = about("about@example.com");
        assertEquals("Example POS        1.0.0", ((ListView) main.findViewById(R.id.list_view)).getItemAtPosition(0));

        tap(main, 1);
        assertTrue(shown(main) instanceof OssFragment);
        assertTrue(((TextView) main.findViewById(R.id.oss_textview)).getText().toString().contains("open source"));

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(main, 2);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://world.vendor.example/privacy/", browser.getDataString());
    }
}
