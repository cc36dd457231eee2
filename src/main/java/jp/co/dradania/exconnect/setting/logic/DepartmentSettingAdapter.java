/*
 * Supplies the rows of a department settings list. Each row shows code, name, unit price, taxable
 * status, group link and POP link inside a horizontal scroll view, and the group and POP columns
 * are hidden on EY200JP and EY201. getView inflates a new row or reuses a recycled one, caches its
 * views in a ViewHolder, binds the Department at that position and sends taps and long presses to
 * DepartmentFragment. Each newly inflated row's scroll view joins a shared list, and
 * moveHScrollToPos lines every row up with the first one's horizontal offset. setScrollViews and
 * setListView must be called before the first getView.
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
import jp.co.dradania.exconnect.setting.DepartmentFragment;
import jp.co.dradania.exconnect.setting.bean.Department;
import jp.co.dradania.exconnect.setting.component.DepartmentDB;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;

/**
 * Department setting adapter.
 */
public class DepartmentSettingAdapter extends BaseAdapter {

    private Context mContext;
    private DepartmentFragment fragment;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored by reference, so getCount and getItem read it directly rather
     * than reading a snapshot.
     */
    private List<Department> mDepartments;

    private RegSetType mRegSetType = RegSetType.NONE;
    /** Department DB. */
    private final DepartmentDB db;
    /** Scroll View. */
    private List<DepartmentHorizontalScrollView> scrollViews;
    /** Department List view. */
    private ListView listView;

    /**
     * Constructor of DepartmentSettingAdapter class.
     *
     * @param context          Context.
     * @param departmentFragment    PLU/Dept fragment.
     * @param departments           Departments.
     */
    public DepartmentSettingAdapter(Context context, DepartmentFragment departmentFragment,
                                    List<Department> departments) {
        mContext = context;
        fragment = departmentFragment;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDepartments = departments;
        // The register type is read once here; it decides which columns are hidden, how the unit
        // price is formatted and which POP lookup is used.
        mRegSetType = RegConnectInfo.checkRegSetType();
        db = new DepartmentDB(context);
    }

    @Override
    public int getCount() {
        return mDepartments.size();
    }

