/*
 * Builds the rows of a scrolling diary list from DiaryListData items. Each item is one of three
 * kinds: a date header with a weather icon and an add button, a diary entry (or a deleted-entry
 * layout when the entry's data is not valid), or a fifteen-day bar chart. getView picks the layout
 * from the item's content type and reuses the recycled row only when its view id equals that
 * layout constant. It caches child lookups in a per-kind holder kept as the view's tag, then
 * passes the holder to the matching draw method. The chart path sets up an MPAndroidChart
 * BarChart, then gives the day label, diary indicator and weather rows under it margins taken from
 * the chart's measured content area. Taps on child views go to the LogListAdapterListener given at
 * construction, while the list rows themselves report disabled.
 */
package jp.co.dradania.exconnect.diary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterFormats;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.diary.data.DiaryData;
import jp.co.dradania.exconnect.diary.data.DiaryListData;
import jp.co.dradania.exconnect.diary.data.GraphData;
import jp.co.dradania.exconnect.diary.data.WeatherData;
import jp.co.dradania.exconnect.diary.image.DiaryBitmapWorkerTask;
import jp.co.dradania.exconnect.diary.image.DiaryPersonBitmapWorkerTask;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * 日誌リストのViewを生成するためのアダプタークラス
 */
public class DiaryListAdapter extends ArrayAdapter<DiaryListData> {

    /**
     * 日誌リストにおける日付のViewタイプ
     */
    private static final int TITLE_COLUMN = R.layout.diary_date_title;
    /**
     * 日誌リストにおける日誌の実体のViewタイプ
     */
    private static final int DIARY_COLUMN = R.layout.diary_contents;
    /**
     * 日誌リストにおけるグラフのViewタイプ
     */
    private static final int GRAPH_COLUMN = R.layout.diary_graph;
    /**
     * 日誌リストにおける削除された日誌のViewタイプ
     */
    private static final int DELETED_DIARY_COLUMN = R.layout.diary_deleted;
    /**
     * {@link Context#getSystemService(String)} で取得したLayoutInflaterを保持するフィールド
     */
    private LayoutInflater mInflater;
    /**
     * アダプタークラスのコンテキスト
     */
    private Context mContext;
    /**
     * アダプタークラスのリスナー
     */
    private LogListAdapterListener mListener;
    /**
     * 投稿者の情報が無い場合に表示するプレースホルダー
     */
    private static Bitmap sPlaceHolder;
    /**
     * 直近15日の曜日ラベルを作成するためのフォーマッター
     */
    private SimpleDateFormat mDowFormatter;
    /**
     * 直近15日の日にちラベルを作成するためのフォーマッター
     */
    private SimpleDateFormat mDomFormatter;
    /**
     * グラフの金額表示の書式に使用する設定種別
     */
    private RegSetType mRegSetType = RegSetType.NONE;
    /**
     * Colour resource ids, one per bar, applied by setColors in drawBarChart in entry order. All
     * fifteen use D_graph_bar except index 7, the eighth bar, which uses D_graph_bar_today.
     * Because getBarEntryList puts element i at x = i, index 7 here colours the bar for
     * graphDataList element 7.
     */
    private static final int[] sGraphColors = new int[]{
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar_today,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar,
        R.color.D_graph_bar
    };

    /**
     * Keeps the context, inflater and listener, builds the two date formatters in the current
     * default locale, decodes the shared placeholder bitmap and reads the register setting type
     * once. textViewResourceId only goes to the superclass, since getView inflates its own layouts
     * and never calls the inherited implementation.
     */
    public DiaryListAdapter(final Context context, final int textViewResourceId, final List<DiaryListData> objects, final LogListAdapterListener listener) {
        super(context, textViewResourceId, objects);
        mContext = context;
        // Inflater used by getView whenever a row has to be created rather than reused.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The locale is captured here, so a later change of the default locale does not alter
        // labels drawn by this adapter instance.
        final Locale locale = Locale.getDefault();
        // Pattern E gives the locale's short day-of-week name. Pattern d gives the day of month
        // without padding, so the 5th formats as 5 and the 25th as 25.
        mDowFormatter = new SimpleDateFormat("E", locale);
        mDomFormatter = new SimpleDateFormat("d", locale);

        mListener = listener;
        // sPlaceHolder is static, so each new adapter replaces the one bitmap that every instance
        // shares. drawDiaryContentView shows it when a diary has no poster image and also hands it
        // to the poster image loader.
        sPlaceHolder = BitmapFactory.decodeResource(context.getResources(), R.drawable.diary_no_personimage_icon);

        // Replaces the NONE default with the value read now. The Y axis currency format keeps this
        // value for the adapter's lifetime.
        mRegSetType = RegConnectInfo.checkRegSetType();
    }

    /**
     * 日誌リストにおける日付のViewを描画するためのViewHolderクラス
     */
    static class ViewHolderTitle {
        /**
         * Filled in getView when the title layout is inflated. drawTitleView rebinds the text, the
         * icon and both listeners on every call.
         */
        TextView dateTitle;
        ImageView weather;
        ImageView add;
    }

