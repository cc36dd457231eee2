/*
 * Drives the home screen: it sets up the menu tiles, keeps a dashboard card with the current day's
 * sales amount and last update time, and shows notice dialogs fetched from the server. On each
 * reload, an agreement-status request leads either to a history consent dialog or to the notice
 * list. A separate task reconciles the stored cloud flag and then loads dashboard data in the
 * background. Dashboard data comes from the cloud over a 28-day range when the cloud flag is set,
 * or from the newest local sales file otherwise. The shown values are cached in SharedPreferences,
 * so onResume can redraw them without a fetch, and the flag isKeyInvalid locks the tiles and back
 * handling while another screen, dialog or load is in progress.
 */
package jp.co.dradania.exconnect.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.dradania.exconnect.BluetoothDeviceDeal;
import jp.co.dradania.exconnect.HomeActivity;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterCurrency;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.connectlibrary.UploadDataService;
import jp.co.dradania.exconnect.custom.ActivityCollector;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.logical.File001FIXTTL;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.bean.DashboardData;
import jp.co.dradania.exconnect.setting.util.JsonUtil;
import jp.co.dradania.exconnect.utils.InAppPurchaseUtil;
import jp.co.dradania.exconnect.utils.MaterialDlg;

/**
 * Home画面用View
 */
public class HomeFragment extends CustomFragment implements Handler.Callback, BluetoothDeviceDeal.PairFinishCallBack, CloudReceiveAcceptDateTimeTask.Callback, SwipeRefreshLayout.OnRefreshListener {

	static final String TAG = "HomeFragment";

	/** 引数：リロード */
	public static final String ARGUMENT_RELOAD = "ARGUMENT_RELOAD";

	/** お知らせJSONのキー */
	static final String ID = "id";
	/**
	 * A notice whose mailaccept is "0" hides the newsletter switch; one whose value is "1" is also
	 * subject to the seven-day send-date rule in execCloudGetInformationRequest.
	 */
	static final String MAILACCEPT = "mailaccept";
	static final String PUBLISHDATE = "publishdate";
	static final String URL = "url";

	/** BluetoothSettingsリクエストコード。 */
	private final static int REQUEST_BLUETOOTH_SETTINGS = 1;
	/** MainActivityリクエストコード。 */
	private final static int REQUEST_MAIN_ACTIVITY = 2;

	/** 購読解除 */
	public static final int RESULT_UNSUBSCRIPTION = 2;
	/**
	 * Result code that, like RESULT_UNSUBSCRIPTION, makes onActivityResult finish every tracked
	 * activity and kill the process.
	 */
	public static final int RESULT_INITIALIZATION = 3;

	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Root view inflated in onCreateView; premiumView, kessaiView and the accept-time callback
	 * look up tiles through it, so they rely on onCreateView having run.
	 */
	private View containerView;
	// 更新終了判断用
	private CountDownLatch mCountDownLatch;
	/**
	 * Handler built in onCreateView with this fragment as its callback, so messages posted to it
	 * reach uiHandleMessage through handleMessage.
	 */
	private Handler mUiHandler;

	// 申し込みしていない場合に true
	private boolean mDisabledCloud = true;

	/**
	 * When true, the next reloading onResume creates a RegInfo and starts its initial read, then
	 * clears the flag; onActivityResult sets it back to true after a return from another screen.
	 */
	private boolean isCheckBTDevice = false;
	/**
	 * Input lock: onClick ignores taps and onBackPressed reports it while true; set when another
	 * screen or a purchase flow starts, cleared when a load finishes or onResume redraws without
	 * reloading.
	 */
	private boolean isKeyInvalid = false;

	/**
	 * Created only in a reloading onResume; uiHandleMessage cases 9 and 10 and onDetach use it.
	 */
	private RegInfo mRegInfo = null;
	/**
	 * Set when the help screen cannot be opened, or by the premium flow's error flag; onResume
	 * then hands exceptionBrowserError to MainActivity.browserErrorDeal and clears the flag.
	 */
	private boolean isBrowserError = false;
	private Exception exceptionBrowserError = null;
	private LinearLayout topmenu_dashboard_data;
	/**
	 * Raw notice list from the last successful fetch, before the seven-day filter.
	 */
	private JSONArray informationArray;
	/**
	 * Progress dialog shared by the consent and notice flow; showProgress creates or reuses it and
	 * closeProgress drops it.
	 */
	ProgressDialog progressDialog;
	// ダッシュボードの当日売り上げの日付と金額を設定用SharedPreferencesのキー
	private final static String PREF_KEY_DAILYAMOUNT = "DAILYAMOUNT";
	private final static String PREF_KEY_LASTUPDATETIME = "LASTUPDATETIME";
	private TextView textViewDailyAmountValue;
	private TextView textViewLastUpdatetime;
	/**
	 * Notices that passed the seven-day filter; showInformationDialog walks it using infoCount as
	 * the index.
	 */
	private JSONArray ojbarray;
	/**
	 * Locale used for yyyyMMdd strings: the device default, except Locale.US when the default
	 * language is Arabic.
	 */
	private Locale locale;
	/**
	 * Most recent notice dialog; onResume dismisses it if it is still showing.
	 */
	private MaterialDlg infoMaterialDlg;
    /**
     * Index into ojbarray of the notice on screen; reset to 0 on each fetch and advanced by each
     * dialog button.
     */
    private int infoCount = 0;
	/**
	 * Days loaded by initTotalData, replaced by a new list on every call; initTotalView reads it.
	 */
	private List<DashboardData> listMonth = new ArrayList<DashboardData>();
	/**
	 * Copy of listMonth refreshed at the end of initTotalData.
	 */
	private List<DashboardData> dataList = new ArrayList<DashboardData>();

	/**
	 * Creates the fragment with an empty arguments bundle.
	 */
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onRefresh() {
		// スワイプ中のインジケータを非表示.
		mSwipeRefreshLayout.setRefreshing(false);
		// The pull gesture only triggers reloadCloud; progress is then shown by the dialogs of
		// that flow, not by the swipe indicator.
		reloadCloud();
	}

	/**
	 * Set by the host through setReloadCloud; when true, onResume runs reloadCloud instead of
	 * redrawing from cache, and reloadCloud clears it.
	 */
	private boolean mIsReloadCloud = false;
	/**
	 * データ集計のリロードを実行します。
	 */
	private void reloadCloud() {
		// Clearing the cache first means initTotalView2 hides the card until initTotalView writes
		// fresh values.
		clearCloudSalesData();

		// 同意状態をサーバーに確認して、履歴の表示
		execCloudCheckAgreementStatusRequest(getContext(), 1);

		// ダッシュボードデータ更新
		new CloudReceiveAcceptDateTimeTask(getActivity(), HomeFragment.this, true).executeOnExecutor(
				AsyncTask.SERIAL_EXECUTOR, 2);
		// Both requests are queued on AsyncTask.SERIAL_EXECUTOR, so the agreement check runs
		// before the accept-time task; the flag is cleared at once without waiting for either.
		mIsReloadCloud = false;
	}

	public boolean getReloadCloud() {
		return mIsReloadCloud;
	}

	public void setReloadCloud(boolean isReloadCloud) {
		mIsReloadCloud = isReloadCloud;
	}

	/** 集計データのSharedPreferencesのファイル名を取得 */
	private String getCloudSalesDataPrefName() {
		// Name of the SharedPreferences file that caches the dashboard amount and update time.
		return "CloudSalesData";
	}

