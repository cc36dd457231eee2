package jp.co.dradania.exconnect.salestable.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import jp.co.dradania.exconnect.R;

/**
 * Cell View Holder: shows the data as text.
 */
public class CellViewHolder extends AbstractViewHolder {

    private final LinearLayout cell_container;
    private final TextView cell_textview;

    /**
     * Constructor
     *
     * @param itemView View
     */
    public CellViewHolder(View itemView) {
        super(itemView);
        this.cell_textview = (TextView) itemView.findViewById(R.id.cell_data);
        this.cell_container = (LinearLayout) itemView.findViewById(R.id.cell_container);
    }

    /**
     * @param data data; null shows an empty cell
     */
    public void setData(Object data) {
        this.cell_textview.setText(data == null ? "" : String.valueOf(data));

        //foreach time, the length may have changed
        this.cell_container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        this.cell_textview.requestLayout();
    }
}
