/*
 * Sales detail screen: inflates ej_detail and titles the framework action bar "Sales Detail" when
 * created.
 */
package jp.co.dradania.exconnect;

import android.app.ActionBar;
import android.os.Bundle;

import jp.co.dradania.exconnect.custom.CustomActivity;

public class FeedDetail extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ej_detail);
		ActionBar actionbar = getActionBar();
		actionbar.setTitle("Sales Detail");
	}
}
