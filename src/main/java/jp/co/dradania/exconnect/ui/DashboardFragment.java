/*
 * Shows sales totals for the end day, a 7-day week, a 28-day month and a 364-day year, each with a
 * change rate against the equally long period just before it, plus a bar chart of one chosen
 * period. On creation it starts a cloud accept-state task, and that task's callback reconciles the
 * stored cloud flag and chooses between the chart and a guidance pager. The callback then calls
 * viewDashboardData, which gathers every period in a progress task and renders it in
 * onPostExecute. The period lists are replaced during loading and copied into dataList, which both
 * the chart and its x-axis formatter read. isKeyInvalid blocks taps and is reported on back press
 * while loading or device handling is under way.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.dradania.exconnect.Login;
import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterCurrency;
import jp.co.dradania.exconnect.common.RegisterQuantity;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.connectlibrary.UploadDataService;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.logical.File001FIXTTL;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.bean.DashboardData;
import jp.co.dradania.exconnect.setting.util.JsonUtil;

/**
 * Serves as the Handler.Callback for mUiHandler, so messages posted there go through
 * uiHandleMessage, and as the callback of the cloud accept-state task started by connectCloud.
 */
public class DashboardFragment extends CustomFragment implements Handler.Callback, CloudReceiveAcceptDateTimeTask.Callback {

    static final String TAG = "DashboardFragment";

    /**
     * Request code that onActivityResult matches to re-arm the device check after the system
     * Bluetooth settings screen closes.
     */
    private static final int REQUEST_BLUETOOTH_SETTINGS = 1;

    /**
     * Pager holding the cloud guidance page; it is shown instead of chartOn when cloud is disabled
     * or the guidance flag is set.
     */
    private ViewPager chartOff;
    private LinearLayout chartOn;
    private TextView textViewWeek;
    private TextView textViewMonth;
    private TextView textViewYear;
    private BarChart mChart;
    private XAxis xAxis;
    private YAxis yAxis;
    /**
     * Rebuilt from scratch on every setData call.
     */
    private BarDataSet dataSet;
    /**
     * The three period lists are assigned new instances by initTotalData during loading, then read
     * by initTotalView and changePeriod.
     */
    private List<DashboardData> listWeek = new ArrayList<>();
    private List<DashboardData> listMonth = new ArrayList<>();
    private List<DashboardData> listYear = new ArrayList<>();
    /**
     * Copy of the selected period's list that the chart plots; DayAxisValueFormatter indexes it by
     * x value, so setData must run after every change to keep bars and labels in step.
     */
    List<DashboardData> dataList = new ArrayList<>();
    private View containerView;
    private Handler mUiHandler;
    /**
     * Maps a view id to its TextView, filled by initTextView; initTotalView and the cloud callback
     * look views up by id, so an id never put here yields null.
     */
    private Map<Integer, TextView> map = new HashMap<>();
    /**
     * True when the stored SP001_CONNECT_CLOUD value is missing or "0"; it starts true and is
     * re-read in onCreateView and after the cloud callback updates the store.
     */
    private boolean mDisabledCloud = true;
    /**
     * When set, the next onResume creates a new RegInfo; set at creation and after returning from
     * Bluetooth settings.
     */
    private boolean isCheckBTDevice = false;
    /**
     * While true, onClick ignores every tap and onBackPressed returns true.
     */
    private boolean isKeyInvalid = false;

    private RegInfo mRegInfo = null;
    private RegSetType mRegSetType = RegSetType.NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; onCreateView returns it, and every later findViewById on this
        // fragment searches it.
        containerView = inflater.inflate(R.layout.dashboard_container, null);

        // Register type used by every currency format here; onMachineChanged refreshes it.
        mRegSetType = RegConnectInfo.checkRegSetType();

        // set tab
        textViewWeek = (TextView) containerView.findViewById(R.id.textViewWeekTitle);
        textViewMonth = (TextView) containerView.findViewById(R.id.textViewMonthTitle);
        textViewYear = (TextView) containerView.findViewById(R.id.textViewYearTitle);
        textViewWeek.setOnClickListener(this);
        textViewMonth.setOnClickListener(this);
        textViewYear.setOnClickListener(this);
        // The week tab starts enlarged because onPostExecute loads the week into the chart by
        // default.
        textViewWeek.setTextSize(20.0f);

        // initChart and initTextView look views up in containerView, so they must follow the
        // inflate; initTextView also fills map, which later callbacks need.
        initChart();
        initTextView();
        
        //set view1 or view2
        chartOn = (LinearLayout)containerView.findViewById(R.id.chartOn);
        chartOff = (ViewPager) containerView.findViewById(R.id.chartOff);

