/*
 * Shows machine names as pages of a horizontal ViewPager with left and right arrow buttons.
 * setupTabView builds one page per name and installs a page listener. When a page is selected, the
 * listener updates the arrows' enabled state and calls the caller's listener after a short delay
 * on the main thread. Arrow clicks move one page with animation and are throttled through a click
 * time shared by both arrows. scrollTo jumps without animation, and replaceName relabels an
 * existing page.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;

public class MachineTab {

    private static final String TAG = MachineTab.class.getSimpleName();
    /**
     * Both arrows share mLastClickTime, so the gap applies across them: a click at 1000 ms
     * followed by one at 1300 ms on either arrow is dropped because 300 < 500.
     */
    private static final long KEY_WAIT_TIME = 500;  // ミリ秒

    private final Context mContext;
    private final View tabArea;
    private final ImageButton leftArrow;
    private final ImageButton rightArrow;
    private final ViewPager viewPager;
    private long mLastClickTime = 0;
    private final Handler mUiHandler;

    public MachineTab(Context context, View tabArea) {
        mContext = context;
        this.tabArea = tabArea;

        // tab左矢印ボタン
        leftArrow = tabArea.findViewById(R.id.leftArrow);
        // Arrows stay hidden until setupTabView finds at least two entries.
        leftArrow.setVisibility(View.INVISIBLE);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < KEY_WAIT_TIME) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                scrollLeft();
            }
        });

        // tab右矢印ボタン
        rightArrow = tabArea.findViewById(R.id.rightArrow);
        rightArrow.setVisibility(View.INVISIBLE);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < KEY_WAIT_TIME) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                scrollRight();
            }
        });

        // ViewPager
        viewPager = tabArea.findViewById(R.id.machine_viewPage);
        // Empty adapter until setupTabView installs one that holds the tab pages.
        viewPager.setAdapter(new ViewPagerAdapter());
        // Keeps up to 10 pages on each side of the current one attached, so tab views are rarely
        // removed and re-added while paging.
        viewPager.setOffscreenPageLimit(10);

        // Bound to the main looper so the delayed selection callback runs on the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 選択イベント.
     */
    public interface OnSelectedListener {
        void onMachineSelected(int index);
    }

    /**
     * tab表示設定.
     *
     * @param entries            表示名.
     * @param onSelectedListener 選択時のリスナー.
     */
    public void setupTabView(final String[] entries, final OnSelectedListener onSelectedListener) {
        // Removes the listener from any earlier call so only the newest OnSelectedListener is
        // notified.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positionOffset, float positionOffsetPixels, int positionOffsetPixels1) {
            }

            @Override
            public void onPageSelected(int index) {
                setArrowIcon();

                dispatchOnPageSelected(onSelectedListener, index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The cast requires the context to be a MainActivity; every scroll state change,
                // including settling and returning to idle, sets the cloud reload flag.
                MainActivity main = (MainActivity) mContext;
                if (main != null) {
                    main.setReloadCloud(true);
                }
            }
        });

        // A fresh adapter on each call drops the pages built by the previous call.
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        for (String e : entries) {
            LinearLayout tl = createTabItem();
            getTextView(tl).setText(e);
            adapter.addView(tl);
        }
        adapter.notifyDataSetChanged();

        // With no entries, the tab area and arrows keep their earlier visibility; with one entry
        // both arrows are hidden; with two or more both are shown.
        int items = viewPager.getAdapter().getCount();
        if (items > 0) {
            tabArea.setVisibility(View.VISIBLE);
            if (items > 1) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void dispatchOnPageSelected(final OnSelectedListener onSelectedListener,
                                        final int index) {
        // Each selection posts its own call 150 ms later and none are cancelled, so quick swipes
        // deliver every index in order.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSelectedListener.onMachineSelected(index);
            }
        }, 150);
    }

    public void scrollTo(int index) {
        viewPager.setCurrentItem(index, false);

        // Called directly because the page listener may not run, for example when index is already
        // the current page.
        setArrowIcon();
    }

    public void replaceName(final int index, final String machineName) {
        // The cast relies on the adapter set by this class, and index must be within the pages
        // added by setupTabView.
        ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();

        adapter.replaceName(index, machineName);
    }

    private void setArrowIcon() {
        int items = viewPager.getAdapter().getCount();
        if (items > 0) {
            int currentIndex = viewPager.getCurrentItem();
            // Example: with 3 pages and current index 2, left is enabled and right is disabled
            // because 3 == 2 + 1.
            leftArrow.setEnabled(currentIndex != 0);
            rightArrow.setEnabled(items != currentIndex + 1);
        }
    }

    private LinearLayout createTabItem() {
        return (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.tab_machine_h, null);
    }

    private TextView getTextView(LinearLayout tl) {
        return tl.findViewById(R.id.lbl1);
    }

    private void scrollLeft() {
        int currentIndex = viewPager.getCurrentItem();

        // 先頭時には動かない
        viewPager.setCurrentItem(currentIndex - 1, true);
    }

    private void scrollRight() {
        int currentIndex = viewPager.getCurrentItem();

        // 最後尾時には動かない
        viewPager.setCurrentItem(currentIndex + 1, true);
    }

    /**
     * ViewPager のアダプタ.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the tab views in display order; the adapter hands out these same views instead of
         * creating new ones.
         */
        private List<View> mViewList = new ArrayList<>();

        public void addView(View v) {
            mViewList.add(v);
        }

        public void replaceName(final int index, final String machineName) {
            View v = mViewList.get(index);

            TextView textView = v.findViewById(R.id.lbl1);
            textView.setText(machineName);
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View view = mViewList.get(position);
            // Attaches the stored view; destroyItem detaches it, so the same view can be added
            // again later.
            viewGroup.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView((View) object);
        }
    }
}
