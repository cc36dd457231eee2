/*
 * Inflates the license layout, sets the action bar title through the hosting CustomActivity, and
 * fills the text view with the license string resource.
 */
package jp.co.dradania.exconnect.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;

/**
 * オープンソースライセンス画面のクラス。
 * アプリが使用しているライブラリのライセンス表記を表示する。
 */
public class OssFragment extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_oss, container, false);
        ((CustomActivity) getActivity()).setActionBarTitle(getString(R.string.oss_title));

        TextView textView = (TextView) view.findViewById(R.id.oss_textview);
        textView.setText(getString(R.string.oss_license_text));
        return view;
    }

    @Override
    protected CalendarType getCalendarType() {
        // Reports INVISIBLE to CustomFragment as this screen's calendar type.
        return CalendarType.INVISIBLE;
    }

    // 機種切替対応
    @Override
    protected void onMachineChanged() {
        // do nothing
    }
}
