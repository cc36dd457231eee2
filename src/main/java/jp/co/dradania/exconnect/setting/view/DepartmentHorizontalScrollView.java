/*
 * A horizontal scroll view that, when touched, records itself as the fragment's touched view, and
 * while it is that view hands each new scroll position to the fragment instead of the default
 * scroll-change handling; flings are slowed by a fixed divisor. setFragment must be called before
 * the first touch or scroll, because both overrides dereference the stored fragment.
 */
package jp.co.dradania.exconnect.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import jp.co.dradania.exconnect.custom.CustomFragment;

/**
 * 水平方向のスクロールをするクラスです.<br>
 * 
 */
public class DepartmentHorizontalScrollView extends HorizontalScrollView {
	/** スクロールの最大速度を変える係数 */
	private static final int RATIO_SCROLL = 50;
	// クラス変数
	/** Activity */
	private CustomFragment activity = null;
	private Object result = null;
	
	/** コンストラクタ */
	public DepartmentHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/** コンストラクタ */
	public DepartmentHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public DepartmentHorizontalScrollView(Context context) {
		super(context);
		init();
	}
	
	/** 初期化処理 */
	private void init() {
		//ぼやけをなくす設定
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Together with OVER_SCROLL_NEVER this removes the edge glow and faded edges, so content
        // stays sharp up to the border.
        setFadingEdgeLength(0);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// タッチされたViewを登録
		((CustomFragment)activity).touchView = this;
        return super.onTouchEvent(ev);
    }

	/**
	 * When this view is the touched one, only left and top go to the fragment and the superclass
	 * is not called; otherwise the normal scroll-change path runs.
	 */
	@SuppressWarnings("deprecation")
	@Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		// タッチが登録されていたらスクロールイベントの伝播を止める。
		// 登録されていなければ通常通りスクロールする
		if (((CustomFragment)activity).touchView == this) {
            ((CustomFragment)activity).onScrollChanged(left, top);
		} else {
            super.onScrollChanged(left, top, oldLeft, oldTop);
        }
	}
	
	@Override
	public void fling(int velocityX) {
		// Integer division by 50: a fling of 5000 px/s becomes 100 px/s, and anything under 50
		// becomes 0.
		super.fling(velocityX / RATIO_SCROLL);
	}

	public void setFragment(CustomFragment fragment) {
		activity = fragment;
	}
}
