/*
 * Shows a CustomizedLinkDialog with three messages taken from the launching intent, and finishes
 * the activity when either OK or the third text view is tapped.
 */
package jp.co.dradania.exconnect.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

public class ServiceDialogActivity extends FragmentActivity {

    private String regcode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String message01 = intent.getStringExtra("PARAM_MESSAGE01");
        String message02 = intent.getStringExtra("PARAM_MESSAGE02");
        String message03 = intent.getStringExtra("PARAM_MESSAGE03");

        regcode = intent.getStringExtra("PARAM_REGCODE");
		 
		// After a configuration change the fragment manager restores the dialog under this tag;
		// reusing it avoids a second copy, and the messages and listeners are set again on it
		// either way.
		CustomizedLinkDialog restored = (CustomizedLinkDialog) getSupportFragmentManager().findFragmentByTag("dialog_fragment");
		final CustomizedLinkDialog dialog = restored != null ? restored : new CustomizedLinkDialog();
		dialog.setMessages(message01,message02,message03,"");
		dialog.setOnOkButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(v.getContext(), "OK", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
		});
		dialog.setOnTextview03ClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(v.getContext(), "textview03", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
		});

		 // A restored dialog is already on screen, so only a newly created one is shown.
		 if (restored == null) {
			 dialog.show(getSupportFragmentManager(), "dialog_fragment");
		 }
		 // Not cancelable, so back or an outside touch won't close it; only the two listeners
		 // above close it and finish the activity.
		 dialog.setCancelable(false);
	}
}
