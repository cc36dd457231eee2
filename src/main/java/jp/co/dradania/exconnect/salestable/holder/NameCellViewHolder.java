package jp.co.dradania.exconnect.salestable.holder;

import android.view.View;

/**
 * Name Cell View Holder: a text cell on the name cell layout.
 */
public class NameCellViewHolder extends CellViewHolder {

    /**
     * Constructor
     *
     * @param itemView View
     */
    public NameCellViewHolder(View itemView) {
        super(itemView);
    }
}
