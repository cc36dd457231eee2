/*
 * Dims a view to 0.6 alpha when a finger goes down and restores full alpha on up or cancel.
 */
package jp.co.dradania.exconnect.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチ中のViewを半透明にして押下を見せるタッチリスナー。
 * 全画面で1インスタンスを共有するため、状態は持たない。
 * イベントは消費しないので、クリック処理はそのまま動く。
 */
public class TouchEffect implements View.OnTouchListener {

    private static final float PRESSED_ALPHA = 0.6f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked strips the pointer index, so extra-finger down and up events fall
        // through to default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Disabled views are not dimmed on down, but up and cancel still reset alpha to 1.
                if (v.isEnabled()) {
                    v.setAlpha(PRESSED_ALPHA);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                break;
            default:
                break;
        }
        return false;
    }
}
