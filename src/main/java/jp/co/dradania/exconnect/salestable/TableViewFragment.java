/*
 * Shows one cloud sales summary, chosen by a DataType, for one register code and date range, as a
 * scrollable, filterable table. The fragment's arguments fix the report; onCreateView reads the
 * cloud-link setting, and onViewCreated starts the first request on a worker thread that runs its
 * own Looper. A successful response flows through loadData, which builds column headers, cells and
 * row headers in that order, and then setTableView, which binds them to a new TableView. Failures
 * replace the table area with an error view. The filter dialog, the swipe-to-refresh gesture and
 * the bottom buttons all act on the table that was built most recently.
 */
package jp.co.dradania.exconnect.salestable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.filter.Filter;
import com.evrencoskun.tableview.filter.FilterChangedListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.diary.util.DateUtils;
import jp.co.dradania.exconnect.diary.util.DiaryUtils;
import jp.co.dradania.exconnect.salestable.data.AbstractTableData;
import jp.co.dradania.exconnect.salestable.data.ClerkForeign;
import jp.co.dradania.exconnect.salestable.data.DataType;
import jp.co.dradania.exconnect.salestable.data.HeaderInfo;
import jp.co.dradania.exconnect.salestable.model.Cell;
import jp.co.dradania.exconnect.salestable.model.ColumnHeader;
import jp.co.dradania.exconnect.salestable.model.RowHeader;
import jp.co.dradania.exconnect.salestable.request.GetCloudReceiveSalesDataRequestForSalesSummary;
import jp.co.dradania.exconnect.setting.util.KeyValues;

import org.json.JSONException;

public class TableViewFragment extends Fragment {
    private static final String LOG_TAG = TableViewFragment.class.getSimpleName();
    /**
     * Log tag used by the bottom-button handler, separate from LOG_TAG.
     */
    static final String TAG = "SALES_GROUP";

    private static final String ARG_START_DATE = "arg_start_date";
    private static final String ARG_END_DATE = "arg_end_date";
    private static final String ARG_REG_CODE = "arg_reg_code";
    private static final String ARG_DATA_TYPE = "arg_data_type";

    /**
     * Copied from the fragment arguments in onCreate and formatted into the request on every load.
     */
    private Date mStartDate;
    private Date mEndDate;
    private String mNowRegCode;
    /**
     * Rebuilt by getmColumnHeaderList and passed to the adapter, so it must be filled before
     * setTableView runs.
     */
    private List<HeaderInfo> mHeaderInfoList;

    private TableView mTableView;
    private TableViewAdapter mTableViewAdapter;

    private List<RowHeader> mRowHeaderList;

    private List<AbstractTableData> mTableData;

    private List<ColumnHeader> mColumnHeaderList;
    private List<List<Cell>> mCellList;
    private DataType mDataType;

    private ProgressDialog mProgress;

    /**
     * Last keyword confirmed in the filter dialog; empty means no filter, and changeFilterStatus
     * reads it to choose the highlight.
     */
    private String mFilterText = "";
    /**
     * Stays null until the first successful load, so startFilter does nothing before then.
     */
    private Filter mTableFilter;

    private TableViewSwipeRefreshLayout mSwipeToRefresh;
    private String mDialogTitle;
    private String mFilterDialogDescription;
    private String mFilterDialogTextHint;

    /**
     * Defaults to true, so the view shows no data until onCreateView finds the cloud setting
     * enabled.
     */
    private boolean mDisabledCloud = true;
    int mRowSize;

    /**
     * Written on the request thread and read and cleared on the main thread in onDestroyView,
     * hence volatile.
     */
    private volatile Looper mRequestLooper;

