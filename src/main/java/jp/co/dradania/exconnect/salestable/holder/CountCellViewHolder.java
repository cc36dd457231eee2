/*
 * Displays a quantity cell in the sales table: setData formats a Long through the quantity format
 * and then resets the cell width so the row is measured again.
 */
package jp.co.dradania.exconnect.salestable.holder;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterFormats;

/**
 * Count Cell View Holder.
 */
public class CountCellViewHolder extends AbstractViewHolder {

    private static final String LOG_TAG = CountCellViewHolder.class.getSimpleName();
    private final LinearLayout cell_container;
    private final TextView cell_textview;

    /**
     * Constructor
     *
     * @param itemView View
     */
    public CountCellViewHolder(View itemView) {
        super(itemView);
        // Both views come from the cell layout and are kept for reuse across setData calls.
        this.cell_textview = (TextView) itemView.findViewById(R.id.cell_data);
        this.cell_container = (LinearLayout) itemView.findViewById(R.id.cell_container);
    }

    /**
     * @param data data
     */
    public void setData(Object data) {
        // The log message is a fixed string and does not include the value.
        Log.d(LOG_TAG, "RegisterFormats.S_QTY.formatLong((Long) data);");
        // data must be a Long or null; null leaves the current text as it is, while the width
        // below is still reset.
        if (data != null) {
            String value = RegisterFormats.S_QTY.formatLong((Long) data);
            this.cell_textview.setText(value);
        }

        //foreach time, the length may have changed
        this.cell_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // WRAP_CONTENT lets the container size itself to the new text, and requestLayout makes
        // that change take effect.
        this.cell_textview.requestLayout();
    }
}
