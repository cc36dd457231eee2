/*
 * Displays an electronic journal for the selected register as a tabbed, searchable list. Records
 * come from one of two sources: the newest local sales file or a cloud request. When the fragment
 * first appears, and again after returning from Bluetooth settings, onResume starts a RegInfo
 * pairing check. RegInfo reports back through mUiHandler to uiHandleMessage. Message 5 leads to
 * initialize, which runs onLoad off the UI thread; onLoad waits on a latch while getData runs on a
 * worker. Once loading ends, the view builders read the ejDatas, ejBarCatagorys and anchor lists
 * that onLoad filled. isKeyInvalid locks back and clicks while loading or checking is in progress.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.connectlibrary.UploadDataService;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.logical.File048EJ;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.bean.AnchorInfo;
import jp.co.dradania.exconnect.setting.bean.EJData;
import jp.co.dradania.exconnect.setting.logic.EjDetailListAdapter;
import jp.co.dradania.exconnect.setting.util.JsonUtil;

public class EjFragment extends CustomFragment implements AbsListView.OnScrollListener,TextWatcher, CategoryTab.OnSelectedListener, Handler.Callback {
	static final String TAG = "EjFragment";

    private CategoryTab horizontalTabCategory;

    /**
     * Views looked up once by resource id so the click, scroll and search handlers can reach them.
     * It is filled only in the post-execute step of initialize.
     */
    private Map<Integer,TextView> viewMap;
    private ListView listView;
    private EjDetailListAdapter adapter;
    /**
     * List rows built by onLoad. The adapter is created on this exact list instance, and onLoad
     * replaces it, so each reload needs a new adapter from initListView.
     */
    private List<AnchorInfo> ejDatas = new ArrayList<>();
    /**
     * Tab labels in the order their header records appear. Tab index i corresponds to anchor entry
     * i.
     */
    private List<String> ejBarCatagorys = new ArrayList<>();
    /**
     * Set by a tab jump so that onScrollStateChanged ignores the one scroll-state change it
     * causes.
     */
    private boolean isTabSelected = false;
    private int oldAnchorPos;
    /**
     * False until the first scroll callback after a load or tab jump; onScroll uses it to tell
     * that first callback apart from real scrolling.
     */
    private boolean isTouchListview = false;
    /**
     * Maps a tab index to the anchor position that rows under that header carry.
     */
    private ArrayList<Integer> anchor;
    private Animation open;
    private Animation close;
    private LinearLayout searchBar;
    /**
     * True while the search bar is shown. Every access compares the boxed value, so it must be set
     * by initialize before any handler reads it.
     */
    private Boolean isInSearch;
    private View containerView;
    private boolean isCheckBTDevice = false;
    /**
     * While true, back presses are consumed and onClick does nothing. It is raised during the
     * pairing check and while loading, and cleared by messages 7/8 or at the end of initialize.
     */
    private boolean isKeyInvalid = false;
    private Handler mUiHandler;
	private RegInfo mRegInfo = null;
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;
    private RegSetType mRegSetType = RegSetType.NONE;
    List<EJData> tmpEJDatas;
    /**
     * Kept in a field, but onLoad waits on its own local copy.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * True when the stored cloud flag is missing or "0". In that case getData reads the local
     * sales file and onLoad skips the upload.
     */
    private boolean mDisabledCloud = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cloud flag is read once per view creation, so a changed setting takes effect only
        // when the view is recreated.
        containerView = inflater.inflate(R.layout.ej_container, null);

        mRegSetType = RegConnectInfo.checkRegSetType();
        ConnectDataBase_SP001 connectDataBase_sp001 = new ConnectDataBase_SP001(getContext());
        String cloudFlg = connectDataBase_sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        if (cloudFlg!= null && !cloudFlg.equals("0")) {
            mDisabledCloud = false;
        } else {
            mDisabledCloud = true;
        }

        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Created here, on the thread that builds the view, so messages posted by RegInfo are
        // delivered through handleMessage on that thread's looper.
        mUiHandler = new Handler(EjFragment.this);

        // Forces the pairing check in the next onResume and keeps back and clicks locked until it
        // reports back.
        isCheckBTDevice = true;
        isKeyInvalid = true;
        return containerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mRegInfo exists only after onResume has started a check, hence the null test.
        if(mRegInfo != null) {
        	mRegInfo.onDetach();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On returning from the Bluetooth settings screen opened by message 4, the next onResume
        // runs the pairing check again.
        if (requestCode == REQUEST_BLUETOOTH_SETTINGS) {
            isCheckBTDevice = true;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the check starts, so later resumes do not start a second
        // RegInfo unless onCreateView or onActivityResult arms it again.
        if (isCheckBTDevice) {
            isCheckBTDevice = false;
            // ペアリングチェック
            mRegInfo = new RegInfo((CustomActivity)getActivity(), mUiHandler);
            mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, null);
            isKeyInvalid = true;
        }
    }

    @Override
    public boolean onBackPressed() {
        // ペアリングチェックちゅうは操作させない！
        return isKeyInvalid;
    }

    /**
     * UI操作可能イベントをHandle
     */
    @Override
    public boolean uiHandleMessage(Message msg) {
        boolean handle = true;
        // Message 4 sends the user to the system Bluetooth settings, and message 5 builds the
        // machine tabs and loads the journal. Messages 7 and 8 release the lock. Any other code is
        // left unhandled and returns false.
        switch(msg.what) {
            case 4: {
                // 端末側でのペアリングを促す
                startActivityForResult(new Intent("android.settings.BLUETOOTH_SETTINGS"), REQUEST_BLUETOOTH_SETTINGS);
                break;
            }
            case 5: {
                TabMachineDeal(containerView, null);
                initialize(containerView);
                break;
            }
            case 7:
            case 8: {
                // 操作ロックを解除してActivityへ通知
                CustomActivity customActivity = (CustomActivity)getActivity();
                isKeyInvalid = false;

                Message sendmsg = Message.obtain();
                sendmsg.what = 8;
                // Whether the check ends with 7 or 8, the activity always receives what 8 stands
                // for.
                customActivity.sendUiMessage(sendmsg);
                break;
            }
            default: {
                handle = false;
                break;
            }
        }
        return handle;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages posted to mUiHandler arrive here and go through the same switch as UI messages
        // from the activity.
        return uiHandleMessage(msg);
    }


    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.SINGLE;
    }

    private void initialize(View view) {
        // Each run starts from clean state; anchor in particular is not cleared inside onLoad, so
        // it must be replaced here before loading.
        isKeyInvalid = true;
        oldAnchorPos = 0;
        isInSearch = false;
        isTouchListview = false;
        viewMap = new HashMap<>();
        anchor = new ArrayList<>();

        final ProgressTask progressTask = new ProgressTask(getActivity());
        // onLoad runs in the background step and the views are built only in onPostExecute. The
        // builders read the lists onLoad produced, so this order must hold.
        progressTask.startShield(new ProgressTaskCallback() {
            @Override
            public void doInBackground() {
                onLoad(); // 実処理
            }
            @Override
            public void onPostExecute() {
                initBarCategory(view);
                initTextView(view);
                initButton(view);
                initListView(view);
                isKeyInvalid = false;
            }
        });
    }

    private void onLoad() {
        tmpEJDatas = null;
        // The latch has a count of one, so a single countDown in the worker's finally releases the
        // wait.
        mCountDownLatch = new CountDownLatch(1);
        final CountDownLatch countDownLatch = mCountDownLatch;
        // Carries the list from the worker thread to this thread; on timeout it may still be
        // empty, giving null.
        final AtomicReference<List<EJData>> result = new AtomicReference<>();
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // In cloud mode the upload finishes first on the same worker, and only then
                    // does getData request the journal.
                    if (!mDisabledCloud) {
                        UploadDataService uploadDataService = new UploadDataService(getContext());
                        uploadDataService.uploadCloudServiceUntreatedSalesData(
                                CustomFragment.getSelectedRegCode());
                    }
                    result.set(getData());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    countDownLatch.countDown();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        try {
            // Blocks this thread for at most 40 seconds. If the upload or getData throws, the
            // latch is still counted down and tmpEJDatas stays null.
            countDownLatch.await(40, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        tmpEJDatas = result.get();

        // Both lists are replaced with empty ones before the null check, so a failed or timed-out
        // load leaves an empty journal and no tabs instead of the previous data.
        ejBarCatagorys = new ArrayList<>();
        ejDatas = new ArrayList<>();

        List<EJData> ejDataList = tmpEJDatas;
        if (ejDataList == null) {
            return;
        }

        // Each header (kind 10) opens a new tab and increments position. Other rows are tagged
        // with the current position, and kind 2 rows are dropped. Example: header "0001…", a row,
        // header "9999…", a row. This gives one tab at position 0, and both rows get position 0,
        // because the unknown code yields null and the header is skipped. Rows before the first
        // header get -1.
        EJData ejData = null;
        int position = -1;
        for (int i = 0; i < ejDataList.size(); i++) {
            ejData = ejDataList.get(i);
            if (ejData.getKind() == 10) {
                String bar = ejData.getData();
                // Header text shorter than four characters is not looked up and becomes a tab
                // label as it is. For example, "12" gives a tab named "12".
                if (bar != null && bar.length() >= 4) {
                    bar = bar.substring(0, 4);
                    bar = AnchorName.getName(getContext(), bar);
                }

                if (bar != null) {
                    position++;
                    anchor.add(position);
                    ejBarCatagorys.add(bar);
                } else {
                    continue;
                }
            } else {
                if (ejData.getKind() == 2) {
                    continue;
                }

                AnchorInfo anchorInfo = new AnchorInfo();
                if (mRegSetType.isJP()) {
                    String data = ejData.getData();
                    if (data != null && data.length() > 0) {
                        char[] charArray = data.toCharArray();
                        char[] replaceArray = new char[charArray.length];

                        // A character counts as single-byte when the platform default charset
                        // encodes it in under two bytes. Only such backslashes become the yen
                        // sign; for example "\100" becomes "¥100". All other characters are copied
                        // unchanged.
                        for (int j = 0; j < charArray.length; j++) {
                            if (String.valueOf(charArray[j]).getBytes().length < 2) {
                                if (charArray[j] == '\\') {
                                    // \→￥にする
                                    replaceArray[j] = '\u00A5';
                                } else {
                                    replaceArray[j] = charArray[j];
                                }
                            } else {
                                replaceArray[j] = charArray[j];
                            }
                        }

                        data = String.valueOf(replaceArray);
                    }

                    anchorInfo.setAnchorInfo(data);
                } else {
                    String data = ejData.getData();
                    anchorInfo.setAnchorInfo(data);
                }
                anchorInfo.setAnchorPosition(position);
                ejDatas.add(anchorInfo);
            }
        }
    }


    private List<EJData> getData() {
        List<EJData> list = new ArrayList<>();
        // Local mode: picks the sales file with the newest modification time, expands it to a
        // ".temp" copy, reads the journal records, then deletes the copy. It returns null when the
        // folder cannot be listed or no file qualifies.
        if (mDisabledCloud) {
            String path = new PhoneInfo(getActivity()).getSalesFileFolder(getSelectedRegCode());

            // ファイルの一覧を取得
            File[] list_files = new File(path).listFiles();
            if (list_files == null) {
                return null;
            }

            // 一番新しいファイルを探す
            String latestFileName = null;
            Long date = 0L;
            for (File file : list_files) {
                String fileName = file.getName();
                // Only 12-character names that match the pattern and contain neither "029" nor
                // "048" are considered. The folder path is concatenated directly with the name, so
                // it must already end in a separator to name the same file.
                if (fileName.length() == 12 && fileName.matches("FILE[0-9]{3}[X,Z]\\.[0-9]{3}") && fileName.indexOf("029") == -1 && fileName.indexOf("048") == -1) {
                    Long date2 = new File(path + fileName).lastModified();
                    // The strict comparison keeps the first file found when two share a timestamp.
                    // With the start value 0, a file reporting 0 is never chosen.
                    if (date < date2) {
                        date = date2;
                        latestFileName = fileName;
                    }
                }
            }

            if (latestFileName == null) {
                return null;
            }

            // 集計結果表示用のFileAllクラスを取得
            latestFileName = path + latestFileName;
            FileAll fileAll = new FileAll(latestFileName, FileAll.FILE_TYPE.SALES);
            // The first FileAll reads the compressed file only to expand it. The second reads the
            // expanded copy, and the journal records are iterated from that one.
            fileAll.scan(true);

            latestFileName += ".temp";
            fileAll.unCompressAll(latestFileName);

            fileAll = new FileAll(latestFileName, FileAll.FILE_TYPE.SALES);
            fileAll.scan(false);

            String temp;
            for (File048EJ file48Ej : new File048EJ(fileAll)) {
                int type = file48Ej.readEjType();
                temp = file48Ej.readEjData();
                int dummy = file48Ej.readEjDummy();
                EJData data = new EJData();
                data.setKind(type);
                data.setData(temp);
                data.setDummy(dummy);
                list.add(data);
            }
            // 一時ファイル削除
            new File(latestFileName).delete();
        } else {
            // Cloud mode: sends the selected calendar range as eight-digit year-month-day strings.
            // Any result other than SUCCESS gives null, which onLoad turns into an empty journal.
            String startDate = toStringFormat(getSelectedStartDate());
            String endDate = toStringFormat(getSelectedEndDate());

            CloudReceiveSalesData cloudData = new CloudReceiveSalesData(getActivity());
            cloudData.setDataType(CloudReceiveSalesData.DataType.EJ.getCode());
            ExResult exResult = cloudData.sendRequest(getSelectedRegCode(), CloudReceiveSalesData.DataType.EJ.getCode(), startDate, endDate);
            if (exResult != ExResult.SUCCESS) {
                return null;
            }
            list = JsonUtil.toBeanList(String.valueOf(cloudData.getJsonResult()), EJData.class);
        }

        return list;
    }

    /**
     * Maps the first four characters of a header record to a tab label resource. Codes not in this
     * table make getName return null, and onLoad then skips that header.
     */
    enum AnchorName {
        /*** 総括アンカー */
        FIX("0001", R.string.sales_feed_summary),
        /*** 部門ごとアンカー */
        DEPT("0005", R.string.sales_feed_department),
        /*** 取引キーアンカー */
        TRANS("0002", R.string.sales_feed_deal_key),
        /*** 担当者アンカー */
        CASHIER("0011", R.string.sales_feed_charge),
        /*** PLU・リンクアンカー */
        PLU("0004", R.string.sales_feed_plu),
        /*** グループアンカー */
        GROUP("0006", R.string.sales_feed_group),
        /*** 時間帯別アンカー */
        HOURLY("0009", R.string.sales_feed_time_zone);
        String mRawNumber;
        int mResourceID;

        AnchorName(String rawnumber, int resourceID) {
            mRawNumber = rawnumber;
            mResourceID = resourceID;
        }

        public static String getName(Context context, String rawNumber) {
            // A linear scan over the seven constants; the first equal code wins.
            for (AnchorName an : AnchorName.values()) {
                if (an.mRawNumber.equals(rawNumber)) {
                    return context.getString(an.mResourceID);
                }
            }
            return null;
        }
    }

    private String toStringFormat(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", getUsingLocale());
        return sdf.format(date);
    }

    private Locale getUsingLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // An Arabic default locale is replaced by Locale.US for formatting the request dates;
        // every other locale is used as it is.
        if (language.equals("ar")) {
            return Locale.US;
        }
        return locale;
    }

    private void initBarCategory(View containerView) {
        LinearLayout tabCategory = (LinearLayout) containerView.findViewById(R.id.tabCategoryArea);
        horizontalTabCategory = new CategoryTab(getActivity(), tabCategory);

        // Labels are passed in header order, so the index that onCategorySelected later receives
        // matches the anchor list.
        horizontalTabCategory.setupTabView(ejBarCatagorys.toArray(new String[ejBarCatagorys.size()]), this,true);
    }

    private void initTextView(View containerView) {
        searchBar = (LinearLayout) containerView.findViewById(R.id.layoutSearch);

        TextView editTextSearch = (TextView) containerView.findViewById(R.id.editTextSearch);

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // With an Arabic locale the search field is aligned to the start and laid out right to
        // left.
        if (language.equals("ar")) {
            editTextSearch.setGravity(Gravity.START);
            editTextSearch.setTextDirection(6);
            editTextSearch.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Each edit calls onTextChanged, which re-runs the search in the adapter.
        editTextSearch.addTextChangedListener(this);

        viewMap.put(R.id.editTextSearch, editTextSearch);
    }

    private void initButton(View containerView){
        /** previous アンカーボタン*/
        Button buttonSearchLast = (Button) containerView.findViewById(R.id.buttonSearchLast);
        buttonSearchLast.setOnClickListener(this);
        /** next アンカーボタン*/
        Button buttonSearchNext = (Button) containerView.findViewById(R.id.buttonSearchNext);
        buttonSearchNext.setOnClickListener(this);
        /** 検索終了ボタン*/
        Button buttonSearchClose = (Button) containerView.findViewById(R.id.buttonSearchClose);
        buttonSearchClose.setOnClickListener(this);
        /** ページ最下部ボタン*/
        Button buttonBottom = (Button) containerView.findViewById(R.id.buttonBottom);
        buttonBottom.setOnClickListener(this);
        /** 検索ボタン*/
        Button buttonSearch = (Button) containerView.findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(this);

        viewMap.put(R.id.buttonSearch, buttonSearch);
        viewMap.put(R.id.buttonBottom, buttonBottom);
        viewMap.put(R.id.buttonSearchLast, buttonSearchLast);
        viewMap.put(R.id.buttonSearchNext, buttonSearchNext);
        viewMap.put(R.id.buttonSearchClose, buttonSearchClose);
    }

    private void initListView(View containerView){
        listView = (ListView) containerView.findViewById(R.id.listViewEJ);
        adapter = new EjDetailListAdapter(getActivity(), ejDatas);
        listView.setScrollbarFadingEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving before loading ends, or during a pairing check, are dropped here.
        // Nothing is forwarded to super in that case.
        if (isKeyInvalid) {
            return;
        }
        super.onClick(v);

        switch(v.getId()){
            case R.id.buttonSearch:{
                onButtonSearchClick();
                break;
            }
            case R.id.buttonBottom:{
                onButtonBottomClick();
                break;
            }
            case R.id.buttonSearchClose:{
                onButtonSearchCloseClick();
                break;
            }
            case R.id.buttonSearchLast:{
                onButtonSearchLastClick();
                break;
            }
            case R.id.buttonSearchNext:{
                onButtonSearchNextClick();
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * 検索ボタン
     */
    private void onButtonSearchClick() {
        // While the search bar is already open, pressing search again acts like the next-match
        // button.
        if (isInSearch == true) {
            onButtonSearchNextClick();
        } else {
            searchBar.setVisibility(View.VISIBLE);

            // Measuring with UNSPECIFIED specs gives the bar's natural height. The list's top
            // margin is set to that height plus 5 pixels so the list sits below the bar.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            searchBar.measure(w, h);
            int height =   searchBar.getMeasuredHeight()+5;

            // listViewの表示領域の座標を取得
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            // listViewのマージンを検索バー分だけ変更
            params.setMargins(0, height, 0, 0);
            // listViewの位置レイアウトを設定
            listView.setLayoutParams(params);


            isInSearch = true;
            viewMap.get(R.id.editTextSearch).setFocusable(true);
            viewMap.get(R.id.editTextSearch).setFocusableInTouchMode(true);
            viewMap.get(R.id.editTextSearch).requestFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) viewMap.get(R.id.editTextSearch).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard so it appears for the newly focused search field.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            viewMap.get(R.id.buttonSearch).setVisibility(View.GONE);
            viewMap.get(R.id.buttonBottom).setVisibility(View.GONE);
        }
    }

    /**
     * ページ最下部ボタン
     */
    private void onButtonBottomClick() {
        // Selects the last row; getCount includes every row the adapter reports.
        listView.setSelection(listView.getCount() - 1);
        fitHorizontalTab();
    }

    /**
     * 検索終了ボタン
     */
    private void onButtonSearchCloseClick() {
        // Setting the text to empty also fires onTextChanged, which already clears the adapter's
        // search. The explicit reset below repeats it.
        viewMap.get(R.id.editTextSearch).setText("");
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewMap.get(R.id.editTextSearch)
                .getWindowToken(), 0);
        isInSearch = false;

        // Restores the zero top margin that onButtonSearchClick replaced, so the list moves back
        // under the hidden bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // listiViewのマージンを0にする
        params.setMargins(0, 0, 0, 0);

        viewMap.get(R.id.buttonSearch).setVisibility(View.VISIBLE);
        viewMap.get(R.id.buttonBottom).setVisibility(View.VISIBLE);

        listView.setLayoutParams(params);
        searchBar.setVisibility(View.GONE);

        adapter.setSearchData("");
        adapter.resetPosition();
        adapter.notifyDataSetChanged();
    }

    /**
     * previous アンカーボタン
     */
    private void onButtonSearchLastClick() {
        // The adapter keeps the current match index, so it steps back and redraws to update its
        // highlighting. The list then scrolls to the index it reports.
        adapter.setLastPosition();
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCurrentPositon());
    }

    /**
     * next アンカーボタン
     */
    private void onButtonSearchNextClick() {
        // Same as the previous-match step, but moves forward.
        adapter.setNextPosition();
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCurrentPositon());
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        // A tab jump sets isTabSelected, so the next state change clears it and returns without
        // showing the buttons.
        if (isTabSelected) {
            isTabSelected = false;
        } else {
            fitHorizontalTab();
            if (isInSearch == false) {
                viewMap.get(R.id.buttonSearch).setVisibility(View.VISIBLE);
                viewMap.get(R.id.buttonBottom).setVisibility(View.VISIBLE);
            }
            isTouchListview = true;
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int arg2, int arg3) {
        // The first callback after a load or a tab jump shows the search and bottom buttons unless
        // a search is open. After that, any scroll away from the top row hides them.
        if (isTouchListview == false) {
            if (isInSearch == false) {
                viewMap.get(R.id.buttonSearch).setVisibility(View.VISIBLE);
                viewMap.get(R.id.buttonBottom).setVisibility(View.VISIBLE);
            }
            isTouchListview = true;
        } else if (firstVisibleItem != 0) {
            viewMap.get(R.id.buttonSearch).setVisibility(View.GONE);
            viewMap.get(R.id.buttonBottom).setVisibility(View.GONE);
        }
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Each edit restarts the search: the adapter gets the whole new text and resets its match
        // position. The list then jumps to whatever position the adapter reports.
        adapter.setSearchData(arg0.toString());
        adapter.resetPosition();
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCurrentPositon());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void fitHorizontalTab() {
    }

    @Override
    public void onCategorySelected(int anchorPos) {
        // Clearing this makes the scroll that follows show the buttons rather than hide them.
        isTouchListview = false;
        for (AnchorInfo list: ejDatas) {
            // Finds the first row whose position equals the tab's anchor. A header with no rows
            // after it has no match, so nothing scrolls and no flag is set.
            if (list.getAnchorPosition() == anchor.get(anchorPos)) {
                isTabSelected = true;
                listView.setSelection(ejDatas.indexOf(list));
                horizontalTabCategory.scrollTo(anchorPos);
                oldAnchorPos = anchorPos;
                break;
            }
        }
    }

    @Override
    public void onChangedSelectedDates(Date fromDate, Date toDate) {
        // The content frame is replaced with the fragment returned by renewFragment, so new dates
        // go through view creation, the pairing check and loading again.
        this.getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame,  MainActivity.Navigation.EJ.renewFragment())
                        .commit();
    }

    @Override
    public void changeMachine(int regCode, String regName) {
        // The parent updates the selected register first, so initialize and getData then read the
        // new register code.
        super.changeMachine(regCode, regName);
        initialize(containerView);
        updateCalendar();
    }

    @Override
    protected void onMachineChanged() {
        // Refreshes the register type that onLoad consults for the backslash-to-yen conversion.
        mRegSetType = RegConnectInfo.checkRegSetType();
    }
}
