// Stand-in for the modified android-times-square (com.squareup:android-times-square) the app was built with:
// CalendarPickerView, written from the app's callers (MainActivity), not from the library. A list of months
// from init's first day to the day before its end; each month is a grid of day cells. A day is picked alone
// (SINGLE) or as the start and then the end of a period (RANGE). Days the OnCalendarZModeReadListener returns
// get a mark under their number: Z-mode days on the left, log days on the right.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        /**
         * Only SINGLE and RANGE are defined here; times-square's SelectionMode also has MULTIPLE.
         */
        SINGLE, RANGE
    }

    public interface OnDateSelectedListener {
        /** A single day, or the first day of a period in RANGE mode. */
        void onDateSelected(Date date);

        /** RANGE mode: the period is complete. */
        void onRangeDateSelected(Date startDate, Date endDate);

        void onDateUnselected(Date date);
    }

    private static final int COLOR_TEXT = 0xFF333333;
    private static final int COLOR_DISABLED = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFF3F51B5;
    private static final int COLOR_IN_RANGE = 0xFFC5CAE9;
    private static final int COLOR_ZMODE_MARK = 0xFF2196F3;
    private static final int COLOR_LOG_MARK = 0xFFFF9800;

    private final List<Calendar> months = new ArrayList<Calendar>();
    private final MonthAdapter adapter = new MonthAdapter();
    private final Set<String> zModeDays = new HashSet<String>();
    private final Set<String> logDays = new HashSet<String>();
    private final float density;

    // days are keys yyyyMMdd as int; 0 = none
    private int minKey;
    private int maxKey;
    private int startKey;
    private int endKey;
    private SelectionMode mode = SelectionMode.SINGLE;
    private int scrollToMonth = -1;
    private OnCalendarZModeReadListener zModeReadListener;
    private OnDateSelectedListener dateSelectedListener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setDivider(null);
        setAdapter(adapter);
    }

    /** The listener asked for the marked days at each init. */
    public void setResult(OnCalendarZModeReadListener listener) {
        zModeReadListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateSelectedListener = listener;
    }

    /**
     * Shows the months from minDate to the day before maxDate (maxDate is exclusive), in SINGLE mode with
     * nothing selected, and reads the marked days of that period from the listener.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        Calendar first = dayOf(minDate);
        Calendar last = dayOf(maxDate);
        last.add(Calendar.DATE, -1);
        minKey = key(first);
        maxKey = key(last);

        months.clear();
        Calendar month = (Calendar) first.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (key(month) <= maxKey) {
            months.add((Calendar) month.clone());
            month.add(Calendar.MONTH, 1);
        }

        mode = SelectionMode.SINGLE;
        startKey = 0;
        endKey = 0;

        zModeDays.clear();
        logDays.clear();
        if (zModeReadListener != null) {
            addAll(zModeDays, zModeReadListener.readZModeDays(String.valueOf(minKey), String.valueOf(maxKey)));
            addAll(logDays, zModeReadListener.readLogDays(String.valueOf(minKey), String.valueOf(maxKey)));
        }
        adapter.notifyDataSetChanged();
        return new FluentInitializer();
    }

    public class FluentInitializer {

        public FluentInitializer inMode(SelectionMode mode) {
            setSelectionMode(mode);
            return this;
        }

        public FluentInitializer withSelectedDates(Date startDate, Date endDate) {
            selectDates(startDate, endDate);
            return this;
        }
    }

    /** Switching to SINGLE keeps only the first day of a selected period. */
    public void setSelectionMode(SelectionMode mode) {
        this.mode = mode;
        if (mode == SelectionMode.SINGLE) {
            endKey = startKey;
        }
        adapter.notifyDataSetChanged();
    }

    public SelectionMode getNowSelectionMode() {
        return mode;
    }

    /** Shows startDate..endDate as selected (without telling the listener) and scrolls to its month. */
    public void selectDates(Date startDate, Date endDate) {
        // The dates are not checked against the shown period here, so a date outside it is stored
        // and simply finds no month to scroll to; times-square's selectDate throws
        // IllegalArgumentException for a date outside minDate to maxDate.
        startKey = key(dayOf(startDate));
        endKey = mode == SelectionMode.SINGLE || endDate == null ? startKey : key(dayOf(endDate));
        adapter.notifyDataSetChanged();
        for (int i = 0; i < months.size(); i++) {
            if (startKey / 100 == key(months.get(i)) / 100) {
                scrollToMonth = i;
                break;
            }
        }
    }

    /** The list scrolls once laid out with the changed data (it may be hidden until the picker opens). */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (scrollToMonth >= 0) {
            setSelection(scrollToMonth);
            scrollToMonth = -1;
            super.layoutChildren();
        }
    }

    private void onDayClicked(int key) {
        // A tap on a day outside the period is dropped without any notice here; times-square hands
        // it to its invalid-date listener, which by default shows a toast.
        if (key < minKey || key > maxKey) {
            return;
        }
        if (mode == SelectionMode.RANGE && startKey != 0 && endKey == 0 && key >= startKey) {
            // second tap of a period
            endKey = key;
            adapter.notifyDataSetChanged();
            if (dateSelectedListener != null) {
                dateSelectedListener.onRangeDateSelected(dateOf(startKey), dateOf(endKey));
            }
            return;
        }
        // a single day, or the first tap of a period (its end still open)
        startKey = key;
        endKey = mode == SelectionMode.SINGLE ? key : 0;
        adapter.notifyDataSetChanged();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(dateOf(key));
        }
    }

    private static void addAll(Set<String> set, List<String> days) {
        if (days != null) {
            set.addAll(days);
        }
    }

    private static Calendar dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int key(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Date dateOf(int key) {
        return new GregorianCalendar(key / 10000, key / 100 % 100 - 1, key % 100).getTime();
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    private class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
            view.bind(months.get(position));
            return view;
        }
    }

    /** Month title, weekday names and six weeks of day cells. */
    private class MonthView extends LinearLayout {

        private final TextView title;
        private final LinearLayout[] weeks = new LinearLayout[6];
        private final DayView[] days = new DayView[42];
        private final int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();

        MonthView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setPadding(dp(8), dp(8), dp(8), dp(8));

            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(COLOR_TEXT);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, dp(4), 0, dp(4));
            addView(title);

            String[] weekdayNames = DateFormatSymbols.getInstance().getShortWeekdays();
            LinearLayout header = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView name = new TextView(context);
                name.setGravity(Gravity.CENTER);
                name.setTextColor(COLOR_DISABLED);
                name.setText(weekdayNames[(firstDayOfWeek - 1 + i) % 7 + 1]);
                header.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(header);

            for (int w = 0; w < weeks.length; w++) {
                weeks[w] = new LinearLayout(context);
                for (int d = 0; d < 7; d++) {
                    days[w * 7 + d] = new DayView(context);
                    weeks[w].addView(days[w * 7 + d], new LayoutParams(0, dp(44), 1));
                }
                addView(weeks[w]);
            }
        }

        void bind(Calendar month) {
            String pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyyMMMM");
            title.setText(new SimpleDateFormat(pattern, Locale.getDefault()).format(month.getTime()));

            int offset = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
            int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            int monthKey = key(month) - 1;
            for (int i = 0; i < days.length; i++) {
                int day = i - offset + 1;
                days[i].setDay(day >= 1 && day <= length ? monthKey + day : 0);
            }
            for (int w = 0; w < weeks.length; w++) {
                weeks[w].setVisibility(w * 7 < offset + length ? VISIBLE : GONE);
            }
        }
    }

    /** One day: its number, the selection behind it and the marks under it. */
    private class DayView extends View implements View.OnClickListener {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int dayKey;

        DayView(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            setOnClickListener(this);
        }

        void setDay(int key) {
            dayKey = key;
            setClickable(key != 0);
            invalidate();
        }

        @Override
        public void onClick(View v) {
            onDayClicked(dayKey);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (dayKey == 0) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            boolean endpoint = dayKey == startKey || dayKey == endKey;
            if (endKey != 0 && dayKey > startKey && dayKey < endKey) {
                paint.setColor(COLOR_IN_RANGE);
                canvas.drawRect(0, cy - dp(17), getWidth(), cy + dp(17), paint);
            }
            if (endpoint) {
                paint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, cy, dp(17), paint);
            }

            boolean selectable = dayKey >= minKey && dayKey <= maxKey;
            paint.setColor(endpoint ? 0xFFFFFFFF : selectable ? COLOR_TEXT : COLOR_DISABLED);
            canvas.drawText(String.valueOf(dayKey % 100), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);

            String day = String.valueOf(dayKey);
            boolean zMode = zModeDays.contains(day);
            boolean log = logDays.contains(day);
            float markY = cy + dp(13);
            if (zMode) {
                paint.setColor(COLOR_ZMODE_MARK);
                canvas.drawCircle(log ? cx - dp(4) : cx, markY, dp(2), paint);
            }
            if (log) {
                paint.setColor(COLOR_LOG_MARK);
                canvas.drawCircle(zMode ? cx + dp(4) : cx, markY, dp(2), paint);
            }
        }
    }
}
