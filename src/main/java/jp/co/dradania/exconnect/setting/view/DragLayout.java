/*
 * A movable, resizable container: init inflates a frame of eight edge and corner handle buttons
 * around a container, and addDragView puts the content view inside; handles and content all use
 * this class as touch listener. On down the current bounds and raw touch point are saved; each
 * move turns the raw delta into diffX/diffY, lets a handle-specific method update the saved bounds
 * and clamp them to the parent, then movePos rebuilds the layout params from those bounds plus the
 * remaining diff. Two fingers on the content scale it by finger distance. Touches are also
 * reported to the fragment as click or long press, and when the handles are hidden every touch is
 * reported as a click.
 */
package jp.co.dradania.exconnect.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.setting.PopFilterFragment;

/**
 * 内部に他のViewを取り込む、ドラッグして大きさを変更するためのViewクラスです. <br>
 */
public class DragLayout extends RelativeLayout implements View.OnTouchListener {
	/** 最小の幅 */
	static final private int MIN_WIDTH = 200;
	/** 最小の高さ */
	static final private int MIN_HEIGHT = 200;
	/** 現在のドラッグの状態 */
	enum MoveDirection {
		/** 中心 */
		CENTER, 
		/** マルチタッチ */
		POINTER, 
		/** 上下左右 */
		OTHER,
	}
	/** クリックを通知するFragment */
	private PopFilterFragment fragment;
	/** 外部クラス返却イベント */
	public interface OnDragLayoutListener {
		/**
		 * クリックされたときに呼び出すメソッド
		 * @param view クリックされたview
		 */
		void OnDragLayoutClick(View view);
		
		/**
		 * 長押しされたときに呼び出すメソッド
		 * @param view クリックされたview
		 */
		void OnDragLayoutLongClick(View view);
	}
	/** 親クラスの幅 */
	private int parentWidth;
	/** 親クラスの高さ */
	private int parentHeight;
	/** 最小の高さ */
	private int minheight;
	/** 最大の幅 */
	private int maxwidth;
	/** 内部のView */
	private View view;
	/** ドラッグを開始したとき */
	private long startTime;
	/** ボタンの表示用判定 */
	private int visibility;
	/** X座標 */
	private float downX;
	/** Y座標 */
	private float downY;
	/** 前の状態でのX座標成分 */
	private int lastX;
	/** 前の状態でのY座標成分 */
	private int lastY;
	/** 前の状態でのBottom成分 */
	private int oldBottom;
	/** 前の状態でのTop成分 */
	private int oldTop;
	/** 前の状態でのLeft成分 */
	private int oldLeft;
	/** 前の状態でのRight成分 */
	private int oldRight;
	/** X座標の移動量 */
	private int diffX;
	/** Y座標の移動量 */
	private int diffY;
	/** ポインタ用古い距離 */
	private float oldDistance;
	/** 移動方向 */
	private MoveDirection moveDirection;
	/** ボタンを管理するためのMap */
	private Map<Integer, Button> buttonMaps;
	/**
	 * inflate with attachToRoot true returns the root passed in, so this holds this layout itself
	 * and lookups search its inflated children.
	 */
	private View rootView;
	/** コンストラクタ */
	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/** コンストラクタ */
	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public DragLayout(Context context) {
		super(context);
		init(context);
	}
	
	public void setFragment(PopFilterFragment fragment) {
		this.fragment = fragment;
	}
	
