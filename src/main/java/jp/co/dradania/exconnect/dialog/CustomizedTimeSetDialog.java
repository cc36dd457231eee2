/*
 * Builds a MaterialDialog holding a TimePicker and keeps the picked time as an HHmm string. The
 * constructor stores the title and start time, then initialize sets up the picker, title, buttons
 * and alignment on this builder. The caller still has to build or show the dialog. Each picker
 * change rewrites settime, which getSetTime returns.
 */
package jp.co.dradania.exconnect.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;

import jp.co.dradania.exconnect.R;

public class CustomizedTimeSetDialog extends MaterialDialog.Builder {
	Dialog dialog;
	TimePicker time_set_dialog_time_timepicker;

	private DialogInterface.OnDismissListener dismissListener = null;
	private MaterialDialog.SingleButtonCallback okButtonClickListener = null;
	private MaterialDialog.SingleButtonCallback cancelButtonClickListener = null;
	String mTitle = "";
	private String settime = "";
	private Context mContext=null;


	/**
	 * getMinutes must be null, empty, or start with four digits in HHmm form, because initialize
	 * parses it by position.
	 */
	public CustomizedTimeSetDialog(Context context,String mTitle2, String getMinutes) {
		super(context);
		mContext=context;
		mTitle=mTitle2;
		settime=getMinutes;
		initialize(context);
	}


	private void initialize(Context context) {
		this.customView(R.layout.layout_time_set_dialog, true);
		time_set_dialog_time_timepicker = (TimePicker) this.customView.findViewById(R.id.time_set_dialog_time_timepicker);

		// The system 12/24 setting picks the picker mode: "12" gives a 12-hour picker, and any
		// other value or no value gives a 24-hour one.
		String timezone = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		if(timezone != null && timezone.equals("12")){
			time_set_dialog_time_timepicker.setIs24HourView(false);
		}
		else{
			time_set_dialog_time_timepicker.setIs24HourView(true);
		}

		if(mTitle!=null && mTitle.length()!=0) {
			title(mTitle);
		} else {
			title("");
		}

		time_set_dialog_time_timepicker.setOnTimeChangedListener(
			new TimePicker.OnTimeChangedListener() {
			   @Override
			   public void onTimeChanged(TimePicker view, int seekHour, int seekMinute) {
				  // Kept in HHmm form; for example, 9:05 becomes "0905".
				  settime =  getTimeStr(seekHour,seekMinute);
			   }
			}
		);
		// 値がセットされている場合、その情報を表示
		if(settime!=null && settime.length()>0) {
			// Example: "0730" gives hour 7 and minute 30. A string shorter than four characters
			// throws here.
			String hour = settime.substring(0, 2);
			String minute = settime.substring(2, 4);
			time_set_dialog_time_timepicker.setHour(Integer.valueOf(hour));
			time_set_dialog_time_timepicker.setMinute(Integer.valueOf(minute));
		}

		positiveText(context.getString(R.string.dialog_button_ok));
		onPositive(okButtonClickListener);
		negativeText(context.getString(R.string.dialog_button_cancel));
		onNegative(cancelButtonClickListener);

		// For a default language of "ar", the title, content and buttons are aligned to the end
		// side.
		if(Locale.getDefault().getLanguage().equals("ar")) {
			titleGravity(GravityEnum.END);
			contentGravity(GravityEnum.END);
			buttonsGravity(GravityEnum.END);
		}
	}

	/**
	 * 時間・分より時刻文字列（HHmm）を返す。
	 * @param hour
	 * @param minute
	 * @return 時刻文字列（HHmm）
	 */
	private String getTimeStr(int hour,int minute) {
		// Each part is zero-padded to two digits, so (13, 5) gives "13" + "05" = "1305".
		String timestr="";
		String hourstr="";
		if(hour<10) {
			hourstr+="0";
		}
		hourstr+=String.valueOf(hour);
		timestr+=hourstr;

		String minutestr="";
		if(minute<10) {
			minutestr+="0";
		}
		minutestr+=String.valueOf(minute);
		timestr+=minutestr;
		return timestr;
	}
	
	/**
	 * Returns the constructor's start string until the picker reports a change.
	 */
	public String getSetTime() {
		return settime;
	}
	
}