    /**
     * All four arguments are required: a null date or data type, or an empty register code, is
     * rejected here rather than failing later in onCreate.
     */
    public static TableViewFragment newInstance(Date start, Date end, String regCode, DataType data) {
        if (CommonUtils.isNull(start) || CommonUtils.isNull(end) || CommonUtils.isEmpty(regCode) || CommonUtils.isNull(data)) {
            throw new IllegalArgumentException("argument " + ARG_START_DATE + ARG_END_DATE + ARG_REG_CODE + ARG_DATA_TYPE + "datatype must not be null");
        }

        TableViewFragment fragment = new TableViewFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_START_DATE, start);
        args.putSerializable(ARG_END_DATE, end);
        args.putSerializable(ARG_REG_CODE, regCode);
        args.putSerializable(ARG_DATA_TYPE, data);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are always present because newInstance sets them; a fragment built any
        // other way fails on these reads.
        mStartDate = (Date) arguments().getSerializable(ARG_START_DATE);
        mEndDate = (Date) arguments().getSerializable(ARG_END_DATE);
        mNowRegCode = arguments().getString(ARG_REG_CODE);
        mDataType = (DataType) arguments().getSerializable(ARG_DATA_TYPE);
        mRowSize = mDataType.getmColumn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cloud-link value is read on every view creation, so a setting change takes effect
        // the next time the view is built.
        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(this.getContext());
        String cloudValue = sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        // Only a stored value other than "0" enables the cloud link; a missing value (null) counts
        // as disabled.
        if (cloudValue != null && !cloudValue.equals("0")) {
            // クラウド連携が有効な場合
            mDisabledCloud = false;
        } else {
            // クラウド連携が無効な場合
            mDisabledCloud = true;
        }

        View currentView = inflater.inflate(R.layout.sales_table_view, container, false);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With the cloud link disabled, no swipe listener, buttons or request are set up, so the
        // inflated layout stays as it is.
        if(mDisabledCloud){
            return;
        }

        setSwipeToRefresh();

        // ネットワーク接続チェック
        if (!DiaryUtils.isNetWorkConnected(context())) {
            buttonDispatch(false);
            showNetWorkErrorView();
            return;
        }