	/** 初期化メソッド */
	private void init(Context context) {
		maxwidth = 0;
		minheight = MIN_HEIGHT;
		LayoutInflater inflate = LayoutInflater.from(context);
		rootView = inflate.inflate(R.layout.setting_draglayout, this, true);
		// Starts VISIBLE so touches resize and move rather than being reported as clicks.
		visibility = VISIBLE;
		buttonMaps = new HashMap<Integer, Button>();
		// 左４つのボタン
		Button buttonLeftTop = (Button) rootView.findViewById(R.id.buttonLeftTop);
		Button buttonLeft = (Button) rootView.findViewById(R.id.buttonLeft);
		Button buttonLeftBottom = (Button) rootView.findViewById(R.id.buttonLeftBottom);
		buttonLeftTop.setOnTouchListener(this);
		buttonLeft.setOnTouchListener(this);
		buttonLeftBottom.setOnTouchListener(this);
		// 上下２つのボタン
		Button buttonTop = (Button) rootView.findViewById(R.id.buttonTop);
		Button buttonBottom = (Button) rootView.findViewById(R.id.buttonBottom);
		buttonTop.setOnTouchListener(this);
		buttonBottom.setOnTouchListener(this);
		// 右４つのボタン
		Button buttonRightTop = (Button) rootView.findViewById(R.id.buttonRightTop);
		Button buttonRight = (Button) rootView.findViewById(R.id.buttonRight);
		Button buttonRightBottom = (Button) rootView.findViewById(R.id.buttonRightBottom);
		buttonRightTop.setOnTouchListener(this);
		buttonRight.setOnTouchListener(this);
		buttonRightBottom.setOnTouchListener(this);
		// Keyed by id; in this class the map is only walked to change handle visibility.
		buttonMaps.put(R.id.buttonLeftTop, buttonLeftTop);
		buttonMaps.put(R.id.buttonLeft, buttonLeft);
		buttonMaps.put(R.id.buttonLeftBottom, buttonLeftBottom);
		buttonMaps.put(R.id.buttonTop, buttonTop);
		buttonMaps.put(R.id.buttonBottom, buttonBottom);
		buttonMaps.put(R.id.buttonRightTop, buttonRightTop);
		buttonMaps.put(R.id.buttonRight, buttonRight);
		buttonMaps.put(R.id.buttonRightBottom, buttonRightBottom);
	}
	
	/**
	 * ボタンの可視状態を変更するためのメソッド
	 * @param visibility
	 */
	public void changeButtonVisibleStatus(int visibility) {
		// Also gates onTouch: any value other than VISIBLE turns every touch into a click report.
		this.visibility = visibility;
		for (Button button : buttonMaps.values()) {
			button.setVisibility(visibility);
		}
	}
	
