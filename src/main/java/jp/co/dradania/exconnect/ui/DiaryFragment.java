/*
 * Shows a cloud-backed diary list for the selected machine and date range, with weather and sales
 * graphs and sharing to Twitter and Facebook. onResume builds a RegInfo that reports back through
 * mUiHandler; message 5 runs initialize, which reads the selected register code and dates, wires
 * the search button and the two swipe layouts, and calls execSearchApis. That method fires three
 * requests at once; each callback records its state in an ApiResult/ApiError pair and calls
 * checkApiResult. Once no state is RESULT_UN_EXECUTE, checkApiResult either shows an error or runs
 * GetListDataTask, which builds the rows off the UI thread from the shared lists. Row actions
 * (delete, weather change, share, new diary) open dialogs whose requests either patch the lists or
 * search again.
 */
package jp.co.dradania.exconnect.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.diary.FacebookPublishActivity;
import jp.co.dradania.exconnect.diary.TwitterPublishActivity;
import jp.co.dradania.exconnect.diary.adapter.DiaryListAdapter;
import jp.co.dradania.exconnect.diary.data.DiaryData;
import jp.co.dradania.exconnect.diary.data.DiaryListData;
import jp.co.dradania.exconnect.diary.data.GraphData;
import jp.co.dradania.exconnect.diary.data.SalesData;
import jp.co.dradania.exconnect.diary.data.SalesDiaryExistData;
import jp.co.dradania.exconnect.diary.data.SearchType;
import jp.co.dradania.exconnect.diary.data.WeatherData;
import jp.co.dradania.exconnect.diary.data.WeatherType;
import jp.co.dradania.exconnect.diary.fragment.NewDiaryDialogFragment;
import jp.co.dradania.exconnect.diary.fragment.SearchDiaryDialogFragment;
import jp.co.dradania.exconnect.diary.request.DeleteCloudSendDiaryDataRequest;
import jp.co.dradania.exconnect.diary.request.GetCloudReceiveDiaryDataExistRequest;
import jp.co.dradania.exconnect.diary.request.GetCloudReceiveDiaryDataRequest;
import jp.co.dradania.exconnect.diary.request.GetCloudReceiveSalesDataRequest;
import jp.co.dradania.exconnect.diary.request.GetCloudReceiveWeatherDataRequest;
import jp.co.dradania.exconnect.diary.request.SendCloudSendWeatherDataRequest;
import jp.co.dradania.exconnect.diary.request.UpdateCloudSendDiaryDataRequest;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.diary.util.TwitterUtils;

/**
 * Fragment behind the diary screen; it receives row events from DiaryListAdapter, search and
 * new-diary events from its two dialog fragments, and messages from mUiHandler through
 * Handler.Callback.
 */
