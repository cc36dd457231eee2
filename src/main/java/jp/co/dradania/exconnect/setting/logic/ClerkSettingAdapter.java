/*
 * Supplies the rows of a clerk settings list. Each row shows a clerk's code, name and password,
 * plus a permission column on every register type except EY220JP, all inside a horizontal scroll
 * view. getView inflates a new row or reuses a recycled one, caches its child views in a
 * ViewHolder, binds the Clerk at that position and forwards taps to ClerkFragment. Each newly
 * inflated row's scroll view is added to a shared list, and moveHScrollToPos lines every row up
 * with the first one's horizontal offset. setScrollViews and setListView must both be called
 * before the first getView, because registration adds to that list and alignment posts through the
 * list view.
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
import jp.co.dradania.exconnect.common.StringLibrary;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.setting.ClerkFragment;
import jp.co.dradania.exconnect.setting.bean.Clerk;
import jp.co.dradania.exconnect.setting.component.ClerkDB;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;

/**
 * Clerk setting adapter.
 */
public class ClerkSettingAdapter extends BaseAdapter {

    private Context mContext;
    private ClerkFragment fragment;
    private LayoutInflater mInflater;
    /**
     * The caller's list is stored by reference, so getCount and getItem read it directly rather
     * than reading a snapshot.
     */
    private List<Clerk> mClerk;
    /** Clerk List view. */
    private ListView listView;
    /** Clerk DB. */
    private final ClerkDB db;
    /** Register type. */
    private RegSetType regSetType;
    /** Scroll View. */
    private List<DepartmentHorizontalScrollView> scrollViews;
    /**
     * Constructor of ClerkSettingAdapter class.
     *
     * @param context          Context.
     * @param clerkFragment    Clerk fragment.
     * @param clerks           Clerks.
     */
    public ClerkSettingAdapter(Context context, ClerkFragment clerkFragment,
                               List<Clerk> clerks) {
        mContext = context;
        fragment = clerkFragment;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClerk = clerks;
        db = new ClerkDB(context);
        // The register type is read once here; it picks the row layout and decides whether the
        // permission column exists, so a different register needs a new adapter.
        regSetType = RegConnectInfo.checkRegSetType();

    }

    @Override
    public int getCount() {
        return mClerk.size();
    }