    @Override
    public Object getItem(int position) {
        Department item = null;
        try {
            // An out-of-range position is logged and gives null instead of throwing, so callers
            // get null for such positions.
            item = mDepartments.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ItemSettingLeftAdapter", e.getMessage());
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids follow list order rather than staying with an
        // item.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no recycled row, so one layout is inflated for every register
        // type and adjusted below; otherwise the cached holder is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.setting_department_list_item, parent, false);
            TextView textViewDepartCode;
            TextView textViewDepartCharacter;
            TextView textViewDepartUnitPrice;
            TextView textViewDepartTaxableStatus;
            TextView textViewDepartGroupLink;
            TextView textViewDepartPopLink;
            FrameLayout frameLayoutTaxableStatusPartition;
            FrameLayout frameLayoutGroupLinkPartition;
            DepartmentHorizontalScrollView hScrollView;
            LinearLayout linearLayoutParent;
            try {
                textViewDepartCode = (TextView) view.findViewById(R.id.textViewDepartCode);
                textViewDepartCharacter = (TextView) view.findViewById(R.id.textViewDepartCharacter);
                textViewDepartUnitPrice = (TextView) view.findViewById(R.id.textViewDepartUnitPrice);
                textViewDepartTaxableStatus = (TextView) view.findViewById(R.id.textViewDepartTaxableStatus);
                textViewDepartGroupLink = (TextView) view.findViewById(R.id.textViewDepartGroupLink);
                textViewDepartPopLink = (TextView) view.findViewById(R.id.textViewDepartPopLink);
                frameLayoutTaxableStatusPartition = (FrameLayout) view.findViewById(R.id.frameLayoutDepartTaxableStatusPartition);
                frameLayoutGroupLinkPartition = (FrameLayout) view.findViewById(R.id.frameLayoutDepartGroupLinkPartition);

                hScrollView = (DepartmentHorizontalScrollView) view.findViewById(R.id.hScrollView);
                linearLayoutParent = (LinearLayout) view.findViewById(R.id.linearLayoutParent);


            } catch (ClassCastException e) {
                // If a view in the layout has the wrong type, the ClassCastException is rethrown
                // as IllegalStateException so that the error points at the layout.
                throw new IllegalStateException(
                        "TextView's id is not setted", e);
            }

            holder = new ViewHolder();
            holder.textViewDepartCode = textViewDepartCode;
            holder.textViewDepartCharacter = textViewDepartCharacter;
            holder.textViewDepartUnitPrice = textViewDepartUnitPrice;
            holder.textViewDepartTaxableStatus = textViewDepartTaxableStatus;
            holder.textViewDepartGroupLink = textViewDepartGroupLink;
            holder.textViewDepartPopLink = textViewDepartPopLink;
            // Only newly inflated rows are changed here; because the register type is fixed for
            // this adapter, recycled rows already have the same visibility.
            if (RegSetType.EY200JP == mRegSetType
                || RegSetType.EY201 == mRegSetType) {
                //EY-200JP or EY-201
                textViewDepartGroupLink.setVisibility(View.GONE);
                textViewDepartPopLink.setVisibility(View.GONE);
                frameLayoutTaxableStatusPartition.setVisibility(View.GONE);
                frameLayoutGroupLinkPartition.setVisibility(View.GONE);
            }
            holder.hScrollView = hScrollView;
            holder.linearLayoutParent = linearLayoutParent;
            // Registering the new row's scroll view also queues an alignment, so the row appears
            // at the list's current horizontal offset.
            addScrollView(holder, hScrollView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled row is lined up again with the offset of the first registered scroll view
            // once the posted runnable runs.
            moveHScrollToPos(holder, null);
        }

        Department item = (Department) getItem(position);

        int width = getWidth(mContext);
        int height = DepartmentSettingSize.HEIGHT.px(mContext);

        // The code is passed through StringLibrary.fillCharLeft with length 3 and fill character
        // '0' before it is shown.
        String code = StringLibrary.fillCharLeft(item.getCode(), 3, '0');
        holder.textViewDepartCode.setText(code);

        width = DepartmentSettingSize.CODE_WIDTH.px(mContext);
        holder.textViewDepartCode.setLayoutParams(getLayoutParams(width, height));

        holder.textViewDepartCharacter.setText(item.getCharacter());

        // The name column takes the width left over by the fixed columns, as worked out in
        // getWidth.
        width = getWidth(mContext);
        holder.textViewDepartCharacter.setLayoutParams(getLayoutParams(width, height));

        // The unit price is formatted by RegisterCurrency according to the register type.
        String strUnitPrice = RegisterCurrency.format(item.getUnitPrice(), mRegSetType);
        holder.textViewDepartUnitPrice.setText(strUnitPrice);

        width = DepartmentSettingSize.UNITPRICE_WIDTH.px(mContext);
        holder.textViewDepartUnitPrice.setLayoutParams(getLayoutParams(width, height));

        // The stored taxable status is shown through the lookup from
        // DepartmentDB.buildTaxableStatus, not as the raw value.
        holder.textViewDepartTaxableStatus.setText(db.buildTaxableStatus().getAsString(item.getTaxableStatus()));

        width = DepartmentSettingSize.TAXSTATUS_WIDTH.px(mContext);
        holder.textViewDepartTaxableStatus.setLayoutParams(getLayoutParams(width, height));

        holder.textViewDepartGroupLink.setText(db.buildGroup().getAsString(item.getGroupLink()));
        // The group link column uses the same leftover width as the name column.
        width = getWidth(mContext);
        holder.textViewDepartGroupLink.setLayoutParams(getLayoutParams(width, height));

        // EY220JP uses its own POP lookup, and every other register type shares buildPOP.
        if (RegSetType.EY220JP == mRegSetType) {
            holder.textViewDepartPopLink.setText(db.buildPOPEY220().getAsString(
                                                                        item.getPopLink()));
        } else {
            holder.textViewDepartPopLink.setText(db.buildPOP().getAsString(item.getPopLink()));
        }
        width = DepartmentSettingSize.POPIMAGE_WIDTH.px(mContext);
        holder.textViewDepartPopLink.setLayoutParams(getLayoutParams(width, height));

        // Under an Arabic locale the text columns are right-aligned, except the unit price, which
        // is set to the left.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            holder.textViewDepartCode.setGravity(Gravity.RIGHT);
            holder.textViewDepartCharacter.setGravity(Gravity.RIGHT);
            holder.textViewDepartUnitPrice.setGravity(Gravity.LEFT);
            holder.textViewDepartTaxableStatus.setGravity(Gravity.RIGHT);
            holder.textViewDepartGroupLink.setGravity(Gravity.RIGHT);
            holder.textViewDepartPopLink.setGravity(Gravity.RIGHT);
        }


        // The row view is captured so that the listeners, which run later, can report the whole
        // row and not just the tapped child.
        final View one = view;
        // View click listener
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped column view's id is passed as the id argument, so the fragment learns
                // which column was touched.
                fragment.onItemClick((AdapterView<?>) parent, one, position, v.getId());
            }
        };

        holder.textViewDepartCode.setOnClickListener(onClickListener);
        holder.textViewDepartCharacter.setOnClickListener(onClickListener);
        holder.textViewDepartUnitPrice.setOnClickListener(onClickListener);
        holder.textViewDepartTaxableStatus.setOnClickListener(onClickListener);
        holder.textViewDepartGroupLink.setOnClickListener(onClickListener);
        holder.textViewDepartPopLink.setOnClickListener(onClickListener);

        // View long click listener
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                fragment.onItemLongClick(
                        (AdapterView<?>) parent,
                        one,
                        position,
                        v.getId()
                );
                // Returning true consumes the long press, so no click follows on release; unlike
                // the clerk list, every column here gets the long-press listener.
                return true;
            }
        };
        holder.textViewDepartCode.setOnLongClickListener(onLongClickListener);
        holder.textViewDepartCharacter.setOnLongClickListener(onLongClickListener);
        holder.textViewDepartUnitPrice.setOnLongClickListener(onLongClickListener);
        holder.textViewDepartTaxableStatus.setOnLongClickListener(onLongClickListener);
        holder.textViewDepartGroupLink.setOnLongClickListener(onLongClickListener);
        holder.textViewDepartPopLink.setOnLongClickListener(onLongClickListener);

        return view;
    }

    private void addScrollView(ViewHolder holder, DepartmentHorizontalScrollView hScrollView) {
        hScrollView.setFragment(fragment);
        moveHScrollToPos(holder, hScrollView);
        // The list only grows, and recycled rows are not added again because this runs only for
        // newly inflated rows.
        scrollViews.add(hScrollView);
    }

    public List<DepartmentHorizontalScrollView> getScrollViews() {
        return scrollViews;
    }

    public void setScrollViews(List<DepartmentHorizontalScrollView> scrollViews) {
        this.scrollViews = scrollViews;
    }

    public void setListView(ListView plist) {
        listView = plist;
    }

    /**
     * Move the scroll position.
     *
     * @param holder  Holder.
     * @param hScrollView   Scroll View
     */
    private void moveHScrollToPos(final ViewHolder holder, final DepartmentHorizontalScrollView hScrollView) {
        // The work is posted to the list view's queue, so it runs after the current call returns
        // and after any row registered just before it has been added.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // This expects at least one registered scroll view; addScrollView adds its view
                // before the posted runnable can run.
                int scrollX = scrollViews.get(0).getScrollX();
                for (DepartmentHorizontalScrollView sv : scrollViews) {
                    // When a holder is given, its scroll view is moved; otherwise the given scroll
                    // view is moved. Then each registered scroll view is moved to the same offset.
                    if (holder != null) {
                        holder.hScrollView.scrollTo(scrollX, 0);
                    } else if (hScrollView != null) {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                    sv.scrollTo(scrollX, 0);
                }
            }
        });
    }

    /**
     * Works out the width left for a stretchable column: screen width minus the code and unit
     * price columns minus 3 px, never below NAME_WIDTH. At 160 dpi on a 1280 px screen this is
     * 1280 − (80 + 117 + 3) = 1080 px, while on a 360 px screen 360 − 200 = 160 is raised to 200.
     */
    public static int getWidth(Context context) {
        int minusWidth = DepartmentSettingSize.CODE_WIDTH.px(context) +
                        DepartmentSettingSize.UNITPRICE_WIDTH.px(context) + 3;
        int width = context.getResources().getDisplayMetrics().widthPixels -
                        minusWidth;
        if (width < DepartmentSettingSize.NAME_WIDTH.px(context)) {
            width = DepartmentSettingSize.NAME_WIDTH.px(context);
        }
        return width;
    }

    /**
     * Get LayoutParams.
     *
     * @param width   Width.
     * @param height  Height.
     * @return get layout param.
     */
    public static LinearLayout.LayoutParams getLayoutParams(int width, int height) {
        // These are fixed-size pixel layout params; each column in a row gets the same height.
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Class for holding view.
     */
    private class ViewHolder {
        /**
         * These are the child views found once per inflated row, so rebinding a recycled row skips
         * the findViewById lookups.
         */
        TextView textViewDepartCode;
        TextView textViewDepartCharacter;
        TextView textViewDepartUnitPrice;
        TextView textViewDepartTaxableStatus;
        TextView textViewDepartGroupLink;
        TextView textViewDepartPopLink;
        DepartmentHorizontalScrollView hScrollView;
        LinearLayout linearLayoutParent;
    }
}