        // The pager has exactly one page, the guidance page whose button leads to onTryItNow.
        List<View> mViewList = new ArrayList<>();
        View page1 = inflater.inflate(R.layout.dashboard_page1, (ViewGroup) containerView, false);
        page1.findViewById(R.id.connect_cloud_guidance_button).setOnClickListener(this);
        mViewList.add(page1);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getContext(), mViewList);
        chartOff.setAdapter(adapter);

        // The task's result comes back through onSuucessCloudReceiveAcceptDateTimeTask or
        // onErrorCloudReceiveAcceptDateTimeTask, and both lead to viewDashboardData.
        connectCloud();
        mUiHandler = new Handler(this);

        // Setting the device-check flag makes the onResume that follows creation build a RegInfo;
        // the key flag keeps input blocked until loading or handling clears it.
        isCheckBTDevice = true;
        isKeyInvalid = true;

        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(getContext());
        String value = sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        // Null or "0" counts as disabled; the cloud callback may change the stored value and
        // re-derive this field.
        mDisabledCloud = ((value == null) || value.equals("0"));
        return containerView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mRegInfo stays null until the first onResume or a code 5 message, hence the check.
        if (mRegInfo != null) {
            mRegInfo.onDetach();
        }
    }

    private void connectCloud() {
        // Runs on the serial executor, so it queues behind other serial tasks such as the
        // accept-state request sent from the callback.
        new CloudReceiveAcceptDateTimeTask(getContext(), this, true)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, so leaving the settings screen by any means triggers a fresh
        // device check on the next onResume.
        if (requestCode == REQUEST_BLUETOOTH_SETTINGS) {
            isCheckBTDevice = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so later resumes don't repeat the check; each check uses a new
        // RegInfo that reports through mUiHandler.
        if (isCheckBTDevice) {
            isCheckBTDevice = false;
            mRegInfo = new RegInfo((CustomActivity) getActivity(), mUiHandler);
            mRegInfo.initdeal(RegInfo.INITDEALMODE_GETREGINFO, null);
            isKeyInvalid = true;
        }
    }

	@Override
	public boolean onBackPressed() {
		// True while loading or device handling is under way.
		return isKeyInvalid;
	}

    @Override
    public boolean uiHandleMessage(Message msg) {
        // Unknown codes return false.
        boolean ret = true;

        switch (msg.what) {
            // Code 7 unblocks input and posts code 8 to the activity.
            case 7: {
                isKeyInvalid = false;

                final CustomActivity customActivity = (CustomActivity) getActivity();
                Message message = Message.obtain();
                message.what = 8;
                customActivity.sendUiMessage(message);
                break;
            }

            // Code 5 runs TabMachineDeal, then starts a new RegInfo in settings mode that reports
            // through mUiHandler.
            case 5: {
                TabMachineDeal(containerView, null);
                mRegInfo = new RegInfo((CustomActivity) getActivity(), mUiHandler);
                mRegInfo.initdeal(RegInfo.INITDEALMODE_REGSETTING, null);
                break;
            }
            // Code 6 falls through into code 8, so both reach initialize.
            case 6:
                TabMachineDeal(containerView, null);
                // no break

            case 8:
                initialize();
                break;

            // Code 4 opens the system Bluetooth settings; onActivityResult then re-arms the device
            // check.
            case 4:
                // open the system Bluetooth settings
                Intent intentBTS = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(intentBTS, REQUEST_BLUETOOTH_SETTINGS);
                break;

            default: {
                ret = false;
                break;
            }
        }
        return ret;
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.SINGLE;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handler messages and direct uiHandleMessage calls take the same switch.
        return uiHandleMessage(msg);
    }

    private void viewDashboardData() {
        // Input is blocked from here until onPostExecute clears the flag.
        isKeyInvalid = true;
        ProgressTask progressTask = new ProgressTask(getActivity());
        progressTask.startShield(new ProgressTaskCallback() {
            // The previous-period lists live in the callback object: filled in doInBackground,
            // read in onPostExecute.
            List<DashboardData> listWeekBefore = new ArrayList<>();
            List<DashboardData> listMonthBefore = new ArrayList<>();
            List<DashboardData> listYearBefore = new ArrayList<>();

            @Override
            public void doInBackground() {
                Log.d(TAG, "viewDashboardData.doInBackground() in");

                // The upload runs only with cloud enabled and is called before initTotalData in
                // the same doInBackground.
                if (!mDisabledCloud) {
                    final UploadDataService uploadDataService = new UploadDataService(getContext());
                    uploadDataService.uploadCloudServiceUntreatedSalesData(CustomFragment.getSelectedRegCode());
                }

                initTotalData(listWeekBefore, listMonthBefore, listYearBefore);
                Log.d(TAG, "viewDashboardData.doInBackground() out");
            }

            @Override
            public void onPostExecute() {
                Log.d(TAG, "viewDashboardData.onPostExecute() in");
                // Totals are drawn first, then the chart is reset to the week list regardless of
                // which tab was chosen before the reload.
                initTotalView(listWeekBefore, listMonthBefore, listYearBefore);
                dataList.clear();
                dataList.addAll(listWeek);
                setData();
                isKeyInvalid = false;
                Log.d(TAG, "viewDashboardData.onPostExecute() out");
            }
        });
    }

    /**
     * With end day D: week is D-6..D and the week before D-13..D-7; month is D-27..D and before
     * D-55..D-28; year is D-363..D and before D-727..D-364. Each window is inclusive and as long
     * as its comparison window.
     */
    private void initTotalData(List<DashboardData> listWeekBefore,
            List<DashboardData> listMonthBefore,
            List<DashboardData> listYearBefore) {
        // init data
        listWeek = new ArrayList<>();
        listMonth = new ArrayList<>();
        listYear = new ArrayList<>();

        // init day
        Calendar calBefore = Calendar.getInstance();
        // The calendar's selected end day is used when present, otherwise today.
        Date endDate = getSelectedEndDate();
        if (endDate != null) {
            calBefore.setTime(endDate);
        }
        Calendar calToday = (Calendar) calBefore.clone();
        String dateFrom;
        String dateTo = formatDate(calBefore.getTimeInMillis());
        String dateToday = dateTo;

        // get week total
        calBefore.add(Calendar.DATE, -6);
        Calendar calBegin = (Calendar) calBefore.clone();
        calBefore.setTimeInMillis(calBegin.getTimeInMillis());
        calBefore.add(Calendar.DATE, -1);
        Calendar calLast = (Calendar) calBefore.clone();
        calBefore.setTimeInMillis(calLast.getTimeInMillis());
        calBefore.add(Calendar.DATE, -6);

        // With cloud disabled, listWeek holds a single entry for the end day, read from the newest
        // local sales file. The three-argument getData calls that follow go through doGetData,
        // which returns nothing in that state, so the before-week, month and year lists stay
        // empty.
        if (mDisabledCloud) {
            dateFrom = dateTo;
            getData(listWeek, dateTo);
        } else {
            dateFrom = formatDate(calBegin.getTimeInMillis());
            getData(listWeek, dateFrom, dateTo);
        }
        dateTo = formatDate(calLast.getTimeInMillis());
        dateFrom = formatDate(calBefore.getTimeInMillis());
        getData(listWeekBefore, dateFrom, dateTo);

        // get month total
        Calendar calAfter = (Calendar) calToday.clone();
        // 27 days back plus the end day gives a 28-day window; the window before ends the day
        // earlier and spans another 28 days.
        calAfter.add(Calendar.DATE, -27);
        Calendar calAfterSub = Calendar.getInstance();
        calAfterSub.setTimeInMillis(calAfter.getTimeInMillis());
        calAfterSub.add(Calendar.DATE, -1);
        Calendar calAfterSubBefore = Calendar.getInstance();
        calAfterSubBefore.setTimeInMillis(calAfterSub.getTimeInMillis());
        calAfterSubBefore.add(Calendar.DATE, -27);
        getData(listMonth, formatDate(calAfter.getTimeInMillis()), dateToday);
        getData(listMonthBefore, formatDate(calAfterSubBefore.getTimeInMillis()), formatDate(calAfterSub.getTimeInMillis()));

        // get year total
        calAfter = (Calendar) calToday.clone();
        // 363 days back plus the end day gives 364 days, which is 52 whole weeks.
        calAfter.add(Calendar.DATE, -363);
        calAfterSub.setTimeInMillis(calAfter.getTimeInMillis());
        calAfterSub.add(Calendar.DATE, -1);
        calAfterSubBefore.setTimeInMillis(calAfterSub.getTimeInMillis());
        calAfterSubBefore.add(Calendar.DATE, -363);
        getData(listYear, formatDate(calAfter.getTimeInMillis()), dateToday);
        getData(listYearBefore, formatDate(calAfterSubBefore.getTimeInMillis()), formatDate(calAfterSub.getTimeInMillis()));
    }

    /**
     * Matches entries by yyyyMMdd strings built with formatDate, the same pattern padList uses for
     * its day keys, so end-day and day-before entries can be found by string equality.
     */
    private void initTotalView(List<DashboardData> listWeekBefore,
            List<DashboardData> listMonthBefore,
            List<DashboardData> listYearBefore) {
        String dayToday;
        String dayYesterday;
        Calendar calBefore = Calendar.getInstance();
        Date endDate = getSelectedEndDate();
        if (endDate != null) {
            calBefore.setTime(endDate);
        }
        dayToday = formatDate(calBefore.getTimeInMillis());
        calBefore.add(Calendar.DATE, -1);
        dayYesterday = formatDate(calBefore.getTimeInMillis());

        // Read once so every total in this render uses the same gross or net choice.
        boolean isGross = isGross();
        long wTotal = 0;
        long dSales = 0;
        long dQuantity = 0;
        long dSalesY = 0;
        long dQuantityY = 0;
        String dUpdate = "";
        // One pass sums the week and picks out end-day and day-before values. With no entry for
        // the day before, its values stay 0 and setRate shows an unsigned 0.0%. With cloud
        // disabled the list has only the end day, so the week total equals the day total.
        for (DashboardData data : listWeek) {
            wTotal += getAmount(data, isGross);
            if (dayToday.equals(data.getDate())) {
                dSales = getAmount(data, isGross);
                dQuantity = getQuantity(data, isGross);
                // The last update time comes only from the end-day entry; when it is empty,
                // formatLastUpdatetime returns null.
                dUpdate = data.getLastUpdatetime();
            } else if (dayYesterday.equals(data.getDate())) {
                dSalesY = getAmount(data, isGross);
                dQuantityY = getQuantity(data, isGross);
            }
        }
        long wTotalBefore = 0;
        for (DashboardData data : listWeekBefore) {
            wTotalBefore += getAmount(data, isGross);
        }
        // Each lookup relies on initTextView having registered the id.
        map.get(R.id.textViewWeekValue).setText(RegisterCurrency.format(wTotal, mRegSetType));
        setRate(wTotal, wTotalBefore, map.get(R.id.textViewWeekRate));
        map.get(R.id.textViewDailyAmountValue).setText(RegisterCurrency.format(dSales, mRegSetType));
        map.get(R.id.textViewDailyQuantityValue).setText(RegisterQuantity.format(dQuantity));
        map.get(R.id.textViewLastUpdatetime).setText(formatLastUpdatetime(dUpdate));
        setRate(dSales, dSalesY, map.get(R.id.textViewDailyAmountRate));
        setRate(dQuantity, dQuantityY, map.get(R.id.textViewDailyQuantityRate));

        long mTotal = 0;
        for (DashboardData data : listMonth) {
            mTotal += getAmount(data, isGross);
        }
        long mTotalBefore = 0;
        for (DashboardData data : listMonthBefore) {
            mTotalBefore += getAmount(data, isGross);
        }
        map.get(R.id.textViewMonthValue).setText(RegisterCurrency.format(mTotal, mRegSetType));
        setRate(mTotal, mTotalBefore, map.get(R.id.textViewMonthRate));

        long yTotal = 0;
        for (DashboardData data : listYear) {
            yTotal += getAmount(data, isGross);
        }
        long yTotalBefore = 0;
        for (DashboardData data : listYearBefore) {
            yTotalBefore += getAmount(data, isGross);
        }
        map.get(R.id.textViewYearValue).setText(RegisterCurrency.format(yTotal, mRegSetType));
        setRate(yTotal, yTotalBefore, map.get(R.id.textViewYearRate));
    }

    private void initTextView() {
        TextView textViewDailyAmountValue = (TextView) containerView.findViewById(R.id.textViewDailyAmountValue);
        TextView textViewDailyAmountRate = (TextView) containerView.findViewById(R.id.textViewDailyAmountRate);
        TextView textViewDailyQuantityValue = (TextView) containerView.findViewById(R.id.textViewDailyQuantityValue);
        TextView textViewDailyQuantityRate = (TextView) containerView.findViewById(R.id.textViewDailyQuantityRate);
        TextView textViewWeekValue = (TextView) containerView.findViewById(R.id.textViewWeekValue);
        TextView textViewWeekRate = (TextView) containerView.findViewById(R.id.textViewWeekRate);
        TextView textViewMonthValue = (TextView) containerView.findViewById(R.id.textViewMonthValue);
        TextView textViewMonthRate = (TextView) containerView.findViewById(R.id.textViewMonthRate);
        TextView textViewYearValue = (TextView) containerView.findViewById(R.id.textViewYearValue);
        TextView textViewYearRate = (TextView) containerView.findViewById(R.id.textViewYearRate);
        TextView textViewLastUpdatetime = (TextView) containerView.findViewById(R.id.textViewLastUpdatetime);
        TextView textViewPeriod1 = (TextView) containerView.findViewById(R.id.lblPeriod);
        TextView textViewPeriod2 = (TextView) containerView.findViewById(R.id.lblPeriod);

        // For Arabic, value and rate views are left-aligned and value views get 30 pixels of left
        // padding.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            // alignment for the right-to-left layout
            textViewPeriod1.setGravity(Gravity.LEFT);
            textViewDailyAmountValue.setGravity(Gravity.LEFT);
            textViewDailyAmountValue.setPadding(30, 0, 0, 0);
            textViewDailyAmountRate.setGravity(Gravity.LEFT);
            textViewDailyQuantityValue.setGravity(Gravity.LEFT);
            textViewDailyQuantityValue.setPadding(30, 0, 0, 0);
            textViewDailyQuantityRate.setGravity(Gravity.LEFT);
            textViewWeekValue.setGravity(Gravity.LEFT);
            textViewWeekValue.setPadding(30, 0, 0, 0);
            textViewWeekRate.setGravity(Gravity.LEFT);
            textViewMonthValue.setGravity(Gravity.LEFT);
            textViewMonthValue.setPadding(30, 0, 0, 0);
            textViewMonthRate.setGravity(Gravity.LEFT);
            textViewYearValue.setGravity(Gravity.LEFT);
            textViewYearValue.setPadding(30, 0, 0, 0);
            textViewYearRate.setGravity(Gravity.LEFT);
            // This later call replaces the earlier LEFT, so the period label ends up
            // right-aligned.
            textViewPeriod1.setGravity(Gravity.RIGHT);
            textViewPeriod2.setGravity(Gravity.RIGHT);
        }

        // Only these ids are registered; the tab titles and period labels are reached through
        // other fields or locals.
        map.put(R.id.textViewDailyAmountValue, textViewDailyAmountValue);
        map.put(R.id.textViewDailyAmountRate, textViewDailyAmountRate);
        map.put(R.id.textViewDailyQuantityValue, textViewDailyQuantityValue);
        map.put(R.id.textViewDailyQuantityRate, textViewDailyQuantityRate);
        map.put(R.id.textViewWeekValue, textViewWeekValue);
        map.put(R.id.textViewWeekRate, textViewWeekRate);
        map.put(R.id.textViewMonthValue, textViewMonthValue);
        map.put(R.id.textViewMonthRate, textViewMonthRate);
        map.put(R.id.textViewYearValue, textViewYearValue);
        map.put(R.id.textViewYearRate, textViewYearRate);
        map.put(R.id.textViewLastUpdatetime, textViewLastUpdatetime);
    }

    /**
     * Worked values: value 1200, src 1000 gives 0.2, shown green as "+20.0%"; value 800, src 1000
     * gives "-20.0%" in red; src 0 gives "0.0%" in green with no sign, whatever the value; equal
     * values give "0.0%" in green.
     */
    private void setRate(long value, long src, TextView tv) {
        // Green is the default, so the equal and zero-src cases keep it.
        tv.setTextColor(getResources().getColor(R.color.main_green, null));

        Double r = 0D;
        if (src != 0) {
            // The long difference widens to double before division, so fractions are kept; the src
            // check keeps the division away from zero.
            r = Double.valueOf(value - src) / src;
        }
        DecimalFormat df = new DecimalFormat("0.0%");
        // Arabic uses US symbols, so digits and the percent sign are Western.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            df = new DecimalFormat("0.0%", new DecimalFormatSymbols(Locale.US));
        }
        // Negative rates get their minus sign from DecimalFormat; only increases get the "+" added
        // below.
        String text = df.format(r);

        if (src != 0) {
            if (value < src) {
                tv.setTextColor(getResources().getColor(R.color.main_red, null));
            }
            if (src < value) {
                tv.setTextColor(getResources().getColor(R.color.main_green, null));
                text = "+" + text;
            }
        }
        tv.setText(text);
    }

    /**
     * Drag and scale are off, so the chart stays fixed. The left-axis range and all bars are set
     * later in setData.
     */
    private void initChart() {
        mChart = (BarChart) containerView.findViewById(R.id.chart);
        mChart.setNoDataText("");
        mChart.getDescription().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.setDragEnabled(false); // scroll
        mChart.setScaleEnabled(false); // zoom in/zoom out
        mChart.setExtraRightOffset(20); // margin right

        // X axis
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X labels come from DayAxisValueFormatter, which reads dataList by bar index.
        xAxis.setValueFormatter(new DayAxisValueFormatter());

        // Left Y axis
        yAxis = mChart.getAxisLeft();
        // Forcing five labels spaces them evenly between the minimum and maximum that setData
        // sets.
        yAxis.setLabelCount(5, true);
        yAxis.setValueFormatter(new AmountAxisValueFormatter());

        // Right Y axis
        YAxis yAxisRight = mChart.getAxisRight();
        // The right axis draws only its line: no labels and no grid.
        yAxisRight.setDrawLabels(false);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawAxisLine(true);

        yAxis.setDrawGridLines(true);
        yAxis.setDrawAxisLine(true);

        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
    }

    @Override
    public void onSuucessCloudReceiveAcceptDateTimeTask(String newCloudAcceptedDateTime, int kind) {
        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(getContext());
        String storedValue = sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        boolean isSuspendedState = (storedValue == null) || storedValue.equals("0");

        if (isSuspendedState) {
            if (newCloudAcceptedDateTime == null) {
                execCloudSendAcceptDateTimeRequest(getActivity(), 2, 0);
            } else if (!"".equals(newCloudAcceptedDateTime)) {
                sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "1");
            }
        } else {
            if (newCloudAcceptedDateTime == null) {
                execCloudSendAcceptDateTimeRequest(getActivity(), 2, 1);
            } else if ("".equals(newCloudAcceptedDateTime)) {
                sp001.SP001_ValueUpdate(ConnectDataBase_SP001.SP001_CONNECT_CLOUD, "0");
            }
        }

        // Re-read after a possible update so mDisabledCloud matches what was just stored.
        String value = sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
        mDisabledCloud = ((value == null) || value.equals("0"));

        boolean isShowingConnectCloudGuidance = Login.LoginInfo.isConnectCloudGuidance(getContext());
        // The guidance pager replaces the chart when cloud is off or the guidance flag is set, and
        // both daily rate views are hidden then.
        if (mDisabledCloud || isShowingConnectCloudGuidance) {
            map.get(R.id.textViewDailyAmountRate).setVisibility(View.GONE);
            map.get(R.id.textViewDailyQuantityRate).setVisibility(View.GONE);

            chartOn.setVisibility(View.GONE);
            chartOff.setVisibility(View.VISIBLE);
        } else {
            chartOn.setVisibility(View.VISIBLE);
            chartOff.setVisibility(View.GONE);
        }

        // Without a selected register code nothing is loaded, and isKeyInvalid keeps whatever
        // value it had.
        if (!TextUtils.isEmpty(RegConnectInfo.getSelectRegCode())) {
            viewDashboardData();
        }
    }

    @Override
    public void onErrorCloudReceiveAcceptDateTimeTask(DataConnectError errorCode) {
        // On error the data loads with the current mDisabledCloud and no register-code check.
        viewDashboardData();
    }

    /**
     * Bars always use the net amount, whatever isGross selects for the totals.
     */
    private void setData() {
        ArrayList<BarEntry> entries = new ArrayList<>();

        // Both bounds start at 0, so maxValue is never negative and minValue never positive.
        float maxValue = 0f;
        float minValue = 0f;
        for (DashboardData data : dataList) {
            float sales = data.getNetAmount();
            // check max and min value
            if (maxValue < sales) {
                maxValue = sales;
            }
            if (sales < minValue) {
                minValue = sales;
            }
            // The x value is the entry's position, the same index DayAxisValueFormatter reads.
            entries.add(new BarEntry(dataList.indexOf(data), sales));
        }

        // When all values are zero or the list is empty, the axis is fixed at 0..4, giving the
        // five forced labels 0, 1, 2, 3, 4.
        if (maxValue == 0 && minValue == 0) {
            yAxis.setAxisMaximum(4f);
            yAxis.setAxisMinimum(0f);
        } else {
            yAxis.setAxisMaximum(calcYAxisMax(maxValue));
            yAxis.setAxisMinimum(calcYAxisMin(minValue));
        }

        dataSet = new BarDataSet(entries, "Date");
        dataSet.setColor(getResources().getColor(R.color.defaultgraph, null));
        dataSet.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        BarData barData = new BarData(dataSets);
        mChart.setData(barData);
        mChart.invalidate();
    }

    /**
     * Rounds the maximum up to a readable bound. For 12345, the loop gives 1.2345 with count 4;
     * the first digits "1.2" plus 0.2 give 1.4, and scaling back gives about 14000. For 57, the
     * loop gives 5.7 with count 1; since 57 < 100, the first digit 5 plus 1 gives 6, scaled back
     * to 60.
     */
    private float calcYAxisMax(float maxValue) {
        float maxVal = maxValue;
        int count = 0;
        while (10 < maxVal) {
            maxVal /= 10;
            count++;
        }
        float axisMax = Float.parseFloat(String.valueOf(maxVal).substring(0 , 3)) + 0.2f;
        if (maxValue < 100) {
            axisMax = Float.parseFloat(String.valueOf(maxVal).substring(0 , 1)) + 1;
        }
        while (count > 0) {
            axisMax *= 10;
            count--;
        }
        return axisMax;
    }

    /**
     * setData only passes values of 0 or below, so the scaling loops do nothing and the result is
     * the floor of the input; for example, -350.5 becomes -351 and 0 stays 0.
     */
    private float calcYAxisMin(float minValue) {
        float minVal = minValue;
        int count = 0;
        while (10 < minVal) {
            minVal /= 10;
            count++;
        }
        minVal = (float) Math.floor(minVal);
        if (1 < minVal) {
            minVal--;
        }
        while (count > 0) {
            minVal *= 10;
            count--;
        }
        return minVal;
    }

    @Override
    public void changeMachine(int groupPosition, String machineCode) {
        super.changeMachine(groupPosition, machineCode);
        viewDashboardData();
        updateCalendar();
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while loading, before the base class sees them.
        if (isKeyInvalid) {
            return;
        }

        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.connect_cloud_guidance_button:
                onTryItNow();
                break;

            case R.id.textViewWeekTitle:
            case R.id.textViewMonthTitle:
            case R.id.textViewYearTitle:
                changePeriod(id);
                break;

            default:
        }
    }

    /**
     * With cloud disabled, this opens the cloud account settings screen and adds it to the back
     * stack. Otherwise it clears the guidance flag and reruns the accept-state check, whose
     * callback then shows the chart and reloads.
     */
    private void onTryItNow() {
        if (mDisabledCloud) {
            CloudServiceAccountSettingsStartFragment newFragment = CloudServiceAccountSettingsStartFragment.newInstance(31);
            ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .addToBackStack(null)
                    .replace(R.id.content_frame, newFragment)
                    .commit();
        } else {
            Login.LoginInfo.setConnectCloudGuidance(getActivity(), false);
            connectCloud();
        }
    }

    /**
     * All three tabs return to 14sp and the chosen one grows to 20sp. Week uses 7 unforced x
     * labels, month 5 forced and year 7 forced. dataList is replaced with a copy of the chosen
     * list before setData redraws.
     */
    private void changePeriod(int id) {
        textViewWeek.setTextSize(14.0f);
        textViewMonth.setTextSize(14.0f);
        textViewYear.setTextSize(14.0f);
        switch (id) {
            case R.id.textViewWeekTitle:
                xAxis.setLabelCount(7, false);
                textViewWeek.setTextSize(20.0f);
                dataList.clear();
                dataList.addAll(listWeek);
                break;
            case R.id.textViewMonthTitle:
                xAxis.setLabelCount(5, true);
                textViewMonth.setTextSize(20.0f);
                dataList.clear();
                dataList.addAll(listMonth);
                break;
            case R.id.textViewYearTitle:
                xAxis.setLabelCount(7, true);
                textViewYear.setTextSize(20.0f);
                dataList.clear();
                dataList.addAll(listYear);
                break;
            default:
                // do nothing
                break;
        }
        setData();
    }

    /**
     * Builds one entry for the given day from the most recently modified local sales file. A
     * missing or unreadable folder, or no matching file, leaves the list empty.
     */
    private void getData(List<DashboardData> dataList, String date) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        } else {
            dataList.clear();
        }

        List<DashboardData> dataList2 = new ArrayList<>();
        String folder = new PhoneInfo(getActivity()).getSalesFileFolder(getSelectedRegCode());
        Long timeMax = 0L;
        String fileName = null;
        // listFiles returns null when the path is not a readable directory.
        File[] filelist = new File(folder).listFiles();

        if (filelist == null) {
            return;
        }

        for (File file : filelist) {
            String name = file.getName();
            // The regex below needs exactly 12 characters anyway; this length test just skips most
            // names early.
            if (name.length() != 12) {
                continue;
            }
            String check = "FILE[0-9]{3}[X,Z]\\.[0-9]{3}";
            if (!name.matches(check)) {
                continue;
            }
            // Names containing these digit groups are never chosen.
            if (name.indexOf("029") != -1) {
                continue;
            }
            if (name.indexOf("048") != -1) {
                continue;
            }
            // pick the most recently modified sales file
            Long timeStamp = new File(folder + name).lastModified();
            if (timeMax < timeStamp) {
                timeMax = timeStamp;
                fileName = name;
            }
        }

        if (fileName == null) {
            return;
        }
        String path = folder + fileName;
        FileAll file = new FileAll(path, FileAll.FILE_TYPE.SALES);
        // The compressed original is scanned, expanded into a ".temp" copy beside it, and the
        // totals and header are read from the copy.
        file.scan(true);
        String tempPath = folder + fileName + ".temp";
        file.unCompressAll(tempPath);
        FileAll tempFile = new FileAll(tempPath, FileAll.FILE_TYPE.SALES);
        tempFile.scan(false);

        // parse time
        String strDate = tempFile.sectionH.mStrDateTime;
        String timeString = "";
        if (!TextUtils.isEmpty(strDate)) {
            // The stored stamp is wrapped with "20" in front and "00" behind, so it fits the
            // yyyyMMddHHmmss pattern that formatLastUpdatetime parses. When there is no stamp, the
            // last update time is left empty.
            timeString = "20" + strDate + "00";
        }

        // add data
        DashboardData data = new DashboardData();
        // All totals start at zero, so missing total records leave zeros.
        data.setDate(date);
        data.setNetAmount(0);
        data.setNetQuantity(0);
        data.setGrossAmount(0);
        data.setGrossQuantity(0);
        data.setLastUpdatetime(timeString);

        for (File001FIXTTL o : new File001FIXTTL(tempFile)) {
            int count = o.getRecordNumber();
            long amount = o.readAMT();
            long quantity = o.readQTY();

            // Record 1 supplies gross and record 2 net; other records are ignored. The int casts
            // wrap values outside the int range.
            if (count == 1) {
                // TOTAL 1
                data.setGrossAmount((int) amount);
                data.setGrossQuantity((int) quantity);
            } else if (count == 2) {
                // TOTAL 2
                data.setNetAmount((int) amount);
                data.setNetQuantity((int) quantity);
            }
        }
        dataList.add(data);
        // The temp copy is deleted once its totals are read, so each call expands the file again.
        new File (tempPath).delete();
        dataList.addAll(dataList2);
    }

    /**
     * Blocks the calling thread until the background query finishes or 40 seconds pass, whichever
     * comes first. On timeout it returns anyway, and the list may still be empty. Each call waits on
     * its own latch and takes only its own result.
     */
    private synchronized void getData(final List<DashboardData> dataList, final String startdate, final String enddate) {
        // The method is synchronized, so calls on this fragment run one at a time and each waits
        // for its own query.
        final CountDownLatch latch = new CountDownLatch(1);
        final List<DashboardData> result = new ArrayList<>();

        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                doGetData(result, startdate, enddate);
                latch.countDown();
                return null;
            }
        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The target is cleared before waiting, so a timeout or interrupt leaves it empty.
        dataList.clear();
        try {
            if (latch.await(40, TimeUnit.SECONDS)) {
                dataList.addAll(result);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns nothing with cloud disabled or a failed request. Otherwise it parses the JSON result
     * into DashboardData and pads it to one entry per day from startdate through enddate.
     */
    private void doGetData(List<DashboardData> dataList, String startdate, String enddate) {
        if (dataList == null) {
            dataList = new ArrayList<>();
        } else {
            dataList.clear();
        }

        if (mDisabledCloud) {
            return;
        }

        final CloudReceiveSalesData cloudReceiveSalesData = new CloudReceiveSalesData(getActivity());
        // Data type 1 goes to both sendRequest and setDataType.
        ExResult execResult = cloudReceiveSalesData.sendRequest(getSelectedRegCode(), 1, startdate, enddate);
        cloudReceiveSalesData.setDays(startdate, enddate);
        cloudReceiveSalesData.setDataType(1);

        if (execResult != ExResult.SUCCESS) {
            return;
        }

        List<DashboardData> list = JsonUtil.toBeanList(cloudReceiveSalesData.getJsonResult().toString(), DashboardData.class);
        padList(dataList, list, startdate, enddate);
    }

    /**
     * Fills the date range with empty entries, one per day, and
     * overlays the received data on them.
     */
    private static boolean padList(List<DashboardData> allInfo, List<DashboardData> addInfo, String fromDate, String toDate) {
        // Example: a three-day range with data received only for the middle day gives three
        // entries in date order, the middle one received and the others empty. Received dates
        // outside the range are added as extra keys, and items with a null date are skipped.
        SortedMap<String, DashboardData> map = getDaysBetweenDates(fromDate, toDate);
        for (DashboardData item : addInfo) {
            String key = item.getDate();
            if (key == null) {
                continue;
            }
            map.put(key, item);
        }

        // TreeMap orders yyyyMMdd strings as dates, so the list comes out in calendar order.
        allInfo.addAll(new ArrayList<>(map.values()));
        // Always returns true.
        return true;
    }

    /**
     * Returns an empty entry for each day from fromDate to toDate inclusive.
     */
    private static SortedMap<String, DashboardData> getDaysBetweenDates(String fromDate, String toDate) {
        // Returns null when either date fails to parse.
        Date startdate = formatStringToDate(fromDate);
        if (startdate == null) {
            return null;
        }
        Date enddate = formatStringToDate(toDate);
        if (enddate == null) {
            return null;
        }
        Calendar tmp = new GregorianCalendar();
        tmp.setTime(enddate);
        // Adding one day to the end date makes it an exclusive bound, so toDate itself is
        // included; when fromDate is after toDate, the map is empty.
        tmp.add(Calendar.DATE, 1);
        Date endDate = tmp.getTime();
        SortedMap<String, DashboardData> dateSet = new TreeMap<>();
        Calendar cal = new GregorianCalendar();
        cal.setTime(startdate);
        while (cal.getTime().before(endDate)) {
            Date result = cal.getTime();
            DashboardData item = new DashboardData();
            String date = formatDateToString(result);
            item.setDate(date);
            dateSet.put(date, item);
            cal.add(Calendar.DATE, 1);
        }
        return dateSet;
    }

    private static Date formatStringToDate(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(strDate);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return date;
    }

    /**
     * Uses the same pattern and Arabic rule as formatDate, so padded keys equal the keys
     * initTotalView compares against.
     */
    private static String formatDateToString(Date date) {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("ar")) {
            // use Western digits in the date key
            locale = Locale.US;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", locale);
        return format.format(date);
    }

    private String formatDate(long date) {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("ar")) {
            // use Western digits in the date key
            locale = Locale.US;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", locale);
        return format.format(date);
    }

    /**
     * Builds a two-line axis label: month/day on the first line, the weekday name on the second.
     */
    private String formatDateToMdE(long date) {
        Date DateRate = new Date(date);
        SimpleDateFormat sdfMD = new SimpleDateFormat("M/d", Locale.getDefault());
        SimpleDateFormat sdfE = new SimpleDateFormat("EEEEE", Locale.getDefault());
        return sdfMD.format(DateRate) + "\n" + sdfE.format(DateRate);
    }

    /**
     * Parses the yyyyMMddHHmmss stamp built in getData and shows it with the device's own date and
     * time formats; null or empty input returns null.
     */
    private String formatLastUpdatetime(String time) {
        Date date = null;
        if (time == null || time.length() == 0) {
            return null;
        }
        SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            date = parser.parse(time);
        } catch (ParseException e) {
            // do nothing
        }
        java.text.DateFormat f1 = android.text.format.DateFormat.getDateFormat(getContext());
        java.text.DateFormat f2 = android.text.format.DateFormat.getTimeFormat(getContext());
        return f1.format(date) + " " + f2.format(date);
    }

    /**
     * Turns a yyyyMMdd key into milliseconds at the start of that day; a parse failure returns
     * null.
     */
    private Long formatDateToLong(String date) {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("ar")) {
            locale = Locale.US;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", locale);
        Long time = null;
        try {
            time = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public void onChangedSelectedDates(Date startDate, Date endDate) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, MainActivity.Navigation.DASHBOARD.renewFragment())
                .commit();
    }

    /**
     * Whether the dashboard shows gross instead of net totals.
     */
    private boolean isGross() {
        ConnectDataBase_SP001 sp001 = new ConnectDataBase_SP001(getContext());
        String value = sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_DASHBOARD_DISPLAY_GROSS);
        return ((value != null) && !value.equals("0"));
    }

    /**
     * A null entry counts as zero.
     */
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

    private long getQuantity(DashboardData data, boolean isGross) {
        if (data == null) {
            return 0;
        }
        if (isGross) {
            return data.getGrossQuantity();
        } else {
            return data.getNetQuantity();
        }
    }

    /**
     * The float axis value is truncated to long, then formatted as currency for the current
     * register type.
     */
    public class AmountAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return RegisterCurrency.format((long) value, mRegSetType);
        }
    }

    /**
     * Maps a bar index to its date label; an index at or past the end of dataList gets an empty
     * label.
     */
    public class DayAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (dataList.size() <= value) {
                return "";
            }
            String date = dataList.get((int) value).getDate();
            return formatDateToMdE(formatDateToLong(date));
        }
    }

    @Override
    protected void onMachineChanged() {
        mRegSetType = RegConnectInfo.checkRegSetType();
    }

    /**
     * Returns the same prebuilt views, adding each to the container when it is shown and removing
     * it when destroyed.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> mViewList;

        ViewPagerAdapter(Context context, List<View> viewList) {
            mViewList = viewList;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity comparison is enough.
            return view == object;
        }
    }

    /**
     * Sends the request on the serial executor; the listener does nothing, so success and failure
     * are ignored here.
     */
    private void execCloudSendAcceptDateTimeRequest(final Context context, final int appId, int cloudState) {
        CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestListener listener = new CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed(DataConnectError errorCode) {
            }

        };

        CloudSendAcceptDateTimeRequest request = new CloudSendAcceptDateTimeRequest(appId, cloudState);
        CloudSendAcceptDateTimeRequest.CloudSendAcceptDateTimeRequestTask task = request.new CloudSendAcceptDateTimeRequestTask(listener);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, context);
    }

    private void initialize() {
    }
}
