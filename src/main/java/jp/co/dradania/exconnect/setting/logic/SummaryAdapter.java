/*
 * Binds RegisterSummary entries to list rows. Title rows are drawn as short section headers; other
 * rows show a check icon, a coloured status text and an arrow. Taps become Message objects sent to
 * the fragment through sendUiMessage: what 2003 from the check icon, and 2002 from the name,
 * status or arrow, each with the entry's index in arg1. Because rows are recycled, every bind
 * resets visibility, height, background and the view tags that the shared click handler reads.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.bean.RegisterSummary;

public class SummaryAdapter extends BaseAdapter implements View.OnClickListener {

    private class ViewHolder {
        ImageView checkButton;
        TextView textViewSummaryName;
        TextView textViewSummaryStatus;
        ImageView textViewSummaryArrowImage;
        Drawable rowBackground;
    }

    private List<RegisterSummary> listTag = null;

    private LayoutInflater inflater;
    private Context context;
    private final CustomFragment fragment;

    public SummaryAdapter(Context context, CustomFragment fragment, List<RegisterSummary> tags) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listTag = tags;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return this.listTag.size();
    }

    @Override
    public Object getItem(int position) {
        return this.listTag.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View rowView;
        ViewHolder viewHolder = null;
        // The name, status and arrow views get this adapter as their listener once, at inflation,
        // while the check icon gets a fresh listener on every bind.
        if (convertView == null) {
            rowView = this.inflater.inflate(R.layout.setting_summary_item, parent, false);

            ImageView checkButton;
            TextView textViewSummaryName;
            TextView textViewSummaryStatus;
            ImageView textViewSummaryArrowImage;

            try {
                checkButton = (ImageView) rowView.findViewById(R.id.imageButtonSummaryCheck);
                textViewSummaryName = (TextView) rowView.findViewById(R.id.textViewSummaryName);
                textViewSummaryStatus = (TextView) rowView.findViewById(R.id.textViewSummaryStatus);
                textViewSummaryArrowImage = (ImageView) rowView.findViewById(R.id.textViewSummaryArrowImage);
            } catch (Exception e) {
                throw new IllegalStateException("TextView's id is not setted", e);
            }
            viewHolder = new ViewHolder();
            viewHolder.checkButton = checkButton;
            viewHolder.textViewSummaryName = textViewSummaryName;
            viewHolder.textViewSummaryStatus = textViewSummaryStatus;
            viewHolder.textViewSummaryArrowImage = textViewSummaryArrowImage;
            // The layout's original background is kept so an item row can restore it after the
            // same view was last drawn as a title with the section colour.
            viewHolder.rowBackground = rowView.getBackground();
            viewHolder.textViewSummaryName.setOnClickListener(this);
            viewHolder.textViewSummaryStatus.setOnClickListener(this);
            viewHolder.textViewSummaryArrowImage.setOnClickListener(this);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        RegisterSummary bean = (RegisterSummary) this.getItem(position);
        // These tags carry the entry index that onClick reads; they are refreshed on every bind
        // because a recycled view may still hold another entry's index.
        viewHolder.textViewSummaryName.setTag(bean.getIndex());
        if (Locale.getDefault().getLanguage().equals("ar")) {
            // Arabic rows get 120 px of right padding and other rows 5 px of left padding; the
            // values are raw pixels, not converted from dp.
            viewHolder.textViewSummaryName.setPadding(0, 0, 120, 0);
        } else {
            viewHolder.textViewSummaryName.setPadding(5, 0, 0, 0);
        }

        viewHolder.textViewSummaryStatus.setTag(bean.getIndex());
        viewHolder.textViewSummaryArrowImage.setTag(bean.getIndex());

        // event
        viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up again at tap time by the captured position, and tapping a
                // title entry sends nothing.
                RegisterSummary bean = (RegisterSummary) SummaryAdapter.this.getItem(position);
                if (!bean.isTitle()) {
                    Message message = Message.obtain();
                    // Check / uncheck request
                    message.what = 2003;
                    message.arg1 = bean.getIndex();
                    SummaryAdapter.this.fragment.sendUiMessage(message);
                }

            }
        });

        // data
        boolean isTitle = bean.isTitle();
        boolean isSelected = bean.isSelected();
        String status = bean.getStatus();
        viewHolder.textViewSummaryName.setText(bean.getName());
        ViewGroup.LayoutParams params = rowView.getLayoutParams();
        // The height is reset to 40 dp on every bind by changing the row's own LayoutParams, so a
        // recycled view that was a 30 dp title row does not keep that height.
        int paramHeight = this.convertDpToPx(40);
        params.height = paramHeight;
        // Title rows hide the check and arrow as INVISIBLE, so both still take up space. They show
        // a fixed header status in black on the section background.
        if (isTitle) {
            viewHolder.checkButton.setVisibility(View.INVISIBLE);
            viewHolder.textViewSummaryStatus.setText(this.context.getString(R.string.text_summary_list_section1_status));
            viewHolder.textViewSummaryStatus.setTextColor(this.context.getColor(R.color.black));
            rowView.setBackgroundColor(this.context.getColor(R.color.color_summary_section_background));
            params.height = this.convertDpToPx(30);
            rowView.setLayoutParams(params);
            viewHolder.textViewSummaryArrowImage.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.checkButton.setVisibility(View.VISIBLE);
            rowView.setBackground(viewHolder.rowBackground);

            // Only these five status strings change the text and colour; any other value,
            // including null, leaves both as they were from the row's last binding.
            if ("RECEIVESUCCESS".equals(status)) {
                viewHolder.textViewSummaryStatus.setText(this.context.getString(R.string.text_summary_list_status_receive_success));
                viewHolder.textViewSummaryStatus.setTextColor(this.context.getColor(R.color.color_summary_receive_send_success));

            } else if ("RECEIVEERROR".equals(status)) {
                viewHolder.textViewSummaryStatus.setText(this.context.getString(R.string.text_summary_list_status_receive_error));
                viewHolder.textViewSummaryStatus.setTextColor(this.context.getColor(R.color.color_summary_receive_send_error));

            } else if ("NOTSEND".equals(status)) {
                viewHolder.textViewSummaryStatus.setText(this.context.getString(R.string.text_summary_list_status_not_send));
                viewHolder.textViewSummaryStatus.setTextColor(this.context.getColor(R.color.color_summary_not_send));

            } else if ("SENDSUCCESS".equals(status)) {
                viewHolder.textViewSummaryStatus.setText(this.context.getString(R.string.text_summary_list_status_send_success));
                viewHolder.textViewSummaryStatus.setTextColor(this.context.getColor(R.color.color_summary_receive_send_success));

            } else if ("SENDERROR".equals(status)) {
                viewHolder.textViewSummaryStatus.setText(this.context.getString(R.string.text_summary_list_status_send_error));
                viewHolder.textViewSummaryStatus.setTextColor(this.context.getColor(R.color.color_summary_receive_send_error));

            }

            if (isSelected) {
                viewHolder.checkButton.setImageResource(R.drawable.btn_check_on);
            } else {
                viewHolder.checkButton.setImageResource(R.drawable.btn_check_off);
            }
            viewHolder.textViewSummaryArrowImage.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView is used here as a list position, so an entry's index must equal
        // its place in the list.
        int index = (Integer) v.getTag();
        RegisterSummary bean = (RegisterSummary) this.getItem(index);
        if (!bean.isTitle()) {
            final Message message = Message.obtain();
            // Go to detail request
            message.what = 2002;
            message.arg1 = index;
            this.fragment.sendUiMessage(message);
        }

    }

    private int convertDpToPx(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 30 dp at
        // density 1.33 gives 39.9, then 40.4, then 40.
        return (int) (dp * this.context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
