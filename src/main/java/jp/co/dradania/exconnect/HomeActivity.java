/*
 * Hosts the home screen by placing HomeFragment in the content frame and passing it the
 * ARGUMENT_RELOAD flag from the launching intent. UI messages are queued to a Handler on the main
 * thread; code 4 and back presses go to whatever CustomFragment sits in the content frame. A
 * billing client is bound in onCreate and released in onDestroy.
 */
package jp.co.dradania.exconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.ui.HomeFragment;
import jp.co.dradania.exconnect.utils.InAppPurchaseUtil;

public class HomeActivity extends CustomActivity implements Handler.Callback, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private static final String TAG = "HomeActivity";
    /**
     * Holds the application context rather than the activity, so the static field does not keep
     * the activity alive; it is null until the first onCreate.
     */
    private static Context context;
    private Handler mUiHandler;
    private BillingClient mBillingClient = null;

    public BillingClient getBillingClient() {
        return mBillingClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        context = getApplicationContext();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setLogo(R.drawable.home_logo);
        toolbar.setVisibility(View.GONE);
        Fragment fragment = HomeFragment.newInstance();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        final Intent intent = getIntent();
        if (intent != null) {
            // SplashScreen and Login both put true here; a launch without the extra gives false.
            boolean argument_reload = intent.getBooleanExtra("ARGUMENT_RELOAD", false);
            HomeFragment homeFragment = (HomeFragment) fragment;
            if (homeFragment != null) {
                homeFragment.setReloadCloud(argument_reload);
            }
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
        // Created in onCreate on the main thread, so sendUiMessage must not be called earlier and
        // every message is handled on the main thread.
        mUiHandler = new Handler(this);
        mBillingClient = InAppPurchaseUtil.bindBillingService(this, null);
    }

    @Override
    protected void onDestroy() {
        // Nulled after release so getBillingClient returns null during teardown; release errors
        // are only printed so super.onDestroy still runs.
        try {
            if (mBillingClient != null) {
                InAppPurchaseUtil.releaseBillingService(this, mBillingClient);
                mBillingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        CustomFragment customFragment = (CustomFragment) fm.findFragmentById(R.id.content_frame);
        // The fragment gets first chance; only when it returns false does default back handling
        // run. The cast expects content_frame to hold a CustomFragment.
        if (!customFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void snedMessageToFragment(Message msg) {
        FragmentManager fm = getSupportFragmentManager();
        CustomFragment customFragment = (CustomFragment) fm.findFragmentById(R.id.content_frame);
        customFragment.sendUiMessage(msg);
    }

    @Override
    public void sendUiMessage(final Message msg) {
        // Queues instead of handling directly, so handleMessage runs on a later pass of the main
        // loop even when called from the main thread.
        mUiHandler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {

        boolean ret = true;
        // Code 4 goes to the fragment, while 7 and 8 finish the activity. Returning false for 7, 8
        // and unknown codes lets Handler fall back to its own handleMessage, which does nothing
        // here.
        switch (msg.what) {

            case 4:
                snedMessageToFragment(msg);
                break;
            case 7:
            case 8:
                finish();
                ret = false;
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Empty, so purchase updates and acknowledgements delivered to this activity are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
        //Billingフロー後のaHomeActivityにコールバック
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    }
}
