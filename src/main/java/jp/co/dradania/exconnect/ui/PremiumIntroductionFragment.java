/*
 * Shows a web page introducing a premium subscription, with one button that starts a subscription
 * sign-up and one that opens a trial page in a browser. onViewCreated loads the page and wires
 * both buttons. A sign-up click checks product details and connectivity, then runs a ProgressTask:
 * its background step fetches a user code and queries existing subscription purchases, and its UI
 * step either opens the premium page or starts the billing flow. The activity, WebView and product
 * details sit in static fields so the static reloadIntroduction can reuse them, which means it
 * only works after onViewCreated has stored the activity. Failures become numeric error codes
 * shown through InAppPurchaseUtil.showErrorMessageBox.
 */
package jp.co.dradania.exconnect.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.utils.InAppPurchaseUtil;

public class PremiumIntroductionFragment extends CustomFragment {

    private static final String TAG = PremiumIntroductionFragment.class.getSimpleName();

    private static final String URL_PREMIUM_INTRODUCTION = "https://premium.vendor.example/index_sp.html";

    /**
     * Set in onViewCreated and read by the click handlers and by reloadIntroduction; null until a
     * view has been created.
     */
    private static MainActivity activity;

    /**
     * Stays null when the layout has no WebView with the expected id, and reloadIntroduction then
     * skips the page reload.
     */
    private static WebView mWebviewPremiumIntroduction = null;