        // The first request runs on a new thread that prepares a Looper, so the ProgressDialog
        // created in showProgress has a looper to belong to. Looper.loop keeps the thread alive
        // until onDestroyView quits it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                mRequestLooper = Looper.myLooper();
                execGetCloudReceiveSalesDataRequest(mDataType, mDataType.getTableData());
                Looper.loop();
            }
        });
        thread.start();

    }

    @Override
    public void onDestroyView() {
        // The field is cleared before quitting, so the looper is quit at most once even if
        // onDestroyView is reached again.
        Looper looper = mRequestLooper;
        mRequestLooper = null;
        if (looper != null) {
            // The first load's progress dialog belongs to this looper: its dismissal is posted
            // there, and quitSafely still runs it before the loop ends.
            dismissProgress();
            looper.quitSafely();
        }
        super.onDestroyView();
    }

    private void setSwipeToRefresh() {
        // The layout must contain a TableViewSwipeRefreshLayout under this id; the cast fails for
        // any other widget type.
        mSwipeToRefresh = (TableViewSwipeRefreshLayout) view().findViewById(R.id.sales_feed_swipetorefresh);
        mSwipeToRefresh.setColorSchemeColors(ContextCompat.getColor(context(), R.color.main_blue));
        // A refresh runs on the main thread rather than the worker looper. It first clears the
        // filter and the spinner, then reloads the same report.
        mSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshedSwipeToRefresh();
                execGetCloudReceiveSalesDataRequest(mDataType, mDataType.getTableData());
            }
        });
    }

    /**
     * isShow comes from DataType.isShowButton after a successful load; on every error path it is
     * false, which hides the whole bottom bar.
     */
    private void buttonDispatch(boolean isShow) {
        if (isShow) {
            view().findViewById(R.id.layoutBottom).setVisibility(View.VISIBLE);

            //検索ボタン
            view().findViewById(R.id.buttonSalesSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterDialog();
                }
            });

            //TOPボタン
            view().findViewById(R.id.buttonSalesTop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row positions start at 0, so this jumps to the first data row.
                    mTableView.scrollToRowPosition(0);
                }
            });

            //BOTTOMボタン
            view().findViewById(R.id.buttonSalesBottom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last row is size minus one; for example, an adapter holding 20 rows
                    // scrolls to position 19.
                    int i = mTableViewAdapter.getSize()-1;
                    Log.d(TAG, String.valueOf(i));
                    mTableView.scrollToRowPosition(mTableViewAdapter.getSize()-1);
                }
            });
        } else {
            view().findViewById(R.id.layoutBottom).setVisibility(View.GONE);
        }
    }

    /**
     * Each successful load builds a fresh TableView. Clearing the container first drops both the
     * old table and any error view that showErrorMessage inflated into it.
     */
    private void initTableView() {
        RelativeLayout tableContainer = (RelativeLayout) view().findViewById(R.id.table_container);
        tableContainer.removeAllViews();

        TableView tableView = new TableView(context());
        tableView.getSelectionHandler().setShadowEnabled(false);
        tableView.setIgnoreSelectionColors(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The margin applies only when a view with the bottom-button id is found inside the
        // container; otherwise the table fills the container.
        ViewGroup tabBottom = (ViewGroup) tableContainer.findViewById(R.id.buttonSalesBottom);
        if (tabBottom != null) {
            int marginBottom = tabBottom.getHeight();
            params.setMarginEnd(marginBottom);
        }
        tableView.setLayoutParams(params);
        mTableView = tableView;
        tableContainer.addView(tableView);
    }

    /**
     * While a dialog is already showing, no second one is created, so overlapping loads share one
     * dialog. A null resource selects the default processing message.
     */
    private void showProgress(Integer messageResource) {
        if (!CommonUtils.isNull(mProgress) && mProgress.isShowing()) {
            return;
        }

        String message = getString(CommonUtils.isNull(messageResource) ? R.string.dialog_title_process : messageResource);
        mProgress = new ProgressDialog(context());
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage(message);
        mProgress.show();
    }

    /**
     * Only the most recent dialog is held in mProgress, so this dismisses that one; it is a no-op
     * before any load.
     */
    private void dismissProgress() {
        if (CommonUtils.isNull(mProgress)) {
            return;
        }
        mProgress.dismiss();
    }

    /**
     * The filter is cleared before the reload so the new data is not shown under an old keyword.
     * Before the first load, startFilter does nothing because mTableFilter is still null.
     */
    private void refreshedSwipeToRefresh() {

        if (CommonUtils.isNull(mSwipeToRefresh)) {
            return;
        }
        startFilter("");

        Log.d(LOG_TAG, "refreshStop");

        // リフレッシュを終了
        mSwipeToRefresh.setRefreshing(false);
    }

    /**
     * The network is checked again here because this method is also reached from swipe-to-refresh,
     * long after onViewCreated.
     */
    private void execGetCloudReceiveSalesDataRequest(DataType dataType, AbstractTableData tableData) {

        if (!DiaryUtils.isNetWorkConnected(context())) {
            buttonDispatch(false);
            showNetWorkErrorView();
            return;
        }

        // プログレスダイアログ
        showProgress(null);
        // Dates are formatted first with the default locale and then overwritten for Arabic, so
        // every other language keeps the default formatting.
        String startDate = DateUtils.formatReportDATEJSONString(mStartDate);
        String endDate = DateUtils.formatReportDATEJSONString(mEndDate);

        // Under an Arabic default locale, both dates are formatted with Locale.US rules instead of
        // the Arabic locale's.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            startDate = DateUtils.formatReportDATEJSONString(mStartDate, Locale.US);
            endDate = DateUtils.formatReportDATEJSONString(mEndDate, Locale.US);
        }

        String regCode = mNowRegCode;
        // The numeric report type comes from the DataType, and tableData, the DataType's own
        // instance, is passed along with the listener.
        int reportType = dataType.getDataType();
        GetCloudReceiveSalesDataRequestForSalesSummary getCloudReceiveSalesDataRequest =
                new GetCloudReceiveSalesDataRequestForSalesSummary(regCode,
                        startDate, endDate,
                        reportType, tableData, new GetCloudReceiveSalesDataRequestForSalesSummary.GetCloudReceiveSalesDataListener() {
                    @Override
                    public void onSuccess(List<AbstractTableData> list) {
                        // The response can arrive after the fragment has lost its activity, been
                        // detached or lost its view; then only the dialog is closed and no views
                        // are touched.
                        if (CommonUtils.isNull(activity()) || isDetached() || CommonUtils.isNull(view())) {
                            dismissProgress();
                            return;
                        }

                        //表示
                        mProgress.show();

                        // The order matters: initTableView creates mTableView, loadData builds the
                        // header and cell lists, and setTableView binds them to that view.
                        initTableView();

                        buttonDispatch(mDataType.isShowButton());
                        Log.d("onSuccess", "ok");
                        loadData(list);
                        setTableView();

                        dismissProgress();
                    }

                    @Override
                    public void onFailed(DataConnectError e) {
                        dismissProgress();
                        if (CommonUtils.isNull(activity()) || isDetached() || CommonUtils.isNull(view())) {
                            return;
                        }
                        buttonDispatch(false);
                        // Result code 2000 gets its own message about exceeding the record limit;
                        // any other code shows the generic search error followed by the text
                        // DiaryUtils derives from the error.
                        if (e.getResult() == 2000) {
                            // レコード上限を超えたエラー
                            showErrorMessage(getString(R.string.sales_feed_error_excess_number));
                        } else {
                            String message = DiaryUtils.getErrorMessage(e);

                            showErrorMessage(getString(R.string.sales_feed_search_error_message) + message);
                        }
                    }

                    @Override
                    public void onInternalFailed(Exception e) {

                        dismissProgress();
                        if (CommonUtils.isNull(activity()) || isDetached() || CommonUtils.isNull(view())) {
                            return;
                        }
                        buttonDispatch(false);

                        String message;
                        // getClass is compared exactly, so a subclass of JSONException or
                        // NumberFormatException gets the generic error message, not the specific
                        // one.
                        if (e.getClass() == JSONException.class) {
                            message = getString(R.string.sales_feed_internal_error_json_ellegal);
                        } else if (e.getClass() == NumberFormatException.class) {
                            message = getString(R.string.sales_feed_internal_error_record_number_format);
                        } else {
                            message = getString(R.string.sales_feed_error);
                        }

                        showErrorMessage(message);
                    }

                });
        // The request runs on the shared AsyncTask thread pool, so the calling thread (worker
        // looper or main thread) is not blocked while it works.
        getCloudReceiveSalesDataRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context());


    }

    private void showErrorMessage(String message) {
        // The null check covers errors that happen before any successful load, when no TableView
        // exists yet.
        if (mTableView != null) mTableView.setVisibility(View.GONE);

        RelativeLayout tableContainer = (RelativeLayout) view().findViewById(R.id.table_container);
        tableContainer.removeAllViews();

        // Inflating with the container as root attaches the error layout to it and returns the
        // container itself, so the message is looked up inside it.
        RelativeLayout error = (RelativeLayout) getLayoutInflater().inflate(R.layout.sales_table_error, tableContainer);

        TextView textView = (TextView) error.findViewById(R.id.sales_table_error_message);
        textView.setText(message);
    }

    private void showNetWorkErrorView() {
        showErrorMessage(getString(R.string.sales_feed_network_error));
    }

    /**
     * Called only from onSuccess with the received rows, which become the source for getCellList.
     */
    private void loadData(List<AbstractTableData> list) {

        mTableData = list;

        // The dialog text is set on every load, so showFilterDialog shows the strings for the
        // current DataType.
        setDialogTitle();

        mRowHeaderList = new ArrayList<>();
        mColumnHeaderList = new ArrayList<>();
        mCellList = new ArrayList<>();

        String readData = "called loadData";
        Log.d(LOG_TAG, readData);

        // Columns come first because getCellList makes one cell per column for each row, and the
        // row headers are counted from the finished cell list. For example, 5 records with 4
        // columns give 5 rows of 4 cells and row headers "0" to "4".
        mColumnHeaderList = getmColumnHeaderList();
        mCellList = getCellList(mColumnHeaderList);
        mRowHeaderList = getRowHeaderList(mCellList.size());
    }

    private void setTableView() {
        mTableView.setVisibility(View.VISIBLE);

        // The adapter gets the HeaderInfo list that getmColumnHeaderList just rebuilt, plus the
        // DataType's sortable flag, which the listener also receives.
        final TableViewAdapter tableViewAdapter = new TableViewAdapter(context(), mHeaderInfoList, mDataType.isSortable());
        mTableViewAdapter = tableViewAdapter;
        mTableView.setAdapter(tableViewAdapter);
        // The swipe layout is given the new cell RecyclerView, replacing the one from any earlier
        // load, since the TableView is new on each load.
        mSwipeToRefresh.setCellRecyclerView(mTableView.getCellRecyclerView());

        // Create listener
        final TableViewListener tableViewListener = new TableViewListener(mTableView, mDataType.isSortable());
        mTableView.setTableViewListener(tableViewListener);

        // Load the data to the TableView
        tableViewAdapter.setAllItems(mColumnHeaderList, mRowHeaderList, mCellList);

        // A filter change or clear updates the column and button highlight and re-sorts the
        // adapter. Only a clear resets mFilterText, so the dialog starts empty the next time it
        // opens.
        mTableView.getFilterHandler().addFilterChangedListener(new FilterChangedListener() {
            @Override
            public void onFilterChanged(List filteredList, List unfilteredList) {
                super.onFilterChanged(filteredList, unfilteredList);
                Log.d("tableviewFilter", "change");
                changeFilterStatus();
                mTableViewAdapter.reSort();
            }

            @Override
            public void onFilterCleared(List filteredList, List unfilteredList) {
                super.onFilterCleared(filteredList, unfilteredList);
                mFilterText = "";
                changeFilterStatus();
                Log.d("tableviewFilter", "clear");
                mTableViewAdapter.reSort();
            }
        });

        // The Filter is created last and is bound to this TableView, so later startFilter calls
        // act on the table built by this load.
        mTableFilter = new Filter(mTableView);
    }

    // Create the row header list (row numbers)
    private List<RowHeader> getRowHeaderList(int size) {
        List<RowHeader> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RowHeader header = new RowHeader(String.valueOf(i), "" + i);
            list.add(header);
        }

        return list;
    }

    /**
     * Rebuilds mHeaderInfoList as a side effect and returns one ColumnHeader per entry, in the
     * same order. The integer given to each HeaderInfo is passed through unchanged; any DataType
     * not listed falls to default and yields no columns, so every row then has no cells.
     */
    private List<ColumnHeader> getmColumnHeaderList() {
        mHeaderInfoList = new ArrayList<>();
        switch (mDataType) {
            case FixSummary:
                mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_fix_summary_head_no)));
                mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_fix_summary_head_char)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_fix_summary_head_qty)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_fix_summary_head_amount)));
                break;
            case Department:
                mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_department_summary_head_no)));
                mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_department_summary_head_char)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_department_summary_head_qty)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_department_summary_head_amount)));
                break;
            case DealKey:
                mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_deal_key_head_no)));
                mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_deal_key_head_char)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_deal_key_head_qty)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_deal_key_head_amount)));
                break;
            case Charge:
                mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_charge_head_no)));
                mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_charge_head_char)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_charge_head_qty)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_charge_head_amount)));
                break;
            case ChargeForeigne:
            {
                // For the EY201 register type this report has three columns; every other register
                // type gets eight. getCellList asks each record for exactly that many values.
                if(RegConnectInfo.checkRegSetType() == RegSetType.EY201){
                    mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_charge_head_foreign_country_no)));
                    mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_charge_head_foreign_country_char)));
                    mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_charge_head_foreign_country_amount)));
                } else {
                    mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_charge_head_foreign_country_no)));
                    mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_charge_head_foreign_country_char)));
                    mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_charge_head_foreign_country_qty)));
                    mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_charge_head_foreign_country_amount)));
                    mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_charge_head_foreign_country_qty_net)));
                    mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_charge_head_foreign_country_amount_net)));
                    mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_charge_head_foreign_country_comm1)));
                    mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_charge_head_foreign_country_comm2)));
                }
                break;
            }
            case Plu:
                mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_plu_head_no)));
                mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_plu_head_char)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_plu_head_qty)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_plu_head_amount)));
                break;
            case Group:
                mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_group_head_no)));
                mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_group_head_char)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_group_head_qty)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_group_head_amount)));
                break;
            case TimeGroup:
                mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_timezone_head_no)));
                mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_timezone_head_char)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_timezone_head_qty)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_timezone_head_gross)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_timezone_head_netno)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_timezone_head_netamt)));
                break;
            case TimeGroupEY240JP:
                mHeaderInfoList.add(new HeaderInfo(2, getString(R.string.sales_feed_timezone_head_no)));
                mHeaderInfoList.add(new HeaderInfo(1, getString(R.string.sales_feed_timezone_head_char)));
                mHeaderInfoList.add(new HeaderInfo(3, getString(R.string.sales_feed_timezone_head_netno)));
                mHeaderInfoList.add(new HeaderInfo(4, getString(R.string.sales_feed_timezone_head_netamt)));
                break;
            default:
                break;
        }
        List<ColumnHeader> headerList = new ArrayList<>();

        for (HeaderInfo column : mHeaderInfoList) {
            String header = column.getName();
            // Every column header gets the same id "0"; only the display name differs between
            // columns.
            headerList.add(new ColumnHeader(String.valueOf(0), header));
        }

        return headerList;
    }

    // Create the cell list from the table data
    private List<List<Cell>> getCellList(List<ColumnHeader> list) {
        List<List<Cell>> cellList = new ArrayList<>();
        for (int i = 0; i < mTableData.size(); i++) {
            List<Cell> cList = new ArrayList<Cell>();
            for (int j = 0; j < list.size(); j++) {
                AbstractTableData tableData = mTableData.get(i);
                String cId = j + "-" + i;
                Cell cell = new Cell(cId, tableData.getData(j));

                // For EY201 clerk records, two cells are replaced: column 1 shows the clerk name
                // found under the string form of the record's value at index 1, and column 2 shows
                // the value at index 3. This matches the three-column header list that
                // getmColumnHeaderList builds for that register type.
                if(RegConnectInfo.checkRegSetType() == RegSetType.EY201 && tableData instanceof ClerkForeign){
                    if(j == 1){
                        // The clerk map is built again for every row at column 1.
                        KeyValues clerks = buildClerk();
                        cell = new Cell(cId, clerks.get(String.valueOf(tableData.getData(j))));
                    } else if(j == 2){
                        cell = new Cell(cId, tableData.getData(3));
                    }
                }

                cList.add(cell);
            }

            cellList.add(cList);
        }

        return cellList;
    }


    /**
     * Only Department, Plu and Group set the dialog strings; for any other DataType the three
     * fields keep whatever they held before, which is null on the first load.
     */
    private void setDialogTitle() {
        switch (mDataType) {
            case Department:
                mDialogTitle = getString(R.string.sales_feed_search_keyword_title_department);
                mFilterDialogDescription = getString(R.string.sales_feed_search_keyword_description_department);
                mFilterDialogTextHint = getString(R.string.sales_feed_search_keyword_hintmessage_department);
                break;
            case Plu:
                mDialogTitle = getString(R.string.sales_feed_search_keyword_title_plu);
                mFilterDialogDescription = getString(R.string.sales_feed_search_keyword_description_plu);
                mFilterDialogTextHint = getString(R.string.sales_feed_search_keyword_hintmessage_plu);
                break;
            case Group:
                mDialogTitle = getString(R.string.sales_feed_search_keyword_title_group);
                mFilterDialogDescription = getString(R.string.sales_feed_search_keyword_description_group);
                mFilterDialogTextHint = getString(R.string.sales_feed_search_keyword_hintmessage_group);
                break;
            default:
                break;

        }
    }

    /**
     * The keyword field starts from mFilterText, so reopening the dialog shows the keyword last
     * confirmed with OK. Cancel leaves both the keyword and the filter unchanged.
     */
    private void showFilterDialog() {
        View view = getLayoutInflater().inflate(R.layout.sales_table_view_search_dialog, new LinearLayout(activity()));
        ((TextView) view.findViewById(R.id.dialog_table_view_title)).setText(mDialogTitle);
        ((TextView) view.findViewById(R.id.dialog_table_view_description)).setText(mFilterDialogDescription);

        final EditText keyWord = (EditText) view.findViewById(R.id.dialog_table_view_search_text);
        final ImageView search = (ImageView) view.findViewById(R.id.dialog_table_view_search_text_remove);

        // テキスト削除のリスナー
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyWord.setText("");
            }
        });

        // The clear icon starts non-clickable and is then enabled only when the pre-filled keyword
        // is not empty.
        search.setClickable(false);

        keyWord.setText(mFilterText);
        keyWord.setHint(mFilterDialogTextHint);

        // An empty keyword shows the inactive icon and blocks clicks; text shows the active icon
        // and lets a tap clear it. onTextChanged below applies the same rule on each edit.
        if (mFilterText.isEmpty()) {
            search.setImageResource(R.drawable.sales_table_view_delete_icon);
            search.setClickable(false);
        } else {
            search.setImageResource(R.drawable.diary_delete_icon);
            search.setClickable(true);
        }

        // テキストフィールを監視して削除ボタンの表示を切り替え
        keyWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // nothing to do.
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing to do.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().isEmpty()) {
                    search.setImageResource(R.drawable.sales_table_view_delete_icon);
                    search.setClickable(false);
                } else {
                    search.setImageResource(R.drawable.diary_delete_icon);
                    search.setClickable(true);
                }
            }
        });

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity())
                .customView(view, false)
                .positiveText(R.string.dialog_button_ok)
                .negativeText(R.string.dialog_button_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String filterText = keyWord.getText().toString();
                        // The keyword is stored before filtering, because the filter-changed
                        // callback reads mFilterText to pick the highlight colors.
                        mFilterText = filterText;
                        dialog.dismiss();
                        startFilter(filterText);
                    }
                });

        // For Arabic the field is laid out right to left, but its text direction follows the first
        // strong character, so a Latin or numeric keyword still reads left to right. The title,
        // content and buttons are aligned to the end.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            keyWord.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            keyWord.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG_LTR);
            keyWord.setGravity(Gravity.END);

            builder.titleGravity(GravityEnum.END);
            builder.contentGravity(GravityEnum.END);
            builder.buttonsGravity(GravityEnum.END);
        }

        builder.show();
    }

    /**
     * Every keyword filters column 1 only; passing "" is how the refresh path clears the filter.
     */
    private void startFilter(String filterText) {
        if (!CommonUtils.isNull(mTableFilter)) {
            mTableFilter.set(1, filterText);
        }
    }

    /**
     * Runs from the filter listener after a change or clear. A non-empty mFilterText gives column
     * header 1 and the search button their filter-active colors, and an empty one restores the
     * defaults.
     */
    private void changeFilterStatus() {
        LinearLayout searchButton = (LinearLayout) view().findViewById(R.id.buttonSalesSearch);

        if (CommonUtils.isEmpty(mFilterText)) {
            mTableView.getColumnHeaderLayoutManager().getViewHolder(1)
                    .setBackgroundColor(ContextCompat.getColor(context(), R.color.default_background_color));
            searchButton.setBackgroundResource(R.drawable.diary_button_background_circle_0);
        } else {
            mTableView.getColumnHeaderLayoutManager().getViewHolder(1)
                    .setBackgroundColor(ContextCompat.getColor(context(), R.color.filter_enable_date));
            searchButton.setBackgroundResource(R.drawable.sales_table_view_button_background_circle_0);
        }
    }

    /**
     * These wrappers return the plain fragment getters, so each one can be null once the fragment
     * is detached; the response callbacks check activity() and view() before touching views.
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

    private Bundle arguments() {
        return getArguments();
    }

    /**
     * Maps four-digit clerk codes "0001" to "0008" to their EY201 display strings; getCellList
     * looks codes up here by their exact string form.
     */
    private KeyValues buildClerk(){
        KeyValues clerk = new KeyValues();
        clerk.put("0001", getString(R.string.sales_report_cashier0001_EY201));
        clerk.put("0002", getString(R.string.sales_report_cashier0002_EY201));
        clerk.put("0003", getString(R.string.sales_report_cashier0003_EY201));
        clerk.put("0004", getString(R.string.sales_report_cashier0004_EY201));
        clerk.put("0005", getString(R.string.sales_report_cashier0005_EY201));
        clerk.put("0006", getString(R.string.sales_report_cashier0006_EY201));
        clerk.put("0007", getString(R.string.sales_report_cashier0007_EY201));
        clerk.put("0008", getString(R.string.sales_report_cashier0008_EY201));
        return clerk;
    }

}
