/*
 * Displays a money cell in the sales table: setData formats a Long as currency, using the register
 * set type captured when the holder was built, then resets the cell width so the row is measured
 * again.
 */
package jp.co.dradania.exconnect.salestable.holder;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.common.RegisterFormats;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;

/**
 * Money Cell View Holder.
 */
public class MoneyCellViewHolder extends AbstractViewHolder {

    private static final String LOG_TAG = MoneyCellViewHolder.class.getSimpleName();
    private final LinearLayout cell_container;
    private final TextView cell_textview;
    /**
     * NONE is only the starting value; the constructor replaces it with the result of
     * RegConnectInfo.checkRegSetType().
     */
    private RegSetType mRegSetType =  RegSetType.NONE;

    /**
     * Constructor
     *
     * @param itemView View
     */
    public MoneyCellViewHolder(View itemView) {
        super(itemView);
        this.cell_textview = (TextView) itemView.findViewById(R.id.cell_data);
        this.cell_container = (LinearLayout) itemView.findViewById(R.id.cell_container);
        // The set type is read once per holder, so each holder keeps the value it was created
        // with.
        mRegSetType = RegConnectInfo.checkRegSetType();
    }

    /**
     * @param data data
     */
    public void setData(Object data) {
        Log.d(LOG_TAG, "RegisterFormats.S_CURRENCY.formatLong((Long) data);");
        // data must be a Long or null; null skips formatting and leaves the previous text in
        // place.
        if (data != null) {
            // Unlike the count cell, the currency format also takes the set type.
            String value = RegisterFormats.S_CURRENCY.formatLong((Long) data, mRegSetType);
            this.cell_textview.setText(value);
        }

        //foreach time, the length may have changed
        this.cell_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Setting WRAP_CONTENT before requestLayout lets the container shrink or grow to fit the
        // newly set text.
        this.cell_textview.requestLayout();
    }
}