public class DiaryFragment extends CustomFragment implements DiaryListAdapter.LogListAdapterListener,
        SearchDiaryDialogFragment.SearchDiaryDialogFragmentListener,
        NewDiaryDialogFragment.NewDiaryDialogFragmentListener, Handler.Callback {
    /**
     * Fragment-manager tags under which the search and new-diary dialogs are shown.
     */
    private static final String TAG_SEARCH = "tag_search";
    private static final String TAG_NEW_DIARY = "tag_new_diary";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the two publish screens and
     * the Bluetooth settings screen apart by these.
     */
    private static final int REQUEST_PUBLISH_TWITTER = 0;
    private static final int REQUEST_PUBLISH_FACEBOOK = 1;
    private static final int REQUEST_BLUETOOTH_SETTINGS = 2;

    private View containerView;
    private Animation open;
    private Animation close;
    /**
     * Shared progress dialog; showProgress keeps at most one on screen and reuses it while it is
     * showing.
     */
    private ProgressDialog mProgress;
    /**
     * mSwipeToRefresh holds the diary list and mSwipeToRefresh2 holds the message text;
     * showDiaryListView and showErrorView make exactly one of them visible. Both stay null until
     * initialize reaches setSwipeToRefresh, and that null is used as a guard.
     */
    private SwipeRefreshLayout mSwipeToRefresh;
    private SwipeRefreshLayout mSwipeToRefresh2;

    /**
     * Results of the last search, all nulled by clearAllData. mDiaryDataList covers the selected
     * range; the weather, sales and exist lists cover a window seven days wider on each side.
     */
    private List<DiaryData> mDiaryDataList;
    private List<WeatherData> mWeatherDataList;
    private List<SalesDiaryExistData> mDiaryExistDataList;
    private List<SalesData> mSalesDataList;

    /**
     * Once set by initialize, it stays set, and changeMachine and onChangedSelectedDates stop
     * searching.
     */
    private boolean mCannotRecoveryErrorOccurred = false;
    private String mNowRegCode;
    private String mNowStartDate;
    private String mNowEndDate;
    private SearchType mNowSearchType = SearchType.NONE;
    private SearchType.DayType mNowDayType = SearchType.DayType.NONE;
    /**
     * Starts as an empty string, not null, so the equals check in onStringSearchStart can run
     * before any search.
     */
    private String mNowSearchWord = "";

    /**
     * Per-request state for one search round: slot 1 is diary data, 2 weather, 3 diary existence,
     * 4 sales. execSearchApis resets them and each request callback writes its own slot.
     */
    private ApiExecutionStatus ApiResult1; // api 1つ目
    private ApiExecutionStatus ApiResult2; // api 2つ目
    private ApiExecutionStatus ApiResult3; // api 3つ目
    private ApiExecutionStatus ApiResult4; // api 4つ目
    private DataConnectError ApiError1; // api 1つ目
    private DataConnectError ApiError2; // api 2つ目
    private DataConnectError ApiError3; // api 3つ目
    private DataConnectError ApiError4; // api 4つ目

    /**
     * CLOUDの接続フラグ.
     */
    private boolean mDisabledCloud = true;
    /**
     * Bluetoothの状態フラグ.
     */
    private boolean isCheckBTDevice = false;
    /**
     * キーの無効にするフラグ.
     */
    private boolean isKeyInvalid = false;
    /**
     * BLUETOOTH情報取得クラス
     */
    private RegInfo mRegInfo = null;
    /**
     * UI更新用のハンドラ
     */
    private Handler mUiHandler;

    /**
     * Three-state result used by checkApiResult to wait until every request of a round has
     * answered.
     */
    private enum ApiExecutionStatus {
        RESULT_UN_EXECUTE, // 未実行
        RESULT_SUCCESS, // 成功
        RESULT_ERROR // 失敗
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view becomes the fragment's root, which view()
        // later reads back through getView().
        containerView = inflater.inflate(R.layout.diary_container, null);
        String connection_status;

        // コネクテッドクラウドの接続有効/無効の確認.
        ConnectDataBase_SP001 db_sp_001_info = new ConnectDataBase_SP001(getContext());
        // A missing setting counts the same as "0": cloud is off, the disabled overlay is shown,
        // and initialize will return early, so no search is ever run.
        connection_status = db_sp_001_info.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        if ((connection_status == null) || (connection_status.equals("0"))) {
            mDisabledCloud = true;
            containerView.findViewById(R.id.sda_disabled).setVisibility(View.VISIBLE);
        } else {
            mDisabledCloud = false;
        }

        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // getActivity() is null-checked here but later cast to MainActivity without a type check.
        if (null != getActivity()) {
            // タイトルバー設定.
            String title = getString(R.string.fragment_diary);
            ((MainActivity) getActivity()).setActionBarTitle(title);
            if (!CommonUtils.isNull(((MainActivity) getActivity()).getSupportActionBar())) {
                ((MainActivity) getActivity()).getSupportActionBar().setLogo(R.drawable.ic_nav4_diary);
            }
        }

        // Messages sent to this handler are routed through handleMessage into uiHandleMessage.
        mUiHandler = new Handler(this);
        // Setting isCheckBTDevice makes the first onResume create RegInfo; isKeyInvalid is held
        // true until message 7 or 8, or the progress dialog's dismissal, clears it.
        isCheckBTDevice = true;
        isKeyInvalid = true;

        return containerView;
    }

    /**
     * 終了時の処理.
     */
    @Override
    public void onDetach() {
        // Passes the detach on to RegInfo so it can end its own work with the fragment.
        super.onDetach();
        if (mRegInfo != null) {
            mRegInfo.onDetach();
        }
    }

    /**
     * 表示中のマシンが変更された時に呼ばれるコールバック.
     */
    @Override
    protected void onMachineChanged() {
    }

    /**
     * 選択中のマシンが変更された時に呼ばれるコールバック.
     *
     * @param machineNumber  マシン識別用番号
     * @param machineSerial  変更された(親機で選択された)マシンSERIAL番号
     */
    @Override
    public void changeMachine(int machineNumber, String machineSerial) {
        // Redraws the calendar first; the search runs only once initialize has reached
        // setSwipeToRefresh (mSwipeToRefresh non-null) and no unrecoverable error was hit. Only
        // the register code changes; the date range stays the same.
        super.changeMachine(machineNumber, machineSerial);
        updateCalendar();
        if (!mCannotRecoveryErrorOccurred && !CommonUtils.isNull(mSwipeToRefresh)) {
            // フラグメントの更新処理.
            mNowRegCode = machineSerial;
            execSearchApis();
        }
    }

    /**
     * 表示日付が選択されたときに呼ばれるコールバック.
     *
     * @param startDate 開始日Date型
     * @param endDate   終了日Date型
     */
    @Override
    public void onChangedSelectedDates(Date startDate, Date endDate) {
        // Dates are stored as report-date strings through getStrReportDate, the same form used by
        // the requests and by the string matches in the list-building methods.
        if (!mCannotRecoveryErrorOccurred && !CommonUtils.isNull(mSwipeToRefresh)) {
            mNowStartDate = getStrReportDate(startDate);
            mNowEndDate = getStrReportDate(endDate);
            execSearchApis();
        }
    }

    /**
     * アクティビティレスポンス取得処理.
     *
     * @param requestCode リクエストコード
     * @param resultCode  レスポンスコード
     * @param data        データ
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set before the result-code check, so returning from the Bluetooth settings screen makes
        // the next onResume run the RegInfo step again, whatever result code that screen gave
        // back.
        if (requestCode == REQUEST_BLUETOOTH_SETTINGS) {
        	isCheckBTDevice = true;
        }
        if (resultCode != Activity.RESULT_OK) {
            // 失敗時は何もしない
            return;
        }
        // Only the two publish screens have handlers; a Bluetooth settings result that is
        // RESULT_OK falls through the switch.
        switch (requestCode) {
            case REQUEST_PUBLISH_TWITTER:
                handleTwitterResult(data);
                break;
            case REQUEST_PUBLISH_FACEBOOK:
                handleFacebookResult(data);
                break;
        }
    }

    /**
     * レジューム時.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so later resumes do not build a new RegInfo unless
        // onCreateView or the Bluetooth settings return set it again. The new RegInfo gets
        // mUiHandler, so its messages reach uiHandleMessage.
        if (isCheckBTDevice) {
            isCheckBTDevice = false;
            mRegInfo = new RegInfo((CustomActivity) getActivity(), mUiHandler);
            mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, null);
            isKeyInvalid = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reports isKeyInvalid to the caller; it is true while the progress dialog is up and from
        // creation or resume until message 7 or 8 arrives.
        return isKeyInvalid;
    }

    /**
     * UIスレッド共通メッセージハンドラ.
     * <p>
     * 関連しない場合は処理を行わないでfalseを返す.<br>
     *
     * @param msg ハンドラメッセージ
     * @return boolean true:処理実行済み false:何もしていない
     */
    @Override
    public boolean uiHandleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
        // Message 5 sets up the machine tabs and then runs initialize, which starts the first
        // search.
        case 5:
        	TabMachineDeal(containerView, null);
        	initialize();
        	result = true;
        	break;
        // Message 4 opens the system Bluetooth settings; its return goes through onActivityResult
        // with REQUEST_BLUETOOTH_SETTINGS.
        case 4:
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivityForResult(intent, REQUEST_BLUETOOTH_SETTINGS);
            result = true;
	    	break;
        // Messages 7 and 8 both release the back key and send a fresh message 8 to the hosting
        // activity.
        case 7:
        case 8:
        	isKeyInvalid = false;
        	Message bmsg = Message.obtain();
        	bmsg.what = 8;
        	((CustomActivity)getActivity()).sendUiMessage(bmsg);
        	result = true;
            break;
        // Returning false tells the Handler the message was not consumed here.
        default:
            result = false;
            break;
        }
        return result;
    }

    @Override
    protected CalendarType getCalendarType() {
        // Asks the base fragment for a range calendar, so onChangedSelectedDates can get a start
        // and end that differ.
        return CalendarType.RANGE;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handler.Callback entry for mUiHandler; all handling is done in uiHandleMessage.
        return uiHandleMessage(msg);
    }

    private void initialize() {
    	// With cloud off, nothing below runs: the swipe layouts stay null and later date or
    	// machine changes skip searching.
    	if (mDisabledCloud) {
    		return;
    	}
        mNowRegCode = getSelectedRegCode();
        mNowStartDate = getStrReportDate(getSelectedStartDate());
        mNowEndDate = getStrReportDate(getSelectedEndDate());
        // An empty register code or date cannot be recovered from here, so the error label
        // replaces the whole screen and the unrecoverable flag stops any later search.
        if (CommonUtils.isEmpty(mNowRegCode) || (CommonUtils.isEmpty(mNowStartDate)) || (CommonUtils.isEmpty(mNowEndDate))) {
            mCannotRecoveryErrorOccurred = true;
            showCannotRecoveryErrorView();
            return;
        }
        // setSwipeToRefresh must run before execSearchApis, since the search's error and list
        // views use the two swipe layouts.
        setSearchButton();
        setSwipeToRefresh();
        execSearchApis();
    }

    private void showDiaryListView(List<DiaryListData> list) {
        // A null or empty row list shows the no-data text in the second layout instead of an empty
        // list.
        if (CommonUtils.isNull(list) || list.isEmpty()) {
            showErrorView(getString(R.string.D_no_data));
            return;
        }
        mSwipeToRefresh.setVisibility(View.VISIBLE);
        mSwipeToRefresh2.setVisibility(View.GONE);
        ListView listView = (ListView) view().findViewById(R.id.fragment_diary_list);
        // A new adapter is set on each call, so the list always reflects the rows just built.
        DiaryListAdapter adapter = new DiaryListAdapter(context(), 0, list, this);
        listView.setAdapter(adapter);
        // 最後までスクロールする設定
        if (listView.getFooterViewsCount() == 0) {
            View footerView = new View(context());
            float density = context().getResources().getDisplayMetrics().density;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(70.0f * density));
            footerView.setLayoutParams(params);
            listView.addFooterView(footerView, null, false);
        }

    }

    private void setSearchButton() {
        view().findViewById(R.id.fragment_diary_list_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the listener, so onStringSearchStart or onDaySearchStart
                // receive the chosen condition.
                SearchDiaryDialogFragment.newInstance(DiaryFragment.this)
                        .show(getActivity().getSupportFragmentManager(), TAG_SEARCH);
            }
        });
    }

    private void setSwipeToRefresh() {
        mSwipeToRefresh = (SwipeRefreshLayout) view().findViewById(R.id.fragment_diary_list_refresh);
        mSwipeToRefresh.setColorSchemeColors(ContextCompat.getColor(context(), R.color.main_blue));
        mSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once; execSearchApis shows the progress dialog
                // instead.
                if (mSwipeToRefresh.isRefreshing()) {
                    mSwipeToRefresh.setRefreshing(false);
                }
                execSearchApis();
            }
        });
        // The second layout shows error or no-data text, and pulling it also runs a new search, so
        // the user can retry from an error.
        mSwipeToRefresh2 = (SwipeRefreshLayout) view().findViewById(R.id.fragment_diary_list_refresh_2);
        mSwipeToRefresh2.setColorSchemeColors(ContextCompat.getColor(context(), R.color.main_blue));
        mSwipeToRefresh2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mSwipeToRefresh2.isRefreshing()) {
                    mSwipeToRefresh2.setRefreshing(false);
                }
                execSearchApis();
            }
        });
    }

    @Override
    public void onClickAddDiary(String reportDate) {
        // Opens the new-diary dialog for the given date; when it finishes sending,
        // onFinishSendNewDiary runs a new search.
        NewDiaryDialogFragment.newInstance(this, reportDate)
                .show(getActivity().getSupportFragmentManager(), TAG_NEW_DIARY);
    }

    @Override
    public void onClickDeleteDiary(DiaryData data) {
        // Only the report id is kept; the delete runs after the user confirms.
        showConfirmDeleteDiaryDialog(data.getReportid());
    }

    @Override
    public void onClickShareToFacebook(DiaryData data) {
        showConfirmPublishToFacebook(data);
    }

    @Override
    public void onClickShareToTwitter(DiaryData data) {
        showConfirmPublishToTwitter(data);
    }

    @Override
    public void onClickChangeWeather(final WeatherData weatherData) {
        // Builds a radio dialog preset to the row's current weather through getCheckedLayoutId.
        View view = getLayoutInflater().inflate(R.layout.diary_dialog_weather_selector, null);
        final RadioGroup radios = (RadioGroup) view.findViewById(R.id.dialog_weather_selector_container);
        radios.check(getCheckedLayoutId(weatherData.getWeatherType()));

        MaterialDialog.Builder builder =new MaterialDialog.Builder(activity())
                .title(getString(R.string.D_weather_select_title, weatherData.getFormattedReportDate()))
                .customView(view, false)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // 同じ天気を選択
                        int checkedId = getCheckedWeatherTypeId(radios.getCheckedRadioButtonId()).getId();
                        WeatherType weatherType = WeatherType.getItem(checkedId);
                        if (weatherData.getWeatherType() == weatherType) {
                            return;
                        }

                        // The request carries only the report date and the new weather; the same
                        // object is later used to patch mWeatherDataList.
                        WeatherData data = new WeatherData();
                        data.setReportdate(weatherData.getReportdate());
                        data.setWeather(weatherType);
                        execSendCloudSendWeatherDataRequest(data);
                    }
                })
                .negativeText(R.string.dialog_button_cancel);


        // For Arabic, buttons, content and title are aligned to the end side; the other dialogs in
        // this class repeat the same step.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.buttonsGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.titleGravity(GravityEnum.END);

        }
        builder.show();



    }

    @Override
    public void onStringSearchStart(SearchType type, String word) {
        // Runs only when the type or word changed. Clearing first resets the day type, so a word
        // search never keeps an earlier day condition.
        if ((mNowSearchType != type) || (!mNowSearchWord.equals(word))) {
            clearSearchCondition();
            mNowSearchType = type;
            mNowSearchWord = word;
            setSearchConditionContainer();
            execSearchApis();
        }
    }

    @Override
    public void onDaySearchStart(SearchType type, SearchType.DayType dayType) {
        // The day type's getType() value, turned into a string, becomes the search word, because
        // execGetCloudReceiveDiaryDataRequest sends only a type and a word.
        if ((mNowSearchType != type) || (mNowDayType != dayType)) {
            clearSearchCondition();
            mNowSearchType = type;
            mNowDayType = dayType;
            mNowSearchWord = String.valueOf(dayType.getType());
            setSearchConditionContainer();
            execSearchApis();
        }
    }

    @Override
    public void onFinishSendNewDiary() {
        // Searches again so the new entry appears, and updates the calendar too.
        execSearchApis();
        updateCalendar();
    }

    private void showConfirmPublishToTwitter(final DiaryData data) {
        // Both outcomes of the length check lead to the same OK button; only the dialog text
        // differs.
        int content = TwitterUtils.isValidCount(data.getMessage()) ? R.string.D_C_publish_twitter : R.string.D_C_publish_twitter_count;
        MaterialDialog.Builder builder =new MaterialDialog.Builder(context())
                .title(R.string.D_C_publish_twitter_title)
                .content(content)
                .cancelable(false)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The diary goes to the publish screen, which returns it and a status to
                        // handleTwitterResult; the pending transition is set to none.
                        startActivityForResult(TwitterPublishActivity.createIntent(context(), data), REQUEST_PUBLISH_TWITTER);
                        activity().overridePendingTransition(0, 0);
                    }
                })
                .negativeText(R.string.dialog_button_cancel);


        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }

        builder.show();

    }

    private void showConfirmPublishToFacebook(final DiaryData data) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                .title(R.string.D_C_publish_facebook_title)
                .content(R.string.D_C_publish_facebook)
                .cancelable(false)
                .positiveText(R.string.dialog_button_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Result goes to handleFacebookResult through REQUEST_PUBLISH_FACEBOOK.
                        startActivityForResult(FacebookPublishActivity.createIntent(context(), data), REQUEST_PUBLISH_FACEBOOK);
                        activity().overridePendingTransition(0, 0);
                    }
                })
                .negativeText(R.string.dialog_button_cancel);

        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }

        builder.show();
    }

    private WeatherType getCheckedWeatherTypeId(int id) {
        switch (id) {
            // default shares the NONE branch, so any id outside the five radios, such as -1 when
            // none is checked, maps to NONE.
            default:
            case R.id.dialog_weather_selector_0:
                return WeatherType.NONE;
            case R.id.dialog_weather_selector_1:
                return WeatherType.FINE;
            case R.id.dialog_weather_selector_2:
                return WeatherType.CLOUDY;
            case R.id.dialog_weather_selector_3:
                return WeatherType.RAINY;
            case R.id.dialog_weather_selector_4:
                return WeatherType.SNOW;
        }
    }

    private int getCheckedLayoutId(WeatherType type) {
        switch (type) {
            // Any weather type outside the four listed ones presets the first radio, the same as
            // NONE.
            default:
            case NONE:
                return R.id.dialog_weather_selector_0;
            case FINE:
                return R.id.dialog_weather_selector_1;
            case CLOUDY:
                return R.id.dialog_weather_selector_2;
            case RAINY:
                return R.id.dialog_weather_selector_3;
            case SNOW:
                return R.id.dialog_weather_selector_4;
        }
    }

    private void clearSearchCondition() {
        // Puts the search back to no condition; callers then refresh the condition bar and search
        // again.
        mNowSearchType = SearchType.NONE;
        mNowDayType = SearchType.DayType.NONE;
        mNowSearchWord = "";
    }

    private void setSearchConditionContainer() {
        View view = view().findViewById(R.id.fragment_diary_list_search_condition_container);
        // With no condition, the bar is hidden and no label is set.
        if (mNowSearchType == SearchType.NONE) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        TextView typeText = (TextView) view().findViewById(R.id.fragment_diary_list_search_type);
        TextView strText = (TextView) view().findViewById(R.id.fragment_diary_list_search_str);
        // The label is the type's own label followed by the common search suffix.
        typeText.setText(new StringBuilder(getString(mNowSearchType.getLabelRes())).append(
                getString(R.string.D_search_search)).toString());
        // A day search shows the weekday label; other types show the word as typed, because for a
        // day search mNowSearchWord holds only a number.
        if (mNowSearchType == SearchType.DAY) {
            strText.setText(mNowDayType.getDayOfWeekLabel());
        } else {
            strText.setText(mNowSearchWord);
        }
        view().findViewById(R.id.fragment_diary_list_search_condition_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the condition needs a confirm step; the bar's cancel button
                        // never resets it right away.
                        showConfirmCancelSearchConditionDialog();
                    }
                });
    }

    private void showConfirmCancelSearchConditionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity())
                .title(R.string.D_C_delete_search_condition_title)
                .content(R.string.D_C_delete_search_condition)
                .positiveText(R.string.dialog_button_ok)
                .negativeText(R.string.dialog_button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Resets the condition, hides the bar, and searches again with no filter.
                        clearSearchCondition();
                        setSearchConditionContainer();
                        execSearchApis();
                    }
                });

        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }
        builder.show();
    }

    private void showConfirmDeleteDiaryDialog(final String reportId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity())
                .title(R.string.D_C_delete_diary_title)
                .content(R.string.D_C_delete_diary)
                .positiveText(R.string.dialog_button_ok)
                .negativeText(R.string.dialog_button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Runs the delete only after confirmation; on success the whole list is
                        // fetched again.
                        execDeleteCloudSendDiaryDataRequest(reportId);
                    }
                });

        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }

        builder.show();
    }

    private boolean isSingleDaySelected() {
        // Compares the formatted strings, so a range whose start and end format to the same day
        // counts as a single day.
        return mNowStartDate.equals(mNowEndDate);
    }

    /**
     * Returns the start of the window that weather and sales requests use, seven days before the
     * selected start; with a 3-day range the window spans 17 days. An empty start is first
     * replaced by today and stored back into mNowStartDate.
     */
    private String getMinus7rangeStartDate() {
        if (CommonUtils.isEmpty(mNowStartDate)) {
            mNowStartDate= getToday();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDateReportDate(mNowStartDate));
        calendar.add(Calendar.DATE, -7);
        return getStrReportDate(calendar.getTime());
    }

    /**
     * Returns the window end seven days past the selected end, and like the start it stores today
     * into mNowEndDate when it is empty. The extra week on each side covers the 15-day graph built
     * for the first and last days.
     */
    private String getPlus7rangeEndDate() {
        if (CommonUtils.isEmpty(mNowEndDate)) {
            mNowEndDate = getToday();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDateReportDate(mNowEndDate));
        calendar.add(Calendar.DATE, 7);
        return getStrReportDate(calendar.getTime());
    }

    private String getToday() {
        // Clears the time part to midnight before formatting.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return getStrReportDate(calendar.getTime());
    }

    private void execSearchApis() {
        // Each round starts with slots 1, 2 and 4 unanswered, so checkApiResult waits for those
        // three callbacks.
        ApiResult1 = ApiExecutionStatus.RESULT_UN_EXECUTE;
        ApiResult2 = ApiExecutionStatus.RESULT_UN_EXECUTE;
        // 日記有無の取得は実行しないため成功扱い
        ApiResult3 = ApiExecutionStatus.RESULT_SUCCESS;
        ApiResult4 = ApiExecutionStatus.RESULT_UN_EXECUTE;
        ApiError1 = null;
        ApiError2 = null;
        ApiError3 = null;
        ApiError4 = null;
        // Cleared before the network check, so a failed round leaves no stale lists for later
        // rebuilds or patches.
        clearAllData();
        // Offline, the error text is shown without a progress dialog and no request is sent; the
        // slots stay unanswered.
        if (!DiaryUtils.isNetWorkConnected(context())) {
            showNetWorkErrorView();
            return;
        }
        // The three requests below run at once on the thread pool and may answer in any order;
        // checkApiResult sorts that out.
        showProgress(null);
        execGetCloudReceiveDiaryDataRequest();
        execGetCloudReceiveWeatherDataRequest();
        execGetCloudReceiveSalesDataRequest();
    }

    /**
     * ログ情報取得.
     */
    private void execGetCloudReceiveDiaryDataRequest() {
        // The diary request uses the exact selected range plus the current search type and word.
        GetCloudReceiveDiaryDataRequest request =
                new GetCloudReceiveDiaryDataRequest(mNowStartDate, mNowEndDate,
                        mNowSearchType.getType(), mNowSearchWord,
                        new GetCloudReceiveDiaryDataRequest.GetCloudReceiveDiaryDataListener() {
                            @Override
                            public void onSuccess(List<DiaryData> list) {
                                // Every success or failure callback stores its slot and then calls
                                // checkApiResult; only the last answer of the round gets past its
                                // wait.
                                mDiaryDataList = list;
                                ApiResult1 = ApiExecutionStatus.RESULT_SUCCESS;
                                ApiError1 = null;
                                checkApiResult();
                            }

                            @Override
                            public void onFailed(DataConnectError error) {
                                ApiResult1 = ApiExecutionStatus.RESULT_ERROR;
                                ApiError1 = error;
                                checkApiResult();
                            }
                        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());
    }


    private void execGetCloudReceiveWeatherDataRequest() {
        // Weather is fetched for the widened window, since each graph needs weather seven days
        // before and after its day.
        GetCloudReceiveWeatherDataRequest request =
                new GetCloudReceiveWeatherDataRequest(getMinus7rangeStartDate(), getPlus7rangeEndDate(),
                        new GetCloudReceiveWeatherDataRequest.GetCloudReceiveWeatherDataListener() {
                            @Override
                            public void onSuccess(List<WeatherData> list) {
                                mWeatherDataList = list;
                                ApiResult2 = ApiExecutionStatus.RESULT_SUCCESS;
                                ApiError2 = null;
                                checkApiResult();
                            }

                            @Override
                            public void onFailed(DataConnectError error) {
                                ApiResult2 = ApiExecutionStatus.RESULT_ERROR;
                                ApiError2 = error;
                                checkApiResult();
                            }
                        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());
    }

    private void execGetCloudReceiveDiaryDataExistRequest() {
        GetCloudReceiveDiaryDataExistRequest request =
                new GetCloudReceiveDiaryDataExistRequest(getMinus7rangeStartDate(), getPlus7rangeEndDate(),
                        new GetCloudReceiveDiaryDataExistRequest.GetCloudReceiveDiaryDataExistListener() {
                            @Override
                            public void onSuccess(List<SalesDiaryExistData> list) {
                                // Its status is preset to success in execSearchApis, so
                                // checkApiResult does not wait for this slot.
                                mDiaryExistDataList = list;
                                ApiResult3 = ApiExecutionStatus.RESULT_SUCCESS;
                                ApiError3 = null;
                                checkApiResult();
                            }

                            @Override
                            public void onFailed(DataConnectError error) {
                                ApiResult3 = ApiExecutionStatus.RESULT_ERROR;
                                ApiError3 = error;
                                checkApiResult();
                            }
                        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());
    }

    private void execGetCloudReceiveSalesDataRequest() {
        // Sales are fetched per register code over the same widened window the graphs use.
        GetCloudReceiveSalesDataRequest request =
                new GetCloudReceiveSalesDataRequest(mNowRegCode,
                        getMinus7rangeStartDate(),
                        getPlus7rangeEndDate(),
                        new GetCloudReceiveSalesDataRequest.GetCloudReceiveSalesDataListener() {
                            @Override
                            public void onSuccess(List<SalesData> list) {
                                mSalesDataList = list;
                                ApiResult4 = ApiExecutionStatus.RESULT_SUCCESS;
                                ApiError4 = null;
                                checkApiResult();
                            }

                            @Override
                            public void onFailed(DataConnectError error) {
                                ApiResult4 = ApiExecutionStatus.RESULT_ERROR;
                                ApiError4 = error;
                                checkApiResult();
                            }
                        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());
    }

    private void execSendCloudSendWeatherDataRequest(final WeatherData weatherData) {
        // Offline, a dialog is shown rather than the error view, so the list already on screen
        // stays.
        if (!DiaryUtils.isNetWorkConnected(context())) {
            showNetWorkErrorDialog();
            return;
        }
        showProgress(getString(R.string.D_weather_select_title, weatherData.getFormattedReportDate()));
        SendCloudSendWeatherDataRequest request =
                new SendCloudSendWeatherDataRequest(weatherData.getReportdate(), weatherData.getWeatherType(),
                        new SendCloudSendWeatherDataRequest.SendCloudSendWeatherDataListener() {
                            @Override
                            public void onSuccess() {
                                dismissProgress();
                                DiaryUtils.getToast(context(), R.string.D_I_update_weather).show();
                                // On success the local weather list is patched and the rows are
                                // rebuilt without refetching. If that list is null, as after a
                                // failed or in-flight search, only the toast is shown.
                                if (!CommonUtils.isNull(mWeatherDataList)) {
                                    updateWeatherList(weatherData);
                                    new GetListDataTask(DiaryFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }

                            @Override
                            public void onFailed(DataConnectError error) {
                                dismissProgress();
                                // Failure shows a dialog with the API error; local data is left
                                // unchanged.
                                DiaryUtils.getAPIErrorDialog(context(), error, R.string.D_I_failed_update_weather_title,
                                        R.string.D_I_failed_update_weather).show();
                            }
                        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());
    }

    private void execDeleteCloudSendDiaryDataRequest(String reportId) {
        if (!DiaryUtils.isNetWorkConnected(context())) {
            showNetWorkErrorDialog();
            return;
        }
        showProgress(null);
        DeleteCloudSendDiaryDataRequest request =
                new DeleteCloudSendDiaryDataRequest(reportId,
                        new DeleteCloudSendDiaryDataRequest.DeleteCloudSendDiaryDataListener() {
                            @Override
                            public void onSuccess() {
                                dismissProgress();
                                DiaryUtils.getToast(context(), R.string.D_I_delete_diary).show();
                                // After a delete, a full search runs so every row and graph is
                                // rebuilt from the server.
                                execSearchApis();
                            }

                            @Override
                            public void onFailed(DataConnectError error) {
                                dismissProgress();
                                DiaryUtils.getAPIErrorDialog(context(), error, R.string.D_I_failed_diary_delete_title,
                                        R.string.D_I_failed_diary_delete).show();
                            }
                        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());
    }

    private void execUpdateCloudSendDiaryDataRequest(String reportId, Integer publishedFacebook, Integer publishedTwitter) {
        // Offline, the publish flag update is silently dropped; the local list has already been
        // updated by the caller.
        if (!DiaryUtils.isNetWorkConnected(context())) {
            return;
        }
        UpdateCloudSendDiaryDataRequest request =
                new UpdateCloudSendDiaryDataRequest(reportId, publishedFacebook, publishedTwitter,
                        new UpdateCloudSendDiaryDataRequest.UpdateCloudSendDiaryDataListener() {
                            @Override
                            public void onSuccess(String reportid, Integer publishedFacebook,
                                                  Integer publishedTwitter) {
                            }

                            @Override
                            public void onFailed(DataConnectError error) {
                            }
                        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());
    }

    private void checkApiResult() {
        // Returns until every slot has answered; with slot 3 preset, the third of the three
        // callbacks gets past this point.
        if ((ApiResult1 == ApiExecutionStatus.RESULT_UN_EXECUTE)
                || (ApiResult2 == ApiExecutionStatus.RESULT_UN_EXECUTE)
                || (ApiResult3 == ApiExecutionStatus.RESULT_UN_EXECUTE)
                || (ApiResult4 == ApiExecutionStatus.RESULT_UN_EXECUTE)) {
            return;
        }

        dismissProgress();

        // One failed request fails the whole round: all lists are cleared and the error view lists
        // the errors.
        if ((ApiResult1 == ApiExecutionStatus.RESULT_ERROR)
                || (ApiResult2 == ApiExecutionStatus.RESULT_ERROR)
                || (ApiResult3 == ApiExecutionStatus.RESULT_ERROR)
                || (ApiResult4 == ApiExecutionStatus.RESULT_ERROR)) {
            clearAllData();
            showApiErrorView();
        } else {
            // The rows are built on a worker thread; the task's onPostExecute shows them.
            new GetListDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Synchronized with getDiaryListData, so a clear from the UI thread cannot run in the middle
     * of a row build on the worker thread.
     */
    private synchronized void clearAllData() {
        mDiaryDataList = null;
        mWeatherDataList = null;
        mDiaryExistDataList = null;
        mSalesDataList = null;
    }

    /**
     * Builds the rows in doInBackground and shows them in onPostExecute. The fragment is held
     * weakly, so a pending task does not keep it alive; if it is gone, the task does nothing.
     */
    private static class GetListDataTask extends AsyncTask<Void, Void, List<DiaryListData>> {
        private final WeakReference<DiaryFragment> mFragment;

        GetListDataTask(DiaryFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (CommonUtils.isNull(mFragment.get())) {
                return;
            }
        }

        @Override
        protected List<DiaryListData> doInBackground(Void... voids) {
            DiaryFragment fragment = mFragment.get();
            if (CommonUtils.isNull(fragment)) {
                return null;
            }
            // Runs on the worker thread; getDiaryListData locks the fragment while it reads the
            // lists.
            return fragment.getDiaryListData();
        }

        @Override
        protected void onPostExecute(List<DiaryListData> list) {
            super.onPostExecute(list);
            DiaryFragment fragment = mFragment.get();
            if (CommonUtils.isNull(fragment)) {
                return;
            }
            // Dismisses progress again in case a dialog is still showing, then hands the rows to
            // the list view, where null or empty shows the no-data text.
            fragment.dismissProgress();
            fragment.showDiaryListView(list);
        }
    }

    private synchronized List<DiaryListData> getDiaryListData() {
        List<DiaryListData> list = new ArrayList<>();
        // With no diaries, a single-day selection still shows that day's weather and graph; a
        // longer range gives an empty list and so the no-data text.
        if ((CommonUtils.isNull(mDiaryDataList) || mDiaryDataList.isEmpty())) {
            return isSingleDaySelected() ? getSingleDiaryListData() : list;
        }

        // Groups consecutive diaries with the same report date: each group is preceded by a
        // weather row and followed by a graph row. Dates A, A, B give weather A, diary A1, diary
        // A2, graph A, weather B, diary B1, graph B. Diaries of one date only form one group when
        // they sit next to each other.
        WeatherData weatherData = getWeatherData(mDiaryDataList.get(0).getReportdate());
        list.add(new DiaryListData(weatherData));
        list.add(new DiaryListData(mDiaryDataList.get(0)));
        for (int i = 1; i < mDiaryDataList.size(); i++) {
            if (!mDiaryDataList.get(i).getReportdate().equals(mDiaryDataList.get(i - 1).getReportdate())) {
                List<GraphData> graphDataList = getTargetGraphDataList(mDiaryDataList.get(i - 1).getReportdate());
                list.add(new DiaryListData(graphDataList));

                WeatherData wd = getWeatherData(mDiaryDataList.get(i).getReportdate());
                list.add(new DiaryListData(wd));
            }
            list.add(new DiaryListData(mDiaryDataList.get(i)));
        }
        // Closes the last group, which the loop cannot do since it only emits a graph row when the
        // date changes.
        List<GraphData> graphDataList = getTargetGraphDataList(mDiaryDataList.get(mDiaryDataList.size() - 1).getReportdate());
        list.add(new DiaryListData(graphDataList));

        return list;
    }

    private List<DiaryListData> getSingleDiaryListData() {
        List<DiaryListData> list = new ArrayList<>();
        // Two rows for the single selected day: its weather, then its graph.
        WeatherData weatherData = getWeatherData(mNowStartDate);
        list.add(new DiaryListData(weatherData));
        List<GraphData> graphDataList = getTargetGraphDataList(mNowStartDate);
        list.add(new DiaryListData(graphDataList));
        return list;
    }

    private WeatherData getWeatherData(String reportDate) {
        WeatherData weatherData = null;
        if (!CommonUtils.isNull(mWeatherDataList)) {
            for (WeatherData data : mWeatherDataList) {
                if (data.getReportdate().equals(reportDate)) {
                    weatherData = data;
                    break;
                }
            }
        }
        // Uses the first weather entry whose date matches; with no list or no match, a NONE entry
        // for that date is made, so the result is never null.
        return CommonUtils.isNull(weatherData) ? getDefaultWeatherData(reportDate) : weatherData;
    }

    private WeatherData getDefaultWeatherData(String reportDate) {
        WeatherData weatherData = new WeatherData();
        weatherData.setReportdate(reportDate);
        weatherData.setWeather(WeatherType.NONE);
        return weatherData;
    }

    private List<GraphData> getTargetGraphDataList(String reportDate) {
        // Builds 15 dates, seven before the report date, the date itself, then seven after, each
        // from a fresh Calendar, so the graph data runs oldest to newest.
        Date date = getDateReportDate(reportDate);
        List<Date> dateList = new ArrayList<>();
        // 日付リスト作成 7日前
        for (int i = 7; i >= 1; i--) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, -i);
            dateList.add(calendar.getTime());
        }
        // 当日
        dateList.add(date);
        // 7日後
        for (int i = 1; i <= 7; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, i);
            dateList.add(calendar.getTime());
        }
        List<GraphData> list = new ArrayList<>();
        for (Date targetDate : dateList) {
            String strDate = getStrReportDate(targetDate);
            // Each point gets that day's net sales, diary flag and weather from the lists fetched
            // over the widened window.
            list.add(new GraphData(targetDate, getAmount(strDate), hasDiary(strDate), getWeatherType(strDate)));
        }
        return list;
    }

    private long getAmount(String reportDate) {
        long amount = 0;
        // Uses the first sales entry whose date matches; a day with no entry counts as 0.
        for (SalesData data : mSalesDataList) {
            if (data.getDate().equals(reportDate)) {
                amount = data.getNetAmount();
                break;
            }
        }
        return amount;
    }

    private boolean hasDiary(String reportDate) {
        boolean hasDiary = false;
        // With no existence list, or no entry for the date, every date reports false.
        if (mDiaryExistDataList != null) {
        	for(int i=0; i< mDiaryExistDataList.size(); i++){
        		SalesDiaryExistData data = mDiaryExistDataList.get(i);
                if (data.getDate().equals(reportDate)) {
                    hasDiary = data.hasDiaryData();
                    break;
                }
        	}
       }
        return hasDiary;
    }

    /**
     * A missing list or date gives NONE, the same default getWeatherData uses.
     */
    private WeatherType getWeatherType(String reportDate) {
        WeatherType weatherType = WeatherType.NONE;
        if (mWeatherDataList != null) {
        	for(int i=0; i< mWeatherDataList.size(); i++){
        		WeatherData data = mWeatherDataList.get(i);
                if (data.getReportdate().equals(reportDate)) {
                    weatherType = data.getWeatherType();
                    break;
                }
          }

        }
        return weatherType;
    }

    private void updateWeatherList(WeatherData weatherData) {
        boolean finded = false;
        // Replaces the entry with the same report date, or appends one when that date has none
        // yet, so each date keeps one entry.
        for (int i = 0; i < mWeatherDataList.size(); i++) {
            if (weatherData.getReportdate().equals(mWeatherDataList.get(i).getReportdate())) {
                mWeatherDataList.set(i, weatherData);
                finded = true;
                break;
            }
        }
        if (!finded) {
            mWeatherDataList.add(weatherData);
        }
    }

    private void updateDiaryDataList(DiaryData data) {
        // Replaces the entry with the same report id; an id not in the list leaves it unchanged.
        for (int i = 0; i < mDiaryDataList.size(); i++) {
            if (data.getReportid().equals(mDiaryDataList.get(i).getReportid())) {
                mDiaryDataList.set(i, data);
                return;
            }
        }
    }

    private void showApiErrorView() {
        boolean isErrorNumberExceeded = false;
        // The flag turns on when any non-null error has a result other than 2000. If none does,
        // which includes every error carrying 2000, the excess-number text is shown instead of the
        // error list.
        if (!CommonUtils.isNull(ApiError1) && ApiError1.getResult() != 2000) {
            isErrorNumberExceeded = true;
        }
        if (!CommonUtils.isNull(ApiError2) && ApiError2.getResult() != 2000) {
            isErrorNumberExceeded = true;
        }
        if (!CommonUtils.isNull(ApiError3) && ApiError3.getResult() != 2000) {
            isErrorNumberExceeded = true;
        }
        if (!CommonUtils.isNull(ApiError4) && ApiError4.getResult() != 2000) {
            isErrorNumberExceeded = true;
        }
        if (!isErrorNumberExceeded) {
            showExcessNumberView();
            return;
        }
        // Otherwise the message is the error heading plus each non-null error's text, in slot
        // order 1 to 4.
        String errorStr = getString(R.string.D_error) + "\n";
        if (!CommonUtils.isNull(ApiError1)) {
            errorStr += DiaryUtils.getErrorMessage(ApiError1);
        }
        if (!CommonUtils.isNull(ApiError2)) {
            errorStr += DiaryUtils.getErrorMessage(ApiError2);
        }
        if (!CommonUtils.isNull(ApiError3)) {
            errorStr += DiaryUtils.getErrorMessage(ApiError3);
        }
        if (!CommonUtils.isNull(ApiError4)) {
            errorStr += DiaryUtils.getErrorMessage(ApiError4);
        }
        showErrorView(errorStr);
    }

    private void showNetWorkErrorView() {
        showErrorView(getString(R.string.D_network_error));
    }

    private void showExcessNumberView() {
        showErrorView(getString(R.string.D_error_excess_number));
    }

    private void showErrorView(String message) {
        // Needs setSwipeToRefresh to have run; the message goes in the second layout, which can
        // also be pulled to retry.
        mSwipeToRefresh.setVisibility(View.GONE);
        mSwipeToRefresh2.setVisibility(View.VISIBLE);
        ((TextView) view().findViewById(R.id.fragment_diary_no_data)).setText(message);
    }

    private void showCannotRecoveryErrorView() {
        // Looks the views up by id, because initialize reaches this before setSwipeToRefresh
        // assigns the fields.
        view().findViewById(R.id.fragment_diary_list_search_condition_container).setVisibility(View.GONE);
        view().findViewById(R.id.fragment_diary_list_refresh).setVisibility(View.GONE);
        view().findViewById(R.id.fragment_diary_list_refresh_2).setVisibility(View.GONE);
        view().findViewById(R.id.fragment_diary_list_search_button).setVisibility(View.GONE);
        view().findViewById(R.id.fragment_diary_list_error_label).setVisibility(
                View.VISIBLE);
    }

    private void showNetWorkErrorDialog() {
        // A single OK button; it only informs, and no retry is offered from here.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                .title(R.string.D_I_failed_communication_title)
                .content(R.string.D_I_failed_communication)
                .positiveText(R.string.dialog_button_ok);
        if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }

        builder.show();

    }

    private void showProgress(String message) {
        // While a dialog is showing, a second call returns at once and the first message stays.
        if (!CommonUtils.isNull(mProgress)) {
            if (mProgress.isShowing()) {
                return;
            }
        }
        // The back key is held while progress shows; the dismiss listener set below releases it.
        isKeyInvalid = true;
        // Null or empty message falls back to the common processing title.
        if (CommonUtils.isEmpty(message)) {
            message = getString(R.string.dialog_title_process);
        }
        mProgress = DiaryUtils.getProgressDialog(context(), message);
        mProgress.show();
        mProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isKeyInvalid = false;
            }
        });
    }

    private void dismissProgress() {
        // Safe to call before any progress dialog exists.
        if (CommonUtils.isNull(mProgress)) {
            return;
        }
        mProgress.dismiss();
    }

    private String getStrReportDate(Date date) {
        String strDate;
        Locale defaultLocale = Locale.getDefault();
        // Arabic formats with Locale.US so the date string keeps the same digits as in other
        // locales; these strings are compared with each other and sent in requests.
        if (defaultLocale.getLanguage().equals("ar")) {
            strDate = DateUtils.formatReportDATEJSONString(date, Locale.US);
        } else {
            strDate = DateUtils.formatReportDATEJSONString(date, defaultLocale);
        }
        return strDate;


    }

    private Date getDateReportDate(String date) {
        // Inverse of getStrReportDate, used to do date arithmetic on stored strings.
        return DateUtils.formatReportJSONStringDATE(date);
    }

    /**
     * context(), activity() and view() are short wrappers for the fragment's getters and return
     * null when the fragment is not attached or has no view.
     */
    private Context context() {
        return getContext();
    }

    private Activity activity() {
        return getActivity();
    }

    private View view() {
        return getView();
    }

    private void handleTwitterResult(Intent data) {
        // Reads the status the publish screen put in the result intent and switches on it; the
        // intent must carry it.
        final TwitterPublishActivity.TwitterPublishStatus status =
                (TwitterPublishActivity.TwitterPublishStatus) data.getSerializableExtra("extra_key_twitter_publish_status");
        String language = Locale.getDefault().getLanguage();
        switch (status) {
            case TWITTER_SUCCESS: {
                DiaryUtils.getToast(context(), R.string.D_I_publish_twitter).show();
                // On success the returned diary is marked published, replaced in the local list,
                // the rows are rebuilt, and the flag is sent to the server with a null Facebook
                // value. A missing diary ends the step after the toast.
                DiaryData diaryData = (DiaryData) data.getSerializableExtra("extra_key_diary_data");
                if (CommonUtils.isNull(diaryData)) {
                    return;
                }
                diaryData.setPublishedTwitter();
                updateDiaryDataList(diaryData);
                new GetListDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                execUpdateCloudSendDiaryDataRequest(diaryData.getReportid(), null, diaryData.getPublishedTwitter());
                break;
            }
            case TWITTER_LOGIN_FAILED: {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                        .title(R.string.D_I_failed_login_twitter_title)
                        .content(R.string.D_I_failed_login_twitter)
                        .positiveText(R.string.dialog_button_ok);

                if (language.equals("ar")) {
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();

                break;
            }
            case TWITTER_PUBLISH_FAILED: {
                // Adds the screen's error text on a new line when there is one.
                String errorMessage = data.getStringExtra("extra_key_error_message");
                String message = getString(R.string.D_I_failed_publish_twitter);
                if (!CommonUtils.isEmpty(errorMessage)) {
                    message = message + "\n" + errorMessage;
                }
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                        .title(R.string.D_I_failed_publish_twitter_title)
                        .content(message)
                        .positiveText(R.string.dialog_button_ok);

                if (language.equals("ar")) {
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();
                break;
            }
            case TWITTER_GET_IMAGE_FAILED: {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                        .title(R.string.D_I_failed_get_image_title)
                        .content(R.string.D_I_failed_get_image)
                        .positiveText(R.string.dialog_button_ok);

                if (language.equals("ar")) {
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();

                break;
            }
            // Network failures reuse the shared communication dialog.
            case NETWORK_ERROR:
                showNetWorkErrorDialog();
                break;
        }
    }

    private void handleFacebookResult(Intent data) {
        final FacebookPublishActivity.FacebookPublishStatus status =
                (FacebookPublishActivity.FacebookPublishStatus) data.getSerializableExtra("extra_key_facebook_publish_status");
        String language = Locale.getDefault().getLanguage();
        switch (status) {
            case FACEBOOK_SUCCESS: {
                DiaryUtils.getToast(context(), R.string.D_I_publish_facebook).show();
                DiaryData diaryData = (DiaryData) data.getSerializableExtra("extra_key_diary_data");
                if (CommonUtils.isNull(diaryData)) {
                    return;
                }
                // Marks the returned copy, so the rebuilt rows show the new state even though the
                // server update is not awaited.
                diaryData.setPublishedFacebook();
                updateDiaryDataList(diaryData);
                new GetListDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                execUpdateCloudSendDiaryDataRequest(diaryData.getReportid(), diaryData.getPublishedFacebook(), null);
                break;
            }
            case FACEBOOK_LOGIN_FAILED: {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                        .title(R.string.D_I_failed_login_facebook_title)
                        .content(R.string.D_I_failed_login_facebook)
                        .positiveText(R.string.dialog_button_ok);

                if (language.equals("ar")) {
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();
                break;
            }
            case FACEBOOK_PUBLISH_FAILED: {
                // Unlike the Twitter case, no extra error text is read from the result intent.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                        .title(R.string.D_I_failed_publish_facebook_title)
                        .content(R.string.D_I_failed_publish_facebook)
                        .positiveText(R.string.dialog_button_ok);

                if (language.equals("ar")) {

                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();

                break;
            }
            case FACEBOOK_GET_IMAGE_FAILED: {

                MaterialDialog.Builder builder = new MaterialDialog.Builder(context())
                        .title(R.string.D_I_failed_get_image_title)
                        .content(R.string.D_I_failed_get_image)
                        .positiveText(R.string.dialog_button_ok);

                if (language.equals("ar")) {
                    builder.titleGravity(GravityEnum.END);
                    builder.contentGravity(GravityEnum.END);
                    builder.buttonsGravity(GravityEnum.END);
                }
                builder.show();


                break;
            }
            // Network failures reuse the shared communication dialog, as in the Twitter handler.
            case NETWORK_ERROR:
                showNetWorkErrorDialog();
                break;
        }
    }
}
