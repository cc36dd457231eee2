/*
 * Hosts the main screen: a left drawer of Navigation entries that swaps fragments into the content
 * frame, a toolbar header with title and date, a collapsible date picker whose choice is pushed to
 * the visible fragment, and the subscription purchase callbacks. onCreate reads the cloud flag
 * from ConnectDataBase_SP001 and the intent extras, builds the drawer before enabling or disabling
 * its entries, and then asks the server which days hold data so the picker can mark them. Dates
 * are kept as a committed pair and a pending pair: the decide button copies pending into committed
 * and notifies the fragment, while closing the picker throws the pending pair away. Billing is
 * gated by mIsBilling: a purchase update registers the receipt in the background, acknowledges it
 * if needed and opens the premium page. Static label views and the static Navigation enum let
 * fragment swaps update the title, and mUiHandler turns numbered messages into drawer, cloud,
 * fragment and back-key actions.
 */
package jp.co.dradania.exconnect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.SelectionMode;
import com.squareup.timessquare.OnCalendarZModeReadListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.calendar.CalendarGetCloudReceiveSalesDiaryDataExistRequest;
import jp.co.dradania.exconnect.calendar.HandleChangedSelectedDateListener;
import jp.co.dradania.exconnect.common.RegisterFormats;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.model.Data;
import jp.co.dradania.exconnect.ui.AboutFragment;
import jp.co.dradania.exconnect.ui.CloudGetPremiumRequest;
import jp.co.dradania.exconnect.ui.ConnectSettingsFragment;
import jp.co.dradania.exconnect.ui.DashboardFragment;
import jp.co.dradania.exconnect.ui.DiaryFragment;
import jp.co.dradania.exconnect.ui.EjFragment;
import jp.co.dradania.exconnect.ui.LeftNavAdapter;
import jp.co.dradania.exconnect.ui.PremiumIntroductionFragment;
import jp.co.dradania.exconnect.ui.ProgressTask;
import jp.co.dradania.exconnect.ui.ProgressTaskCallback;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;
import jp.co.dradania.exconnect.ui.RemoteFragment;
import jp.co.dradania.exconnect.ui.SalesFragment;
import jp.co.dradania.exconnect.utils.InAppPurchaseUtil;

