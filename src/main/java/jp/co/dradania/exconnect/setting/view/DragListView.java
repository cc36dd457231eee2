/*
 * A ListView where a long press, when drag is enabled, picks the row under the last down point; on
 * the following up or cancel the list gets a cancel and the fragment is told the picked row, the
 * row under the finger and whether it counts as a drop. setFragment must receive a fragment that
 * implements OnLongClickFinish.
 */
package jp.co.dradania.exconnect.setting.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragListView extends ListView{
	public interface OnLongClickFinish {
		void OnLongClickFinish(int start, int end, boolean im);
	}
	
	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private boolean enableDrag;
	private Fragment fragment;
	/** 長押しで掴んだ行（掴んでいなければ INVALID_POSITION） */
	private int dragPosition = INVALID_POSITION;
	private int downX, downY;

	/** 行の長押し：押した位置の行を掴む。離した行へのコピーは OnLongClickFinish に渡す。 */
	public void onLongClick() {
		if (enableDrag) {
			// Uses the down point saved by dispatchTouchEvent; off any row this stays
			// INVALID_POSITION and no drag starts.
			dragPosition = pointToPosition(downX, downY);
		}
	}
	public void setEnableDrag(boolean f) {
		enableDrag = f;
	}
	public void setFragment(Fragment activity) {
		fragment = activity;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		} else if (dragPosition != INVALID_POSITION
				&& (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			int from = dragPosition;
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Picked row 2 released on 5 gives (2, 5, true); release on 2, off any row, or a
			// cancel gives false.
			boolean drop = ev.getAction() == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from;
			// Cleared before the callback so the next gesture starts without a picked row.
			dragPosition = INVALID_POSITION;
			// 掴んだ行のクリックにならないよう取り消して渡す
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			((OnLongClickFinish) fragment).OnLongClickFinish(from, to, drop);
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}