    /**
     * 日誌リストにおける各日誌のViewを描画するためのViewHolderクラス
     */
    static class ViewHolderDiary {
        /**
         * Each reference is looked up once per inflated diary row and reused for as long as the
         * row is recycled as a diary row.
         */
        ImageView personimage;
        TextView nickname;
        ImageView image;
        TextView body;
        TextView writeDate;
        ImageView delete;
        /**
         * Hidden only when both the Twitter and the Facebook publish flags are set.
         */
        LinearLayout snsContainer;
        ImageView twitter;
        ImageView facebook;
    }

    /**
     * 日誌リストにおけるグラフのViewを描画するためのViewHolderクラス
     */
    static class ViewHolderGraph {
        /**
         * Chart for the graph row. The three container views below have their margins reset after
         * every chart draw.
         */
        BarChart barChart;
        View dateView;
        View diaryBarView;
        View weatherView;

        /**
         * Index N in each fifteen-view group shows graphDataList element N, matching the bar
         * placed at x = N.
         */
        TextView dayLabel0;
        TextView dayLabel1;
        TextView dayLabel2;
        TextView dayLabel3;
        TextView dayLabel4;
        TextView dayLabel5;
        TextView dayLabel6;
        TextView dayLabel7;
        TextView dayLabel8;
        TextView dayLabel9;
        TextView dayLabel10;
        TextView dayLabel11;
        TextView dayLabel12;
        TextView dayLabel13;
        TextView dayLabel14;

        /**
         * Diary indicators, toggled between VISIBLE and INVISIBLE by setUnderBar.
         */
        View barView0;
        View barView1;
        View barView2;
        View barView3;
        View barView4;
        View barView5;
        View barView6;
        View barView7;
        View barView8;
        View barView9;
        View barView10;
        View barView11;
        View barView12;
        View barView13;
        View barView14;

        /**
         * Per-day weather icons, filled by setWeather from each element's weather.
         */
        ImageView weatherIcon0;
        ImageView weatherIcon1;
        ImageView weatherIcon2;
        ImageView weatherIcon3;
        ImageView weatherIcon4;
        ImageView weatherIcon5;
        ImageView weatherIcon6;
        ImageView weatherIcon7;
        ImageView weatherIcon8;
        ImageView weatherIcon9;
        ImageView weatherIcon10;
        ImageView weatherIcon11;
        ImageView weatherIcon12;
        ImageView weatherIcon13;
        ImageView weatherIcon14;
    }

    /**
     * 日誌リストにおける各Viewを描画する
     *
     * @param position
     *            リスト上の位置
     * @param convertView
     *            再利用対象のView(null許容)
     * @param parent
     *            親のViewGroup
     */
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {

        // The content type decides the layout. A type other than TITLE, DIARY or GRAPH falls to
        // default and returns convertView unchanged.
        final DiaryListData diaryListData = getItem(position);
        // When CommonUtils.isNull reports convertView as absent, the id becomes 0. That id matches
        // none of the layout constants, so each branch inflates a new row.
        final int convertViewId = !CommonUtils.isNull(convertView) ? convertView.getId() : 0;
        switch (diaryListData.getContentType()) {
        //日付のビューに関する描画
        case TITLE:
            final WeatherData weatherData = diaryListData.getWeatherData();
            ViewHolderTitle viewHolderTitle;
            // Reuse happens only when the recycled row's id equals this kind's layout constant.
            // Without this check, the tag could be a holder of another class and the cast in the
            // else branch would throw ClassCastException.
            if (CommonUtils.isNull(convertView) || convertViewId != TITLE_COLUMN) {
                // Inflated with no parent. The holder is stored as the tag so that later reuse
                // skips the findViewById calls.
                convertView = mInflater.inflate(TITLE_COLUMN, null);
                viewHolderTitle = new ViewHolderTitle();
                viewHolderTitle.dateTitle = (TextView) convertView.findViewById(R.id.diary_date_title_date);
                viewHolderTitle.weather = (ImageView) convertView.findViewById(R.id.diary_date_title_weather);
                viewHolderTitle.add = (ImageView) convertView.findViewById(R.id.diary_date_title_add);
                convertView.setTag(viewHolderTitle);
            } else {
                viewHolderTitle = (ViewHolderTitle) convertView.getTag();
            }
            // Binding runs for both new and reused rows, so the listeners always refer to the
            // current item's weather data.
            drawTitleView(viewHolderTitle, weatherData);
            break;
        //日誌のビューに関する描画
        case DIARY:
            final DiaryData diaryData = diaryListData.getDiaryData();
            // Invalid diary data gets the deleted layout, which needs no holder and no binding. A
            // recycled deleted row is returned as it is.
            if (diaryData.isValidData()) {
                ViewHolderDiary viewHolderDiary;
                if (CommonUtils.isNull(convertView) || convertViewId != DIARY_COLUMN) {
                    convertView = mInflater.inflate(DIARY_COLUMN, null);
                    viewHolderDiary = new ViewHolderDiary();
                    viewHolderDiary.personimage = (ImageView) convertView.findViewById(R.id.diary_contents_personimage);
                    viewHolderDiary.nickname = (TextView) convertView.findViewById(R.id.diary_contents_nickname);
                    viewHolderDiary.image = (ImageView) convertView.findViewById(R.id.diary_contents_img);
                    viewHolderDiary.body = (TextView) convertView.findViewById(R.id.diary_contents_body);
                    viewHolderDiary.writeDate = (TextView) convertView.findViewById(R.id.diary_contents_date_time);
                    viewHolderDiary.delete = (ImageView) convertView.findViewById(R.id.diary_contents_dust_icon);
                    viewHolderDiary.snsContainer = (LinearLayout) convertView.findViewById(R.id.diary_contents_sns_icon_container);
                    viewHolderDiary.twitter = (ImageView) convertView.findViewById(R.id.diary_contents_tw_icon);
                    viewHolderDiary.facebook = (ImageView) convertView.findViewById(R.id.diary_contents_fb_icon);
                    convertView.setTag(viewHolderDiary);
                } else {
                    viewHolderDiary = (ViewHolderDiary) convertView.getTag();
                }
                // Only rows with valid data reach this call, so the draw method can read every
                // DiaryData field.
                drawDiaryContentView(viewHolderDiary, diaryData);
            } else if (CommonUtils.isNull(convertView) || convertViewId != DELETED_DIARY_COLUMN) {
                convertView = mInflater.inflate(DELETED_DIARY_COLUMN, null);
            }
            break;
        //グラフのビューに関する描画
        case GRAPH:
            // The draw methods read indices 0 to 14 of this list, so a graph item needs at least
            // fifteen elements.
            final List<GraphData> graphData = diaryListData.getGraphDataList();
            ViewHolderGraph viewHolderGraph;
            if (CommonUtils.isNull(convertView) || convertViewId != GRAPH_COLUMN) {
                convertView = mInflater.inflate(GRAPH_COLUMN, null);
                // Resolves all forty-nine graph lookups once for the new row.
                viewHolderGraph = getViewHolderGraph(convertView);
                convertView.setTag(viewHolderGraph);
            } else {
                viewHolderGraph = (ViewHolderGraph) convertView.getTag();
            }
            // Runs on reuse too. drawBarChart first clears any data left in the chart by the row's
            // previous item.
            drawBarChart(viewHolderGraph, graphData);
            break;
        default:
            break;
        }
        // Returns the reused or newly inflated row. In the default case this may be null.
        return convertView;
    }

