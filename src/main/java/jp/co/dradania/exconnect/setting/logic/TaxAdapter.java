/*
 * Shows each tax entry as one list row of four cells (code, type, rate and rounding) and keeps
 * every row's horizontal scroll offset the same. getView inflates a row or reuses one, and fills
 * the cells from the tax list. Type and rounding text comes from lookups built by TaxDB. Each new
 * row's scroll view is added to a shared list, and alignment is posted to the ListView so it runs
 * later on the UI thread. The caller must call setScrollViews and setListView before the first row
 * is built, or getView fails with a null reference. Taps and long presses on any cell go to the
 * TaxFragment with that cell's view id.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.content.Context;
import android.util.Log;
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
import jp.co.dradania.exconnect.common.RegisterPercent;
import jp.co.dradania.exconnect.common.StringLibrary;
import jp.co.dradania.exconnect.setting.TaxFragment;
import jp.co.dradania.exconnect.setting.bean.Tax;
import jp.co.dradania.exconnect.setting.component.TaxDB;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;

/**
 * Implements the Adapter of Tax master.
 */
public class TaxAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and asked on every bind for the type and rounding lookups.
     */
    private final TaxDB db;
    private LayoutInflater mInflater;
    /**
     * Held by reference as given to the constructor, so getCount and getView always read the
     * list's current contents.
     */
    private List<Tax> mTax;
    private Context mContext;
    private TaxFragment fragment;

    /**
     * Shared list of every row's horizontal scroll view. It comes only from setScrollViews and is
     * never created here, so addScrollView needs it set first. The alignment step copies the
     * offset of element 0 to all the others.
     */
    private List<DepartmentHorizontalScrollView> scrollViews;
    /**
     * Used only to post the scroll alignment, so it must be set through setListView before any row
     * is built.
     */
    private ListView listView;

    /**
     * Stored as the row's tag so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView textViewTaxCode;
        TextView textViewTaxType;
        TextView textViewTaxRate;
        TextView textViewTaxRounding;
        DepartmentHorizontalScrollView hScrollView;
        LinearLayout linearLayoutParent;
    }

    /**
     * Constructor
     * @param context : Context
     * @param mFragment : TaxFragment
     * @param List : Tax
     */
    public TaxAdapter(Context context,
                      TaxFragment mFragment, List<Tax> List) {
        mContext = context;
        fragment = mFragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTax = List;
        db = new TaxDB(mContext);
    }

    /**
     * Returns the number of Tax data.
     */
    @Override
    public int getCount() {
        return mTax.size();
    }

    /**
     * Find Tax data.
     */
    @Override
    public Object getItem(int position) {
        // An out-of-range position is logged and gives null instead of throwing. getView uses the
        // result without a null check, so positions must stay below getCount().
        Tax res = null;
        try {
            res = mTax.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.e("TaxAdapter", e.getMessage());
        }
        return res;
    }

    /**
     * Implements the ItemId of Tax data.
     */
    @Override
    public long getItemId(int position) {
        // The id is the list position itself, so it follows the order of mTax rather than any
        // field of the tax entry.
        return position;
    }

    /**
     * Create the row view for Tax data.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // Gets the instance of view and holder.
        final View v;
        ViewHolder holder = null;

        // A null convertView means no recycled row is offered, so the layout is inflated and its
        // child views are looked up once.
        if (convertView == null) {
            v = mInflater.inflate(R.layout.setting_tax_list_item, parent, false);

            TextView textViewTaxCode;
            TextView textViewTaxType;
            TextView textViewTaxRate;
            TextView textViewTaxRounding;
            DepartmentHorizontalScrollView hScrollView;
            LinearLayout linearLayoutParent;
            // A view of the wrong class raises ClassCastException, which is rethrown as
            // IllegalStateException so a layout mismatch fails on the first row. An id missing
            // from the layout gives a null field instead and is not caught here.
            try {
                textViewTaxCode = (TextView) v.findViewById(R.id.textViewTaxCode);
                textViewTaxType = (TextView) v.findViewById(R.id.textViewTaxType);
                textViewTaxRate = (TextView) v.findViewById(R.id.textViewTaxRate);
                textViewTaxRounding = (TextView) v.findViewById(R.id.textViewTaxRounding);
                hScrollView =
                        (DepartmentHorizontalScrollView) v.findViewById(R.id.hScrollView);
                linearLayoutParent =
                        (LinearLayout) v.findViewById(R.id.linearLayoutParent);
            } catch (ClassCastException e) {
                throw new IllegalStateException("TextView's id is not setted", e);
            }
            holder = new ViewHolder();
            holder.textViewTaxCode = textViewTaxCode;
            holder.textViewTaxType = textViewTaxType;
            holder.textViewTaxRate = textViewTaxRate;
            holder.textViewTaxRounding = textViewTaxRounding;
            holder.hScrollView = hScrollView;
            holder.linearLayoutParent = linearLayoutParent;
            // The new row's scroll view is registered and aligned before the tag is set. The
            // alignment is posted, so it runs after the row is added to scrollViews.
            addScrollView(holder, hScrollView);
            v.setTag(holder);
        } else {
            v = convertView;
            // A recycled row keeps its old scroll offset, so it is aligned again to the shared
            // offset before new data is bound.
            holder = (ViewHolder) convertView.getTag();
            // Move all of column to the position.
            moveHScrollToPos(holder, null);
        }

        // Gets the Tax data.
        Tax tax = (Tax) getItem(position);
        // One row height from TaxSize.HEIGHT is used for all four cells, so the columns stay the
        // same height.
        final int px = TaxSize.HEIGHT.px(mContext);

        // Set Tax code.
        holder.textViewTaxCode.setText(
                StringLibrary.fillCharLeft(tax.getTaxCode(), 3, '0'));
        // Each cell gets new layout params with its own TaxSize width on every bind, so new and
        // recycled rows are sized the same way.
        holder.textViewTaxCode.setLayoutParams(
                getLayoutParams(TaxSize.CODE_WIDTH.px(mContext), px));

        // Set Tax type.
        holder.textViewTaxType.setText(
                db.buildTaxType().getAsString(tax.getTaxType()));
        // buildTaxType() is called again for every row bound. Its result turns the stored type
        // value into the displayed text.
        holder.textViewTaxType.setLayoutParams(
                getLayoutParams(TaxSize.TAXTYPE_WIDTH.px(mContext), px));

        // Set Tax Rate.
        holder.textViewTaxRate.setText(RegisterPercent.format(tax.getTaxRate()));
        holder.textViewTaxRate.setLayoutParams(
                getLayoutParams(TaxSize.RATE_WIDTH.px(mContext), px));

        // Set Tax Rounding.
        holder.textViewTaxRounding.setText(
                db.buildTaxRounding().getAsString(tax.getTaxRounding()));
        holder.textViewTaxRounding.setLayoutParams(
                getLayoutParams(TaxSize.ROUND_WIDTH.px(mContext), px));

        // Changes the gravity for Arabic (rate to the left, the others to the right).
        final String lang = Locale.getDefault().getLanguage();
        // Only the "ar" language changes gravity. In every other locale the cells keep the gravity
        // from the layout.
        if (lang.equals("ar")) {
            holder.textViewTaxCode.setGravity(Gravity.RIGHT);
            holder.textViewTaxType.setGravity(Gravity.RIGHT);
            holder.textViewTaxRate.setGravity(Gravity.LEFT);
            holder.textViewTaxRounding.setGravity(Gravity.RIGHT);
        }

        // Set the listener of clicking.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                fragment.onItemClick((AdapterView) parent, v, position, clickedView.getId());
            }
        };
        // One listener is shared by all four cells. It passes the clicked cell's view id as the
        // last argument, so the fragment can tell which column was tapped at the captured
        // position.
        holder.textViewTaxCode.setOnClickListener(ocl);
        holder.textViewTaxType.setOnClickListener(ocl);
        holder.textViewTaxRate.setOnClickListener(ocl);
        holder.textViewTaxRounding.setOnClickListener(ocl);

        // Set the listener of Long clicking.
        View.OnLongClickListener olcl = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickedView) {
                fragment.onItemLongClick((AdapterView) parent, v, position, clickedView.getId());
                // Returning false leaves the long press unconsumed, so the framework may still
                // deliver the normal click when the finger is lifted.
                return false;
            }
        };
        holder.textViewTaxCode.setOnLongClickListener(olcl);
        holder.textViewTaxType.setOnLongClickListener(olcl);
        holder.textViewTaxRate.setOnLongClickListener(olcl);
        holder.textViewTaxRounding.setOnLongClickListener(olcl);

        return v;
    }

    /**
     * Add Scroll view.
     */
    private void addScrollView(final ViewHolder holder,
                               DepartmentHorizontalScrollView v) {
        // The scroll view gets the fragment first. Then alignment is posted, and then the view is
        // added to the shared list, which is in place by the time the posted alignment runs.
        v.setFragment(fragment);
        moveHScrollToPos(holder, v);
        scrollViews.add(v);
    }

    /**
     * Get the scroll view.
     */
    public List<DepartmentHorizontalScrollView>
            getScrollViews() {
        // Returns the shared list itself, so changes a caller makes affect later alignment.
        return scrollViews;
    }

    /**
     * Set the scroll view.
     */
    public void setScrollViews(
            List<DepartmentHorizontalScrollView> scrollViews) {
        this.scrollViews = scrollViews;
    }

    /**
     * All of column moves to the specified position, after it adds new View.
     */
    private void moveHScrollToPos(final ViewHolder holder,
                                  final DepartmentHorizontalScrollView v) {
        // The alignment is posted instead of run at once, so it happens on the UI thread after the
        // current getView returns and the row is attached.
        listView.post(new Runnable() {

            @Override
            public void run() {
                // The offset is read from the first registered view, so the list must hold at
                // least one entry. Each registered view, and the holder's own scroll view, is
                // moved to that x with vertical offset 0.
                int x = scrollViews.get(0).getScrollX();
                for (DepartmentHorizontalScrollView s : scrollViews) {
                    if (holder != null) {
                        holder.hScrollView.scrollTo(x, 0);
                    } else {
                        if (v != null) {
                            v.scrollTo(x, 0);
                        }
                    }
                    s.scrollTo(x, 0);
                }
            }
        });
    }

    /**
     * Set List view.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * setting the layout parameter of column.
     */
    public static LinearLayout.LayoutParams getLayoutParams(int width, int height) {
        // Shared static helper. It builds fixed-size LinearLayout params, for example width from
        // TaxSize.CODE_WIDTH and height from TaxSize.HEIGHT.
        return new LinearLayout.LayoutParams(width, height);
    }
}
