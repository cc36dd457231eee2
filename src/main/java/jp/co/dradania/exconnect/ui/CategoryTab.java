/*
 * Builds a horizontal row of tab views from an array of titles and reports taps to a listener.
 * setupTabView inflates one view per title and tags each with a TabItem holding its index and
 * selected state. It then marks tab 0 as selected and shows the area, which stays hidden until at
 * least one tab exists. A tap within 500 ms of the last accepted tap is dropped, and a tap on the
 * selected tab is reported only when alwaysPerformance was set. Selection changes only through
 * scrollTo, which highlights a tab and scrolls it into view.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomActivity;

public class CategoryTab {

    private static final String TAG = "CategoryTab";

    private final Context mContext;

    private final View tabArea;
    private final LinearLayout contentLayout;
    private final HorizontalScrollView scrollView;

    private static final long KEY_WAIT_TIME = 500;//連続タップを無視する間隔(ms)
    /**
     * Time of the last accepted tap, shared by all tabs. It is read from elapsedRealtime, which
     * wall-clock changes do not affect.
     */
    private long mLastClickTime = 0;

    public CategoryTab(Context context, View tabArea) {
        mContext = context;
        this.tabArea = tabArea;

        // Stays hidden until setupTabView adds at least one tab.
        tabArea.setVisibility(View.GONE);

        scrollView = (HorizontalScrollView) tabArea.findViewById(R.id.hsv);

        contentLayout = (LinearLayout) tabArea.findViewById(R.id.tabCategory);
        // The tab container is required, so construction fails at once without it.
        if (contentLayout == null) {
            throw new IllegalArgumentException("'R.id.tabCategory' not found in tabArea.");
        }
    }

    /**
     * タブを生成する
     * @param categoryTitleArray[in] タブタイトルのString配列
     * @param l                      選択されたタブのpositionを返すリスナー
     */
    public void setupTabView(final String[] categoryTitleArray,
                             final OnSelectedListener l) {
        setupTabView(categoryTitleArray, l, false);
    }

    /**
     * タブを生成する
     * @param categoryTitleArray[in] タブタイトルのString配列
     * @param l                      選択されたタブのpositionを返すリスナー
     * @param alwaysPerformance      選択済みタブのタップも都度処理実行するかのフラグ
     */
    public void setupTabView(final String[] categoryTitleArray,
                             final OnSelectedListener l,
                             boolean alwaysPerformance) {
        // Clears the old tabs so the method can be called again with a new title array; positions
        // restart at 0.
        contentLayout.removeAllViews();
        final boolean always = alwaysPerformance;
        int count = 0;
        for (String categoryTitle : categoryTitleArray) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.tab_category_h, contentLayout, false);
            TabItem item = new TabItem(count, view);
            item.textView.setText(categoryTitle);

            view.setTag(item);
            view.setOnTouchListener(CustomActivity.TOUCH);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // For example, with taps at 1000 ms and 1300 ms the second is dropped without
                    // updating mLastClickTime, so a tap at 1600 ms is accepted.
                    if ((SystemClock.elapsedRealtime()-mLastClickTime)<KEY_WAIT_TIME) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    TabItem item = (TabItem)v.getTag();
                    // A tap does not change isSelected here, so the highlight moves only when the
                    // caller calls scrollTo.
                    if (!item.isSelected || always) {
                        if(l != null) {
                            l.onCategorySelected(item.pos);
                        }
                    }
                }
            });
            contentLayout.addView(view);
            count++;
        }

        // With an empty array no tab is selected and the area keeps its current visibility.
        if (contentLayout.getChildCount() > 0) {
            onTabSelected(0);
            tabArea.setVisibility(View.VISIBLE);
        }
    }

    // カテゴリ選択リスナー
    public interface OnSelectedListener {
        void onCategorySelected(int pos);
    }

    /**
     * 指定されたpositionのタブを選択状態にする。
     * @param position
     */
    public void scrollTo(int position) {
        // Clears every tab, then scrolls to and selects the tab at position, which must be a valid
        // child index.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View tab = contentLayout.getChildAt(i);
            ((TabItem)tab.getTag()).unselected();
        }

        scrollToPosition(position);
        View tab = contentLayout.getChildAt(position);
        ((TabItem)tab.getTag()).selected();
    }

    private void onTabSelected(int position) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {

            View tab = contentLayout.getChildAt(i);
            TabItem item = (TabItem)tab.getTag();

            if (position == item.pos) {
                item.selected();
            } else {
                item.unselected();
            }
        }
    }

    /**
     * タブをスクロールする。
     * @param position
     */
    private void scrollToPosition(final int position) {
        // The scroll offset is the sum of the natural widths of the tabs before position. For
        // example, widths 120 and 90 give 210 for position 2.
        int left = 0;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {

            if (i == position) {
                break;
            }

            View tab = contentLayout.getChildAt(i);

            tab.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            left += tab.getMeasuredWidth();
        }

        scrollView.smoothScrollTo(left, 0);
    }

    private class TabItem {
        private final TextView textView;
        private final int pos;
        private boolean isSelected;

        public TabItem(int pos, View view) {
            isSelected = false;
            this.pos = pos;
            textView = (TextView) view.findViewById(R.id.lbl1);
        }

        /**
         * 選択時処理
         */
        public void selected() {
            isSelected = true;
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            // Sets the underline bit and keeps the other paint flags; unselected clears only that
            // bit.
            textView.setPaintFlags(textView.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        }

        /**
         * 非選択時処理
         */
        public void unselected() {
            isSelected = false;
            textView.setTextColor(mContext.getResources().getColor(R.color.main_blue_inactive));
            textView.setPaintFlags(textView.getPaintFlags()&~Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