    @Override
    public Object getItem(int position) {
        Clerk item = null;
        try {
            // An out-of-range position is logged and gives null instead of throwing, so callers
            // get null for such positions.
            item = mClerk.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ItemSettingLeftAdapter", e.getMessage());
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids follow list order and do not stay with an item
        // when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final ViewHolder holder;
        // A null view means there is no recycled row to reuse, so a row is inflated and its holder
        // built; otherwise the holder stored in the view's tag is reused.
        if (view == null) {

            // EY220JP gets its own row layout, and the rest of this method treats that layout as
            // having no permission column.
            if (regSetType == RegSetType.EY220JP) {
                view = mInflater.inflate(R.layout.setting_clerk_list_item_ey220, parent, false);
            }  else {
                view = mInflater.inflate(R.layout.setting_clerk_list_item, parent, false);
            }
            TextView textViewClerkCode;
            TextView textViewClerkName;
            TextView textViewClerkPassword;
            TextView textViewClerkPermission;
            DepartmentHorizontalScrollView hScrollView;
            LinearLayout linearLayoutParent;
            // If a view in the layout has the wrong type, the ClassCastException is rethrown as
            // IllegalStateException so that the error points at the layout.
            try {
                textViewClerkCode = (TextView) view.findViewById(R.id.textViewClerkCode);
                textViewClerkName = (TextView) view.findViewById(R.id.textViewClerkName);
                textViewClerkPassword = (TextView) view.findViewById(R.id.textViewClerkPassword);
                if (regSetType != RegSetType.EY220JP) {
                    textViewClerkPermission = (TextView) view.findViewById(R.id.textViewClerkPermission);
                    textViewClerkPermission.setVisibility(View.VISIBLE);
                } else {
                    // This stays null on EY220JP, and every later use of the permission view is
                    // guarded by the same register-type test.
                    textViewClerkPermission = null;
                }
                hScrollView = (DepartmentHorizontalScrollView) view.findViewById(R.id.hScrollView);
                linearLayoutParent = (LinearLayout) view.findViewById(R.id.linearLayoutParent);


            } catch (ClassCastException e) {
                throw new IllegalStateException(
                        "TextView's id is not setted", e);
            }

            holder = new ViewHolder();
            holder.textViewClerkCode = textViewClerkCode;
            holder.textViewClerkName = textViewClerkName;
            holder.textViewClerkPassword = textViewClerkPassword;
            if (regSetType != RegSetType.EY220JP) {
                holder.textViewClerkPermission = textViewClerkPermission;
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

        Clerk item = (Clerk) getItem(position);

        // Sizes come from dp constants that are converted once and then cached per constant; for
        // example, HEIGHT is 33 dp, which at 240 dpi becomes (int)(33 × 1.5) = 49 px.
        int height = ClerkSettingSize.HEIGHT.px(mContext);

        // The code is passed through StringLibrary.fillCharLeft with length 3 and fill character
        // '0' before it is shown.
        String code = StringLibrary.fillCharLeft(item.getCode(), 3, '0');
        holder.textViewClerkCode.setText(code);

        int width = ClerkSettingSize.CODE_WIDTH.px(mContext);
        holder.textViewClerkCode.setLayoutParams(getLayoutParams(width, height));

        String character = item.getCharacter();
        holder.textViewClerkName.setText(character);
        width = ClerkSettingSize.NAME_WIDTH.px(mContext);
        holder.textViewClerkName.setLayoutParams(getLayoutParams(width, height));

        String password = item.getClerkPassword();
        holder.textViewClerkPassword.setText(password);
        width = ClerkSettingSize.SECRETNO_WIDTH.px(mContext);
        holder.textViewClerkPassword.setLayoutParams(getLayoutParams(width, height));

        if (regSetType != RegSetType.EY220JP) {
            width = ClerkSettingSize.OPERATION_WIDTH.px(mContext);
            holder.textViewClerkPermission.setLayoutParams(getLayoutParams(width, height));

            String clerkPermission = item.getClerkPermission();
            // The stored permission value is shown through the lookup built by
            // ClerkDB.buildPermission, not as the raw value.
            holder.textViewClerkPermission.setText(db.buildPermission().getAsString(clerkPermission));
        }

        // Under an Arabic locale the text columns are right-aligned; the permission column is
        // aligned only when it exists.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            holder.textViewClerkCode.setGravity(Gravity.RIGHT);
            holder.textViewClerkName.setGravity(Gravity.RIGHT);
            holder.textViewClerkPassword.setGravity(Gravity.RIGHT);
            if (regSetType != RegSetType.EY220JP) {
                holder.textViewClerkPermission.setGravity(Gravity.RIGHT);
            }
        }

        // The row view is captured so that the listeners, which run later, can report the whole
        // row and not just the tapped child.
        final View one = view;
        // View click listener
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped column view's id is passed as the id argument, so the fragment learns
                // which column was touched rather than getting a row id.
                fragment.onItemClick((AdapterView<?>) parent, one, position, v.getId());
            }
        };

        holder.textViewClerkCode.setOnClickListener(onClickListener);
        holder.textViewClerkName.setOnClickListener(onClickListener);
        holder.textViewClerkPassword.setOnClickListener(onClickListener);
        if (regSetType != RegSetType.EY220JP) {
            holder.textViewClerkPermission.setOnClickListener(onClickListener);
        }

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
                // Returning false leaves the long press unconsumed, so Android still delivers a
                // click on release; only the password column has this listener.
                return false;
            }
        };
        holder.textViewClerkPassword.setOnLongClickListener(onLongClickListener);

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
                // before the posted runnable can run, so that call always finds one.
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

    public void setListView(ListView plist) {
        listView = plist;
    }

    /**
     * Class for holding view.
     */
    private class ViewHolder {
        /**
         * These are the child views found once per inflated row, so rebinding a recycled row skips
         * the findViewById lookups.
         */
        TextView textViewClerkCode;
        TextView textViewClerkName;
        TextView textViewClerkPassword;
        TextView textViewClerkPermission;
        DepartmentHorizontalScrollView hScrollView;
        LinearLayout linearLayoutParent;
    }

    /**
     * These are fixed-size pixel layout params; each column gets the same height, so rows stay
     * even.
     */
    public static LinearLayout.LayoutParams getLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }
}