	/** 集計データを取得 */
	private String getCloudSalesData(String pref_key) {
		String pref_fname = getCloudSalesDataPrefName();
		if (null == pref_fname) {
			return "";
		}

		SharedPreferences data = getActivity().getSharedPreferences(pref_fname, Context.MODE_PRIVATE);

		// Returns "" when the key was never written or was cleared.
		return data.getString(pref_key, "");
	}

	/** 集計データを記録 */
	private boolean setCloudSalesData(String pref_key, String value) {
		String pref_fname = getCloudSalesDataPrefName();
		if (null == pref_fname) {
			return false;
		}
		SharedPreferences data = getActivity().getSharedPreferences(pref_fname, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(pref_key, value);
		// commit writes synchronously, so the value is stored before the method returns true.
		editor.commit();

		return true;
	}
	/** 集計データを削除 */
	private void clearCloudSalesData() {
		// Empty strings stand for no cache; initTotalView2 tests the update time with
		// TextUtils.isEmpty.
		setCloudSalesData(PREF_KEY_DAILYAMOUNT, "");
		setCloudSalesData(PREF_KEY_LASTUPDATETIME, "");
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		containerView = inflater.inflate(R.layout.home_fragment, null);
		mSwipeRefreshLayout = (SwipeRefreshLayout) containerView.findViewById(R.id.swipeRefresh);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		topmenu_dashboard_data = (LinearLayout)containerView.findViewById(R.id.home_dashboard_data);
		// The card stays hidden until initTotalView or initTotalView2 finds an update time.
		topmenu_dashboard_data.setVisibility(View.INVISIBLE);
		textViewDailyAmountValue = (TextView)containerView.findViewById(R.id.textViewDailyAmountValue);
		textViewLastUpdatetime = (TextView)containerView.findViewById(R.id.textViewLastUpdatetime);
		TextView homeLastUpdate = (TextView)containerView.findViewById(R.id.homeLastUpdate);
		TextView homeAmount = (TextView)containerView.findViewById(R.id.homeAmount);
		// Every tile routes to onClick, which switches on the view id.
		containerView.findViewById(R.id.home_dashboard).setOnClickListener(this);
		containerView.findViewById(R.id.home_remote).setOnClickListener(this);
		containerView.findViewById(R.id.home_sales).setOnClickListener(this);
		containerView.findViewById(R.id.home_ej).setOnClickListener(this);
		containerView.findViewById(R.id.home_register_settings).setOnClickListener(this);
		containerView.findViewById(R.id.home_diary).setOnClickListener(this);
		containerView.findViewById(R.id.home_app_settings).setOnClickListener(this);
		containerView.findViewById(R.id.home_about).setOnClickListener(this);
		containerView.findViewById(R.id.home_help).setOnClickListener(this);
		containerView.findViewById(R.id.home_premium).setOnClickListener(this);
		containerView.findViewById(R.id.home_kessai).setOnClickListener(this);

		mUiHandler = new Handler(this);

		// Bluetoothデバイスと繋がったかチェックする
		isCheckBTDevice = true;
		// キーを無効にする
		isKeyInvalid = true;

		// SP001_CONNECT_CLOUD holding null or "0" sets mDisabledCloud; the accept-time callback
		// later recomputes it from the same key.
		ConnectDataBase_SP001 db = new ConnectDataBase_SP001(getContext());

		String value = db.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
		// メニュー初期化
		mDisabledCloud = (null == value || value.equals("0")) ? true : false;

		//RTLのレイアウト対応 ar対応
		TextView remote = (TextView)containerView.findViewById(R.id.remoteTitle);

		//ar対応
		locale = Locale.getDefault();
		// For Arabic, dates are formatted with Locale.US and several labels get explicit gravity.
		if (locale.getLanguage().equals("ar")) {
			locale = Locale.US;
			remote.setGravity(Gravity.START);
			homeLastUpdate.setGravity(Gravity.RIGHT);
			homeAmount.setGravity(Gravity.RIGHT);
			textViewLastUpdatetime.setGravity(Gravity.RIGHT);
			textViewDailyAmountValue.setGravity(Gravity.LEFT);
		}
		getArguments();
		return containerView;
	}

	/**
	 * デタッチ時にRegInfoへ通知する
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// mRegInfo exists only after a reloading onResume, hence the null check.
		if (null != mRegInfo) {
			mRegInfo.onDetach();
		}
	}

	/**
	 * 起動した画面から戻ってきた時の処理
	 *
	 * @param requestCode
	 *            リクエストコード
	 * @param resultCode
	 *            結果コード
	 * @param data
	 *            結果データ
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from MainActivity close the progress dialog shown before it was launched,
		// and only they can end the app.
		if (requestCode == REQUEST_MAIN_ACTIVITY) {

			closeProgress();

			// UnsubscriptionとInitializationの時はこのアプリは終了する。
			if (resultCode == RESULT_UNSUBSCRIPTION
					|| resultCode == RESULT_INITIALIZATION) {
				// Finishes every tracked activity and then kills the process, so nothing after
				// this runs.
				ActivityCollector.finishAll();
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			} else if (requestCode == 0) {
				// ヘルプ
				isCheckBTDevice = false;
				return;
			}
		}
		// Any other return re-arms the Bluetooth check for the next reloading onResume.
		isCheckBTDevice = true;

	};

	/**
	 * 画面が遷移して戻ってきた時、または最小化からの復帰時に、処理を行う
	 */
	@Override
	public void onResume() {

		// Any notice dialog still showing is dismissed before the screen is redrawn.
		if(infoMaterialDlg!=null) {
			if (infoMaterialDlg.isShowing())
				infoMaterialDlg.dismiss();
		}

		closeProgress();

		super.onResume();

		// ブラウザ遷移した時は、ここのキーは解除しない。
		if (isBrowserError) {
			// A pending help error is handled first and skips both the reload and the cached
			// redraw; the input lock is left as it was.
			isBrowserError = false;
			// serviceからのエラー処理
			MainActivity.browserErrorDeal(getContext(), exceptionBrowserError);
		} else if (mIsReloadCloud) {
			// Reload path: input stays locked here, and case 5 of uiHandleMessage or the end of a
			// load is what unlocks it.
			reloadCloud();
			if (isCheckBTDevice) {
				isCheckBTDevice = false;
				// メンバー作成
				mRegInfo = new RegInfo((CustomActivity) getActivity(),
						mUiHandler);
				// 初期化処理を行う
				mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, this);
				// キーを無効にする
				isKeyInvalid = true;
			}
			// 各種画面からリターンして来た時と、初回の起動は通る。
		} else {
			// 設定が行われていなかったら、ここは、常に通らないが、念のため
			if (!TextUtils.isEmpty(getSelectedRegCode())) initTotalView2();
			// Without a reload, the card is redrawn from the SharedPreferences cache and the
			// premium and payment tiles from stored state, then input is unlocked.
			premiumView();
			kessaiView();
			// キーを有効にする
			isKeyInvalid = false;
		}
	}