    /**
     * Looks up the chart, the three container rows and the forty-five per-day views in a freshly
     * inflated graph layout and returns them in a new holder. It is called only when getView
     * inflates GRAPH_COLUMN.
     */
    private ViewHolderGraph getViewHolderGraph(final View container) {
        final ViewHolderGraph viewHolderGraph = new ViewHolderGraph();
        final BarChart barChart = container.findViewById(R.id.diary_graph_bar_graph);
        viewHolderGraph.barChart = barChart;

        // Containers whose left, right and (for the date row) top margins setUnderLabels rewrites
        // on each draw.
        viewHolderGraph.dateView = container.findViewById(R.id.diary_graph_bar_graph_day);
        viewHolderGraph.diaryBarView = container.findViewById(R.id.diary_graph_bar_graph_bar);
        viewHolderGraph.weatherView = container.findViewById(R.id.diary_graph_bar_graph_weather);

        // Day labels, diary indicators and weather icons follow the same 0 to 14 numbering as
        // their ids.
        viewHolderGraph.dayLabel0 = container.findViewById(R.id.diary_graph_bar_graph_day_0);
        viewHolderGraph.dayLabel1 = container.findViewById(R.id.diary_graph_bar_graph_day_1);
        viewHolderGraph.dayLabel2 = container.findViewById(R.id.diary_graph_bar_graph_day_2);
        viewHolderGraph.dayLabel3 = container.findViewById(R.id.diary_graph_bar_graph_day_3);
        viewHolderGraph.dayLabel4 = container.findViewById(R.id.diary_graph_bar_graph_day_4);
        viewHolderGraph.dayLabel5 = container.findViewById(R.id.diary_graph_bar_graph_day_5);
        viewHolderGraph.dayLabel6 = container.findViewById(R.id.diary_graph_bar_graph_day_6);
        viewHolderGraph.dayLabel7 = container.findViewById(R.id.diary_graph_bar_graph_day_7);
        viewHolderGraph.dayLabel8 = container.findViewById(R.id.diary_graph_bar_graph_day_8);
        viewHolderGraph.dayLabel9 = container.findViewById(R.id.diary_graph_bar_graph_day_9);
        viewHolderGraph.dayLabel10 = container.findViewById(R.id.diary_graph_bar_graph_day_10);
        viewHolderGraph.dayLabel11 = container.findViewById(R.id.diary_graph_bar_graph_day_11);
        viewHolderGraph.dayLabel12 = container.findViewById(R.id.diary_graph_bar_graph_day_12);
        viewHolderGraph.dayLabel13 = container.findViewById(R.id.diary_graph_bar_graph_day_13);
        viewHolderGraph.dayLabel14 = container.findViewById(R.id.diary_graph_bar_graph_day_14);
        viewHolderGraph.barView0 = container.findViewById(R.id.diary_graph_bar_graph_bar_0);
        viewHolderGraph.barView1 = container.findViewById(R.id.diary_graph_bar_graph_bar_1);
        viewHolderGraph.barView2 = container.findViewById(R.id.diary_graph_bar_graph_bar_2);
        viewHolderGraph.barView3 = container.findViewById(R.id.diary_graph_bar_graph_bar_3);
        viewHolderGraph.barView4 = container.findViewById(R.id.diary_graph_bar_graph_bar_4);
        viewHolderGraph.barView5 = container.findViewById(R.id.diary_graph_bar_graph_bar_5);
        viewHolderGraph.barView6 = container.findViewById(R.id.diary_graph_bar_graph_bar_6);
        viewHolderGraph.barView7 = container.findViewById(R.id.diary_graph_bar_graph_bar_7);
        viewHolderGraph.barView8 = container.findViewById(R.id.diary_graph_bar_graph_bar_8);
        viewHolderGraph.barView9 = container.findViewById(R.id.diary_graph_bar_graph_bar_9);
        viewHolderGraph.barView10 = container.findViewById(R.id.diary_graph_bar_graph_bar_10);
        viewHolderGraph.barView11 = container.findViewById(R.id.diary_graph_bar_graph_bar_11);
        viewHolderGraph.barView12 = container.findViewById(R.id.diary_graph_bar_graph_bar_12);
        viewHolderGraph.barView13 = container.findViewById(R.id.diary_graph_bar_graph_bar_13);
        viewHolderGraph.barView14 = container.findViewById(R.id.diary_graph_bar_graph_bar_14);
        viewHolderGraph.weatherIcon0 = container.findViewById(R.id.diary_graph_bar_graph_weather_0);
        viewHolderGraph.weatherIcon1 = container.findViewById(R.id.diary_graph_bar_graph_weather_1);
        viewHolderGraph.weatherIcon2 = container.findViewById(R.id.diary_graph_bar_graph_weather_2);
        viewHolderGraph.weatherIcon3 = container.findViewById(R.id.diary_graph_bar_graph_weather_3);
        viewHolderGraph.weatherIcon4 = container.findViewById(R.id.diary_graph_bar_graph_weather_4);
        viewHolderGraph.weatherIcon5 = container.findViewById(R.id.diary_graph_bar_graph_weather_5);
        viewHolderGraph.weatherIcon6 = container.findViewById(R.id.diary_graph_bar_graph_weather_6);
        viewHolderGraph.weatherIcon7 = container.findViewById(R.id.diary_graph_bar_graph_weather_7);
        viewHolderGraph.weatherIcon8 = container.findViewById(R.id.diary_graph_bar_graph_weather_8);
        viewHolderGraph.weatherIcon9 = container.findViewById(R.id.diary_graph_bar_graph_weather_9);
        viewHolderGraph.weatherIcon10 = container.findViewById(R.id.diary_graph_bar_graph_weather_10);
        viewHolderGraph.weatherIcon11 = container.findViewById(R.id.diary_graph_bar_graph_weather_11);
        viewHolderGraph.weatherIcon12 = container.findViewById(R.id.diary_graph_bar_graph_weather_12);
        viewHolderGraph.weatherIcon13 = container.findViewById(R.id.diary_graph_bar_graph_weather_13);
        viewHolderGraph.weatherIcon14 = container.findViewById(R.id.diary_graph_bar_graph_weather_14);
        return viewHolderGraph;
    }