public class MainActivity extends CustomActivity implements OnCalendarZModeReadListener
										, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener{

	static final String TAG = "MainActivity";

	/**
	 * Application context stored by onCreate; static so getAppContext and premiummenuReset's
	 * string lookups can reach resources without an activity reference. Stays null until the first
	 * onCreate.
	 */
	private static Context context;

    /**
     * Intent extra keys: PARAM_FUNCTION picks the first fragment by Navigation position,
     * PARAM_PREMIUM_PLAN carries a plan code read only in the JP region, and PARAM_INFO is copied
     * into paramInfo.
     */
    public static final String PARAM_FUNCTION = "PARAM_FUNCTION";
    public static final String PARAM_PREMIUM_PLAN = "PREMIUM_PLAN";
	public static final String PARAM_INFO = "PARAM_INFO";

    /**
     * Copies of the Navigation positions (DASHBOARD is 1, EJ 2 and so on up to PREMIUM 8 and ABOUT
     * 9), the values expected in the PARAM_FUNCTION extra.
     */
    public static final int FUNCTION_DASHBOARD = Navigation.DASHBOARD.getPos();
    public static final int FUNCTION_EJ = Navigation.EJ.getPos();
    public static final int FUNCTION_SALES = Navigation.SALES.getPos();
    public static final int FUNCTION_DIARY = Navigation.DIARY.getPos();
    public static final int FUNCTION_REMOTE = Navigation.REMOTE.getPos();
    public static final int FUNCTION_REGISTERSETTINGS = Navigation.REGISTERSETTINGS.getPos();
    public static final int FUNCTION_APPSETTINGS = Navigation.APPSETTINGS.getPos();
    public static final int FUNCTION_ABOUT = Navigation.ABOUT.getPos();
    public static final int FUNCTION_PREMIUM = Navigation.PREMIUM.getPos();

    /**
     * Sent with the receipt to InAppPurchaseUtil.registerReceiptInfo when a purchase update is
     * registered; replaced through setDeveloperPayload.
     */
    public String mDeveloperPayload = "";

    /**
     * Stays -1 unless the region is JP and the intent carries PARAM_PREMIUM_PLAN; enableCloud
     * enables the premium drawer entry only for codes 0 through 4.
     */
    public int premiumplan = -1;

    private DrawerLayout drawerLayout;
    private ListView drawerLeft;

    /**
     * The picker and the view that wraps it; the wrapper's visibility is the open or closed state
     * that toggleCalendar and closeCalendar test.
     */
    private CalendarPickerView calendar;
    private View calendarContainer;

    /**
     * Static so the static Navigation enum can set the title when it swaps fragments; onDestroy
     * nulls them only when they still belong to the instance being destroyed.
     */
    private static TextView lblTitle;
    private static TextView lblSubTitle;
    private static TextView lblDate;
    private static View lblCalendar;

    private ActionBarDrawerToggle drawerToggle;

    /**
     * True when the stored cloud flag is missing or "0". setCalendar and the calendar data request
     * read it, and message 1 of mUiHandler rewrites it.
     */
    private boolean mDisabledCloud = true;
    /**
     * Static copy of the PARAM_INFO extra, read by Navigation.APPSETTINGS when it builds its
     * fragment; a value of 1 adds PARAM_INFO=true to that fragment's arguments.
     */
    private static int paramInfo = 0;

    private Context mContext;

    /** 選択中のナビゲーション */
    private Navigation mNavigationClicked;

    /**
     * mNowSelected* is the committed range shown in the header and handed to fragments;
     * mTemporarily* holds what the user has tapped in the open picker and is only committed by the
     * decide button.
     */
    private Date mNowSelectedStartDate;
    private Date mNowSelectedEndDate;
    private Date mTemporarilyStartDate;
    private Date mTemporarilyEndDate;

    /**
     * Day lists handed to the picker through readZModeDays and readLogDays; both start empty and
     * are replaced whole by a successful data request.
     */
    private List<String> ZModeDays = new ArrayList<String>();
    private List<String> LogDays = new ArrayList<String>();

    private ProgressDialog		mProgress;			// プログレスバー

    /**
     * While isKeyInvalid is true, clicks are dropped and a back press is only recorded in
     * hasPendingBackkey, to be replayed by dismissProgress.
     */
    private boolean isKeyInvalid = false;
    private boolean hasPendingBackkey = false;

	/** 登録設定タイプ */
    private RegSetType mRegSetType = RegSetType.NONE;

    //課金サービス
    public static final int REQUEST_CODE_PREMIUM_PURCHASE = 10001;
    /**
     * Both codes make onActivityResult start HomeActivity; only REQUEST_CODE_PREMIUM_SERVICE adds
     * the reload extra. The purchase and acknowledge paths pass REQUEST_CODE_PREMIUM_SERVICE to
     * launchPremiumURLBrowser.
     */
    public static final int REQUEST_CODE_PREMIUM_SERVICE = 10002;
    public static final int REQUEST_CODE_PREMIUM_DEMO = 10003;
    //BillingClientオブジェクト
    private BillingClient mBillingClient = null;
    //課金処理中か否かのフラグ
    private boolean mIsBilling = false;
    //SkuDetailsオブジェクトを格納
    public InAppPurchaseUtil.CustomParameter<SkuDetails> mSkuDetailsInfo = new InAppPurchaseUtil.CustomParameter<SkuDetails>();

    /**
     * Null before onCreate binds the service and after onDestroy releases it.
     */
    public BillingClient getBillingClient(){
        return mBillingClient;
    }

    /**
     * When true, both the toolbar navigation button and the back key leave for HomeActivity with
     * ARGUMENT_RELOAD set instead of working normally.
     */
    private boolean mIsReloadCloud = false;
    public boolean getReloadCloud() {
        return mIsReloadCloud;
    }
    public void setReloadCloud(boolean flag){
        mIsReloadCloud = flag;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // アプリケーションコンテキストを保持
        context = getApplicationContext();

        // ====================================================================
        // トップページ画面アイコン押下でホーム画面へ戻る
        // ====================================================================
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar here, so the getSupportActionBar calls
        // further down configure this same toolbar.
        setSupportActionBar(toolbar);
        toolbar.setTitle(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // タップ時はホーム画面へ遷移
                    Intent intent = new Intent(MainActivity.this,HomeActivity.class);

                    // Passes the reload request on to HomeActivity only when setReloadCloud(true)
                    // has been called.
                    if (mIsReloadCloud == true) {
                        intent.putExtra("ARGUMENT_RELOAD", true);
                    }

                    // With CLEAR_TOP, if a HomeActivity is already in the task the activities
                    // above it are finished and it is brought forward, rather than stacking a
                    // second one; finish() also removes this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });


        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

        // 登録設定タイプ(リージョンタイプ)を取得
        mRegSetType = RegConnectInfo.checkRegSetType();

        // Kept as the activity itself, not the application context, because onDrawerClosed passes
        // it to Navigation.onItemClickStrategy, which casts it to FragmentActivity and
        // CustomActivity.
        mContext = this;

		// top notice
		View customNav = getLayoutInflater().inflate(R.layout.notify, null);
		// Tapping the title opens the drawer (see onClick), so this activity is its click
		// listener.
		lblTitle = (TextView) customNav.findViewById(R.id.title);
		lblTitle.setOnClickListener(this);
		lblSubTitle = (TextView) customNav.findViewById(R.id.sub_title);
		lblDate = (TextView) customNav.findViewById(R.id.calendar_date);
		lblCalendar = (View) customNav.findViewById(R.id.calendar_date_container);

        // Tapping the date area toggles the date picker, or only closes the drawer when it is
        // open.
        customNav.findViewById(R.id.calendar_date_container).setOnClickListener(this);
		
		getSupportActionBar().setCustomView(customNav);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// Shows the navigation icon, whose click is handled by the toolbar listener above rather
		// than as an options item.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		// leftnav
		setupDrawer();

        /**プレミアムプランの取得（JPリージョンのみ）*/
        if(mRegSetType.isJP()) {
            // Read before enableCloud runs below, because enableCloud decides from premiumplan
            // whether the premium entry is usable.
            premiumplan = getIntent().getIntExtra(PARAM_PREMIUM_PLAN, -1);
        }
        ConnectDataBase_SP001 connectDataBase = new ConnectDataBase_SP001(context);
        String conn_setting = connectDataBase.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);   // cloudflag
        // Assigned before enableCloud or disableCloud, because both call setCalendar, which reads
        // mDisabledCloud to decide whether the date header is shown. Example: a stored value of
        // "1" enables cloud; null or "0" disables it.
        mDisabledCloud = conn_setting == null || conn_setting.equals("0");
        if(mDisabledCloud){
            // setupDrawer has already run, so drawerLeft has its adapter when these methods flip
            // entries.
            disableCloud();
        }else{
            enableCloud();
        }

        /**containder*/
        int defaultFunction = getIntent().getIntExtra(PARAM_FUNCTION, Navigation.DASHBOARD.getPos());
		// Stored before setupContainer so that an APPSETTINGS fragment created there sees the
		// flag.
		paramInfo = getIntent().getIntExtra(PARAM_INFO, 0);

        // Adds the fragment for the requested function unless a restored fragment already shows
        // it.
        setupContainer(defaultFunction);

        // カレンダー
		calendarContainer = findViewById(R.id.activity_main_calendar_container);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        // Hands this activity, an OnCalendarZModeReadListener, to the picker.
        calendar.setResult(this);

        // Must precede any setupCalendar call, which passes the committed dates to
        // withSelectedDates and to the header labels.
        initSelectedDate();

        // カレンダー表示データ取得
        if (defaultFunction == Navigation.SALES.getPos()
                || defaultFunction == Navigation.DIARY.getPos()
                || defaultFunction == Navigation.DASHBOARD.getPos()
                || defaultFunction == Navigation.EJ.getPos()) {

            // Only these four functions fetch the marked days up front; for the others onResume
            // still builds the picker, without marks.
            execCalendarGetCloudReceiveSalesDiaryDataExistRequest();
        }

        // premium
        execCloudGetServiceListRequest(mContext);

        // BillingClientオブジェクトを生成
        mBillingClient = InAppPurchaseUtil.bindBillingService(this, mSkuDetailsInfo);
    }

    @Override
    protected void onDestroy() {
        try {
            if(mBillingClient != null) {
                // Releases the service once and drops both references, so a later getBillingClient
                // returns null.
                InAppPurchaseUtil.releaseBillingService(this, mBillingClient);
                mBillingClient = null;
                mSkuDetailsInfo = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A newer MainActivity may already have replaced the static labels with its own views;
        // they are cleared only when the title still belongs to this instance.
        if (lblTitle != null && lblTitle.getContext() == this) {
            lblTitle = null;
            lblSubTitle = null;
            lblDate = null;
            lblCalendar = null;
        }
        super.onDestroy();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Replaces the static context, which getAppContext and premiummenuReset then use.
     */
    public static void setContextForUnitTest(Context contextTest) {
        context = contextTest;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on each resume, so the picker's range is recomputed from the current day and
        // keeps the committed selection.
        if (calendar != null) {
            setupCalendar();
        }
    }

    @Override
    public void onClick(View v) {
		
		// Taps are ignored while the key lock from the progress state is on.
		if(isKeyInvalid)
			return;
		
		super.onClick(v);
		// When the drawer is open, the first tap on the date area only closes it; a second tap
		// toggles the picker.
		if (v.getId() == R.id.calendar_date_container) {
			if (drawerLayout.isDrawerOpen(drawerLeft)) {
				drawerLayout.closeDrawers();
			} else {
				toggleCalendar();
			}
		} else if (v == lblTitle) {
			// close cale
			if (drawerLayout.isDrawerOpen(drawerLeft)) {
				drawerLayout.closeDrawers();
			} else {
				// open menu bar
				drawerLayout.openDrawer(drawerLeft);
				// Opening the drawer also closes the picker, which throws away any uncommitted
				// dates.
				closeCalendar();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

        // Both premium request codes go back to HomeActivity; other request codes get only the
        // superclass handling.
        if (requestCode == REQUEST_CODE_PREMIUM_SERVICE
        || requestCode == REQUEST_CODE_PREMIUM_DEMO){
            // ホーム画面へ遷移
            try {
                Intent intentHomePage = new Intent(MainActivity.this,HomeActivity.class);

                // Only the service result asks HomeActivity to reload.
                if (requestCode == REQUEST_CODE_PREMIUM_SERVICE) {
                    intentHomePage.putExtra("ARGUMENT_RELOAD", true);
                }
                intentHomePage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHomePage);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
	}

    /**
     * @param billingResult コールバックのステータスと対応するレスポンスコードを保持するBillingResultオブジェクトを格納
     * @param purchases 更新された購入情報のリスト
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases){
        try {
            int responseCode = 0;

            // 課金処理中でなければ何もしない
            if(!mIsBilling) {
                return;
            }

            // Reached only while mIsBilling is set through setIsBilling; updates that arrive
            // outside that window are ignored.
            responseCode = billingResult.getResponseCode();

            /**結果チェック*/
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK: {
                    // Looks for a purchase carrying the subscription SKU, compared without regard
                    // to case. The break leaves only the inner loop, so if several purchases carry
                    // it the last one in the list is kept.
                    Purchase targetInfo = null;

                    for(Purchase item : purchases){
                        for(String sku : item.getSkus()){
                            if(sku != null && sku.equalsIgnoreCase("casio_ecrplus_premium_1month_subscription")){
                                targetInfo = item;
                                break;
                            }
                        }
                    }

                    //最新契約が取得できるはずなのでnullの時はイレギュラー
                    if(targetInfo == null) {
                        //イレギュラーであることを表示する
                        InAppPurchaseUtil.showErrorMessageBox(this,
                                8500,
                                String.format(getString(R.string.premium_title_unknown_error)
                                        , 8500),
                                getString(R.string.premium_error_unable_to_connect));
                        return;
                    }

                    //契約情報が取得できているので、正常なら契約情報をサーバへ登録
                    Purchase purchaseInfo = targetInfo;
                    // Captured so the callback below can use the activity as a Context after this
                    // method has returned.
                    Activity activity = this;
                    // errorCode is a field of the callback, so the value set in doInBackground is
                    // what onPostExecute reads to pick success or failure.
                    new ProgressTask(this).startShield(new ProgressTaskCallback() {
                        int errorCode = 0;
                        @Override
                        public void doInBackground() {
                            try {
                                //購入した契約情報をサーバへ登録 JSONそのものを parse せず送信
                                String json = purchaseInfo.getOriginalJson();

                                //生成した契約情報を登録処理へ渡す為のReference型変数
                                InAppPurchaseUtil.CustomParameter<String> purchaseJson = new InAppPurchaseUtil.CustomParameter<String>();
                                purchaseJson.set(json);

                                // The purchase's original JSON goes through unparsed, wrapped in a
                                // CustomParameter; onPostExecute treats any nonzero return as a
                                // failure code.
                                errorCode = InAppPurchaseUtil.registerReceiptInfo(activity, mDeveloperPayload, purchaseJson);

                            } catch (Exception ex2) {
                                // Any exception during registration becomes the fixed code 9999.
                                errorCode = 9999;
                                ex2.printStackTrace();
                            }
                        }

                        @Override
                        public void onPostExecute() {
                            try {
                                //登録処理失敗でエラーコードが発行された
                                if(errorCode != 0) {
                                    //登録が失敗してるのでエラーを表示
                                    mIsBilling = false;
                                    String errorTitle = null;
                                    // Codes below 8000 get the sign-up failure title; for 8000 and
                                    // above, including 9999, a null title is passed.
                                    if(errorCode < 8000) {
                                        errorTitle = activity.getString(R.string.premium_title_unable_to_signup);
                                    }
                                    InAppPurchaseUtil.showErrorMessageBox(activity, errorCode, errorTitle ,null);
                                    return;
                                }

                                //購入状態を取得して状態毎に処理の振り分けを行う
                                int purchaseState = purchaseInfo.getPurchaseState();
                                //Google Play のステータス
                                switch (purchaseState) {
                                    case Purchase.PurchaseState.PURCHASED: {
                                        //購入済みの処理
                                        //未承認の購入は承認する
                                        if(purchaseInfo.isAcknowledged() == false) {
                                            //承認する
                                            acknowledgePurchase(purchaseInfo);
                                            // mIsBilling is left set here so
                                            // onAcknowledgePurchaseResponse passes its guard; that
                                            // callback clears the flag and opens the premium page.
                                            break;
                                        }

                                        mIsBilling = false;
                                        // Already acknowledged, so the premium page opens straight
                                        // away with REQUEST_CODE_PREMIUM_SERVICE, the code
                                        // onActivityResult answers by returning home with a
                                        // reload.
                                        InAppPurchaseUtil.launchPremiumURLBrowser(activity, mBillingClient, REQUEST_CODE_PREMIUM_SERVICE, null);
                                        break;
                                    }
                                    default: {
                                        //購入済み以外のステータス
                                        //失敗してるのでエラーを表示
                                        mIsBilling = false;
                                        // Offsets the state into the reported code and its title.
                                        // Example: a pending purchase, state 2 in the billing
                                        // library, is shown as 8502.
                                        purchaseState += 8500;
                                        InAppPurchaseUtil.showErrorMessageBox(activity, purchaseState,
                                                String.format(activity.getString(R.string.premium_title_unknown_error)
                                                        , purchaseState),
                                                getString(R.string.premium_error_unable_to_connect));
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                mIsBilling = false;
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                // A cancelled purchase clears the flag with no message.
                case BillingClient.BillingResponseCode.USER_CANCELED: {
                    mIsBilling = false;
                    break;
                }
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                    mIsBilling = false;
                    // Timeout and unavailable service share the fixed code 9001 with no custom
                    // title or message.
                    InAppPurchaseUtil.showErrorMessageBox(this, 9001, null, null);
                    break;
                }
                // その他のエラーは何もせず終了
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                    mIsBilling = false;
                    break;
                }
                default: {
                    mIsBilling = false;
                    // Any code not listed above is offset the same way as purchase states.
                    // Example: a response code of 12 is shown as 8512.
                    responseCode += 8500;
                    //失敗してるのでエラーを表示
                    InAppPurchaseUtil.showErrorMessageBox(this, responseCode,
                            String.format(getString(R.string.premium_title_unknown_error)
                                    , responseCode),
                            getString(R.string.premium_error_unable_to_connect));
                    break;
                }
            }
        } catch (Exception ex) {
            // An unexpected exception still clears the flag, so a later update is not handled as
            // part of this purchase.
            mIsBilling = false;
            ex.printStackTrace();
        }
    }

    /**========================================================*
     * 契約情報を承認した結果コールバック                      *
     * ========================================================
     * @param billingResult コールバックのステータスと対応するレスポンスコードを保持するBillingResultオブジェクトを格納     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        try {
            // 課金処理中でなければ何もしない
            if(!mIsBilling) {
                return;
            }
            // PurchasesUpdatedListenerとの二重呼び出しを避ける為
            mIsBilling = false;

            // The guard and the flag reset above come first, so a second acknowledge response, or
            // a purchase update that follows, is ignored.
            int responseCode = billingResult.getResponseCode();
            switch (responseCode) {
                // A successful acknowledge opens the premium page with
                // REQUEST_CODE_PREMIUM_SERVICE, as the already-acknowledged path in
                // onPurchasesUpdated does.
                case BillingClient.BillingResponseCode.OK: {
                    // 現在契約しているプレミアム契約情報の URL 問い合わせを行う
                    InAppPurchaseUtil.launchPremiumURLBrowser(this, mBillingClient, REQUEST_CODE_PREMIUM_SERVICE, null);
                    break;
                }
                case BillingClient.BillingResponseCode.USER_CANCELED: {
                    break;
                }
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                    InAppPurchaseUtil.showErrorMessageBox(this, 9001, null, null);
                    break;
                }
                // その他のエラーは何もせず終了
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                    break;
                }
                default: {
                    //失敗してるのでエラーを表示
                    responseCode += 8500;
                    InAppPurchaseUtil.showErrorMessageBox(this, responseCode,
                            String.format(this.getString(R.string.premium_title_unknown_error)
                                    , responseCode),
                            getString(R.string.premium_error_unable_to_connect));

                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * initialize the contents of the Activity's standard options menu.
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The reload item is only added while the premium introduction page is showing;
            // navigation calls invalidateOptionsMenu so this runs again after each swap.
            if( isPremiumIntroductionPage(this) ) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.premium_introduction, menu);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();

            // The reload item only exists on the premium introduction page, so this branch runs
            // only there.
            if (id == R.id.bar_premium_introduction_reload) {
                // 再読み込み処理
                PremiumIntroductionFragment.reloadIntroduction(item);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 購入した契約情報を承認する
     * @param purchaseInfo 承認する購入契約情報を格納
     */
    private void acknowledgePurchase(Purchase purchaseInfo) {
        // The response comes back through onAcknowledgePurchaseResponse because this activity is
        // the listener; mBillingClient must still be bound.
        try {
            // リクエストのパラメーターを設定
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseInfo.getPurchaseToken())
                    .build();

            // 結果は onAcknowledgePurchaseResponse で受け取る
            mBillingClient.acknowledgePurchase(params, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupDrawer() {
        // Called from onCreate before the cloud flags are applied, because enableCloud and
        // disableCloud use the drawer list built at the end of this method.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout
						, R.string.drawer_close
						, R.string.drawer_close) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
                // A drawer click only records mNavigationClicked; the switch runs here once the
                // drawer has fully closed, and the field is cleared so a later close without a
                // click does nothing.
                if (mNavigationClicked != null) {
                    mNavigationClicked.onItemClickStrategy(mContext);
                    mNavigationClicked = null;
                }
                android.util.Log.d("test", "test");
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {

				// Raises the drawer above the content and relayouts so it is drawn over the
				// picker, which is then closed.
				drawerLeft.bringToFront();
				drawerLayout.requestLayout();
        		closeCalendar();
			}
			
			// Options item clicks routed through the toggle also close the picker before the
			// toggle handles them.
			public boolean onOptionsItemSelected(MenuItem item) {
                closeCalendar();
                return (super.onOptionsItemSelected(item));
			}
		}; 
		drawerLayout.setDrawerListener(drawerToggle);
		// Starts closed, so the first onDrawerClosed has no pending navigation.
		drawerLayout.closeDrawers();
		
		// Must run after the toggle is attached, since it fills drawerLeft that onDrawerOpened
		// uses.
		setupLeftNavDrawer();
	}

    /**
     * Builds the help address by putting the R.string.help_of_locale text in place of the **
     * placeholder of the template, then wraps it in a VIEW intent.
     */
    public static Intent getHelpIntent(Context context) {
        // set help url
        String urlFormat = "https://support.vendor.example/app/**/help/";
        String url = urlFormat.replace("**", context.getResources().getString(R.string.help_of_locale));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
	
	// プレミアムメニュー選択時の処理
	public static void premiumDeal(Context context){
        try {
            // Reached from Navigation.PREMIUM with the activity passed in by onDrawerClosed, so
            // the cast expects a MainActivity.
            MainActivity mainActivity = (MainActivity) context;

            if(mainActivity == null)
                return;

            // プレミアム画面中の場合は何もしない
            if( mainActivity.isPremiumIntroductionPage(context) ) {
                // Choosing the premium entry again while its page is showing does nothing.
                return;
            }

            // 契約状態を確認し、それに従い処理を分ける
            mainActivity.execCloudGetPurchaseStatusRequest();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 現状の契約状態に応じて後続処理を分岐する
     */
    private void execCloudGetPurchaseStatusRequest() {
        // Hands the contract check to InAppPurchaseUtil with request code 0; this activity acts
        // only through the callbacks below.
        try {

            MainActivity activity = this;
            // プレミアム契約状況チェック
            InAppPurchaseUtil.procInAppPurchasePremium(this, mBillingClient, 0, new InAppPurchaseUtil.PremiumCallback() {

                @Override
                public void onPremiumIntroduction() {
                    try {
                        // With the billing service available the introduction fragment is shown in
                        // the app; otherwise the premium page opens in a browser.
                        if (InAppPurchaseUtil.isInAppPurchaseServiceAvailable(mBillingClient)) {
                            CustomFragment fragment = Navigation.PREMIUM.renewFragment();
                            if (fragment == null) {
                                return;
                            }

                            // Sets the title to PREMIUM's label, which is the text
                            // isPremiumIntroductionPage compares against.
                            lblTitle.setText(activity.getString(Navigation.PREMIUM.mResLabel));
                            activity.getSupportActionBar().setLogo(Navigation.PREMIUM.getResIcon());
                            activity.getSupportFragmentManager()
                                    .beginTransaction()
                                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                                    .replace(R.id.content_frame, fragment)
                                    .addToBackStack(null)
                                    .commit();

                            // Rebuilds the options menu so onCreateOptionsMenu adds the reload
                            // item for this page.
                            activity.invalidateOptionsMenu();
                        } else {
                            InAppPurchaseUtil.launchPremiumURLBrowser(activity, mBillingClient, 0, null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPremiumFinish(int errorCode, boolean mIsBillingFlag) {
                    // 処理不要
                }

            });

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * 処理フラグの更新
     * @param isBilling
     */
    public void setIsBilling(boolean isBilling){
        // Opens or closes the window in which onPurchasesUpdated and onAcknowledgePurchaseResponse
        // act.
        mIsBilling = isBilling;
    }
    public void setDeveloperPayload(String payload) {
        mDeveloperPayload = payload;
    }
    /**
     * Detects the page by comparing the title, ignoring case, with R.string.fragment_premium_free.
     * Navigation.PREMIUM always uses that label for the title, even when premiummenuReset has
     * switched the drawer text to the paid label.
     */
    private boolean isPremiumIntroductionPage(Context context){
        try {
            if (lblTitle != null) {
                String title = lblTitle.getText().toString();
                if( title != null ){
                    String premium_intro_page_title = context.getString(R.string.fragment_premium_free);

                    return premium_intro_page_title != null && title.equalsIgnoreCase(premium_intro_page_title);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    private static void execCloudGetPremiumURLRequest(final Context context) {
        ConnectDataBase_SP001 connectDataBase = new ConnectDataBase_SP001(context);
        /** クラウド設定の有無 */
        String conn_setting = connectDataBase.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);   // cloudflag
        boolean cloudflag = conn_setting == null || conn_setting.equals("0");
        if (cloudflag) {

            return;
        }

        /** ネットワーク接続状態の確認 */
        if(!DiaryUtils.isNetWorkConnected(context)){

            return;
        }

        // excute url request
        final ProgressDialog mProgress = DiaryUtils.getProgressDialog(context, context.getString(R.string.dialog_title_process));

        mProgress.show();

        CloudGetPremiumRequest.CloudGetPremiumURLRequestTask task =
                new CloudGetPremiumRequest().new CloudGetPremiumURLRequestTask(
                        new CloudGetPremiumRequest.CloudGetPremiumURLRequestListener() {
                            @Override
                            public void onSuccess(String url) {
                                mProgress.dismiss();

                                // payment
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                    browserErrorDeal(context, ex);
                                }
                            }

                            @Override
                            public void onFailed(DataConnectError response) {
                                mProgress.dismiss();
                            }
                        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    private void execCloudGetServiceListRequest(final Context context){

        // Every early return below, as well as both callbacks, calls dismissProgress, which also
        // lifts the key lock and replays a deferred back press.
        if(!mRegSetType.isJP()) {
            dismissProgress();
            return;
        }
        /** クラウド設定の有無 */
        ConnectDataBase_SP001 connectDataBase = new ConnectDataBase_SP001(context);
        String conn_setting = connectDataBase.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);   // cloudflag
        // Same rule as in onCreate: a missing flag or "0" means cloud is off, and the menu is left
        // as it is.
        boolean cloudflag = conn_setting == null || conn_setting.equals("0");
        if (cloudflag) {
            dismissProgress();
            return;
        }

        /** ネットワーク接続状態の確認 */
        if(!DiaryUtils.isNetWorkConnected(context)){
            dismissProgress();
            return;
        }

        CloudGetPremiumRequest.CloudGetServiceListRequestTask task =
        new CloudGetPremiumRequest().new CloudGetServiceListRequestTask(
                new CloudGetPremiumRequest.CloudGetServiceListRequestListener() {
                    @Override
                    public void onSuccess(int planType) {
                        dismissProgress();
                        // The plan type from the server decides whether the drawer shows the paid
                        // or the free premium entry.
                        premiummenuReset(planType);
                    }

                    @Override
                    public void onFailed(DataConnectError response) {
                        dismissProgress();
                        // A failed lookup resets the entry to the free state by passing -1.
                        premiummenuReset(-1);// 無料にする
                    }
                });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    /**
     * Only plan 1 counts as paid; 0, -1 and any other value get the free text and icon. Outside
     * the JP region nothing changes and the list is only redrawn.
     */
    private void premiummenuReset(int premiumplan){
        // drawerLeft has a header, so this is a HeaderViewListAdapter and getItem(pos) at a
        // Navigation position returns that entry's Data; PREMIUM at 8 maps to list item 7.
        ListAdapter adapter = drawerLeft.getAdapter();
        String[] texts;// 表示データ

        if(mRegSetType.isJP()){
            // 有料か無料か判定
            if (premiumplan == 1) {
                    texts = new String[] {context.getString(R.string.fragment_premium)};
                    ((Data) adapter.getItem(Navigation.PREMIUM.getPos())).setTexts(texts);
                    ((Data)adapter.getItem(Navigation.PREMIUM.getPos())).setResources(new int[] {R.drawable.ic_nav_premium_paid, R.drawable.ic_nav_premium_sel});
                }
                else{
                    texts = new String[] {context.getString(R.string.fragment_premium_free)};
                    ((Data) adapter.getItem(Navigation.PREMIUM.getPos())).setTexts(texts);
                    ((Data)adapter.getItem(Navigation.PREMIUM.getPos())).setResources(new int[] {R.drawable.ic_nav_premium_free, R.drawable.ic_nav_premium_sel});
                }
        }
        // The Data objects were changed in place, so the rows are redrawn to show the new text and
        // icon.
        drawerLeft.invalidateViews();
    }

    /**
     * Shows an error dialog after a failed browser launch; a missing browser
     * (ActivityNotFoundException) gets its own message, any other exception the generic one.
     */
    public static void browserErrorDeal(Context context, Exception ex) {

        int displayedmessagenum = R.string.no_displayed_message;

        if(ex instanceof ActivityNotFoundException){
            displayedmessagenum = R.string.no_displayed_message_no_browser;
        }

        String language = Locale.getDefault().getLanguage();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.dialog_title_error)
                .content(displayedmessagenum)
                .positiveText(R.string.dialog_button_ok);
        // For Arabic the title, body and buttons are aligned to END, the right-to-left reading
        // side.
        if(language.equals("ar")){
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }
        builder.show();
    }

    private void setupLeftNavDrawer() {

		drawerLeft = (ListView) findViewById(R.id.left_drawer);
		
		View headerView = getLayoutInflater().inflate(R.layout.left_nav_header, null);
		
		// The header takes list position 0, so list position n is the entry whose Navigation
		// position is n.
		drawerLeft.addHeaderView(headerView);

        final ArrayList<Data> items = new ArrayList<Data>();
		
		// One Data per enum value in declaration order; positions are declared 1 to 10 in that
		// order, so the entry at adapter index i has position i + 1.
		for (Navigation nav : Navigation.values()) {
			items.add(new Data(new String[] { nav.getLabel(this) },
								new int[] { nav.getResIcon(), nav.getResIconSel() }));
		}

        final LeftNavAdapter adp = new LeftNavAdapter(this, items);
        drawerLeft.setAdapter(adp);

        drawerLeft.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // ヘッダの場合は何もしない
                if (position <= 0) {

                    return;
                }

                // Disabled entries, such as SALES and DIARY with cloud off, are ignored and leave
                // the drawer open.
                if (!adp.getItem(position - 1).isDisabled()) {
                    // Navigation runs later in onDrawerClosed; the list position equals the
                    // Navigation position because of the header.
                    mNavigationClicked = Navigation.getItem(position);
                    // HELP opens a browser instead of a fragment, so the current highlight stays
                    // on the shown function.
                    if (mNavigationClicked != Navigation.HELP) {
                        adp.setSelection(position - 1);
                    }
                    drawerLayout.closeDrawers();
                }
            }
        });
	}
	
	/**
	 * A fragment restored in content_frame (for example after recreation) that already has the
	 * requested ARGUMENTS_POS is kept, so no second copy is added.
	 */
	private void setupContainer(int defaultFunction) {
		CustomFragment fragment = (CustomFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		
		if (fragment != null) {
			Bundle args = fragment.getArguments();
			if (args != null) {
                if (args.containsKey("ARGUMENTS_POS")) {
                    int pos = args.getInt("ARGUMENTS_POS");
                    if (pos == defaultFunction) {
                        return;
                    }
                }
			}
		}
		
		// Adds the fragment whose position matches; an unknown position falls through to
		// DASHBOARD.
		for(Navigation navigation: Navigation.values()) {
			if (defaultFunction == navigation.getPos()) {
				getSupportFragmentManager().beginTransaction().add(R.id.content_frame, navigation.renewFragment()).commit();
				return;
			}
		}
	
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, Navigation.DASHBOARD.renewFragment()).commit();
	}
	
	public void execCalendarGetCloudReceiveSalesDiaryDataExistRequest() {

		// Without cloud or network no marked days are fetched; the picker is still built from
		// whatever lists it already has.
		if(mDisabledCloud) {
            setupCalendar();
            return;
        }
		
		/** ネットワーク接続状態の確認 */
		if(!DiaryUtils.isNetWorkConnected(context)){
            setupCalendar();
            return;
        }
		
		// excute request
		Locale l = Locale.getDefault();
		// With an Arabic default language the request dates are formatted using the US locale
		// instead.
		if(l.getLanguage().equals("ar")) l = Locale.US;

		// Asks for the days between the data start (today minus calendar_get_exist_data_range
		// months) and today.
		CalendarGetCloudReceiveSalesDiaryDataExistRequest task = 
		new CalendarGetCloudReceiveSalesDiaryDataExistRequest(
                DateUtils.formatReportDATEJSONString(getCalendarDataStartMonthToday(),l),
                DateUtils.formatReportDATEJSONString(getToday(),l),
                new CalendarGetCloudReceiveSalesDiaryDataExistRequest.CalendarGetCloudReceiveSalesDiaryDataExistRequestListener() {
			@Override
			public void onSuccess(List<String> zModeDays, List<String> logDays) {
				// Both lists are replaced before the picker is rebuilt, so readZModeDays and
				// readLogDays then return the new marks.
				MainActivity.this.ZModeDays = zModeDays;
				MainActivity.this.LogDays = logDays;
                setupCalendar();
			}

			@Override
			public void onFailed(DataConnectError response) {
                // On failure the previous lists stay and the picker is rebuilt with them.
                setupCalendar();
			}
		});
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
	}
	
	private void setupCalendar() {
		final Calendar nextYear = Calendar.getInstance();
		
		int daysInterval = 1;
		// nextYear ends up one day past the current moment and becomes the picker's upper bound.
		nextYear.add(Calendar.DATE, daysInterval);

		// The lower bound is midnight today minus calendar_period_range months.
		Date today = getCalendarStartMonthToday();
		
		// Keeps the mode the picker already has, so rebuilding on resume does not drop a RANGE
		// selection; SINGLE is the fallback when no mode is reported.
		SelectionMode mode = getNowSelectionMode();
		if (mode == null) {
			mode = SelectionMode.SINGLE;
		}
		
		calendar
			.init(today
				, nextYear.getTime())
			.inMode(mode)
			.withSelectedDates(mNowSelectedStartDate, mNowSelectedEndDate);

        setCalendarLabels(mNowSelectedStartDate, mNowSelectedEndDate);
	
		// Picker taps only change the pending dates; nothing is committed until the decide button
		// is pressed.
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateSelected(Date date) {
				mTemporarilyStartDate = date;
				mTemporarilyEndDate = date;
			}

			@Override
			public void onRangeDateSelected(Date startDate, Date endDate) {
				mTemporarilyStartDate = startDate;
				mTemporarilyEndDate = endDate;
			}

			@Override
			public void onDateUnselected(Date date) {
			}
		});

		int decideButtonId = R.id.activity_main_calendar_decide_button;
		// The decide button either just closes the picker or commits the pending dates through
		// changeSelectedDate.
		findViewById(decideButtonId).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // カレンダーの開け閉めのみの場合
                if (mNowSelectedStartDate == mTemporarilyStartDate
                        && mNowSelectedEndDate == mTemporarilyEndDate) {
                    // The comparison is by reference: the pending dates stay the same objects as
                    // the committed ones until a picker callback replaces them, so an untouched
                    // picker only closes.
                    closeCalendar();

                    return;
                }

                changeSelectedDate();
			}
		});
	}
	
	/**
	 * Starts with today as a single day in both the committed and the pending pair.
	 */
	private void initSelectedDate() {
		mNowSelectedStartDate = getToday();
		mNowSelectedEndDate = mNowSelectedStartDate;
		
		mTemporarilyStartDate = mNowSelectedStartDate;
		mTemporarilyEndDate = mNowSelectedStartDate;
	}
	
	/**
	 * Today at 00:00:00.000 in the default time zone, so it matches picker dates that carry no
	 * time of day.
	 */
	private Date getToday() {
		Calendar today = Calendar.getInstance();

		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		return today.getTime();
	}  
	
	/**
	 * Midnight today moved back the given number of months. Example: on 31 May with month 3 the
	 * result is 28 February at 00:00 (29 in a leap year), since Calendar.add clamps the day to the
	 * shorter month.
	 */
	private Date getDesignatedMonthToday(int month) {
		Calendar today = Calendar.getInstance();

		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
        today.add(Calendar.MONTH, -month);

		return today.getTime();
	}

    private Date getCalendarStartMonthToday() {
        return getDesignatedMonthToday(getResources().getInteger(R.integer.calendar_period_range));
    }

    private Date getCalendarDataStartMonthToday() {
        return getDesignatedMonthToday(getResources().getInteger(R.integer.calendar_get_exist_data_range));
    }

	private void changeSelectedDate() {
		// Hides the container directly rather than via closeCalendar, which would restore the
		// pending dates from the committed ones before they are copied.
		findViewById(R.id.activity_main_calendar_container).setVisibility(View.GONE);

        mNowSelectedStartDate = mTemporarilyStartDate;
        mNowSelectedEndDate = mTemporarilyEndDate;

        // Moves the picker's marks and the header labels to the new committed range.
        setCalendarSelectedDays(mNowSelectedStartDate, mNowSelectedEndDate);

		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() < 0) {
			return;
		}

        // The fragment in content_frame is told the new range; it is cast to
        // HandleChangedSelectedDateListener once it is a CustomFragment.
        Fragment currentFragment = manager.findFragmentById(R.id.content_frame);

        if (currentFragment instanceof CustomFragment) {
            ((HandleChangedSelectedDateListener)currentFragment).onChangedSelectedDates(mNowSelectedStartDate, mNowSelectedEndDate);
        }
	}

	private String getDateLabel(Date date) {
		return RegisterFormats.S_DATE.formatDate(date);
	}
	
	/**
	 * Opening keeps the current pending dates; closing goes through closeCalendar, which resets
	 * them.
	 */
	public void toggleCalendar() {
		if (calendarContainer == null) {
			return;
		}
		
		if (calendarContainer.getVisibility() == View.VISIBLE) {
			closeCalendar();
		} else {
			calendarContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns true only when it actually hid a visible picker, which onBackPressed uses to decide
	 * that the key was consumed; in that case pending dates revert to the committed pair.
	 */
	public boolean closeCalendar() {
		boolean visibled = false;

		if (calendarContainer != null) {
			if (calendarContainer.getVisibility() == View.VISIBLE) {
				calendarContainer.setVisibility(View.GONE);
				visibled = true;
			}
		}
		
		if (visibled) {
			mTemporarilyStartDate = mNowSelectedStartDate;
			mTemporarilyEndDate = mNowSelectedEndDate;
			setCalendarSelectedDays(mNowSelectedStartDate, mNowSelectedEndDate);
		}

		return visibled;
	}

	private void setCalendarSingleDay() {
		// Collapses the committed range to its start day.
		mNowSelectedEndDate = mNowSelectedStartDate;
		
		setCalendarSelectedDays(mNowSelectedStartDate, mNowSelectedStartDate);
	}
	
	/**
	 * Both the picker marks and the labels are skipped while the picker view is absent.
	 */
	private void setCalendarSelectedDays(Date startDate, Date endDate) {
		if (calendar != null) {
			calendar.selectDates(startDate, endDate);
			
			setCalendarLabels(startDate, endDate);
		}
	}

	/**
	 * lblDate gets the start day of month, the subtitle either one formatted date or "start -
	 * end". Example: a range from the 3rd to the 9th shows "3" and the two dates joined by " - ".
	 */
	private void setCalendarLabels(Date startDate, Date endDate) {
        if (lblDate == null) {
            return;
        }

        Calendar startCalendar = new GregorianCalendar();
        startCalendar.setTime(startDate);

        String dayOfMonth = String.valueOf(startCalendar.get(Calendar.DAY_OF_MONTH));
        lblDate.setText(dayOfMonth);

        if (isRANGEModeCalendar()) {

            StringBuilder label = new StringBuilder();

            label.append(getDateLabel(startDate));

            label.append(" - ");

            label.append(getDateLabel(endDate));

            lblSubTitle.setText(label);
        } else {
            lblSubTitle.setText(getDateLabel(startDate));
        }
    }

	/**
	 * Switching to SINGLE also shrinks the committed range to its start day, so fragments never
	 * see a range in this mode.
	 */
	public void setCalendarSelectionModeSINGLE() {
		if (calendar != null) {
			calendar.setSelectionMode(SelectionMode.SINGLE);
			
			setCalendarSingleDay();
		}
	}
	 
	/**
	 * Switching to RANGE keeps the committed dates and only redraws the labels in range form.
	 */
	public void setCalendarSelectionModeRANGE() {
		if (calendar != null) {
			calendar.setSelectionMode(SelectionMode.RANGE);

            setCalendarLabels(mNowSelectedStartDate, mNowSelectedEndDate);
		}
	}

	private SelectionMode getNowSelectionMode() {
		if (calendar != null) {
			return calendar.getNowSelectionMode();
		}
		
		return null;
	}
	 
	public boolean isRANGEModeCalendar() {
		SelectionMode mode = getNowSelectionMode();
		
		// False while the picker view is absent, since no mode is reported then.
		return mode != null && mode == SelectionMode.RANGE;
	}

	public Date getSelectedStartDate() {
        Log.d(TAG, "getSelectedStartDate() " + mNowSelectedStartDate);
		return mNowSelectedStartDate;
	}

	public Date getSelectedEndDate() {
		return mNowSelectedEndDate;
	}
	 
	@Override
	public void setActionBarTitle(String title) {
		// Writes to the static title label shared with Navigation.
		lblTitle.setText(title);
	}
    
	/**
	 * The date area and subtitle are shown only when the argument is true and cloud is enabled;
	 * otherwise both are hidden.
	 */
	public void setCalendar(boolean hide) {
		// クラウド無効時はカレンダー表示を隠す
		if(hide && !mDisabledCloud) {
			lblSubTitle.setVisibility(View.VISIBLE);
			lblCalendar.setVisibility(View.VISIBLE);
		}
		else{
			lblSubTitle.setVisibility(View.GONE);
			lblCalendar.setVisibility(View.GONE);
		}
    }
	
	public void updateCalendar() {
		// Fetches the marked days again and rebuilds the picker.
		execCalendarGetCloudReceiveSalesDiaryDataExistRequest();
	}

	private void showProgress( String message ){
		if( CommonUtils.isNull(mProgress) == false && mProgress.isShowing() ){
			return;
		}
		
		isKeyInvalid = true;
		hasPendingBackkey = false;
		
		if( CommonUtils.isEmpty(message) ){
			message = getString(R.string.dialog_title_process);
		}
		
		Log.d( TAG, "showProgress()" );
		mProgress = DiaryUtils.getProgressDialog(this, message);
		mProgress.show();
	}

	private void dismissProgress(){
		// Lifts the key lock first; a back press deferred meanwhile is replayed as message 8,
		// which mUiHandler turns into onBackPressed.
		isKeyInvalid = false;
		if(hasPendingBackkey) {
			// 保留中のバックキー操作を処理する
			Message msg = Message.obtain();
			msg.what = 8;
			sendUiMessage(msg);
		}
		// Nothing more to do when no dialog was ever shown.
		if( CommonUtils.isNull(mProgress) ){
			return;
		}
		mProgress.dismiss();
		Log.d( TAG, "dismissProgress()" );
	}
	 
	@Override
	public List<String> readZModeDays(String startDate, String endDate) {
		// The date range is ignored; the list from the last successful data request is returned
		// whole.
		return ZModeDays;
	}
	
	@Override
	public List<String> readLogDays(String startDate, String endDate) {
		return LogDays;
	}
	
	/**
	 * Each constant carries its drawer position (also written into fragment arguments as
	 * ARGUMENTS_POS), its label resource and its normal and selected icons, and builds the
	 * fragment for its function.
	 */
	public enum Navigation {
		DASHBOARD(1, R.string.fragment_dashboard	, R.drawable.ic_nav1		, R.drawable.ic_nav1_sel) {
			@Override
			protected CustomFragment newFragment(){ return new DashboardFragment(); }
		},
		EJ(2, R.string.fragment_ej			, R.drawable.ic_nav2_ej	, R.drawable.ic_nav2_ej_sel) {
			@Override
			protected CustomFragment newFragment(){ return new EjFragment(); }
		},
		SALES(3, R.string.fragment_sales	, R.drawable.ic_nav3_sales	, R.drawable.ic_nav3_sales_sel) {
			@Override
			protected CustomFragment newFragment(){ return new SalesFragment(); }
		},
		DIARY(4, R.string.fragment_diary		, R.drawable.ic_nav4_diary	, R.drawable.ic_nav4_diary_sel) {
			@Override
			protected CustomFragment newFragment(){ return new DiaryFragment(); }
		},
		REMOTE(5, R.string.fragment_remote	, R.drawable.ic_nav5_remote	, R.drawable.ic_nav5_remote_sel) {
			@Override
			protected CustomFragment newFragment(){ return new RemoteFragment(); }
		},
        REGISTERSETTINGS(6, R.string.fragment_register_settings  , R.drawable.ic_nav6_register, R.drawable.ic_nav6_register_sel) {
			@Override
			protected CustomFragment newFragment(){ return new RegisterSettingsFragment(); }
		},

		/**
		 * Reads the static paramInfo so the extra given to this activity reaches the settings
		 * fragment.
		 */
		APPSETTINGS(7, R.string.fragment_app_settings, R.drawable.ic_nav4		, R.drawable.ic_nav4_sel) {
			@Override
			protected CustomFragment newFragment(){
                ConnectSettingsFragment fragment = new ConnectSettingsFragment();
                if(paramInfo == 1){
                    Bundle args = new Bundle();
                    args.putBoolean(MainActivity.PARAM_INFO, true);
                    fragment.setArguments(args);
                }
                return fragment;
            }
		},
		/**
		 * The label stays the free text; premiummenuReset only changes the drawer row, not the
		 * title this constant sets.
		 */
		PREMIUM(8, R.string.fragment_premium_free  		, R.drawable.ic_nav_premium_free, R.drawable.ic_nav_premium_sel) {
            @Override
            protected CustomFragment newFragment(){
                return new PremiumIntroductionFragment();
            }
            @Override
            public void onItemClickStrategy(Context context) {
                // Skips the fragment swap and runs the contract check through premiumDeal.
                premiumDeal(context);
            }
        },
		ABOUT(9, R.string.fragment_about			, R.drawable.ic_nav5		, R.drawable.ic_nav5_sel) {
			@Override
			protected CustomFragment newFragment(){ return new AboutFragment(); }
		},
		/**
		 * HELP has no fragment: its click opens the help address in a browser and newFragment
		 * returns null.
		 */
		HELP(10, R.string.fragment_help			, R.drawable.ic_nav6		, R.drawable.ic_nav6_sel) {
			@Override
			public void onItemClickStrategy(Context context) {
                // ヘルプページをブラウザで開く
                Intent intent = getHelpIntent(context);

                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();

                    browserErrorDeal(context, ex);
                }
            }

            @Override
            protected CustomFragment newFragment(){ return null; }
		};
		
		private int mPos = -1;
		private int mResLabel = -1;
		private int mResIcon = -1;
		private int mResIconSel = -1;
		
		private Navigation(int key, int rLabel, int rIcon, int rIconSel) {
			mPos = key;
			mResLabel = rLabel;
			mResIcon = rIcon;
			mResIconSel = rIconSel;
		}
		
		public int getPos() {
			return mPos;
		}
		
		public String getLabel(Context c) {
			return c.getResources().getString(mResLabel);
		}
		
		public int getResIcon() {
			return mResIcon;
		}
		
		public int getResIconSel() {
			return mResIconSel;
		}
		
		protected abstract CustomFragment newFragment();
		
		/**
		 * Creates a new fragment and stamps its arguments; returns null for HELP.
		 */
		public CustomFragment renewFragment() {
			// prepare renew fragment
			CustomFragment fragment = newFragment();
			setArguments(fragment);
			return fragment;
		}
		
		/**
		 * Adds to any existing arguments rather than replacing them, so extras such as
		 * APPSETTINGS' PARAM_INFO survive.
		 */
		protected void setArguments(CustomFragment fragment) {
			if (fragment != null) {
				// renew arguments
				Bundle args = fragment.getArguments();
				if (args == null) {
					args = new Bundle();
					fragment.setArguments(args);
				}
				
				args.putInt("ARGUMENTS_POS", mPos);
				args.putInt("ARGUMENTS_ICON", mResIcon);
				args.putInt("ARGUMENTS_LABEL", mResLabel);
			}
		}
		
		/**
		 * Default click handling: swap content_frame to this function with the slide animation, a
		 * back stack entry, the new title and logo.
		 */
		public void onItemClickStrategy(Context context) {
			if (context == null) {
				return;
			}

			FragmentActivity act = (FragmentActivity) context;
			
			CustomFragment currentFragment = (CustomFragment) act.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			if (currentFragment != null) {
				Bundle args = currentFragment.getArguments();
				if (args != null 
					&& args.containsKey("ARGUMENTS_POS") 
						&& args.getInt("ARGUMENTS_POS") == getPos()) {
					
					// A fragment with the same position is replaced only when its arguments also
					// hold ARGUMENTS_INDEX.
					if (!args.containsKey("ARGUMENTS_INDEX")) {
						// 同じ機能を表示中の場合は何もしない

						return;
					}
				}
			}
			
			CustomFragment fragment = renewFragment();
			if (fragment == null) {
                return;
            }

		    // set title
		    lblTitle.setText(context.getString(mResLabel));

            CustomActivity customActivity = (CustomActivity)context;
            customActivity.getSupportActionBar().setLogo(getResIcon());

            // Added to the back stack, so the back key returns to the previous function.
            act.getSupportFragmentManager()
			.beginTransaction()
			.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
			.replace(R.id.content_frame, fragment)
			.addToBackStack(null)
			.commit();
            // Reruns onCreateOptionsMenu so the premium reload item appears or disappears with the
            // new page.
            customActivity.invalidateOptionsMenu();
		}
		
		/**
		 * Unknown positions fall back to DASHBOARD.
		 */
		static Navigation getItem(int pos) {
			for(Navigation n: values()) {
				if (n.getPos() == pos) {
					return n;
				}
			}

			return DASHBOARD;
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// During the progress state the back key is only recorded; dismissProgress replays it.
		if (isKeyInvalid) {
			hasPendingBackkey = true;
			return;
		}
		
		// カレンダー表示中の場合は閉じるだけ
		if(closeCalendar())
			return;

        // 再同期モードの場合、ホーム画面に戻す
        if (mIsReloadCloud == true) {

            // In reload mode the back key always leaves for HomeActivity, even when the fragment
            // could handle it.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("ARGUMENT_RELOAD", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {

            // The current fragment gets the key first; the default back behaviour runs only when
            // it returns false.
            CustomFragment fragment = (CustomFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);

            boolean active = fragment.onBackPressed();

            if (active == false) {
                super.onBackPressed();
            }
        }
	}
	
	/**
	 * Shows the date header and enables SALES and DIARY; in the JP region the premium entry
	 * follows premiumplan.
	 */
	private void enableCloud() {

        setCalendar(true);
        ListAdapter adapter = drawerLeft.getAdapter();
        ((Data) adapter.getItem(Navigation.SALES.getPos())).enable();
        ((Data) adapter.getItem(Navigation.DIARY.getPos())).enable();
        // クラウドが使える場合、プレミアムプランに応じてプレミアムメニューを切り替える
        if(mRegSetType.isJP()) {
            // Only codes 0 through 4 enable the entry; the default -1 (no extra) and any other
            // value disable it.
            if (premiumplan == 0 || premiumplan == 1 || premiumplan == 2 || premiumplan == 3 || premiumplan == 4) {
                ((Data) adapter.getItem(Navigation.PREMIUM.getPos())).enable();
            } else {
                ((Data) adapter.getItem(Navigation.PREMIUM.getPos())).disable();
            }
        }
        drawerLeft.invalidateViews();
	}

	/**
	 * setCalendar(true) hides the header here because mDisabledCloud is already true on both
	 * callers' paths.
	 */
	private void disableCloud() {

        setCalendar(true);
        ListAdapter adapter = drawerLeft.getAdapter();
        ((Data) adapter.getItem(Navigation.SALES.getPos())).disable();
        ((Data) adapter.getItem(Navigation.DIARY.getPos())).disable();
        // クラウドが使えない場合、プレミアム機能は使えない
        if(mRegSetType.isJP()) {
            ((Data) adapter.getItem(Navigation.PREMIUM.getPos())).disable();
        }
        drawerLeft.invalidateViews();
	}
	
	private void topFlagment(int position) {
		Navigation[] list = Navigation.values();
		for(Navigation nav : list){
			if(nav.getPos() == position){
                // Unwraps the header adapter and highlights index position - 1, because the header
                // shifts list positions by one.
                LeftNavAdapter adapter = (LeftNavAdapter)((HeaderViewListAdapter)drawerLeft.getAdapter()).getWrappedAdapter();
                adapter.setSelection(position-1);
                drawerLeft.invalidateViews();
			}
			
		}
	}
	
	private void snedMessageToFragment(final Message msg) {
		CustomFragment currentFragment = (CustomFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Forwards the message unchanged to the fragment in content_frame.
		currentFragment.sendUiMessage(msg);
	}
	
	@Override
	public void sendUiMessage(Message msg){
		// Queued rather than handled at once, so the action runs on a later pass of the handler's
		// looper.
		mUiHandler.sendMessage(msg);
	}
	/**
	 * Created with the no-argument constructor while the activity is constructed, so messages are
	 * handled on that thread's looper.
	 */
	private Handler mUiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:// クラウド設定に応じた左ナビメニューの有効/無効切替
				// arg1 is the new cloud setting: 0 disables the cloud entries, any other value
				// enables them and refetches the calendar marks.
				mDisabledCloud = msg.arg1 == 0;
				if(mDisabledCloud)
					disableCloud();
				else
				{
					enableCloud();
					updateCalendar();
				}
				break;
			case 2:// top fragment
				// arg1 is a Navigation position to highlight in the drawer without swapping
				// fragments.
				topFlagment(msg.arg1);
				break;
			case 3:
			case 4:// 表示中のfragmentへ転送
				snedMessageToFragment(msg);
				break;
			case 7:// quit
				finish();
				break;
			case 8:// press back
				onBackPressed();
				break;
			default:
				break;
			}
		}
		
	};
}
