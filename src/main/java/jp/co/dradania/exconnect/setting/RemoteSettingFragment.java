/*
 * Android settings screen that shows three batch X/Z report options from the selected register's
 * file as check boxes, writes every change back, and sends or receives those settings. On
 * creation, and again on a machine change, records 1 and 4 of the file are read into a
 * BatchXZReportCode that the check boxes mirror. Each toggle writes the encoded code into both
 * records and raises the remote DB update flag. The send and receive buttons open a confirmation
 * dialog; a positive answer starts a transfer of report 29, and when it ends the flag is cleared,
 * with a reload after receiving.
 */
package jp.co.dradania.exconnect.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.regfile.logical.File029BATXZ;
import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.setting.component.RemoteDB;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.BatchXZReportCode;
import jp.co.dradania.exconnect.setting.logic.TransmissionReceptionDeal;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;

public class RemoteSettingFragment extends CustomFragment
		implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Shared state between the check box listener and dspReset; it is replaced on every reload, so
	 * always read it through this field.
	 */
	BatchXZReportCode batchXZReportCode;
	File029BATXZ file029BATXZ;
	private CheckBox checkBoxPLU;
	private CheckBox checkBoxTime;
	private CheckBox checkBoxGroup;

	/**
	 * Stays NONE until onCreateView asks RegConnectInfo for the register type.
	 */
	private RegSetType mRegSetType = RegSetType.NONE;


	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.setting_remote_setting_container, container, false);

		mRegSetType = RegConnectInfo.checkRegSetType();

		// ここにファイルの定義と読み込みを行う
		file029BATXZ = getFile029BATXZ();
		// Both records are read and fed into the same object in order, record 1 then record 4; how
		// the two codes combine is decided by setCode.
		file029BATXZ.setRecordNumber(1);
		String code1 = file029BATXZ.readBatchXZReportCode();
		file029BATXZ.setRecordNumber(4);
		String code2 = file029BATXZ.readBatchXZReportCode();

		batchXZReportCode = new BatchXZReportCode(mRegSetType);
		batchXZReportCode.setCode(code1);
		batchXZReportCode.setCode(code2);

		// initCheckBox reads the flags of batchXZReportCode, so it must run after the code object
		// above is built.
		initButton(v);
		initCheckBox(v);
		initTextView(v);

		RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.REMOTE.getIndex());
		return v;
	}

	private void initButton(View v) {
		Button buttonReceive = (Button) v.findViewById(R.id.buttonReceive);
		buttonReceive.setOnClickListener(this);
		Button buttonSend = (Button) v.findViewById(R.id.buttonSend);
		buttonSend.setOnClickListener(this);
		Button buttonSearch = (Button) v.findViewById(R.id.buttonSearch);
		buttonSearch.setVisibility(View.INVISIBLE);
		Button buttonTop = (Button) v.findViewById(R.id.buttonTop);
		buttonTop.setVisibility(View.INVISIBLE);
		Button buttonBottom = (Button) v.findViewById(R.id.buttonBottom);
		buttonBottom.setVisibility(View.INVISIBLE);
	}

	private void initCheckBox(View v) {

		checkBoxPLU = (CheckBox) v.findViewById(R.id.checkBoxPLU);
		checkBoxTime = (CheckBox) v.findViewById(R.id.checkBoxTime);
		checkBoxGroup = (CheckBox) v.findViewById(R.id.checkBoxGroup);

		// The checked state is set before the listeners are attached, so this first sync does not
		// write to the file.
		checkBoxPLU.setChecked(batchXZReportCode.isPLU);
		checkBoxTime.setChecked(batchXZReportCode.isHourly);
		checkBoxGroup.setChecked(batchXZReportCode.isGroup);

		checkBoxPLU.setOnCheckedChangeListener(this);
		checkBoxTime.setOnCheckedChangeListener(this);
		checkBoxGroup.setOnCheckedChangeListener(this);
	}

	private void initTextView(View v) {

		TextView textViewPLU = (TextView) v.findViewById(R.id.textViewPLU);
		TextView textViewTime = (TextView) v.findViewById(R.id.textViewTime);
		TextView textViewGroup = (TextView) v.findViewById(R.id.textViewGroup);

		// For an Arabic locale the labels get 420 pixels of right padding; all other locales get
		// none.
		if (Locale.getDefault().getLanguage().equals("ar")) {
			textViewPLU.setPadding(0, 0, 420, 0);
			textViewTime.setPadding(0, 0, 420, 0);
			textViewGroup.setPadding(0, 0, 420, 0);
		} else {
			textViewPLU.setPadding(0, 0, 0, 0);
			textViewTime.setPadding(0, 0, 0, 0);
			textViewGroup.setPadding(0, 0, 0, 0);
		}
	}


	/**
	 * Builds a fresh file handle for the currently selected register on each call, scanning the
	 * file before wrapping it.
	 */
	File029BATXZ getFile029BATXZ() {
		String cashRegisterCode = RegConnectInfo.getSelectRegCode();
		String regfilePath = RegisterSettings.getPath(cashRegisterCode);

		// レジファイルを取得
		FileAll fileAll = new FileAll(regfilePath);
		fileAll.scan(false);

		// 各種管理クラスを生成し返す
		return new File029BATXZ(fileAll);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
			case R.id.checkBoxPLU:
				// This guard returns without writing when the model already holds the value. When
				// dspReset calls setChecked while the listeners are attached, the flag fed back
				// already matches, so no file write or update flag results.
				if (batchXZReportCode.isPLU == isChecked) {
					return;
				}
				batchXZReportCode.isPLU = isChecked;
				break;

			case R.id.checkBoxTime:
				if (batchXZReportCode.isHourly == isChecked) {
					return;
				}
				batchXZReportCode.isHourly = isChecked;
				break;

			case R.id.checkBoxGroup:
				if (batchXZReportCode.isGroup == isChecked) {
					return;
				}
				batchXZReportCode.isGroup = isChecked;
				break;
		}

		// The same encoded value goes to records 1 and 4, matching the two records read at load
		// time.
		file029BATXZ.setRecordNumber(1);
		file029BATXZ.writeBatchXZReportCode(batchXZReportCode.writeDown());
		file029BATXZ.setRecordNumber(4);
		file029BATXZ.writeBatchXZReportCode(batchXZReportCode.writeDown());

		// リモートDBアップデート
		RemoteDB remoteDB = new RemoteDB(getActivity());
		// Marks a remote update as pending; remoteDBupdateOff clears it after a send or receive
		// finishes.
		remoteDB.update(true);
	}


	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		switch (id) {
			case R.id.buttonReceive:
				// The button id given to the dialog comes back as the id in
				// onWarningConfirmDialogResult, which chooses the transfer direction from it.
				new WarningConfirmDialog(this, id, getString(R.string.regsettingsreception_dialog_title),
						getString(R.string.regsettingsreception_dialog_message), false)
						.show();
				break;

			case R.id.buttonSend:
				new WarningConfirmDialog(this, id, getString(R.string.regsettingstransmission_dialog_title),
						getString(R.string.regsettingstransmission_dialog_message), false)
						.show();
				break;
		}

	}


	@Override
	public void changeMachine(int oldPosition, String regCode) {
		dspReset();
	}

	/**
	 * Repeats the load in onCreateView for the newly selected register and pushes the flags into
	 * the existing check boxes, so the view must already be created.
	 */
	private void dspReset() {

		// ここにファイルの定義と読み込みを行う
		file029BATXZ = null;
		batchXZReportCode = null;

		mRegSetType = RegConnectInfo.checkRegSetType();

		file029BATXZ = getFile029BATXZ();
		file029BATXZ.setRecordNumber(1);
		String code1 = file029BATXZ.readBatchXZReportCode();
		file029BATXZ.setRecordNumber(4);
		String code2 = file029BATXZ.readBatchXZReportCode();

		batchXZReportCode = new BatchXZReportCode(mRegSetType);
		batchXZReportCode.setCode(code1);
		batchXZReportCode.setCode(code2);

		checkBoxPLU.setChecked(batchXZReportCode.isPLU);
		checkBoxTime.setChecked(batchXZReportCode.isHourly);
		checkBoxGroup.setChecked(batchXZReportCode.isGroup);

	}

	@Override
	protected CalendarType getCalendarType() {
		return CalendarType.INVISIBLE;
	}

	/**
 	 * リモートDBアップデートフラグをOFFにする
 	 */
	private void remoteDBupdateOff(){
		// リモートDBアップデートOFF
		RemoteDB remoteDB = new RemoteDB(getActivity());
		remoteDB.update(false);
	}

	@Override
	public void onWarningConfirmDialogResult(int id, DialogAction which) {
		if (which != DialogAction.POSITIVE) {
			return;
		}

		// 1: 送信, 2: 受信
		int transmissionReceptionType=0;

		switch( id ){
			case R.id.buttonReceive:
				transmissionReceptionType = 2;
				break;
			case R.id.buttonSend:
				transmissionReceptionType = 1;
				break;
		}

		// Any other dialog id leaves the type at 0, and no transfer starts.
		if((transmissionReceptionType == 1) ||
				(transmissionReceptionType == 2)) {

			// 送受信処理
			TransmissionReceptionDeal transmissionReceptionDeal = new TransmissionReceptionDeal(getContext());
			// Only report 29 is transferred.
			int[] reportNumbers = new int[]{29};

			transmissionReceptionDeal.setcallBackSettingReceiveTask(null);

			transmissionReceptionDeal.setcallBackReceiveEndTask(new TransmissionReceptionDeal.CallBackTask() {
				@Override
				public void CallBack() {
					super.CallBack();

					// After a receive, the file is reloaded first so the check boxes show the
					// received settings, and then the update flag is cleared.
					dspReset();
					remoteDBupdateOff();
				}
			});

			transmissionReceptionDeal.setcallBackSendEndTask(new TransmissionReceptionDeal.CallBackTask() {
				@Override
				public void CallBack() {
					super.CallBack();

					// A send only clears the flag, because the local file is unchanged.
					remoteDBupdateOff();
				}
			});

			transmissionReceptionDeal.startTransmissionReceptionDeal(transmissionReceptionType, reportNumbers);
		}
	}

	@Override
	protected void onMachineChanged() {
		// Only the register type is refreshed here; the file and check boxes are reloaded by
		// changeMachine through dspReset.
		mRegSetType = RegConnectInfo.checkRegSetType();
	}
}