    /**
     * Refilled from the activity on each sign-up click and read later by the background step and
     * by launchBillingFlow.
     */
    private static SkuDetails mSkuDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.premiumintroduction_container, container, false);
        return contentView;
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Left empty: a machine change causes no work on this screen.
     */
    @Override
    protected void onMachineChanged() {
    }

    @Override
    public void onViewCreated(View contentView, final Bundle savedInstanceState) {
        try {
            // The cast assumes a MainActivity host; any other host throws ClassCastException,
            // which the outer catch logs, and then no button gets wired.
            activity = (MainActivity) getActivity();

            mWebviewPremiumIntroduction = contentView.findViewById(R.id.premium_introduction_webview);
            if (mWebviewPremiumIntroduction != null) {
                // 設定
                mWebviewPremiumIntroduction.getSettings().setBuiltInZoomControls(true);
                // JavaScript and file access are enabled for the loaded page, and built-in zoom
                // lets the user pinch the content.
                mWebviewPremiumIntroduction.getSettings().setJavaScriptEnabled(true);
                mWebviewPremiumIntroduction.getSettings().setAllowFileAccess(true);
                // イベント検知した時のview
                mWebviewPremiumIntroduction.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false keeps every link navigation inside this WebView rather
                        // than handing it to another app.
                        return false;
                    }

                    // Load errors are ignored, so a failed page load shows no message to the user.
                    @Override
                    public void onReceivedError(
                            WebView view,
                            WebResourceRequest request,
                            WebResourceError error) {
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }
                });
                // キャッシュ内容のクリア
                mWebviewPremiumIntroduction.clearCache(true);
                // Clearing the cache, disk files included, before loading makes the page come from
                // the network each time the view is created.
                mWebviewPremiumIntroduction.destroyDrawingCache();
                // システムの回収処理を促す
                System.gc();
                // ロード
                mWebviewPremiumIntroduction.loadUrl(URL_PREMIUM_INTRODUCTION);
            }

            final Button premiumSignup = contentView.findViewById(R.id.premium_signup_button);
            if (premiumSignup != null) {
                premiumSignup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            final BillingClient billingClient = activity.getBillingClient();
                            // With no product details holder on the activity the click does
                            // nothing at all, not even an error box.
                            if (activity.mSkuDetailsInfo == null) {
                                return;
                            }
                            // The current details are stored in the static field so that the
                            // background check and launchBillingFlow use the same object.
                            mSkuDetails = activity.mSkuDetailsInfo.get();
                            if (mSkuDetails == null) {
                                // Details still missing: the code 8400 is shown, and the
                                // unknown-error title is formatted with that same code.
                                InAppPurchaseUtil.showErrorMessageBox(
                                        activity
                                        , 8400
                                        , String.format(activity.getString(R.string.premium_title_unknown_error_to_signup), 8400)
                                        , activity.getString(R.string.premium_error_unable_to_get_status)
                                );
                                return;
                            }
                            if (!DiaryUtils.isNetWorkConnected(activity)) {
                                // Offline: error 9001 with a null title and message, leaving the
                                // wording to showErrorMessageBox.
                                InAppPurchaseUtil.showErrorMessageBox(
                                        activity
                                        , 9001
                                        , null
                                        , null
                                );
                                return;
                            }
                            // The button stays disabled until 2000 ms after onPostExecute, so
                            // repeated taps cannot start overlapping sign-ups.
                            premiumSignup.setEnabled(false);

                            ProgressTask task = new ProgressTask(activity);
                            task.startShield(new ProgressTaskCallback() {
                                // These fields carry results from doInBackground and the purchase
                                // listener to onPostExecute; a non-zero _errorcode makes
                                // onPostExecute show an error and do nothing else.
                                boolean _isUnregisteredReceiptInfo = false;
                                String _developerPayload = "";
                                String _msgboxTitle = null;
                                String _msgboxMessage = null;
                                int _errorcode = 0;
                                @Override
                                public void doInBackground() {
                                    try {
                                        // The click path never tests the billing client for null,
                                        // so it is checked here; code 8500 separates this case
                                        // from the 8400 check made on the click.
                                        if (billingClient == null || mSkuDetails == null) {
                                            _errorcode = 8500;
                                            _msgboxTitle = String.format(activity.getString(R.string.premium_title_unknown_error_to_signup), _errorcode);
                                            _msgboxMessage = activity.getString(R.string.premium_error_unable_to_get_status);
                                            return;
                                        }
                                        InAppPurchaseUtil.CustomParameter<String> userCode = new InAppPurchaseUtil.CustomParameter<>();
                                        // A non-zero result becomes the error code as it is, with
                                        // a null title and message.
                                        if ((_errorcode = InAppPurchaseUtil.getUserCode(activity, userCode)) != 0) {
                                            return;
                                        }
                                        // The user code serves as the developer payload both when
                                        // a receipt is registered and when the billing flow
                                        // starts.
                                        _developerPayload = userCode.get();

                                        PurchasesResponseListener listener = new PurchasesResponseListener() {
                                            public void onQueryPurchasesResponse(BillingResult refunds, List<Purchase> purchases) {
                                                // 本処理
                                                int responseCode = refunds.getResponseCode();
                                                final int RESULT_OK = 0;
                                                // 0 is the billing library's OK response code.
                                                if (responseCode == RESULT_OK) {
                                                    //  とりあえず、必ず1つのデータ前提
                                                    for (Purchase purchase : purchases) {
                                                        for (String sku : purchase.getSkus()) {
                                                            if (sku == null) {
                                                                continue;
                                                            }
                                                            sku.equalsIgnoreCase("casio_ecrplus_premium_1month_subscription");
                                                        }

                                                        // The purchase's original JSON is passed as the
                                                        // receipt to register under the user code.
                                                        String originalJson = purchase.getOriginalJson();
                                                        InAppPurchaseUtil.CustomParameter<String> receipt = new InAppPurchaseUtil.CustomParameter<>();
                                                        receipt.set(originalJson);
                                                        int errorcode = InAppPurchaseUtil.registerReceiptInfo(activity, _developerPayload, receipt);
                                                        // A return of 0 sets _isUnregisteredReceiptInfo, so
                                                        // onPostExecute opens the premium page instead of a
                                                        // new billing flow. Codes below 8000 get the
                                                        // unable-to-sign-up title, while codes of 8000 or
                                                        // more keep a null title.
                                                        if((_errorcode = errorcode) == 0){
                                                            _isUnregisteredReceiptInfo = true;
                                                        }else if (_errorcode < 8000){
                                                            _msgboxTitle = activity.getString(R.string.premium_title_unable_to_signup);
                                                        }
                                                        // Only the first purchase in the list is handled.
                                                        // With an empty list nothing is set, _errorcode
                                                        // stays 0 from getUserCode, and onPostExecute goes
                                                        // on to the billing flow.
                                                        break;
                                                    }
                                                } else {
                                                    // A failed query maps to 8400 plus the response
                                                    // code, so a response of 3 gives 8403, shown with
                                                    // the unknown-error title.
                                                    _errorcode = 8400 + responseCode;
                                                    _msgboxTitle = String.format(activity.getString(R.string.premium_title_unknown_error_to_signup),_errorcode);
                                                        _msgboxMessage = activity.getString(R.string.premium_error_unable_to_get_status);
                                                }
                                            }
                                        };
                                        // The query is asynchronous: the billing client calls the
                                        // listener later, not inside this method.
                                        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener);

                                    } catch (Exception e) {
                                        // Exceptions are only printed, and the fields keep
                                        // whatever values they had when the exception happened.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onPostExecute() {
                                    try {
                                        if(_errorcode != 0){
                                            InAppPurchaseUtil.showErrorMessageBox(activity, _errorcode, _msgboxTitle, _msgboxMessage);
                                        }else{
                                            if(_isUnregisteredReceiptInfo){ // 未登録時は別step
                                                // 10002 is the same request code that
                                                // reloadIntroduction uses when it opens the premium
                                                // page.
                                                InAppPurchaseUtil.launchPremiumURLBrowser(activity, billingClient, 10002, null);
                                            }else{
                                                // A non-zero result from launchBillingFlow is shown
                                                // with the unable-to-connect message and whatever
                                                // title the listener set, which is null if none.
                                                if((_errorcode = InAppPurchaseUtil.launchBillingFlow(activity, billingClient, mSkuDetails, _developerPayload, 10001)) != 0){
                                                    _msgboxMessage = activity.getString(R.string.premium_error_unable_to_connect);
                                                    InAppPurchaseUtil.showErrorMessageBox(activity, _errorcode, _msgboxTitle, _msgboxMessage);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A Handler built without a Looper binds to the current
                                    // thread; onPostExecute runs on the UI thread, so the button
                                    // is re-enabled there.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                             @Override
                                             public void run() {
                                                 premiumSignup.setEnabled(true);
                                             }
                                         }, 2000
                                    );
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            final Button premiumDemoTrial = contentView.findViewById(R.id.premium_demo_trial_button);
            if (premiumDemoTrial != null) {
                premiumDemoTrial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled before the browser launch and re-enabled 2000 ms later, whether
                        // or not the launch threw.
                        premiumDemoTrial.setEnabled(false);
                        try {
                            final BillingClient billingClient = activity.getBillingClient();
                            InAppPurchaseUtil.launchPremiumURLBrowser(activity, billingClient, 10003, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        premiumDemoTrial.setEnabled(true);
                                                    }
                                                }, 2000
                        );
                    }
                });
            }
        } catch (Exception e) {
            // Any failure during setup is only logged, and buttons wired before the failure stay
            // active.
            e.printStackTrace();
        }

    }

    /**
     * Reloads the introduction page and asks the server for the current premium plan, and when the
     * plan is 1 it offers to open the premium page. Being static, it relies on the fields stored
     * by the last onViewCreated. The menu item is disabled while the task runs and re-enabled in
     * onPostExecute.
     */
    public static void reloadIntroduction(final MenuItem menuItem){
        try {
            // The offline check comes before the menu item is disabled, so an early return leaves
            // the item enabled.
            if (!DiaryUtils.isNetWorkConnected(activity)) {
                InAppPurchaseUtil.showErrorMessageBox(
                        activity
                        , 9001
                        , null
                        , null
                );
                return;
            }

            if(menuItem != null){
                menuItem.setEnabled(false);
            }
            if (mWebviewPremiumIntroduction != null) {
                mWebviewPremiumIntroduction.loadUrl(URL_PREMIUM_INTRODUCTION);
            }

            ProgressTask task = new ProgressTask(activity);
            task.startShield(new ProgressTaskCallback() {
                int _premiumplan = -1;
                // Starts at 9999 so that an exception in doInBackground, which skips every
                // assignment, still shows as error 9999.
                int _errorcode = 9999;
                String _msgboxTitle = null;
                String _msgboxMessage = null;
                @Override
                public void doInBackground() {
                    try {
                        // 最新のプレミアムプランを取得する
                        CloudUpdatePurchaseStatusRequest cloudRequest = new CloudUpdatePurchaseStatusRequest();
                        int premiumplan = cloudRequest.updatePurchaseStatus(activity);
                        if (premiumplan < 0) {
                            // Error 1001 is kept, and any other code becomes 8200 after its
                            // absolute value is taken: a reply of -1001 shows 1001, and -500 shows
                            // 8200.
                            int errorCode = Math.abs(cloudRequest.getErrorCode(activity));
                            if(errorCode != 1001){
                                _errorcode = 8200; // サーバー不具合とみなす。
                            }else{
                                _errorcode = errorCode;
                            }
                            return;
                        }
                        _errorcode = 0;
                        _premiumplan = premiumplan;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPostExecute() {
                    try {
                        if (_errorcode != 0) {
                            InAppPurchaseUtil.showErrorMessageBox(activity, _errorcode, _msgboxTitle, _msgboxMessage);
                        }else{
                            // Only plan 1 leads to a prompt; any other non-negative plan finishes
                            // with no message.
                            if(_premiumplan == 1){
                                InAppPurchaseUtil.showMessageBox(
                                        activity
                                        , activity.getString(R.string.premium_title_service_available)
                                        , activity.getString(R.string.premium_quest_to_use_soon)
                                        , new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // Confirming the dialog opens the premium page with
                                                // request code 10002, and the billing client is
                                                // fetched fresh from the activity.
                                                InAppPurchaseUtil.launchPremiumURLBrowser(activity, activity.getBillingClient(), 10002, null);
                                            }
                                        }
                                        , null
                                );
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Outside the try, so the item is re-enabled even when showing a message box
                    // threw.
                    if (menuItem != null) {
                        menuItem.setEnabled(true);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