	/** ドラッグで使うViewを追加 */
	public void addDragView(View v) {
		// Each call adds another child to the container, but only the latest one is kept in view
		// and passed to the fragment callbacks.
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linearLayoutContainer);
		layout.addView(v);
		view = v;
		view.setOnTouchListener(this);
	}
	
	/** 内部に扱うViewを取得 */
	public View getView() {
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's last laid-out size is read here, and stays 0 until the parent has been laid
		// out; every bottom and right clamp uses these values.
		ViewGroup parentLayout = (ViewGroup)this.getParent();
		if (parentLayout != null) {
			parentWidth = parentLayout.getWidth();
			parentHeight = parentLayout.getHeight();
		}
	}
	
	/**
	 * ドラッグ時の処理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This runs for every event, so one tap on hidden handles reports a click on down, on each
		// move and on up.
		if ((fragment != null) && (visibility != VISIBLE)) {
			fragment.OnDragLayoutClick(view);
			return false;
		}
		
		// Masking drops the pointer index bits, so a second finger's down and up match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		int action = (event.getAction() & MotionEvent.ACTION_MASK);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			initOriCoordinate(event); // 今ある位置を格納
			// A handle id gives OTHER; the content view, or any other id, gives CENTER.
			moveDirection = dragDirection(v.getId());
			// イベント開始時間格納
			downX = event.getRawX();
			downY = event.getRawY();
			// Start position and time are the reference for the click and long-press thresholds.
			startTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_MOVE:
			// 一つ前の状態と比較して決める
			int currentX = (int) event.getRawX();
			int currentY = (int) event.getRawY();
			// Raw screen coordinates are used because the view moves under the finger; for example
			// last 100 and current 112 give diffX 12.
			diffX = currentX - lastX;
			diffY = currentY - lastY;
			lastX = currentX;
			lastY = currentY;
			// 加工
			readjustSize(v.getId(), event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// マルチタッチの場合設定
			initOriCoordinate(event);
			moveDirection = MoveDirection.POINTER;
			// Baseline distance that dragPointer divides by to get the pinch ratio.
			oldDistance = getDistance(event); // ２点間の距離を取得
			break;
		case MotionEvent.ACTION_POINTER_UP:
			moveDirection = MoveDirection.CENTER;
			// The pointer that stays is index 1 when index 0 lifts, otherwise 0; its raw position
			// is rebuilt as its local coordinate plus the primary pointer's raw-minus-local
			// offset, so the next move has no jump, and the mode returns to CENTER for one-finger
			// dragging.
			int keepIndex = (event.getActionIndex() == 0) ? 1 : 0;
			lastX = (int) (event.getX(keepIndex) + event.getRawX() - event.getX());
			lastY = (int) (event.getY(keepIndex) + event.getRawY() - event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// Up returns the click result and skips the long-press check below.
			return onClick(event);
		default:
			break;
		}
		// Runs after down, move and pointer events, so a finger held still past 300 ms reports a
		// long press again on each later move.
		onLongClick(event);
		return false;
	}
	
	/** クリック判定を行う */
	private boolean onClick(MotionEvent event) {
		if (fragment == null) {
			return false;
		}
		// Click means under 5 px in both axes and under 300 ms: moving 3 and -2 px in 150 ms
		// reports a click and returns false; anything else returns true.
		float movedX = event.getRawX() - downX;
		float movedY = event.getRawY() - downY;
		float times = System.currentTimeMillis() - startTime;
		// 一定の範囲、かつ一定の時間間隔であることを確認
		if ((Math.abs(movedX) < 5) && (Math.abs(movedY) < 5) && (times < 300)) {
			fragment.OnDragLayoutClick(view);
			return false;
		}
		return true;
	}
	
	/** 長押しの判定を行う */
	private void onLongClick(MotionEvent event) {
		long onTouchEndTime = System.currentTimeMillis();
		if (fragment == null) {
			return;
		}
		float movedX = event.getRawX() - downX;
		float movedY = event.getRawY() - downY;
		float times = onTouchEndTime - startTime;
		// Same 5 px limit but over 300 ms; exactly 300 ms counts as neither click nor long press.
		if ((Math.abs(movedX) < 5) && (Math.abs(movedY) < 5) && (300 < times)) {
			fragment.OnDragLayoutLongClick(view);
		}
	}

	private MoveDirection dragDirection(int id) {
		switch(id) {
		case R.id.buttonLeftTop:
		case R.id.buttonLeft:
		case R.id.buttonLeftBottom:
		case R.id.buttonTop:
		case R.id.buttonBottom:
		case R.id.buttonRightTop:
		case R.id.buttonRight:
		case R.id.buttonRightBottom:
			return MoveDirection.OTHER;
		default:
			break;
		}
		return MoveDirection.CENTER;
	}
	
	/**
	 * サイズの加工判定のメソッド
	 */
	private void readjustSize(int id, MotionEvent event) {
		// Each handle moves only its own edges; the content view is moved or pinched, and movePos
		// always applies the result.
		switch (id) {
		// 左角
		case R.id.buttonLeftTop:
			dragLeftTop();
			break;
		// 左
		case R.id.buttonLeft:
			dragLeft();
			break;
		// 左下
		case R.id.buttonLeftBottom:
			dragLeftBottom();
			break;
		// 下
		case R.id.buttonBottom:
			dragBottom();
			break;
		// 上
		case R.id.buttonTop:
			dragTop();
			break;
		//右上角
		case R.id.buttonRightTop:
			dragRightTop();
			break;
		//右
		case R.id.buttonRight:
			dragRight();
			break;
		//右下
		case R.id.buttonRightBottom:
			dragRightBottom();
			break;
		// 中央部分
		default:
			if (moveDirection == MoveDirection.POINTER) {
				dragPointer(event);
			} else {
				dragCenter();
			}
			break;
		}
		movePos();
	}
	
	/** デフォルトサイズを設定 */
	public void setDefaultSize(int width, int height) {
		// Assumes the current layout params are RelativeLayout params; the centering rule lasts
		// only until movePos replaces the params.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		params.width = width;
		params.height = height;
		params.addRule(CENTER_IN_PARENT);
		this.setLayoutParams(params);
	}
	
	/** 初期位置を設定 */
	private void initOriCoordinate(MotionEvent event) {
		// 今ある位置を格納
		oldTop = getTop();
		oldBottom = getBottom();
		oldLeft = getLeft();
		oldRight = getRight();
		// 位置情報を格納
		lastX = (int) event.getRawX();
		lastY = (int) event.getRawY();
	}
	
	/**
	 * ２つの指の距離を取得する 
	 * @param event
	 * @return
	 */
	private float getDistance(MotionEvent event) {
		// Needs at least two pointers, since indexes 0 and 1 are read.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * ポインタードラッグ時の処理 
	 * @param event
	 */
	private void dragPointer(MotionEvent event) {
		float newDistance = getDistance(event);
		// Old distance 100, new 120 and width 400 give ratio 1.2, diffwidth 80 and moveX 80/50 =
		// 1, so each side grows by 1 px per move.
		float ratio = newDistance / oldDistance;
		int diffwidth = (int) (((oldRight - oldLeft) * ratio) - (oldRight - oldLeft));
		int diffheigth = (int) (((oldBottom - oldTop) * ratio) - (oldBottom - oldTop));
		int affect = 50; // 速度影響係数
		int moveX = diffwidth / affect;
		int moveY = diffheigth / affect;
		// Fingers under 10 px apart change nothing.
		if (newDistance >= 10) {
			// 左
			diffX = -moveX; 
			dragLeft();
			// The later right, top and bottom steps reset diffX and diffY, so the left and top
			// shifts are saved here and restored at the end for movePos to move the margins.
			int shiftX = diffX;
			// 右
			diffX = moveX;
			dragRight();
			// 上
			diffY = -moveY;
			dragTop();
			int shiftY = diffY;
			// 下
			diffY = moveY;
			dragBottom();
			diffX = shiftX;
			diffY = shiftY;
		}
	}

	/** 左上移動判定 */
	private void dragLeftTop() {
		// Both edges keep their diff so movePos shifts the margins with them; an edge pushed past
		// 0 is pinned at 0 and its diff cleared.
		oldLeft += diffX;
		oldTop += diffY;
		if (oldLeft < 0) {
			setLeft(0);
			oldLeft = 0;
			resetDiffX();
		}
		if (oldTop < 0) {
			setTop(0);
			oldTop = 0;
			resetDiffY();
		}
	}
	
	/** 左移動判動 */
	private void dragLeft() {
		oldLeft += diffX;
		if (oldLeft < 0) {
			setLeft(0);
			oldLeft = 0;
			resetDiffX();
		}
		// diffX stays so the left margin follows the edge; diffY is cleared because the vertical
		// position must not change.
		resetDiffY();
	}
	
	/** 左下移動判定 */
	private void dragLeftBottom() {
		oldLeft += diffX;
		if (oldLeft < 0) {
			setLeft(0);
			oldLeft = 0;
			resetDiffX();
		}
		oldBottom += diffY;
		// The bottom edge is capped at the parent height; moving it must not shift the top margin,
		// so diffY is cleared.
		if (parentHeight <= oldBottom) {
			oldBottom = parentHeight;
		}
		resetDiffY();
	}
	
	/** 上移動判定 */
	private void dragTop() {
		oldTop += diffY;
		if (oldTop <= 0) {
			setTop(0);
			oldTop = 0;
			resetDiffY();
		}
		resetDiffX();
	}
	
	/** 下移動判定 */
	private void dragBottom() {
		oldBottom += diffY;
		if (parentHeight <= oldBottom) {
			oldBottom = parentHeight;
		} 
		resetDiffXY();
	}
	
	/** 右上移動判定 */
	private void dragRightTop() {
		// The right edge grows without moving the left margin, so diffX is cleared; its only limit
		// is the max width in movePos.
		oldRight += diffX;
		oldTop += diffY;
		if (oldTop < 0) {
			setTop(0);
			oldTop = 0;
			resetDiffY();
		}
		resetDiffX();
	}
	
	/** 右移動判定 */
	private void dragRight() {
		oldRight += diffX;
		resetDiffXY();
	}
	
	/** 右下移動判定 */
	private void dragRightBottom() {
		oldRight += diffX;
		oldBottom += diffY;
		if (parentHeight <= oldBottom) {
			oldBottom = parentHeight;
		} 
		resetDiffXY();
	}
	
	/** 中央部移動判定 */
	private void dragCenter() {
		// Moves the whole box by the diff and keeps its size at the parent edges; with parentWidth
		// 1000, left 695, width 300 and diffX 15, right would be 1010, so diffX is cleared and the
		// view stops at 695 rather than moving flush to the edge.
		int left = getLeft() + diffX;
		int top = getTop() + diffY;
		int right = getRight() + diffX;
		int bottom = getBottom() + diffY;
		if (top <= 0) {
			top = 0;
			bottom = 0 + getHeight();
			resetDiffY();
		}
		if (parentHeight <= bottom) {
			bottom = parentHeight;
			top = parentHeight - getHeight();
			resetDiffY();
		}
		if (left <= 0) {
			left = 0;
			right = 0 + getWidth();
			resetDiffX();
		}
		if (parentWidth <= right) {
			right = parentWidth;
			left = parentWidth - getWidth();
			resetDiffX();
		}
		oldLeft = left;
		oldTop = top;
		oldRight = right;
		oldBottom = bottom;
	}
	
	/** 移動処理 */
	private void movePos() {
		// Size comes from the saved bounds and position from the current position plus whatever
		// diff the drag step left, so a cleared diff keeps that side in place.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((oldRight - oldLeft),(oldBottom - oldTop));
		// The limits apply only while resizing (handles or pinch); a center drag keeps the current
		// size.
		if (moveDirection != MoveDirection.CENTER) {
			if (params.width <= MIN_WIDTH) {
				params.width = MIN_WIDTH;
				resetDiffX();
			}
			// maxwidth 0 disables the cap; maxwidth 800, oldLeft 100 and oldRight 850 give width
			// 700.
			if ((0 < maxwidth)&&(maxwidth < oldRight)) {
				params.width = maxwidth - oldLeft;
				resetDiffX();
			}
			if (params.height <= minheight) {
				params.height = minheight;
				resetDiffY();
			}
		}
		params.topMargin = (getTop() + diffY);
		params.leftMargin = (getLeft() + diffX);
		// New params carry no rules, so from here on the position comes only from the margins.
		setLayoutParams(params);
	}
	
	/** diffXのreset */
	private void resetDiffX() {
		diffX = 0; 
	}

	/** diffYのreset */
	private void resetDiffY() {
		diffY = 0; 
	}

	/** diffXYのreset */
	private void resetDiffXY() {
		diffX = 0;
		diffY = 0;
	}

	/** ボタンの可視状態を返す */
	public int getButtonVisibility() {
		return visibility;
	}
	
	/**
	 * 最小サイズを変更するメソッド
	 * <font color="red">高さのみしか設定できません</font>
	 * @param height
	 */
	public void setMinHeight(int height) {
		// Can only lower the minimum: 150 gives 150, while 250 gives 200.
		if (height < MIN_HEIGHT) {
			minheight = height;
		} else {
			minheight = MIN_HEIGHT;
		}
	}
	
	/**
	 * 最大表示幅を変更するメソッド
	 * @param width
	 */
	public void setMaxWidth(int width) {
		// 0 or less leaves the width uncapped in movePos.
		this.maxwidth = width;
	}
	
}
