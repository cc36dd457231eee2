/*
 * An auto-complete text field whose suggestion list opens on touch. Each touch event calls
 * showDropDown before normal handling. All three constructors set the threshold to 0, a value the
 * platform raises to 1.
 */
package jp.co.dradania.exconnect.diary.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ドロップダウンカスタムビュー
 */
public class CustomCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setThreshold(0);
    }

    public CustomCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setThreshold(0);
    }

    public CustomCompleteTextView(Context context) {
        super(context);
        this.setThreshold(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Runs for every MotionEvent, including moves and releases, not only the first press.
        showDropDown();
        return super.onTouchEvent(event);
    }
}