    /**
     * Fires a request with the given type and newsletter flag on the serial executor; both
     * callbacks are empty, so the outcome is not reported back.
     */
    private void execCloudSendAcceptDateTimeRequest(Context context, int type, int receivenewsletters) {
        CloudSendAcceptDateTimeRequest request = new CloudSendAcceptDateTimeRequest(type, receivenewsletters);
        CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestTask task = request.new CloudSendAcceptDateTimeRequestTask(new CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestListener(){
            @Override
            public void onSuccess() {
            }

            @Override
			public void onFailed(DataConnectError error) {
			}
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
    }

	/** 履歴同意が必要か確認 */
	private void execCloudCheckAgreementStatusRequest(final Context context, final int version) {
		CloudCheckAgreementStatusRequest request = new CloudCheckAgreementStatusRequest(version, true);
		CloudCheckAgreementStatusRequest.CloudCheckAgreementStatusTask task = request.new CloudCheckAgreementStatusTask(context, new CloudCheckAgreementStatusRequest.CloudCheckAgreementStatusListener() {
			@Override
			public void onSuccess(JSONObject result, int version) {

				// This progress dialog is closed when a notice or consent dialog appears, or by
				// closeProgress when the notice fetch is empty or fails.
				showProgress();

				// A version-2 answer always leads straight to the notices, so the check repeats at
				// most once.
				if (2 == version) {
					execCloudGetInformationRequest(getContext());
					return;
				}

				if (null != result) {
					String language = result.getString("language");

					String version_acc = result.getString("version");

					String last_language = "";
					String last_version = "";

					ConnectDataBase_SP001 connectDB = new ConnectDataBase_SP001(context);

					// 最後の（有効）同意言語を取得
					last_language = connectDB.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_LANGUAGE);
					if (null == last_language) {
						last_language = "";
					}

					// 最後のバージョンを取得
					last_version = connectDB.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_VERSION);
					if (null == last_version) {
						last_version = "";
					}

					// Stored language and version both match the server's, so the notices follow;
					// any difference asks for consent again.
					if (last_language.equals(language) && last_version.equals(version_acc)) {
						execCloudGetInformationRequest(getContext());
					} else {
						showHistoryDialog(context);
					}

				} else {
					ConnectDataBase_SP001 connectDB = new ConnectDataBase_SP001(context);

					// 最後の（有効）同意言語を取得
					String last_language = connectDB
							.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_AGREEMENT_LANGUAGE);

					// No server result: the device language decides; an unset stored language
					// counts as a match, and otherwise the check is repeated once with version 2.
					String lang = Locale.getDefault().getLanguage();

					if (null == last_language || last_language.equals(lang)) {
						execCloudGetInformationRequest(getContext());
					} else {
						execCloudCheckAgreementStatusRequest(context, 2);
					}
				}
			}

			@Override
			public void onFailed(DataConnectError error) {
				// A failed check does not block the notices.
				execCloudGetInformationRequest(getContext());
			}
		});
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
	}

	/**
	 * 履歴同意ダイアログの表示
	 *
	 * @param context
	 */
	private void showHistoryDialog(Context context) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 戻るキーの最初の入力は消費する
				return keyCode == KeyEvent.KEYCODE_BACK && 0 == event.getRepeatCount();
			}
		};

		MaterialDlg dialog = new MaterialDlg(context);
		// message_container.xmlを取得する
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.message_container, null);

		LinearLayout datelayout = (LinearLayout) dialogView.findViewById(R.id.message_layout);
		TextView titleView = (TextView) dialogView.findViewById(R.id.message_title);
		titleView.setText(R.string.termofservice_confirm_dialog_title);
		datelayout.setVisibility(View.GONE);
		TextView messageView = (TextView) dialogView.findViewById(R.id.termofservice_confirm_dialog_message);
		messageView.setVisibility(View.VISIBLE);

		WebView webView = (WebView) dialogView.findViewById(R.id.message_webview);
		webView.setWebViewClient(new WebViewClient());

		// Fixed path of the history page inside the app's private files folder.
		String filepath = "/data/data/jp.co.dradania.exconnect/files/history.html";
		File file = new File(filepath);

		if (file.isFile() && file.exists()) {
			webView.loadUrl("file://" + filepath);
		} else {
			// 履歴ファイルがある時だけ同意を促すので、履歴ファイルがない時は自動で同意
			showProgress();
			// Without a history file the settings screen opens at once with PARAM_INFO 1 and no
			// dialog is built; its result comes back to onActivityResult under
			// REQUEST_MAIN_ACTIVITY.
			Intent intent = new Intent(getContext(), MainActivity.class);
			intent.putExtra("PARAM_FUNCTION", MainActivity.FUNCTION_APPSETTINGS);
			intent.putExtra("PARAM_INFO", 1);
			startActivityForResult(intent, REQUEST_MAIN_ACTIVITY);
			return;
		}

		dialog.customView(dialogView, false);

		dialog.positiveText(getString(R.string.dialog_button_ok));
		dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				showProgress();
				Intent intent = new Intent(getContext(), MainActivity.class);
				intent.putExtra("PARAM_FUNCTION",
						MainActivity.FUNCTION_APPSETTINGS);
				intent.putExtra("PARAM_INFO", 1);
				startActivityForResult(intent, REQUEST_MAIN_ACTIVITY);
			}
		});

		// Taps outside the dialog do not dismiss it, so OK is the way forward.
		dialog.canceledOnTouchOutside(false);

		// The progress shown before the request stays up until this dialog is actually on screen.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
			public void onShow(DialogInterface dialog) {
					// 直ぐ消す。
					closeProgress();
				}
		});

		dialog.keyListener(keyListener);

		dialog.show();
	}

    /**
     * 告知データの取得
     *
     * @param context
     */
    private void execCloudGetInformationRequest(final Context context) {
        CloudGetGuidanceDataRequest request = new CloudGetGuidanceDataRequest(0);
        CloudGetGuidanceDataRequest.CloudGetGuidanceDataTask task = request.new CloudGetGuidanceDataTask(context, new CloudGetGuidanceDataRequest.CloudGetGuidanceDataRequestListener() {
            @Override
            public void onSuccess(JSONArray result) {
                if (null != result) {
					// infoCount restarts at 0 because a freshly filtered list replaces ojbarray.
					infoCount =0;
					informationArray = result;
					ojbarray = new JSONArray();
					for(int count=0;count<informationArray.size();count++) {
						JSONObject ojb = result.getJSONObject(count);
                        // Newsletter notices are kept only if no send date is stored or at least
                        // seven days have passed since it; all other notices are kept as they are.
                        if ("1".equals(ojb.getString(MAILACCEPT))) {
							ConnectDataBase_SP001 mConnectDB = new ConnectDataBase_SP001(
									context);
							String lastSendDate = mConnectDB.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE);
							Calendar current = Calendar.getInstance();
							try {
								if (lastSendDate == null || lastSendDate.isEmpty()) {
									// 送信済でない場合はOK
									ojbarray.add(ojb);
								} else {
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
									Date lastDate = dateFormat.parse(lastSendDate);
									long currentTime = current.getTimeInMillis();
									current.setTime(lastDate);
									long lastTime = current.getTimeInMillis();
									// Whole days between now and the stored date at midnight,
									// truncated: seven days and ten hours gives 7, which keeps the
									// notice, while six days and 23 hours gives 6, which drops it.
									long subTime = (currentTime - lastTime) / (1000 * 60 * 60 * 24);
									int duration = 7;

									if (duration <= Integer.parseInt(String.valueOf(subTime))) {
										// 前回送信してから7日以上経過している場合はOK
										ojbarray.add(ojb);
									} else {
										// 送信してから7日以内の場合は何もしない
									}
								}
							} catch (ParseException e) {
								// An unparsable stored date drops the notice, since add is
								// skipped.
								e.printStackTrace();
							}
						} else {
							ojbarray.add(ojb);
						}
					}
					// Only the first notice is shown here; each dialog button shows the next one.
					if(ojbarray.size()>0){
						showInformationDialog(ojbarray.getJSONObject(infoCount), context,ojbarray.size());
					}else{
					  closeProgress();
					}
                } else {
                    closeProgress();
                }
            }

            @Override
            public void onFailed(DataConnectError error) {
                closeProgress();
            }
        });
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
    }

    /**
     * Builds and shows one notice dialog; size is the total count used in the page label.
     */
    private void showInformationDialog(final JSONObject jsonObject, final Context context, final int size) {
        infoMaterialDlg = new MaterialDlg(context);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.message_container, null);
        TextView date = (TextView) dialogView.findViewById(R.id.message_date);
        TextView switch_textview = (TextView) dialogView.findViewById(R.id.message_switch_text);
        final Switch message_switch = (Switch) dialogView.findViewById(R.id.message_switch);
        final LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.message_switch_layout);
        WebView webView = (WebView) dialogView.findViewById(R.id.message_webview);
        webView.setWebViewClient(new WebViewClient() {

			// One progress dialog per page load; onPageFinished resets it to null, so the next
			// onPageStarted creates a new one.
			ProgressDialog prDialog;

            @Override
            public void onPageStarted(WebView view, String urlString, Bitmap favicon) {
                if(prDialog==null) {
                    prDialog = new ProgressDialog(context);
                    prDialog.setMessage(getString(R.string.dialog_title_process));
                    // Cancelling the load closes the notice dialog as well.
                    prDialog.setButton(context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(prDialog!=null) {
                                if (prDialog.isShowing()) {
                                    prDialog.dismiss();
                                    infoMaterialDlg.dismiss();
                                }
                            }
                        }
                    });
                    prDialog.setCanceledOnTouchOutside(false);
                    prDialog.show();
                }
                super.onPageStarted(view, urlString, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(prDialog!=null) {
                    if (prDialog.isShowing()) {
                        prDialog.dismiss();
						prDialog = null;
                    }
                }
                super.onPageFinished(view, url);
            }
        });
        // Splits a trailing ecr_link query off the URL: "page?ecr_link=target" loads "page" and
        // keeps "target" as ecr_link, a query starting with anything else is left in place, and
        // "page?ecr_link" with no "=" loses the query without setting a link.
        String targetUrl = jsonObject.getString(URL);
        String ecr_link = null;
        // お知らせのURLからecr_linkを含むパラメータを外す
		int pos = targetUrl.lastIndexOf("?");
		if (0 < pos && (pos - 1) != targetUrl.length()) {
			String paramString = targetUrl.substring(pos + 1);
			if (!paramString.isEmpty()) {
				paramString = paramString.trim();
				if (0 == paramString.indexOf("ecr_link")) {
					String linkParam = paramString.substring("ecr_link".length()).trim();
					// 次にイコールが来ている場合のみリンクとして扱う
					if (0 == linkParam.indexOf("=")) {
						ecr_link = linkParam.substring(1).trim();
					}

					// 対象データの「ecr_link」を除去
					targetUrl = targetUrl.substring(0, pos);
				}
			}
		}
		webView.loadUrl(targetUrl);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        switch_textview.setText(R.string.cloudserviceaccountsettings_start_termofservice_privacynotice_checkbox_agree_required_promotionmail);
        final String mailaccept = jsonObject.getString(MAILACCEPT);
        String publishDate = jsonObject.getString(PUBLISHDATE);

        // メール配信を「受け取る」に緑チェックがある場合のみスイッチを表示
        // 一週間以内にメール配信を許可済の場合、配信しない。
        if("0".equals(mailaccept)) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
			ConnectDataBase_SP001 mConnectDB = new ConnectDataBase_SP001(context);
			String lastSendDate = mConnectDB.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE);
			Calendar current = Calendar.getInstance();
			try {
				if (lastSendDate == null || lastSendDate.isEmpty()) {
					// 送信済でない場合は何もしない。
				} else {
					Date lastDate = dateFormat.parse(lastSendDate);
					long currentTime = current.getTimeInMillis();
					current.setTime(lastDate);
					long lastTime = current.getTimeInMillis();
					long subTime = (currentTime - lastTime) / (1000 * 60 * 60 * 24);
					int duration = 7;

					if (duration <= Integer.parseInt(String.valueOf(subTime))) {
						// 前回送信してから7日以上経過している場合は送信する。
					} else {
						// 送信してから7日以内の場合は何もせず抜ける。
						return ;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }


        try {
			// publishDate is read as yyyyMMdd and shown as yyyy/MM/dd for Japanese, or through
			// setFormatDateTime for other languages; an unparsable date leaves the date view
			// unchanged.
			Date d = dateFormat.parse(publishDate);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
			String publicDate = fmt.format(d);

			if(!Locale.getDefault().getLanguage().equals("ja")) {
				publicDate = setFormatDateTime(context, publishDate);
			}

			date.setText(publicDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

		TextView pageno = (TextView) dialogView.findViewById(R.id.message_pageno);
		// One-based counter: the third of five notices shows "(3/5)".
		pageno.setText("(" + (infoCount + 1) + "/" + size + ")");

        final String id = jsonObject.getString(ID);

        infoMaterialDlg.customView(dialogView, false);
        infoMaterialDlg.positiveText(getString(R.string.dialog_button_ok));
        infoMaterialDlg.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // メールが送信されてない場合、または、メール許可チェック済の場合のみ処理をする。
                if ("1".equals(mailaccept)) {
					Calendar current = Calendar.getInstance();
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
					// データの保存を行う。
					ConnectDataBase_SP001 mConnectDB = new ConnectDataBase_SP001(
							context);
					mConnectDB.SP001_ValueUpdate(
							ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE, dateFormat.format(current.getTime()));
					execCloudSendAcceptDateTimeRequest(getActivity(), 1, message_switch.isChecked() ? 1 : 0);
                }
                // Marks the notice on the server in every case except a newsletter notice whose
                // switch is left off.
                if (!("1".equals(mailaccept) && !message_switch.isChecked())) {
                    new CloudSetGuidanceStatusRequest(id).new CloudSetGuidanceStatusTask(new CloudSetGuidanceStatusRequest.CloudSetGuidanceStatusListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed(DataConnectError error) {
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
                }
				// Advances to the next filtered notice; after the last one no dialog follows.
				infoCount = infoCount + 1;
				if (infoCount < ojbarray.size()) {
					showInformationDialog(ojbarray.getJSONObject(infoCount), context, size);
				}
            }
        });

		// リンクが存在して、JPの登録の場合に、次へボタン表示
		if (null != ecr_link && RegConnectInfo.checkRegSetType(getActivity(), getSelectedRegCode()).isJP()) {
			infoMaterialDlg.negativeText("次へ");
			infoMaterialDlg.negativeColor(Color.rgb(0xed, 0x7d, 0x31));
			final String linkUrlFinal = ecr_link;
			infoMaterialDlg.onNegative(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {

					// ECR宣伝リンクは有る
					if (null != linkUrlFinal) {
						// ブラウザ用のIntent
						Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrlFinal));
						startActivity(browseIntent);
					}
					if ("1".equals(mailaccept)) {
						Calendar current = Calendar.getInstance();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
						// データの保存を行う。
						ConnectDataBase_SP001 mConnectDB = new ConnectDataBase_SP001(
								context);
						mConnectDB.SP001_ValueUpdate(
								ConnectDataBase_SP001.SP001_CLOUD_CONNECT_RECEIVE_NEWSLETTERS_DATE, dateFormat.format(current.getTime()));
						execCloudSendAcceptDateTimeRequest(getActivity(), 1, message_switch.isChecked() ? 1 : 0);
					}
					if (!("1".equals(mailaccept) && !message_switch.isChecked())) {
						new CloudSetGuidanceStatusRequest(id).new CloudSetGuidanceStatusTask(new CloudSetGuidanceStatusRequest.CloudSetGuidanceStatusListener() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFailed(DataConnectError error) {
							}
						}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
					}
					infoCount = infoCount + 1;
					if (infoCount < ojbarray.size()) {
						showInformationDialog(ojbarray.getJSONObject(infoCount), context, size);
					}
				}
			});
		}

        infoMaterialDlg.canceledOnTouchOutside(false);

        infoMaterialDlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // 直ぐ消す。
                closeProgress();
            }
        });
        infoMaterialDlg.show();
    }

	// viewと子View全てに対して、イネーブルを設定する。
	private void setEnabled(ViewGroup v, boolean enable) {
		v.setEnabled(enable);
		int count = v.getChildCount();
		for (int i = 0; i < count; ++i) {
			v.getChildAt(i).setEnabled(enable);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Reports the input lock to the host, so back handling follows the same lock as the tiles.
		return isKeyInvalid;
	}

	/* UHThread からメッセージを処理 */
	@Override
	public boolean uiHandleMessage(final Message msg) {
		// Message codes not listed return false, so the caller can treat them as unhandled.
		boolean result = true;

		switch (msg.what) {
		// ボタンの有効無効の状態を戻す。
		case 7:
		case 8:
			// Cases 7 and 8 both forward a fresh message with what 8 to the activity's own UI
			// handler.
			CustomActivity activity = (CustomActivity) getActivity();
			// 現状の状態を取得するために、メッセージを送る。
			Message msg2 = Message.obtain();
			msg2.what = 8;
			activity.sendUiMessage(msg2); // 紐ずく UIHANDLER
			break;

		case 5:
			// Case 5 runs on the handler's thread, so with the cloud flag set initTotalData waits
			// there for the cloud fetch; keys are unlocked even when no register is selected.
			TabMachineDeal(null, null);
			// 台がちゃんと選択されていたら
			if (!TextUtils.isEmpty(getSelectedRegCode())) {
				// Dashboardまたデータ集計を閲覧する為にデータサーバとの接続を行う
				initTotalData();
				initTotalView();
				premiumView();
				kessaiView();
			}
			// キーを有効にする
			isKeyInvalid = false;
			break;
		case 10: // Bluetoothペアリングダイアログの表示
			// Needs mRegInfo, which exists only after a reloading onResume.
			mRegInfo.showBluetoothPairDialog();
			break;
		case 4: // Bluetooth設定画面を開く
			Intent intent = new Intent(
					"android.settings.BLUETOOTH_SETTINGS");

			// The result uses REQUEST_BLUETOOTH_SETTINGS, which onActivityResult treats like any
			// return from outside MainActivity.
			startActivityForResult(intent,
                REQUEST_BLUETOOTH_SETTINGS);
		break;
		case 9: // Pair終了。
			onPairFinish();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * カレンダーは表示しない設定にします。
	 */
	@Override
	protected CalendarType getCalendarType() {
		return CalendarType.INVISIBLE;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Handler.Callback entry for mUiHandler; all handling lives in uiHandleMessage.
		return uiHandleMessage(msg);
	}

	@Override
	public void onClick(View view) {

		// While locked, taps on every tile are dropped.
		if (isKeyInvalid) {
			return;
		}
		switch (view.getId()) {
		case R.id.home_dashboard:
			startMainActivity(MainActivity.FUNCTION_DASHBOARD);
			break;
		case R.id.home_remote:
			startMainActivity(MainActivity.FUNCTION_REMOTE);
			break;
		case R.id.home_sales:
			startMainActivity(MainActivity.FUNCTION_SALES);
			break;
		case R.id.home_ej:
			startMainActivity(MainActivity.FUNCTION_EJ);
			break;
		case R.id.home_register_settings:
			startMainActivity(MainActivity.FUNCTION_REGISTERSETTINGS);
			break;
		case R.id.home_diary:
			startMainActivity(MainActivity.FUNCTION_DIARY);
			break;
		case R.id.home_app_settings:
			startMainActivity(MainActivity.FUNCTION_APPSETTINGS);
			break;
		case R.id.home_about:
			startMainActivity(MainActivity.FUNCTION_ABOUT);
			break;
		case R.id.home_help:
			// 取説のボタンを押したら取説をそれ専用のAcctivityか
			// 外部ブラウザで開く
			Intent helpIntent = MainActivity.getHelpIntent(getContext());
			try {
				// Request code 0 keeps this result out of the REQUEST_MAIN_ACTIVITY branch of
				// onActivityResult.
				startActivityForResult(helpIntent, 0);
				// 戻ってきた時点ではもう無い
				isKeyInvalid = false;
			} catch (Exception e) {
				e.printStackTrace();

				// The failure is reported later, from onResume, rather than here.
				isBrowserError = true;
				exceptionBrowserError = e;
			}
			break;
		case R.id.home_kessai:
			try {
				// A failure to open the browser is ignored.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://web.example/ecr/ble/cashless/index.html")));
			} catch (Exception e) {
			}
			break;
		case R.id.home_premium:
			try {
				// Locks input for the purchase flow; each callback path unlocks it, and the
				// unavailable path does so only after a 2000 ms delay.
				isKeyInvalid = true;

				final HomeActivity activity = (HomeActivity) this.getActivity();

				final BillingClient billingClient = activity.getBillingClient();

				InAppPurchaseUtil.procInAppPurchasePremium(activity, billingClient, 0
						, new InAppPurchaseUtil.PremiumCallback() {
							@Override
							public void onPremiumIntroduction() {
								// プレミアム紹介
								try {
									// 購入サービスが利用可能かの判定
									if (true == InAppPurchaseUtil.isInAppPurchaseServiceAvailable(billingClient)) {
										startMainActivity(MainActivity.FUNCTION_PREMIUM);
										isKeyInvalid = false;
									} else {
										String lang = Locale.getDefault().getLanguage();
										final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
										.title(R.string.dialog_title_error)
										.content(R.string.no_displayed_message_no_browser)
										.positiveText(R.string.dialog_button_ok);
										if (lang.equals("ar")) {
											builder.titleGravity(GravityEnum.END);
											builder.contentGravity(GravityEnum.END);
											builder.buttonsGravity(GravityEnum.END);
										}
										builder.show();
										final Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												isKeyInvalid = false;
											}
										}, 2000);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onPremiumFinish(int plan, boolean bError) {
								// -1 means no plan was returned; otherwise the plan is stored and
								// both tiles are redrawn, while bError arms the error branch in
								// onResume.
								if (plan != -1) {
									setPremiumPlan(plan);
									premiumView();
									kessaiView();
								}
								isBrowserError = bError;
								isKeyInvalid = false;
							}
						}
				);
			} catch (Exception e) {
				isKeyInvalid = false;
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	private void startMainActivity(final int sec) {
		// The stored premium plan, 0 if never stored, is passed along as PREMIUM_PLAN.
		int premium = getPremiumPlan();

		Intent intent = new Intent(getContext(), MainActivity.class);
		intent.putExtra("PARAM_FUNCTION", sec);
		intent.putExtra("PREMIUM_PLAN", premium);
		// 閉じるボタンを待ち受けるので
		startActivityForResult(intent, REQUEST_MAIN_ACTIVITY);
		// Input stays locked until onResume redraws without a reload or a load unlocks it.
		isKeyInvalid = true;
	}

	/**
	 * 集計データの表示
	 */
	private void viewDashboardData() {
		// doInBackground uploads pending data and fetches totals and the plan; onPostExecute then
		// draws the card and both tiles from the results.
		ProgressTask task = new ProgressTask(getActivity());
		task.startShield(new ProgressTaskCallback() {
			@Override
			public void doInBackground() {
				android.util.Log.d(TAG, "viewDashboardData.doInBackground() in");
				String regCode = null;
				try {
					regCode = getSelectedRegCode();
					if (!TextUtils.isEmpty(regCode)) {
						// With cloud off, the upload and plan refresh are skipped, but local
						// totals are still read.
						if (mDisabledCloud != true) {
							// 未処理のデータを一旦アップロードする。
							UploadDataService uds = new UploadDataService(getContext());
							uds.uploadCloudServiceUntreatedSalesData(regCode);
						}
						initTotalData();
						if (mDisabledCloud != true) {
							premiumData();
						}
					} else {

						android.util.Log.e(TAG,"regCode = " + regCode);
					}
				} catch (Exception e) {
					android.util.Log.e(TAG,"regCode = " + regCode);
					e.printStackTrace();
					throw e;
				}
				android.util.Log.d(TAG, "viewDashboardData.doInBackground() out");
			}

			@Override
			public void onPostExecute() {
				android.util.Log.d(TAG, "viewDashboardData.onPostExecute() in");
				initTotalView();
				premiumView();
				kessaiView();
				android.util.Log.d(TAG, "viewDashboardData.onPostExecute() out");
			}
		}, true);
	}

	/** Dashboard用のデータの取得＆表示要求 */
	private void initTotalData() {
		// The list is replaced rather than cleared before each load.
		listMonth = new ArrayList<DashboardData>();

		// 現地の時間と日
		Calendar calendar = Calendar.getInstance();
		Date today = getToday();
		if (today != null) {
			calendar.setTime(today);
		}
		// The end date is today as yyyyMMdd in the chosen locale.
		String endDate = formatDate(calendar.getTimeInMillis(), locale);
		// 開始日生成：まずはコピー
		Calendar startTime = (Calendar) calendar.clone();
		// 集計対象範囲は４週間にする。
		startTime.add(Calendar.DAY_OF_MONTH, -(4 * 7 - 1));
		// 開始日・終了日
		// 4週間とする。
		if(mDisabledCloud) {
			// Cloud off: one entry for today from the newest local file. Cloud on: 28 days, since
			// start is today minus 27 days and both ends count.
			getData(listMonth, endDate);
		}else {
			String startDate = formatDate(startTime.getTimeInMillis(), locale);
			getData(listMonth, startDate, endDate);
		}

		// dataList is refilled only after the load, including the wait for the cloud fetch, has
		// returned.
		dataList.clear();
		dataList.addAll(listMonth);
	}

	/** Dashboard用のViewの表示 */
	private void initTotalView() {
		Calendar calendar = Calendar.getInstance();
		Date today = getToday();
		if (today != null) {
			calendar.setTime(today);
		}

		long todayValue = 0;

		boolean isGross = isGross();
		String dateStr = "";
		// The last entry with a non-empty update time wins; in the date-sorted cloud list, that is
		// the latest day with data.
		for (DashboardData data : listMonth) {

			// アップデートあり
			if (!TextUtils.isEmpty(data.getLastUpdatetime())) {
				todayValue = getAmount(data, isGross);
				dateStr = data.getLastUpdatetime();
			}
		}

		// No update time anywhere hides the card and leaves the cache untouched.
		if (!TextUtils.isEmpty(dateStr)) {
			topmenu_dashboard_data.setVisibility(View.VISIBLE);
			RegSetType type = RegConnectInfo.checkRegSetType(getActivity(), getSelectedRegCode());

			// The amount is formatted in the register's currency, and both strings are cached for
			// initTotalView2.
			String dailyamount = RegisterCurrency.format(getActivity(), todayValue, type);
			textViewDailyAmountValue.setText(dailyamount);
			setCloudSalesData(PREF_KEY_DAILYAMOUNT, dailyamount);

			String dateTime = formatLastUpdatetime(dateStr, locale);
			textViewLastUpdatetime.setText(dateTime);
			setCloudSalesData(PREF_KEY_LASTUPDATETIME, dateTime);
		} else {
			topmenu_dashboard_data.setVisibility(View.INVISIBLE);
		}
	}

	/** キャッシュデータ情報を表示する */
	private void initTotalView2() {
		// Draws only cached strings, with no file or network access.
		String dateTime = getCloudSalesData(PREF_KEY_LASTUPDATETIME);
		if (!TextUtils.isEmpty(dateTime)) {
			topmenu_dashboard_data.setVisibility(View.VISIBLE);
			String dailyamount = getCloudSalesData(PREF_KEY_DAILYAMOUNT);
			textViewDailyAmountValue.setText(dailyamount);
			textViewLastUpdatetime.setText(dateTime);
		} else {
			topmenu_dashboard_data.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 端末内の最新の集計ファイルから本日の集計データを取得し、listに格納する。
	 *
	 * @param list 結果を格納するリスト
	 * @param today
	 *            本日の日付
	 */
	private void getData(List<DashboardData> list, String today) {

		if (list == null) {
			list = new ArrayList<DashboardData>();
		} else {
			list.clear();
		}
		List<DashboardData> limitList = new ArrayList<DashboardData>();
		String path = new PhoneInfo(getActivity()).getSalesFileFolder(getSelectedRegCode());
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (null == files) {
			return;
		}
		// 最も新しく更新された集計ファイルを探す
		Long maxTime = (long) 0;
		String name = null;
		for (File file : files) {
			String filename = file.getName();
			// Accepts only 12-character names made of FILE, three digits, one of X, comma or Z, a
			// dot and three digits, and skips any name that contains 029 or 048.
			if (filename.length() != 12 || !filename.matches("FILE[0-9]{3}[X,Z]\\.[0-9]{3}")
					|| filename.indexOf("029") != -1
					|| filename.indexOf("048") != -1) {

				// 集計ファイル注意処理で
				// ファイルがあった場合はこの処理を通らせたくないので
				// 条件を追加
				continue;
			}
			Long atime = new File(path+filename).lastModified();
			// Newest by lastModified wins; since maxTime starts at 0, a file reporting time 0 is
			// never picked.
			if (maxTime < atime) {
				maxTime = atime;
				name = filename;
			}
		}

		// No matching file leaves the list empty.
		if (name == null) {
			return;
		}

		String fullName = path + name;
		FileAll fileAllH = new FileAll(fullName, FileAll.FILE_TYPE.SALES);
		// The chosen file is scanned, fully unpacked to a ".temp" sibling, and the unpacked copy
		// is what gets read.
		fileAllH.scan(true);

		String fileNameALL = path + name + ".temp";
		fileAllH.unCompressAll(fileNameALL);

		// 展開した集計ファイルを読み込む
		FileAll fileAll_fileAll = new FileAll(fileNameALL, FileAll.FILE_TYPE.SALES);
		fileAll_fileAll.scan(false);
		// getLastUpdatetime
		String str = fileAll_fileAll.sectionH.mStrDateTime;
		// Adds the century and seconds: a 10-digit yyMMddHHmm value becomes the 14-digit
		// yyyyMMddHHmmss form that formatLastUpdatetime parses.
		str = TextUtils.isEmpty(str) ? "" : "20" + str + "00";

		DashboardData dashbord = new DashboardData();
		dashbord.setDate(today);

		// Zeros remain if the file has no record 1 or 2.
		dashbord.setNetAmount(0);
		dashbord.setNetQuantity(0);
		dashbord.setGrossAmount(0);
		dashbord.setGrossQuantity(0);
		dashbord.setLastUpdatetime(str);
		Iterable<File001FIXTTL> file001fixttls = new File001FIXTTL(fileAll_fileAll);

		for (File001FIXTTL fileFIXTTL : file001fixttls) {
			int fileNo = fileFIXTTL.getRecordNumber();

			int totAmount = (int) fileFIXTTL.readAMT();
			int totQuantity = (int) fileFIXTTL.readQTY();

			// レコード1はGross、レコード2はNet
			if (fileNo == 1) {
				dashbord.setGrossAmount(totAmount);
				dashbord.setGrossQuantity(totQuantity);
			} else if (fileNo == 2) {
				dashbord.setNetAmount(totAmount);
				dashbord.setNetQuantity(totQuantity);
			}
		}
		list.add(dashbord);

		// 一時ファイルの削除
		File deleteFile = new File(fileNameALL);
		// The unpacked copy is removed once it has been read.
		deleteFile.delete();

		list.addAll(limitList);
	}

	/**
	 * 集計データを取得し、listに格納する。
	 *
	 * @param list 結果を格納するリスト
	 * @param startDate
	 *            ローカライズシーズンによる開始日
	 * @param endDate
	 *            ローカライズシーズンによる終了日
	 */
	private synchronized void getData(final List<DashboardData> list, final String startDate, final String endDate) {
		// Runs doGetData on the thread pool and blocks the caller on a one-count latch;
		// synchronized keeps two loads from sharing mCountDownLatch at once.
		mCountDownLatch = new CountDownLatch(1);
		final CountDownLatch countDownLatch = mCountDownLatch;
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				doGetData(list, startDate, endDate);
				// Counted down only after doGetData returns, so the caller resumes either then or
				// after 40 seconds, with the list possibly still unfilled.
				countDownLatch.countDown();
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		try {
			// 別スレッドでの取得を最大40秒待つ。
			// それでも時間が、かかってしまった場合は失敗する。
			countDownLatch.await(40, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void doGetData(List<DashboardData> list, final String startDate, final String endDate) {
		if (list == null) {
			list = new ArrayList<DashboardData>();
		} else {
			list.clear();
		}

		// 未接続
		if (mDisabledCloud) {
			// Cloud off leaves the list empty.
			return;
		}

		CloudReceiveSalesData receiveSalesData = new CloudReceiveSalesData(getActivity());

		// Get the network data.
		ExResult result = receiveSalesData.sendRequest(getSelectedRegCode(), 1, startDate, endDate);
		receiveSalesData.setDays(startDate, endDate);
		receiveSalesData.setDataType(1);
		// Only SUCCESS fills the list; any other result leaves it empty.
		if (result == ExResult.SUCCESS) {
			List<DashboardData> cloudResult = JsonUtil.toBeanList(receiveSalesData.getJsonResult().toString(), DashboardData.class);
			// 日付などが無い部分も  nullで０を設定する。
			padList(list, cloudResult, startDate, endDate);
		}
	}

	/**
	 * Starts from one empty DashboardData per day and replaces the days the server returned;
	 * because yyyyMMdd strings sort in date order, the values come out chronological. Entries
	 * without a date are dropped, and dated entries outside the range are kept.
	 */
	private static boolean padList(List<DashboardData> dayList, List<DashboardData> cloudResult,
			final String startDate, final String endDate) {

		SortedMap<String, DashboardData> rangeMap = getDaysBetweenDates(startDate, endDate);
		for (DashboardData day : cloudResult) {
			String date = day.getDate();
			if (date == null) {
				continue;
			}
			rangeMap.put(date, day);
		}

		dayList.addAll(new ArrayList<DashboardData>(rangeMap.values()));
		return true;
	}

	/**
	 * startDate から endDate までのメモリフィル
	 */
	private static SortedMap<String, DashboardData> getDaysBetweenDates(final String startDate, final String endDate) {
		// Arabic swaps to Locale.US, matching the locale used when the range strings were built.
		Locale locale = Locale.getDefault();
		if (locale.getLanguage().equals("ar")) {
			locale = Locale.US;
		}

		Date start = formatStringToDate(startDate, locale);
		if (start == null) {
			return null;
		}

		Date end = formatStringToDate(endDate, locale);
		if (end == null) {
			return null;
		}

		Calendar calendar = new GregorianCalendar();
		calendar.setTime(end);
		// The end is pushed one day ahead so the loop includes it: a start equal to the end gives
		// exactly one entry.
		calendar.add(Calendar.DATE, 1);
		Date endtime = calendar.getTime();

		TreeMap<String, DashboardData> rangeMap = new TreeMap<String, DashboardData>();
		calendar = new GregorianCalendar();
		calendar.setTime(start);

		// ソートされたまま追加
		while (calendar.getTime().before(endtime)) {
			Date result = calendar.getTime();
			// Date
			DashboardData data = new DashboardData();
			String date = formatDateToString(result, locale);
			data.setDate(date);
			rangeMap.put(date, data);

			calendar.add(Calendar.DATE, 1);
		}

		return rangeMap;
	}

	/**
	 * 今日を 1970年からの 時刻で取得します。 時間やＳＳＳは無視されます。
	 *
	 * @return 本日0時0分0秒の日時
	 */
	private Date getToday() {
		// Current time 15:42 becomes 00:00:00.000 of the same day in the default time zone.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static Date formatStringToDate(final String dateString, final Locale locale) {
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd", locale);
		try {
			// Returns null for an unparsable string.
			return formatter.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String formatDateToString(final Date date, final Locale locale) {
		DateFormat formatter = new SimpleDateFormat("yyyyMMdd", locale);
		return formatter.format(date);
	}

	private String formatDate(final long timeInMillis, final Locale locale) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", locale);
		// Formats epoch milliseconds as yyyyMMdd.
		return formatter.format(timeInMillis);
	}

	private String formatLastUpdatetime(final String datetime, final Locale locale) {
		// null or empty input returns null.
		if (datetime == null || datetime.length() == 0) {
			return null;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", locale);
		Date date = null;
		try {
			date = formatter.parse(datetime);
		} catch (ParseException e) {
		}

		// Date and time follow the device's system date and time formats.
		java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(getContext());
		java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(getContext());

		return df.format(date) + " " + tf.format(date);
	}

	private boolean isGross() {
		String value = new ConnectDataBase_SP001(getContext()).SP001_ValueSearch(ConnectDataBase_SP001.SP001_DASHBOARD_DISPLAY_GROSS);
		// null or "0" selects the net amount; any other value selects gross.
		return (null == value || value.equals("0")) ? false : true;
	}

	private long getAmount(DashboardData data, boolean isGross) {
		if (data == null) {
			return 0;
		}
		if (isGross) {
			return data.getGrossAmount();
		} else {
			return data.getNetAmount();
		}
	}

	/**
	 * インアプコントロール
	 * 
	 */
	private static final String PREF_NAME_PLEMIUM = "NAME_PREMIUM";
	private static final String PREF_KEY_PLEMIUM = "KEY_PREMIUM";

	private int getPremiumPlan() {
		// Mode 0 is MODE_PRIVATE; plan defaults to 0 when never stored.
		SharedPreferences perf = getActivity().getSharedPreferences(PREF_NAME_PLEMIUM, 0);
		return perf.getInt(PREF_KEY_PLEMIUM, 0);
	}

	private void setPremiumPlan(final int plan) {
		SharedPreferences perf = getActivity().getSharedPreferences(PREF_NAME_PLEMIUM, 0);
		SharedPreferences.Editor editor = perf.edit();
		editor.putInt(PREF_KEY_PLEMIUM, plan);
		editor.commit();
	}

	private void premiumData() {
		CloudGetPremiumRequest premium = new CloudGetPremiumRequest();
		// 通信を吐くためAsyncTaskからバックグラウンド動作
		int premiumplan = premium.getCloudPremiumPlan(getContext(), false);
		setPremiumPlan(premiumplan);
		android.util.Log.d(TAG, "premiumData premiumplan=" + String.valueOf(premiumplan));
	}

	// 設定の無効化が有る。
	private void premiumView() {
		// Shown only for JP registers. With cloud off the banner stays off and disabled; otherwise
		// plan 1 shows the paid banner, plans 0, 2, 3 and 4 show the free banner, and any other
		// value stays off and disabled.
		LinearLayout premium = (LinearLayout) containerView.findViewById(R.id.home_premium);

		RegSetType type = RegConnectInfo.checkRegSetType(getActivity(), getSelectedRegCode());

		// premiumプラン購入の登録は日本のみ
		if (type.isJP()) {
			premium.setVisibility(View.VISIBLE);
		} else {
			premium.setVisibility(View.GONE);
			return;
		}

		int resId = R.drawable.premium_banner_free_off;
		// Cloud 接続 未、または不明なプランでは無効
		boolean enable = false;
		if (!mDisabledCloud) {
			// プレミアムプラン購入状態の有効無効
			int premiumplan = getPremiumPlan();
			if (premiumplan == 0) {
				resId = R.drawable.premium_banner_free_on;
				enable = true;
			} else if (premiumplan == 1) {
				resId = R.drawable.premium_banner_paid_on;
				enable = true;
			} else if (premiumplan == 2) {
				resId = R.drawable.premium_banner_free_on;
				enable = true;
			} else if (premiumplan == 3) {
				resId = R.drawable.premium_banner_free_on;
				enable = true;
			} else if (premiumplan == 4) {
				resId = R.drawable.premium_banner_free_on;
				enable = true;
			}
		}

		((ImageView) containerView.findViewById(R.id.home_premium_imageview)).setImageResource(resId);

		// 設定の無効化
		setEnabled(premium, enable);
	}

	/**
	 * Shows the payment tile only for JP registers; unlike premiumView, it has no enabled state.
	 */
	private void kessaiView() {
		LinearLayout kessai = (LinearLayout) containerView.findViewById(R.id.home_kessai);

		RegSetType type = RegConnectInfo.checkRegSetType(getActivity(), getSelectedRegCode());

		// 決済案内の表示は日本のみ
		if (type.isJP()) {
			kessai.setVisibility(View.VISIBLE);
		} else {
			kessai.setVisibility(View.GONE);
			return;
		}
	}
	/*
	 * Bluetoothペアリングが終了する
	 */
	@Override
	public void onPairFinish() {
		// Finishes pairing by asking RegInfo to receive register data without a dialog; case 9 of
		// uiHandleMessage also leads here.
		mRegInfo.receiveRegiData(null,
                        // ダイアログ不要。
				false);
	}

	@Override
    public void onSuucessCloudReceiveAcceptDateTimeTask(String receiveAcceptTime, int failTimes) {
        ConnectDataBase_SP001 db = new ConnectDataBase_SP001(getContext());

        // Reconciles the stored cloud flag with the server. With the flag at "0" or unset, a null
        // time sends type 2 with 0, and a non-empty time sets the flag to "1". With the flag set, a
        // null time sends type 2 with 1, and an empty time sets it back to "0".
        String storedValue = db.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        if ((storedValue == null) || storedValue.equals("0")) {
            if (receiveAcceptTime == null) {
                // 接続失敗
                execCloudSendAcceptDateTimeRequest(getActivity(), 2, 0);
            } else if (!"".equals(receiveAcceptTime)) {
                // ブラウザ同意済(DATE)
                // クラウド接続申込同意時間
                // ① サーバーに登録されているクラウド接続申込同意時間が空の場合（同意時間未申込の場合）、同意済み（＝1）に更新しない。
                // ② サーバーに登録されているクラウド接続申込同意時間が空でない場合（同意時間申込済みの場合）、SP001_KEYがSP001_CONNECT_CLOUDの値を「1」に更新する。
                db.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "1");
            }
        } else {
            if (receiveAcceptTime == null) {
                // 回復
            	execCloudSendAcceptDateTimeRequest(getActivity(), 2, 1);
            } else if ("".equals(receiveAcceptTime)) {
                // ブラウザ未同意(NULL)
                db.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "0");
            }
        }

        // The flag is read again after any update, so mDisabledCloud and the sales and diary tiles
        // follow the stored value.
        String value = db.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        // メニュー初期化
        mDisabledCloud = (null == value || value.equals("0")) ? true : false;
        setEnabled((LinearLayout) containerView.findViewById(R.id.home_sales), !mDisabledCloud);
        setEnabled((LinearLayout) containerView.findViewById(R.id.home_diary), !mDisabledCloud);

		// 台がちゃんと選択されていたら
		if (!TextUtils.isEmpty(RegConnectInfo.getSelectRegCode())) {
			viewDashboardData();
		}
	}

	@Override
	public void onErrorCloudReceiveAcceptDateTimeTask(DataConnectError error) {
		// 失敗しても集計表示は継続
		viewDashboardData();
	}

	/**
	 * Rebuilds yyyyMMdd as "yyyy-MM-ddT" for Time.parse3339 and formats the result as day,
	 * abbreviated month and year in the device's style; input shorter than 8 characters throws.
	 */
	private String setFormatDateTime(Context mContext, String publishDate) {
		String mYear = publishDate.substring(0, 4);
		String mMonth = publishDate.substring(4, 6);
		String mDay = publishDate.substring(6, 8);

		String sampleDate = mYear + "-" + mMonth + "-" + mDay + "T";

		Time time = new Time();
		time.parse3339(sampleDate);
		long mTime = time.toMillis(false);
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
		return DateUtils.formatDateTime(mContext, mTime, flags);
	}

	/**
	 * Reuses one dialog while it exists and resets its message on each show.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(getString(R.string.dialog_title_process));
		progressDialog.show();
	}

	/**
	 * Dismisses and drops the reference only when the dialog is showing; a dialog that was created
	 * but is hidden is kept for reuse.
	 */
	private void closeProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	protected void onMachineChanged() {
	}
}