    /**
     * 日付のViewを描画する。追加ボタンと天気アイコンのタップ処理を設定する。
     *
     * @param titleHolder
     *            日付のViewHolder
     * @param weatherData
     *            WeatherData
     */
    private void drawTitleView(final ViewHolderTitle titleHolder, final WeatherData weatherData) {
        // Text comes from the formatted report date, and the icon resource id comes from the
        // weather type.
        titleHolder.dateTitle.setText(weatherData.getFormattedReportDate());
        titleHolder.weather.setImageResource(weatherData.getWeatherType().getIconId());
        // The anonymous listeners capture this row's weatherData. Assigning them on every bind
        // replaces the listeners left by the previous item of a recycled row.
        titleHolder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Adding a diary passes only the report date string, while changing the weather
                // passes the whole WeatherData.
                mListener.onClickAddDiary(weatherData.getReportdate());
            }
        });
        titleHolder.weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mListener.onClickChangeWeather(weatherData);
            }
        });
    }

    /**
     * 日誌のViewを描画する。削除ボタンとシェアボタンのタップ処理を設定する。
     *
     * @param diaryHolder
     *            ViewHolderDiary
     * @param diaryData
     *            日誌データ
     */
    private void drawDiaryContentView(final ViewHolderDiary diaryHolder, final DiaryData diaryData) {
        // With a poster image, loading goes to DiaryPersonBitmapWorkerTask along with the
        // placeholder. Without one, the placeholder is set directly, so a recycled row does not
        // keep another poster's image.
        if (diaryData.hasPersonimage()) {
            DiaryPersonBitmapWorkerTask.loadBitmapAsync(mContext, diaryData, diaryHolder.personimage, sPlaceHolder);
        } else {
            diaryHolder.personimage.setImageBitmap(sPlaceHolder);
        }
        if (diaryData.hasNickname()) {
            diaryHolder.nickname.setText(diaryData.getNickname());
        } else {
            // Falls back to the D_no_name string resource when the diary has no nickname.
            diaryHolder.nickname.setText(R.string.D_no_name);
        }
        // With no image the view is set to GONE, so it takes no space. Unlike the poster image, no
        // placeholder is passed to this loader.
        if (diaryData.hasImage()) {
            diaryHolder.image.setVisibility(View.VISIBLE);
            DiaryBitmapWorkerTask.loadBitmapAsync(mContext, diaryData, diaryHolder.image, null);
        } else {
            diaryHolder.image.setVisibility(View.GONE);
        }
        diaryHolder.body.setText(diaryData.getMessage());
        diaryHolder.writeDate.setText(diaryData.getFormattedEntryDate());

        // The delete icon is bound for every valid diary and reports the whole DiaryData to the
        // listener.
        diaryHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mListener.onClickDeleteDiary(diaryData);
            }
        });

        // The share container is hidden only when both publish flags are set. If either flag is
        // unset, it stays visible.
        if (diaryData.isPublishedToTwitter()
                && diaryData.isPublishedToFacebook()) {
            diaryHolder.snsContainer.setVisibility(View.GONE);
        } else {
            diaryHolder.snsContainer.setVisibility(View.VISIBLE);
        }
        if (diaryData.isPublishedToTwitter()) {
            diaryHolder.twitter.setVisibility(View.GONE);
        } else {
            diaryHolder.twitter.setVisibility(View.VISIBLE);
            // The listener is reassigned only in this branch, when the diary is not yet published
            // to Twitter.
            diaryHolder.twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mListener.onClickShareToTwitter(diaryData);
                }
            });
        }
        if (diaryData.isPublishedToFacebook()) {
            diaryHolder.facebook.setVisibility(View.GONE);
        } else {
            diaryHolder.facebook.setVisibility(View.VISIBLE);
            // The listener is reassigned only in this branch, when the diary is not yet published
            // to Facebook.
            diaryHolder.facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mListener.onClickShareToFacebook(diaryData);
                }
            });
        }

        diaryHolder.twitter.setVisibility(View.GONE);
        diaryHolder.facebook.setVisibility(View.GONE);

    }

    /**
     * Sets up the chart of a graph row on every bind. It clears old values and turns off the
     * description, legend and gestures. It hides the X axis and the right axis. It shows the left
     * axis as currency from 0 to getGraphAxisLabelMaxCount and adds one dataset of fifteen bars
     * coloured by sGraphColors. Finally it reads the chart's sizes and passes them to
     * setUnderLabels.
     */
    private void drawBarChart(final ViewHolderGraph graphHolder, final List<GraphData> graphDataList) {
        // Color of gray
        final int gray500 = ContextCompat.getColor(getContext(), R.color.D_gray_500);

        // If the chart already exist
        if (!CommonUtils.isNull(graphHolder.barChart.getData())) {
            // Clears values left from the row's previous item before the new dataset is set
            // further down.
            graphHolder.barChart.clearValues();
        }

        // Custom chart design
        graphHolder.barChart.getDescription().setEnabled(false);
        graphHolder.barChart.getLegend().setEnabled(false);
        // Touch, drag, scale, pinch zoom and double-tap zoom are all off, so the chart cannot be
        // panned or zoomed.
        graphHolder.barChart.setTouchEnabled(false);
        graphHolder.barChart.setDragEnabled(false);
        graphHolder.barChart.setScaleEnabled(false);
        graphHolder.barChart.setPinchZoom(false);
        graphHolder.barChart.setDoubleTapToZoomEnabled(false);
        graphHolder.barChart.setDrawBarShadow(false);

        // Rounds each axis value to the nearest whole number before formatting, so 1234.6 becomes
        // 1235 and 1234.4 becomes 1234. It then formats the result as currency under the adapter's
        // register setting type.
        final IAxisValueFormatter axisValueFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(final float value, final AxisBase axis) {
                final int roundValue = Math.round(value);
                return RegisterFormats.S_CURRENCY.formatLong(roundValue, mRegSetType);
            }
        };

        // X Axis
        final XAxis xAxis = graphHolder.barChart.getXAxis();
        // The X axis draws no labels, axis line or grid. Day names and dates come from the
        // TextViews under the chart instead.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(0);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(false);
        xAxis.setGranularityEnabled(false);
        xAxis.setDrawLabels(false);

        // Y Axis Right
        final YAxis yAxisRight = graphHolder.barChart.getAxisRight();
        // The right axis gets no labels or lines and a min and max width of 0, leaving the left
        // axis as the only one that takes horizontal space.
        yAxisRight.setDrawLabels(false);
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawTopYLabelEntry(true);
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setDrawZeroLine(false);
        yAxisRight.setMaxWidth(0);
        yAxisRight.setMinWidth(0);
        yAxisRight.setTextSize(0);
        yAxisRight.setGridColor(gray500);

        // Y Axis Left
        final YAxis yAxisLeft = graphHolder.barChart.getAxisLeft();
        // Left axis labels go through the currency formatter above, so the values are read from
        // this axis.
        yAxisLeft.setValueFormatter(axisValueFormatter);
        yAxisLeft.setDrawTopYLabelEntry(true);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setDrawZeroLine(false);
        // The left axis starts at 0, asks for four labels and tops out at no less than 20. Small
        // totals keep a 0 to 20 scale instead of filling the full height.
        yAxisLeft.setAxisMinimum(0);
        yAxisLeft.setLabelCount(4);
        yAxisLeft.setGridColor(gray500);
        yAxisLeft.setAxisMaximum(getGraphAxisLabelMaxCount(graphDataList));

        final List<BarEntry> barEntryList = getBarEntryList(graphDataList);
        // The dataset label comes from a string resource but is not shown, because the legend is
        // disabled.
        final BarDataSet barDataSet = new BarDataSet(barEntryList, mContext.getString(R.string.D_bar_graph_title));
        // No value text is drawn above the bars.
        barDataSet.setDrawValues(false);
        // The Context overload of setColors resolves the resource ids in sGraphColors into colour
        // values.
        barDataSet.setColors(sGraphColors, mContext);

        // Setup bar data
        final BarData data = new BarData(barDataSet);
        // invalidate requests a redraw with the new data.
        graphHolder.barChart.setData(data);
        graphHolder.barChart.invalidate();

        // Calculate margin is required to match label with bar
        final RectF chartContentRect = graphHolder.barChart.getViewPortHandler().getContentRect();
        final Paint paint = new Paint();
        // Width the left axis reports it needs for its labels, cast to int. It becomes the left
        // margin of all three rows under the chart.
        final int widthLabel = (int) yAxisLeft.getRequiredWidthSpace(paint);
        // The absolute right and bottom coordinates are truncated to whole pixels. A right edge at
        // 980.7 gives 980.
        final int widthRightLabel = (int) Math.abs(chartContentRect.right);
        final int widthBottomLabel = (int) Math.abs(chartContentRect.bottom);
        // widthBottomLabel is received by setUnderLabels as heightLabel.
        setUnderLabels(graphHolder, graphDataList, widthLabel, widthRightLabel, widthBottomLabel);
    }

    /**
     * Fills the three fifteen-slot rows from graphDataList, then sets their margins. Each row gets
     * widthLabel on the left and widthRightLabel on the right, and the day row also gets a
     * negative top margin. The casts require each container's layout params to extend
     * MarginLayoutParams.
     */
    private void setUnderLabels(final ViewHolderGraph graphHolder, final List<GraphData> graphDataList, final int widthLabel, final int widthRightLabel, final int heightLabel) {
        setDayLabel(graphHolder, graphDataList);
        setUnderBar(graphHolder, graphDataList);
        setWeather(graphHolder, graphDataList);
        //Date label view
        ViewGroup.MarginLayoutParams dateParams = (ViewGroup.MarginLayoutParams) graphHolder.dateView.getLayoutParams();
        // The top margin is the negated content bottom, so a bottom of 300 gives -300 and pulls
        // the day labels up by that many pixels. The existing bottom margin is kept.
        dateParams.setMargins(widthLabel, -heightLabel, widthRightLabel, dateParams.bottomMargin);
        // setLayoutParams is called again so that the changed margins are applied to the view.
        graphHolder.dateView.setLayoutParams(dateParams);
        graphHolder.dateView.invalidate();
        //Diary bar view
        ViewGroup.MarginLayoutParams diaryBarParams = (ViewGroup.MarginLayoutParams) graphHolder.diaryBarView.getLayoutParams();
        // The diary and weather rows keep their own top and bottom margins. Only their left and
        // right margins change.
        diaryBarParams.setMargins(widthLabel, diaryBarParams.topMargin, widthRightLabel, diaryBarParams.bottomMargin);
        graphHolder.diaryBarView.setLayoutParams(diaryBarParams);
        graphHolder.diaryBarView.invalidate();
        //Weather view
        ViewGroup.MarginLayoutParams weatherParams = (ViewGroup.MarginLayoutParams) graphHolder.weatherView.getLayoutParams();
        weatherParams.setMargins(widthLabel, weatherParams.topMargin, widthRightLabel, weatherParams.bottomMargin);
        graphHolder.weatherView.setLayoutParams(weatherParams);
        graphHolder.weatherView.invalidate();
    }

    /**
     * グラフの Y 軸で使う最大値を取得します。 <br />
     * 引数に設定されたグラフデータの最大値が 20 以上の場合は最大値を使用し、20 未満の場合は 20 を使用します。
     *
     * @param graphDataList
     *            グラフデータ
     * @return Y 軸で使う最大値
     */
    private long getGraphAxisLabelMaxCount(final List<GraphData> graphDataList) {

        // Largest net amount in the list, never below 0.
        final long maxCount = getGraphMaximum(graphDataList);

        // グラフの最大値が 20 未満の場合は 20 をグラフ最大値とする
        if (maxCount < 20L) {
            return 20L;
        }
        return maxCount;
    }

    /**
     * 引数に設定されたグラフデータから最大値を探し出します。
     *
     * @param graphDataList
     *            グラフデータ
     * @return グラフデータの最大値
     */
    private long getGraphMaximum(final List<GraphData> graphDataList) {
        // Starting at 0 means negative net amounts never become the maximum, and an empty list
        // returns 0.
        long graphMaximum = 0L;

        for (final GraphData amount : graphDataList) {
            if (graphMaximum < amount.getNetAmount()) {
                graphMaximum = amount.getNetAmount();
            }
        }
        return graphMaximum;
    }

    /**
     * Bar entry list
     *
     * @param graphDataList
     *            GraphData list
     * @return List<BarEntry>
     */
    private List<BarEntry> getBarEntryList(final List<GraphData> graphDataList) {
        // Bar i takes x = i and element i's net amount as y, so the bar order follows the list
        // order. Only indices 0 to 14 are read: a longer list is cut to fifteen bars, and a
        // shorter one throws IndexOutOfBoundsException.
        final ArrayList<BarEntry> barEntry = new ArrayList<>();
        barEntry.add(new BarEntry(0, graphDataList.get(0).getNetAmount()));
        barEntry.add(new BarEntry(1, graphDataList.get(1).getNetAmount()));
        barEntry.add(new BarEntry(2, graphDataList.get(2).getNetAmount()));
        barEntry.add(new BarEntry(3, graphDataList.get(3).getNetAmount()));
        barEntry.add(new BarEntry(4, graphDataList.get(4).getNetAmount()));
        barEntry.add(new BarEntry(5, graphDataList.get(5).getNetAmount()));
        barEntry.add(new BarEntry(6, graphDataList.get(6).getNetAmount()));
        barEntry.add(new BarEntry(7, graphDataList.get(7).getNetAmount()));
        barEntry.add(new BarEntry(8, graphDataList.get(8).getNetAmount()));
        barEntry.add(new BarEntry(9, graphDataList.get(9).getNetAmount()));
        barEntry.add(new BarEntry(10, graphDataList.get(10).getNetAmount()));
        barEntry.add(new BarEntry(11, graphDataList.get(11).getNetAmount()));
        barEntry.add(new BarEntry(12, graphDataList.get(12).getNetAmount()));
        barEntry.add(new BarEntry(13, graphDataList.get(13).getNetAmount()));
        barEntry.add(new BarEntry(14, graphDataList.get(14).getNetAmount()));
        return barEntry;
    }

    /**
     * Each label is the D_bar_graph_date_label format string filled with the day of month as its
     * first argument and the short weekday as its second, both taken from element N's date.
     */
    private void setDayLabel(final ViewHolderGraph graphHolder, final List<GraphData> graphDataList) {
        //15 Day labels
        graphHolder.dayLabel0.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(0).getDate()), getDayOfWeekLabel(graphDataList.get(0).getDate())));
        graphHolder.dayLabel1.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(1).getDate()), getDayOfWeekLabel(graphDataList.get(1).getDate())));
        graphHolder.dayLabel2.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(2).getDate()), getDayOfWeekLabel(graphDataList.get(2).getDate())));
        graphHolder.dayLabel3.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(3).getDate()), getDayOfWeekLabel(graphDataList.get(3).getDate())));
        graphHolder.dayLabel4.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(4).getDate()), getDayOfWeekLabel(graphDataList.get(4).getDate())));
        graphHolder.dayLabel5.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(5).getDate()), getDayOfWeekLabel(graphDataList.get(5).getDate())));
        graphHolder.dayLabel6.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(6).getDate()), getDayOfWeekLabel(graphDataList.get(6).getDate())));
        graphHolder.dayLabel7.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(7).getDate()), getDayOfWeekLabel(graphDataList.get(7).getDate())));
        graphHolder.dayLabel8.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(8).getDate()), getDayOfWeekLabel(graphDataList.get(8).getDate())));
        graphHolder.dayLabel9.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(9).getDate()), getDayOfWeekLabel(graphDataList.get(9).getDate())));
        graphHolder.dayLabel10.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(10).getDate()), getDayOfWeekLabel(graphDataList.get(10).getDate())));
        graphHolder.dayLabel11.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(11).getDate()), getDayOfWeekLabel(graphDataList.get(11).getDate())));
        graphHolder.dayLabel12.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(12).getDate()), getDayOfWeekLabel(graphDataList.get(12).getDate())));
        graphHolder.dayLabel13.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(13).getDate()), getDayOfWeekLabel(graphDataList.get(13).getDate())));
        graphHolder.dayLabel14.setText(mContext.getString(R.string.D_bar_graph_date_label, getDayOfMonthLabel(graphDataList.get(14).getDate()), getDayOfWeekLabel(graphDataList.get(14).getDate())));
    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's space in the layout, so the fifteen slots
     * stay in place whether or not a day has a diary.
     */
    private void setUnderBar(final ViewHolderGraph graphHolder, final List<GraphData> graphDataList) {
        //15 View indicator
        graphHolder.barView0.setVisibility(graphDataList.get(0).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView1.setVisibility(graphDataList.get(1).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView2.setVisibility(graphDataList.get(2).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView3.setVisibility(graphDataList.get(3).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView4.setVisibility(graphDataList.get(4).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView5.setVisibility(graphDataList.get(5).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView6.setVisibility(graphDataList.get(6).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView7.setVisibility(graphDataList.get(7).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView8.setVisibility(graphDataList.get(8).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView9.setVisibility(graphDataList.get(9).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView10.setVisibility(graphDataList.get(10).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView11.setVisibility(graphDataList.get(11).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView12.setVisibility(graphDataList.get(12).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView13.setVisibility(graphDataList.get(13).hasDiary() ? View.VISIBLE : View.INVISIBLE);
        graphHolder.barView14.setVisibility(graphDataList.get(14).hasDiary() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Uses each day's weather getMiniIconId, whereas the title row uses getIconId. Element N's
     * icon goes to weatherIcon N.
     */
    private void setWeather(final ViewHolderGraph graphHolder, final List<GraphData> graphDataList) {
        //15 weather indicator
        graphHolder.weatherIcon0.setImageResource(graphDataList.get(0).getWeather().getMiniIconId());
        graphHolder.weatherIcon1.setImageResource(graphDataList.get(1).getWeather().getMiniIconId());
        graphHolder.weatherIcon2.setImageResource(graphDataList.get(2).getWeather().getMiniIconId());
        graphHolder.weatherIcon3.setImageResource(graphDataList.get(3).getWeather().getMiniIconId());
        graphHolder.weatherIcon4.setImageResource(graphDataList.get(4).getWeather().getMiniIconId());
        graphHolder.weatherIcon5.setImageResource(graphDataList.get(5).getWeather().getMiniIconId());
        graphHolder.weatherIcon6.setImageResource(graphDataList.get(6).getWeather().getMiniIconId());
        graphHolder.weatherIcon7.setImageResource(graphDataList.get(7).getWeather().getMiniIconId());
        graphHolder.weatherIcon8.setImageResource(graphDataList.get(8).getWeather().getMiniIconId());
        graphHolder.weatherIcon9.setImageResource(graphDataList.get(9).getWeather().getMiniIconId());
        graphHolder.weatherIcon10.setImageResource(graphDataList.get(10).getWeather().getMiniIconId());
        graphHolder.weatherIcon11.setImageResource(graphDataList.get(11).getWeather().getMiniIconId());
        graphHolder.weatherIcon12.setImageResource(graphDataList.get(12).getWeather().getMiniIconId());
        graphHolder.weatherIcon13.setImageResource(graphDataList.get(13).getWeather().getMiniIconId());
        graphHolder.weatherIcon14.setImageResource(graphDataList.get(14).getWeather().getMiniIconId());
    }

    /**
     * Uses the shared d formatter, so the 5th gives 5 and the 25th gives 25.
     */
    private String getDayOfMonthLabel(final Date graphDate) {
        return mDomFormatter.format(graphDate);
    }

    /**
     * Uses the shared E formatter built with the constructor's locale, giving the short weekday
     * name.
     */
    private String getDayOfWeekLabel(final Date graphDate) {
        return mDowFormatter.format(graphDate);
    }

    /**
     * Returns a fixed count of three. getItemViewType is not overridden here, so the inherited
     * default puts every row in one recycle pool, which is why getView compares convertView's id
     * before reusing it.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Every position reports disabled, so the list treats no row as clickable or selectable.
     * Interaction comes only from the child listeners set in drawTitleView and
     * drawDiaryContentView.
     */
    @Override
    public boolean isEnabled(final int position) {
        return false;
    }

    /**
     * 日誌リストアダプターの処理を通知するリスナーインタフェース
     */
    public interface LogListAdapterListener {
        /**
         * 日誌追加ボタンを押されたことを通知する
         *
         * @param reportDate
         *            指定日
         */
        void onClickAddDiary(String reportDate);

        /**
         * 天気アイコンを押されたことを通知する
         *
         * @param weatherData
         *            WeatherData
         */
        void onClickChangeWeather(WeatherData weatherData);

        /**
         * 日誌削除ボタンを押されたことを通知する。
         *
         * @param diaryData
         *            削除する日誌のDiaryData
         */
        void onClickDeleteDiary(DiaryData diaryData);

        /**
         * Twitterボタンを押されたことを通知する。
         *
         * @param diaryData
         *            シェアする日誌のDiaryData
         */
        void onClickShareToTwitter(DiaryData diaryData);

        /**
         * Facebookボタンを押されたことを通知する。
         *
         * @param diaryData
         *            シェアする日誌のDiaryData
         */
        void onClickShareToFacebook(DiaryData diaryData);
    }
}
