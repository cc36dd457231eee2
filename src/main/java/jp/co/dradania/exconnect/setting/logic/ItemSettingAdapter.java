/*
 * Builds the rows of an item list, one row per Item, with code, name, scanning code, price, tax,
 * department and group columns. Columns are hidden by register type when a row is first inflated.
 * Tax, department and group labels come from ItemDB key-value tables, and each shown column
 * forwards clicks and long clicks to the fragment as item events. Each row's
 * DepartmentHorizontalScrollView joins a shared list, and a posted task scrolls all of them to the
 * first one's offset. setListView and setScrollViews must be called before the first row is built.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import jp.co.dradania.exconnect.setting.component.ItemDB;
import jp.co.dradania.exconnect.setting.util.KeyValues;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;

public class ItemSettingAdapter extends BaseAdapter {

    private Context mContext;
    private CustomFragment fragment;
    private LayoutInflater mInflater;
    /**
     * Read in the constructor. setRegSetType can replace it, but ItemDB keeps the type it was
     * given there.
     */
    private RegSetType mRegSetType = RegSetType.NONE;

    private List<Item> mItems;

    private final ItemDB db;
    /**
     * Department labels keyed by department link, built once here; tax and group labels are
     * rebuilt on every bind.
     */
    private final KeyValues kvsDept;

    private ListView listView;
    /**
     * Supplied by the caller through setScrollViews. addScrollView appends each newly inflated
     * row's scroll view to it, so it must be a mutable list.
     */
    private List<DepartmentHorizontalScrollView> scrollViews;

    private class ViewHolder {
        @SuppressWarnings({ "unused", "ReferenceCanBeLocal", "RedundantSuppression" })
        LinearLayout linearLayoutParent;
        TextView textViewItemCode;
        TextView textViewItemName;
        TextView textViewScanningCode;
        TextView textViewPrice;
        TextView textViewTax;
        TextView textViewDept;
        TextView textViewGroup;
        DepartmentHorizontalScrollView hScrollView;
    }

    public ItemSettingAdapter(CustomFragment fragment, List<Item> items) {
        this.fragment = fragment;
        mContext = fragment.getActivity();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = items;
        mRegSetType = RegConnectInfo.checkRegSetType();
        // DB初期化
        db = new ItemDB(mContext);
        db.setRegSetType(mRegSetType);
        // 部門データを作成
        kvsDept = db.buildDept();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
    @Override
    public Object getItem(int position) {
        // Logs and returns null for an out-of-range position instead of throwing.
        Item item = null;
        try {
            item = mItems.get(position);
        } catch (IndexOutOfBoundsException exp) {
            Log.e("ItemSettingLeftAdapter", exp.getMessage());
        }
        return item;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Columns are hidden only when a row is inflated, so a recycled row keeps the visibility
        // it got then.
        if (view == null) {
            view = mInflater.inflate(R.layout.setting_item_list_item, parent, false);
            try {
                TextView textViewItemCode = view.findViewById(R.id.textViewItemCode);
                TextView textViewItemName = view.findViewById(R.id.textViewItemName);
                TextView textViewScanningCode = view.findViewById(R.id.textViewScanningCode);
                TextView textViewPrice = view.findViewById(R.id.textViewPrice);
                TextView textViewTax = view.findViewById(R.id.textViewTax);
                TextView textViewDept = view.findViewById(R.id.textViewDept);
                TextView textViewGroup = view.findViewById(R.id.textViewGroup);

                // グループ項目の非表示
                if (mRegSetType.isJP()) {
                    textViewGroup.setVisibility(View.GONE);
                }

                // EY220JP、EY201 の場合、スキャンコード、部門、グループを非表示とする
                if ((mRegSetType == RegSetType.EY220JP)
                        || (mRegSetType == RegSetType.EY201)) {
                    FrameLayout frameLayoutPLUDept = view.findViewById(R.id.frameLayoutPLUDept);
                    FrameLayout frameLayoutPLUGroup = view.findViewById(R.id.frameLayoutPLUGroup);
                    FrameLayout frameLayoutPLUScanningCode = view.findViewById(R.id.frameLayoutPLUScaningCode);

                    textViewScanningCode.setVisibility(View.GONE);
                    textViewGroup.setVisibility(View.GONE);
                    frameLayoutPLUGroup.setVisibility(View.GONE);
                    frameLayoutPLUScanningCode.setVisibility(View.GONE);
                    frameLayoutPLUDept.setVisibility(View.GONE);
                }

                // 税の項目非表示
                if (mRegSetType == RegSetType.EY201) {
                    FrameLayout frameLayoutPLUTax = view.findViewById(R.id.frameLayoutPLUTax);
                    textViewTax.setVisibility(View.GONE);
                    frameLayoutPLUTax.setVisibility(View.GONE);
                }

                // POP は表示しない
                TextView textViewPOP = view.findViewById(R.id.textViewPOP);
                textViewPOP.setVisibility(View.GONE);

                DepartmentHorizontalScrollView hSV = view.findViewById(R.id.hScrollView);

                @SuppressLint("CutPasteId") LinearLayout ll = view.findViewById(R.id.linearLayoutParent);

                holder = new ViewHolder();
                holder.textViewItemCode = textViewItemCode;
                holder.textViewItemName = textViewItemName;
                holder.textViewScanningCode = textViewScanningCode;
                holder.textViewPrice = textViewPrice;
                holder.textViewTax = textViewTax;
                holder.textViewDept = textViewDept;
                holder.textViewGroup = textViewGroup;
                holder.hScrollView = hSV;
                holder.linearLayoutParent = ll;

                addScrollView(holder, hSV);
            } catch (ClassCastException e) {
                // findViewById's generic result is cast on assignment. A wrong view type in the
                // layout surfaces as a ClassCastException and is rethrown with its cause.
                throw new IllegalStateException("TextView's id is not setted", e);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
            // A recycled row's scroll view is lined up again with the shared offset.
            moveHScrollToPos(holder, null);
        }

        Item item = (Item)getItem(position);

        // 行の幅・高さ調整用
        int width = getWidth(mContext);
        int height = ItemSettingSize.HEIGHT.px(mContext);

        // 品目コード
        String itemCodeStr = String.valueOf(item.getItemCode());
        // item code is filled to 4 digits.
        itemCodeStr = StringLibrary.fillCharLeft(itemCodeStr, 4, '0');
        holder.textViewItemCode.setText(itemCodeStr);
        int w = ItemSettingSize.CODE_WIDTH.px(mContext);
        holder.textViewItemCode.setLayoutParams(getLayoutParams(w, height));

        // 品目名
        String itemName = item.getCharacter();
        holder.textViewItemName.setText(itemName);
        // Name, department and group take the flexible width from getWidth; the other columns use
        // fixed ItemSettingSize widths.
        holder.textViewItemName.setLayoutParams(getLayoutParams(width, height));

        // スキャンコード
        holder.textViewScanningCode.setText(item.getScanningCode());
        w = ItemSettingSize.SCANNINGCODE_WIDTH.px(mContext);
        holder.textViewScanningCode.setLayoutParams(getLayoutParams(w, height));

        // 単価
        String s = RegisterCurrency.format(item.getPrice(), mRegSetType);
        holder.textViewPrice.setText(s);
        w = ItemSettingSize.UNITPRICE_WIDTH.px(mContext);
        holder.textViewPrice.setLayoutParams(getLayoutParams(w, height));

        // 税
        KeyValues values = db.buildTaxableStatus();
        // Rebuilt from the database for every row; the key is the tax value as a string.
        holder.textViewTax.setText(values.getAsString(String.valueOf(item.getTax())));
        w = ItemSettingSize.TAXSTATUS_WIDTH.px(mContext);
        holder.textViewTax.setLayoutParams(getLayoutParams(w, height));

        // 部門
        holder.textViewDept.setText(kvsDept.getAsString(String.valueOf(item.getDeptLink())));
        holder.textViewDept.setLayoutParams(getLayoutParams(width, height));

        // グループ
        KeyValues kvs = db.buildGroup();
        holder.textViewGroup.setText(kvs.getAsString(String.valueOf(item.getGroupLink())));
        holder.textViewGroup.setLayoutParams(getLayoutParams(width, height));

        // 多言語-アラビア語対応
        if (Locale.getDefault().getLanguage().equals("ar")) {
            // For Arabic, the text columns align right and the price aligns left.
            holder.textViewItemCode.setGravity(Gravity.RIGHT);
            holder.textViewItemName.setGravity(Gravity.RIGHT);
            holder.textViewPrice.setGravity(Gravity.LEFT);
            holder.textViewScanningCode.setGravity(Gravity.RIGHT);
            holder.textViewTax.setGravity(Gravity.RIGHT);
            holder.textViewDept.setGravity(Gravity.RIGHT);
            holder.textViewGroup.setGravity(Gravity.RIGHT);
        }

        final View rowView = view;
        // Listeners are rebuilt on each bind because a reused row shows a new position. The
        // fragment must implement OnItemClickListener or the cast fails, and the clicked view's id
        // is passed as the id argument.
        View.OnClickListener ociListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdapterView.OnItemClickListener)fragment).onItemClick((AdapterView<?>) parent, rowView, position, v.getId());
            }
        };

        // 各項目に onClickListener を設定
        holder.textViewItemCode.setOnClickListener(ociListener);
        holder.textViewItemName.setOnClickListener(ociListener);
        holder.textViewScanningCode.setOnClickListener(ociListener);
        holder.textViewPrice.setOnClickListener(ociListener);
        holder.textViewTax.setOnClickListener(ociListener);
        holder.textViewDept.setOnClickListener(ociListener);
        holder.textViewGroup.setOnClickListener(ociListener);

        View.OnLongClickListener olclListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ((AdapterView.OnItemLongClickListener)fragment).onItemLongClick((AdapterView<?>) parent, rowView, position, v.getId());
                // Returning true consumes the long click, so no plain click follows it.
                return true;
            }
        };

        // 各項目に onLongClickListener を設定
        holder.textViewItemCode.setOnLongClickListener(olclListener);
        holder.textViewItemName.setOnLongClickListener(olclListener);
        holder.textViewScanningCode.setOnLongClickListener(olclListener);
        holder.textViewPrice.setOnLongClickListener(olclListener);
        holder.textViewTax.setOnLongClickListener(olclListener);
        holder.textViewDept.setOnLongClickListener(olclListener);
        holder.textViewGroup.setOnLongClickListener(olclListener);

        return view;
    }

    private void addScrollView(ViewHolder holder, DepartmentHorizontalScrollView horizontalScrollView) {
        // スクロール
        horizontalScrollView.setFragment(fragment);
        moveHScrollToPos(holder, horizontalScrollView);
        // The view is added after the scroll task is posted; the task runs later, so it still
        // finds this view in the list.
        scrollViews.add(horizontalScrollView);
    }

    public List<DepartmentHorizontalScrollView> getScrollViews() {
        return scrollViews;
    }

    public void setScrollViews(List<DepartmentHorizontalScrollView> scrollViews) {
        this.scrollViews = scrollViews;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private void moveHScrollToPos(final ViewHolder holder, final DepartmentHorizontalScrollView hScrollView) {
        // Posting defers the scroll until the current call returns and the UI thread runs the
        // queued task.
        listView.post(new Runnable() {

            @Override
            public void run() {
                // All views follow the first registered one. The holder's view, or else the passed
                // view, is scrolled again on every pass of the loop.
                int x = scrollViews.get(0).getScrollX();
                for (DepartmentHorizontalScrollView view : scrollViews) {
                    if (null != holder) {
                        holder.hScrollView.scrollTo(x, 0);
                    } else if (null != hScrollView) {
                        hScrollView.scrollTo(x, 0);
                    }
                    view.scrollTo(x, 0);
                }
            }
        });
    }


    public static int getWidth(Context context) {
        // Screen width minus the code and price columns and 3 pixels, raised to NAME_WIDTH if
        // smaller. If px gives 80 and 117, a 1080-pixel screen yields 880. On a 300-pixel screen
        // the result would be 100, which is raised to 200.
        int width = context.getResources().getDisplayMetrics().widthPixels - ItemSettingSize.CODE_WIDTH.px(context) - ItemSettingSize.UNITPRICE_WIDTH.px(context) - 3;
        if (width < ItemSettingSize.NAME_WIDTH.px(context)) {
            width = ItemSettingSize.NAME_WIDTH.px(context);
        }
        return width;
    }

    public static LinearLayout.LayoutParams getLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public void setRegSetType(RegSetType type) {
        // Column hiding uses the new type only for rows inflated afterwards; price formatting uses
        // it on the next bind.
        mRegSetType = type;
    }
}
