/*
 * Supplies list rows for items, each showing code, name, scan code and price in fixed-width
 * columns inside a horizontal scroll view. Each newly inflated row's scroll view is added to a
 * shared list. Whenever a row is created or reused, a posted task reads the scroll position of the
 * first registered view and scrolls every registered view, plus the row's own, to it, so all rows
 * stay horizontally aligned. setScrollViews and setListView must be called before the first
 * getView, because both are used while rows are bound. A tap on any column reaches the fragment as
 * an item click whose id is the tapped view's id.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterCurrency;
import jp.co.dradania.exconnect.common.StringLibrary;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.bean.Item;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;

public class SimpleItemAdapter extends BaseAdapter {

    private List<Item> mItems;
    private Context mContext;
    private LayoutInflater mInflater;
    private CustomFragment fragment;
    /**
     * Starts as NONE and is replaced in the constructor by RegConnectInfo.checkRegSetType(); it is
     * used only to format prices.
     */
    private RegSetType mRegSetType = RegSetType.NONE;
    /**
     * Shared with the caller through the setters; the adapter appends each scroll view it
     * inflates, in creation order, and the first entry sets the offset that all the others follow.
     */
    private List<DepartmentHorizontalScrollView> scrollViews;
    /**
     * Used only to post scroll alignment tasks, so it must be set before any row is bound.
     */
    private ListView listView;

    public SimpleItemAdapter(CustomFragment fragment, List<Item> items){
        this.fragment = fragment;
        // The fragment must already be attached, since its activity supplies the inflater and the
        // context for all pixel sizes.
        mContext = fragment.getActivity();
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = items;
        this.mRegSetType = RegConnectInfo.checkRegSetType();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,final ViewGroup parent) {
        final View rowView;
        ViewHolder viewHolder = null;

        // A new row is inflated, its views are cached in a ViewHolder tag and its scroll view is
        // registered; a recycled row reuses the tag and only has its scroll position realigned.
        if(convertView == null){
            rowView = mInflater.inflate(R.layout.setting_stamp_plu_list_item, parent, false);

            TextView textViewPluNo;
            TextView textViewPluName;
            TextView textViewPluScanCode;
            TextView textViewPluPrice;
            DepartmentHorizontalScrollView hScrollView;

            try{
                textViewPluNo = (TextView)rowView.findViewById(R.id.textViewPluNo);
                textViewPluName = (TextView)rowView.findViewById(R.id.textViewPluName);
                textViewPluScanCode = (TextView)rowView.findViewById(R.id.textViewPluScanCode);
                textViewPluPrice = (TextView)rowView.findViewById(R.id.textViewPluPrice);
                hScrollView = (DepartmentHorizontalScrollView)rowView.findViewById(R.id.hScrollView);
            }catch(ClassCastException e){
                // A failed cast means the view under one of these ids has another type; it is
                // rethrown as IllegalStateException with the cast as cause.
                throw new IllegalStateException("TextView's id is not setted", e);
            }

            viewHolder = new ViewHolder();
            viewHolder.textViewPluNo = textViewPluNo;
            viewHolder.textViewPluName = textViewPluName;
            viewHolder.textViewPluScanCode = textViewPluScanCode;
            viewHolder.textViewPluPrice = textViewPluPrice;
            viewHolder.hScrollView = hScrollView;
            // Registration happens once per inflated row, so the shared list grows with the number
            // of row views the ListView creates, not with the number of items.
            addScrollView(viewHolder, hScrollView);

            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder)rowView.getTag();
            // Passing the holder makes the posted task scroll this row's own scroll view, which
            // may still hold the offset from its earlier use.
            moveHScrollToPos(viewHolder, null);
        }

        // The name column takes its width from ItemSettingAdapter, while the other columns use
        // fixed ItemSettingSize values, all in pixels for the current context.
        int width = ItemSettingAdapter.getWidth(mContext);
        Item item = (Item)getItem(position);

        // PLU No.
        String pluNoStr = String.valueOf(item.getItemCode());
        // The item code is passed to StringLibrary.fillCharLeft with length 4 and fill character
        // '0'.
        viewHolder.textViewPluNo.setText(
                StringLibrary.fillCharLeft(pluNoStr,
                        4,
                        '0'));
        // All four columns share this one row height.
        int itemHeight = ItemSettingSize.HEIGHT.px(mContext);
        viewHolder.textViewPluNo.setLayoutParams(
                getLayoutParams(
                        ItemSettingSize.CODE_WIDTH.px(mContext),
                        itemHeight));

        // PLU Name.
        viewHolder.textViewPluName.setText(item.getCharacter());
        viewHolder.textViewPluName.setLayoutParams(getLayoutParams(width, itemHeight));

        // PLU Scan Code.
        viewHolder.textViewPluScanCode.setText(item.getScanningCode());
        viewHolder.textViewPluScanCode.setLayoutParams(getLayoutParams(
                ItemSettingSize.SCANNINGCODE_WIDTH.px(mContext),
                itemHeight));

        // PLU Price.
        viewHolder.textViewPluPrice.setText(
                RegisterCurrency.format(item.getPrice(), mRegSetType));
        viewHolder.textViewPluPrice.setLayoutParams(
                getLayoutParams(
                        ItemSettingSize.UNITPRICE_WIDTH.px(mContext),
                        itemHeight));

        if (Locale.getDefault().getLanguage().equals("ar")) {
            // For Arabic, code, name and scan code align right and the price aligns left; other
            // languages keep whatever gravity the row's views already have.
            viewHolder.textViewPluNo.setGravity(Gravity.RIGHT);
            viewHolder.textViewPluName.setGravity(Gravity.RIGHT);
            viewHolder.textViewPluPrice.setGravity(Gravity.LEFT);
            viewHolder.textViewPluScanCode.setGravity(Gravity.RIGHT);
        }
        // Click events.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdapterView.OnItemClickListener) fragment)
                        .onItemClick((AdapterView<?>)parent, rowView, position, v.getId());
            }
        };

        // A new listener is built on every bind so it captures this row's position. The fragment
        // must implement AdapterView.OnItemClickListener or the cast throws on tap, and the id
        // argument is the tapped view's id, so the fragment can tell the columns apart.
        viewHolder.textViewPluNo.setOnClickListener(listener);
        viewHolder.textViewPluName.setOnClickListener(listener);
        viewHolder.textViewPluScanCode.setOnClickListener(listener);
        viewHolder.textViewPluPrice.setOnClickListener(listener);

        return rowView;
    }

    /**
     * Registers a horizontal scroll view and aligns it with the others.
     *
     * @param viewHolder ViewHolder
     * @param hScrollView DepartmentHorizontalScrollView
     */
    private void addScrollView(ViewHolder viewHolder, DepartmentHorizontalScrollView hScrollView) {
        hScrollView.setFragment(this.fragment);

        // The alignment task is only posted here and runs after this method returns, so the add
        // below has already happened and the list is not empty when entry 0 is read.
        moveHScrollToPos(viewHolder, hScrollView);

        scrollViews.add(hScrollView);
    }
    /**
     * Getter.
     *
     * @return List.
     */
    public List<DepartmentHorizontalScrollView> getScrollViews() {
        return scrollViews;
    }

    /**
     * Setter.
     *
     * @param scrollViews List
     */
    public void setScrollViews(List<DepartmentHorizontalScrollView> scrollViews) {
        this.scrollViews = scrollViews;
    }

    public void setListView(ListView listView){
        this.listView = listView;
    }

    /**
     * H-Scroll processing if the display area has been created / recreated (Creating a display view scrolls as per other views).
     *
     * @param viewHolder ViewHolder.
     * @param hScrollView DepartmentHorizontalScrollView.
     */
    private void moveHScrollToPos(final ViewHolder viewHolder,
                                  final DepartmentHorizontalScrollView hScrollView) {
        // Posting runs the alignment later on the UI thread, not inside getView.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // The first registered view is the reference. For example, if it sits at scrollX
                // 240, every registered view and the given row's view are scrolled to x 240, with
                // y kept at 0.
                DepartmentHorizontalScrollView firstHScroll = scrollViews.get(0);
                int currScrollPos = firstHScroll.getScrollX();
                for (DepartmentHorizontalScrollView hScroll : scrollViews) {
                    if (viewHolder != null) {
                        viewHolder.hScrollView.scrollTo(currScrollPos, 0);
                    } else if (hScrollView != null) {
                        hScrollView.scrollTo(currScrollPos, 0);
                    }

                    hScroll.scrollTo(currScrollPos, 0);
                }
            }
        });
    }

    /**
     * Get LayoutParams(LinearLayout).
     *
     * @param width int
     * @param height int
     * @return LinearLayout.LayoutParams
     */
    public static LinearLayout.LayoutParams getLayoutParams(int width, int height) {
        // Width and height are in pixels; the callers in getView pass values already converted
        // with px(mContext).
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Caches one row's views in its tag so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        // PLU No.
        TextView textViewPluNo;
        // PLU Name.
        TextView textViewPluName;
        // PLU Scan Code.
        TextView textViewPluScanCode;
        // PLU Price.
        TextView textViewPluPrice;
        // Department horizontalScrollView.
        DepartmentHorizontalScrollView hScrollView;
    }
}
