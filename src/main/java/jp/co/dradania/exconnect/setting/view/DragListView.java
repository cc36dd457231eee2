package jp.co.dradania.exconnect.setting.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragListView extends ListView{
	public interface OnLongClickFinish {
		void OnLongClickFinish(int start, int end, boolean im);
	}
	
	/**
	 * Only the layout-inflation constructor exists, so this view must be created with an
	 * AttributeSet.
	 */
	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void onLongClick() {
	}
	public void setEnableDrag(boolean f) {
	}
	public void setFragment(Fragment activity) {
	}

}
