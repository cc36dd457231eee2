package jp.co.dradania.exconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import jp.co.dradania.exconnect.Given;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.model.Data;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Premium, for a Japanese register with the cloud on. The real Play Billing library
 * binds the store's stand-in, which offers no product and holds no purchase: the plan stays free.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumIntroductionFragmentTest {

    /** The introduction page, opened by Home's Premium banner for the free plan: the store is there. */
    static MainActivity introduction(String mail) throws Exception {
        MainActivity main = Given.tile(AboutFragmentTest.home(mail), R.id.home_premium);
        Given.until("introduction", () -> AboutFragmentTest.shown(main) instanceof PremiumIntroductionFragment, 5000);
        return main;
    }

    static MaterialDialog dialog(String title) throws Exception {
        Given.until("dialog " + title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleView().getText().toString());
        return dialog;
    }

    /** The cloud's premium page (GetPremiumURL), marked "in-app purchase available" (m=2). */
    static void assertPremiumPage(Intent browser) {
        assertEquals(browser.toString(), Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith(AboutFragmentTest.cloud.apiUrl().replace("/api/", "/premium?u=")) && url.endsWith("&m=2"));
    }

    /** The drawer's Premium row; GetServiceList gives the free plan and the store is there, so the introduction opens. */
    @Test
    public void drawerOpensTheIntroductionForTheFreePlan() throws Exception {
        MainActivity main = Given.tile(AboutFragmentTest.home("open@example.com"), R.id.home_about);
        ListView drawer = main.findViewById(R.id.left_drawer);
        Data row = (Data) drawer.getAdapter().getItem(MainActivity.FUNCTION_PREMIUM);
        Given.until("plan read", () -> "Premium (free trial)".equals(row.getTexts()[0]), 5000);
        assertFalse(row.isDisabled());

        main.findViewById(R.id.title).performClick();
        Given.frames(main, 1000);
        shadowOf(drawer).performItemClick(MainActivity.FUNCTION_PREMIUM);
        Given.frames(main, 1000);
        Given.until("introduction", () -> AboutFragmentTest.shown(main) instanceof PremiumIntroductionFragment, 5000);
        assertEquals(main.getString(R.string.fragment_premium_free), ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    /** Sign up through Play Billing; the store offers no product, so the code's own failure shows. */
    @Test
    public void signUpFailsWithNoProductOnSale() throws Exception {
        MainActivity main = introduction("signup@example.com");
        assertTrue(main.getBillingClient().isReady());
        Given.click(main, R.id.premium_signup_button);
        MaterialDialog failure = dialog("Unable to sign up (8400)");
        assertEquals("Could not get the premium status.", failure.getContentView().getText().toString());
        assertEquals(0, main.getSharedPreferences("NAME_PREMIUM", Context.MODE_PRIVATE).getInt("KEY_PREMIUM", -1));
    }

    /** The demo trial opens the premium URL from GetPremiumURL; coming back goes Home. */
    @Test
    public void demoTrialOpensThePremiumUrl() throws Exception {
        MainActivity main = introduction("demo@example.com");
        Given.click(main, R.id.premium_demo_trial_button);
        ShadowActivity.IntentForResult[] browser = new ShadowActivity.IntentForResult[1];
        Given.until("browser", () -> (browser[0] = shadowOf(main).getNextStartedActivityForResult()) != null, 5000);
        assertEquals(MainActivity.REQUEST_CODE_PREMIUM_DEMO, browser[0].requestCode);
        assertPremiumPage(browser[0].intent);

        shadowOf(main).receiveResult(browser[0].intent, Activity.RESULT_CANCELED, null);
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.hasExtra("ARGUMENT_RELOAD"));
    }

    /** The menu's reload loads the page again and asks UpdatePurchaseStatus; the free plan asks nothing. */
    @Test
    public void reloadRefreshesThePlan() throws Exception {
        MainActivity main = introduction("reload@example.com");
        WebView page = main.findViewById(R.id.premium_introduction_webview);
        page.loadUrl("about:blank");
        main.findViewById(R.id.bar_premium_introduction_reload).performClick();
        assertEquals("https://premium.vendor.example/index_sp.html", shadowOf(page).getLastLoadedUrl());
        Given.until("status read", () -> main.findViewById(R.id.bar_premium_introduction_reload).isEnabled(), 5000);
        Dialog top = ShadowDialog.getLatestDialog();
        assertTrue(top == null || !top.isShowing() || !(top instanceof MaterialDialog));
    }

    /**
     * The plan the premium service reports decides the page (test-only answers, never paid):
     * held (1) is refreshed by UpdatePurchaseStatus and "not paid for"; cancelled (3) asks to sign up again.
     */
    @Test
    public void thePlanDecidesThePage() throws Exception {
        MainActivity main = Given.tile(AboutFragmentTest.home("plan@example.com"), R.id.home_about);
        int[] status = {1};
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer plans = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plans.createContext("/api/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            byte[] answer = ("{\"errorcode\":0,\"service\":[{\"pno\":\"122\",\"purchasestatus\":" + status[0] + "}]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        plans.start();
        main.getSharedPreferences(SwitchServerFragment.DEVELOPER_MODE, Context.MODE_PRIVATE).edit()
                .putString(SwitchServerFragment.SERVER_STRING, "http://127.0.0.1:" + plans.getAddress().getPort() + "/api/").commit();

        MainActivity.premiumDeal(main);
        assertEquals("The premium service has not been paid for.", dialog("Premium service unavailable").getContentView().getText().toString());
        assertEquals(Arrays.asList("/api/GetServiceList", "/api/UpdatePurchaseStatus"), asked);
        Given.positive();
        status[0] = 3;
        MainActivity.premiumDeal(main);
        assertEquals("Sign up for the premium service?", dialog("Premium service stopped").getContentView().getText().toString());
        plans.stop(0);
    }
}
