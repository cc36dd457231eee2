/*
 * Binds a list of Data items to navigation rows, each a label with a left icon. Each row's colours
 * and icon come from two flags: whether its position equals the stored selection index and whether
 * the item is disabled. Calling setSelection stores a new index and redraws the list, which moves
 * the highlight. The region type is read once in the constructor and decides whether the row at
 * index 7 is hidden.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.model.Data;

public class LeftNavAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Data> items;
    /**
     * Index of the highlighted row, compared with each position in getView; it starts at 0, so the
     * first row is highlighted until setSelection is called.
     */
    private int selection;
    private RegSetType mRegSetType = RegSetType.NONE;

    public LeftNavAdapter(Context context, ArrayList<Data> items) {
        this.context = context;
        this.items = items;
        // Read only here, so a later change of region type is not seen by this adapter instance.
        mRegSetType = RegConnectInfo.checkRegSetType();
    }

    public int isSelection() {
        return selection;
    }

    public void setSelection(int i) {
        selection = i;

        // Redraws every visible row, so the old row loses its highlight and the new one gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Data getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Row views are recycled, which is why each branch below resets visibility, text
            // colour, icon and background instead of relying on the inflated defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.left_nav_item, null);
        }

        Data item = getItem(position);
        TextView tv = convertView.findViewById(R.id.lbl);
        tv.setText(item.getTexts()[0]);
        // Reset first because a recycled view may have been hidden while it showed position 7.
        tv.setVisibility(View.VISIBLE);
        if(!mRegSetType.isJP()){
            // Outside the JP region the eighth row (index 7) is hidden, but it still counts in
            // getCount and keeps its position.
            if(position == 7)
                tv.setVisibility(View.GONE);
        }

        // アラビア語に設定されている場合は右寄せ
        if (Locale.getDefault().getLanguage().equals("ar")) {
            // Gravity is only set here, so a non-Arabic locale keeps whatever gravity the layout
            // or a recycled view already has.
            tv.setGravity(Gravity.RIGHT);
        }

        if (selection == position) {
            // getResources()[1] is the icon for the selected state and [0] the icon for the
            // unselected state.
            if (item.isDisabled()) {
                tv.setTextColor(context.getResources().getColor(R.color.main_blue_dk));

                Drawable icon_on = context.getDrawable(item.getResources()[1]);
                // mutate() gives this row its own drawable state, so the SRC_ATOP tint does not
                // spread to other users of the same icon resource.
                icon_on.mutate().setColorFilter(context.getResources().getColor(R.color.main_blue_dk), PorterDuff.Mode.SRC_ATOP);
                tv.setCompoundDrawablesWithIntrinsicBounds(icon_on, null, null, null);

                convertView.setBackgroundColor(context.getResources().getColor(R.color.main_blue));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.white));
                tv.setCompoundDrawablesWithIntrinsicBounds(item.getResources()[1], 0, 0, 0);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.main_blue));
            }
        } else {
            if (item.isDisabled()) {
                tv.setTextColor(context.getResources().getColor(R.color.main_color_lt));

                Drawable icon_off = context.getDrawable(item.getResources()[0]);
                icon_off.mutate().setColorFilter(context.getResources().getColor(R.color.main_color_lt), PorterDuff.Mode.SRC_ATOP);
                tv.setCompoundDrawablesWithIntrinsicBounds(icon_off, null, null, null);

                // Clears any selected-row background left on a recycled view.
                convertView.setBackgroundResource(0);
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.main_blue_lt));
                tv.setCompoundDrawablesWithIntrinsicBounds(item.getResources()[0], 0, 0, 0);
                convertView.setBackgroundResource(0);
            }
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

}
