/*
 * SwipeRefreshLayout that decides whether a pull may start a refresh by asking the table's cell
 * RecyclerView whether it can still scroll up; setCellRecyclerView must be called to link that
 * view.
 */
package jp.co.dradania.exconnect.salestable;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.evrencoskun.tableview.adapter.recyclerview.CellRecyclerView;

import jp.co.dradania.exconnect.diary.util.CommonUtils;

public class TableViewSwipeRefreshLayout extends SwipeRefreshLayout {

    Context mContext;
    CellRecyclerView mCellRecyclerView;

    public TableViewSwipeRefreshLayout(Context context) {
        super(context);
        mContext = context;
        mCellRecyclerView = null;
    }

    public TableViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCellRecyclerView = null;
    }

    public void setCellRecyclerView(CellRecyclerView cellRecyclerView) {
        mCellRecyclerView = cellRecyclerView;
    }

    @Override
    public boolean canChildScrollUp() {
        // Until a cell view is linked this returns false, so the pull gesture is always allowed;
        // -1 asks whether the list can still scroll toward its top.
        if (!CommonUtils.isNull(mCellRecyclerView)) {
            return mCellRecyclerView.canScrollVertically(-1);
        }
        return false;
    }
}
