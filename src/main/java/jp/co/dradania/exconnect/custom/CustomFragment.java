/*
 * Abstract base fragment. When it starts, it forwards its arguments to a host CustomActivity: a
 * position message, an action bar logo and a title. On every resume it applies the subclass's
 * CalendarType to MainActivity's calendar. Dialog results are dispatched to per-type hooks, in the
 * same way as in CustomActivity. TabMachineDeal builds a tab strip of the connected registers. The
 * selected register code and board code are kept in static fields, so every instance shares them,
 * along with the selection logic.
 */
package jp.co.dradania.exconnect.custom;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;

import java.io.File;
import java.util.Date;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.calendar.HandleChangedSelectedDateListener;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SR001;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.setting.dialog.BaseDialog;
import jp.co.dradania.exconnect.setting.dialog.InputTextDialog;
import jp.co.dradania.exconnect.setting.dialog.ListDialog;
import jp.co.dradania.exconnect.setting.dialog.OnDialogResultClickListener;
import jp.co.dradania.exconnect.setting.dialog.OnProgressBarDialogExecuteListener;
import jp.co.dradania.exconnect.setting.dialog.ProgressBarDialog;
import jp.co.dradania.exconnect.setting.dialog.TenkeyDialog;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.view.DepartmentHorizontalScrollView;
import jp.co.dradania.exconnect.ui.MachineTab;

public abstract class CustomFragment extends Fragment
                     implements View.OnClickListener,
                                OnDialogResultClickListener,
                                OnProgressBarDialogExecuteListener,
                                HandleChangedSelectedDateListener {

	// ログ出力は無効化されている
	private static class Log  {
		private static void d(String tag, String msg) {
		}
	}

	//arguments key
    public static final String ARGUMENTS_POS="ARGUMENTS_POS";
    /**
     * onStart reads these keys. ARGUMENTS_POS is an int sent as arg1, ARGUMENTS_ICON is a drawable
     * id for the logo, and ARGUMENTS_LABEL is a string resource id for the title.
     */
    public static final String ARGUMENTS_ICON="ARGUMENTS_ICON";
    public static final String ARGUMENTS_LABEL="ARGUMENTS_LABEL";
	public static final String ARGUMENTS_INDEX="ARGUMENTS_INDEX";

    public static final int RECEIVEOVER = 101;          //受信結束

    public static final int   SENDOVER              =       100;                    //送信結束

	/**
	 * SINGLE and RANGE override setMode to switch MainActivity's selection mode, while INVISIBLE
	 * keeps the no-op setMode. Both methods return this, which lets onResume chain setMode and
	 * then setVisible.
	 */
	public enum CalendarType {
		SINGLE(true) {
			@Override
			public CalendarType setMode(CustomFragment fragment) {
				fragment.setCalendarSelectionModeSINGLE();
				return this;
			}
		},
		RANGE(true) {

			@Override
			public CalendarType setMode(CustomFragment fragment) {
				fragment.setCalendarSelectionModeRANGE();
				return this;
			}
		},
		INVISIBLE(false);
		/**
		 * bVisible is true for SINGLE and RANGE and false for INVISIBLE. setVisible passes it
		 * straight to setCalendar.
		 */
		boolean bVisible; CalendarType(boolean bVisible) { this.bVisible =  bVisible;}
		public CalendarType setVisible(CustomFragment fragment) {
			fragment.setCalendar(bVisible); return this;}
		public CalendarType setMode(CustomFragment fragment) { return this; }
	}

	/**
	 * Called on every onResume and chained at once, so it must not return null.
	 */
	abstract protected CalendarType getCalendarType();



    public DepartmentHorizontalScrollView  touchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	/**
	 * Returns null when the fragment is detached or the host is not a CustomActivity.
	 */
	protected ActionBar getActionBar() {
		//get parentActivity.

		FragmentActivity parentActivity = getActivity();

		ActionBar actionBar = null;
		if (parentActivity != null && parentActivity instanceof CustomActivity){
			 actionBar = ((CustomActivity)parentActivity).getSupportActionBar();
		}
		return actionBar;
	}


	@Override
	public void onStart() {
		super.onStart();
        Log.d("###Fragment###", "onStart() " + this);

		FragmentActivity parentActivity = getActivity();
		ActionBar actionBar = null;
		// Runs only for a CustomActivity host that has an arguments Bundle. Each key is optional
		// and handled on its own.
		if (parentActivity != null && parentActivity instanceof CustomActivity) {
			Bundle arg = getArguments();
			if( arg != null) {
				actionBar = ((CustomActivity)parentActivity).getSupportActionBar();

				if (arg.containsKey(ARGUMENTS_POS)) {
					Message msg = Message.obtain();
					msg.what = CustomActivity.MSG_NOTIFY_TOP_FLAGMENT;
					msg.arg1 = arg.getInt(ARGUMENTS_POS);
					((CustomActivity)parentActivity).sendUiMessage(msg);
				}
				if(arg.containsKey(ARGUMENTS_ICON)){
					int iconId = arg.getInt(ARGUMENTS_ICON);
					// If the icon key is present but the host has no action bar, the logo is
					// skipped.
					if (actionBar != null) {
						actionBar.setLogo(iconId);
					}
				}
				if(arg.containsKey(ARGUMENTS_LABEL)){
					// labelId must be a valid string resource, or getString throws
					// Resources.NotFoundException.
					int labelId = arg.getInt(ARGUMENTS_LABEL);
					((CustomActivity)parentActivity).setActionBarTitle(parentActivity.getResources().getString(labelId));
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
        Log.d("###Fragment###", "onStop() " + this);
	}

	@Override
	public void onResume() {
		super.onResume();
        Log.d("###Fragment###", "onResume() " + this);
		// Reapplied on every resume, so MainActivity's single calendar matches whichever fragment
		// is showing. Example: RANGE switches to range mode only if it is not already active, then
		// calls setCalendar(true).
		getCalendarType().setMode(this).setVisible(this);
	}

	@Override
	public void onPause() {
		super.onPause();
        Log.d("###Fragment###", "onPause() " + this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d("###Fragment###", "onCreate() " + this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.d("###Fragment###", "onDestroy() " + this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        Log.d("###Fragment###", "onAttach() " + this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
        Log.d("###Fragment###", "onDetach() " + this);
	}

    /**
     * Takes the view directly, so unlike CustomActivity.setTouchNClick there is no id lookup.
     */
    public View setTouchNClick(View v) {
        v.setOnClickListener(this);
        v.setOnTouchListener(CustomActivity.TOUCH);
        return v;
    }

	public Date getSelectedStartDate() {
		// The cast requires the host to be a MainActivity. A detached fragment gets null here and
		// fails on the call.
		return ((MainActivity)getActivity()).getSelectedStartDate();
	}

	public Date getSelectedEndDate() {
		return ((MainActivity)getActivity()).getSelectedEndDate();
	}

	/**
	 * カレンダーの選択モードを単一表示にする
	 */
	private void setCalendarSelectionModeSINGLE() {
		// Switches only when the current mode differs, so MainActivity is called only on a real
		// change.
		if(isRANGEModeCalendar()) {
			((MainActivity)getActivity()).setCalendarSelectionModeSINGLE();
		}
	}

	/**
	 * カレンダーの選択モードを範囲選択にする
	 */
	private void setCalendarSelectionModeRANGE() {
		if(!isRANGEModeCalendar()) {
			((MainActivity)getActivity()).setCalendarSelectionModeRANGE();
		}
	}

	/**
	 * カレンダーが範囲選択モードか否かを判定する
	 * @return true:範囲選択、false:単一選択
	 */
	private boolean isRANGEModeCalendar() {
		return ((MainActivity)getActivity()).isRANGEModeCalendar();
	}



	  // 選択日付更新 カレンダー表示更新
	public void updateCalendar() {
		// A detached fragment gets null and does nothing, but any attached host must be a
		// MainActivity for the cast to succeed.
		MainActivity activity = (MainActivity)getActivity();
		if(null != activity) {
			activity.updateCalendar();
		}
	}

	public void setCalendar(boolean bVisible) {
		FragmentActivity activity = getActivity();
		// The instanceof check makes this a no-op for hosts other than MainActivity. The mode
		// helpers above cast without that check.
		if (null != activity && activity instanceof MainActivity) {
			((MainActivity) getActivity()).setCalendar(bVisible);
		}
	}


	@Override
	public void onClick(View v) {
	}

	public void onWarningConfirmDialogResult(int requestId, DialogAction which) {
		// ダイアログ処理
	}

	public void onInputTextDialogResult(int requestId, DialogAction which, String text) {
		// ダイアログ処理
	}

	public void onProgressBarResult(int requestId) {
		// プログレスバーダイアログ処理
	}

	public void onListDialogResult(int requestId, DialogAction which, String item) {
		// リストダイアログ処理
	}

	public void onTenkeyDialogResult(int requestId, DialogAction which, String inputValue) {
		// テンキーダイアログ処理
	}

	@Override
	public void exec(int requestId) {
		// ダイアログ処理
	}

	@Override
	public void onDialogResultClick(int requestId, Class<? extends BaseDialog> dialog,
				DialogAction which, String inputValue) {

		// The routing matches CustomActivity.onDialogResultClick and uses exact class matches.
		if (dialog == InputTextDialog.class) {
			onInputTextDialogResult(requestId, which, inputValue);
		}
		else if (dialog == WarningConfirmDialog.class) {
			onWarningConfirmDialogResult(requestId, which);
		}
		else if (dialog == ProgressBarDialog.class) {
			onProgressBarResult(requestId);
		}
		else if (dialog == ListDialog.class) {
			onListDialogResult(requestId, which, inputValue);
		}
		else if (dialog == TenkeyDialog.class) {
			onTenkeyDialogResult(requestId, which, inputValue);
		}
	}

	protected abstract void onMachineChanged();

	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onChangedSelectedDates(Date startDate, Date endDate) {
	}

	/**
	 * メッセージ処理
	 * @param msg
	 */
	public final void sendUiMessage(Message msg) {
		// Final, so every message goes to uiHandleMessage. Subclasses override that method, and
		// its boolean result is discarded here.
		uiHandleMessage(msg);
	}
	public boolean uiHandleMessage(Message msg) {
		return false;
	}

	private MachineTab machineTab;
	private MachineTab.OnSelectedListener onSelectedListener = null;
	private String [] mBdCodeList;
	/**
	 * Static, so all fragments share one selection and it lasts beyond any single fragment.
	 * mSelectedRegCode holds the device name returned by getConnectRegDeviceName, and
	 * mSelectedBdCode holds the matching board code.
	 */
	private static String mSelectedBdCode= null;
	private static String mSelectedRegCode= null;
	public static String getSelectedRegCode() { return mSelectedRegCode; }
	/**
	 * Changes only the register code. TabMachineDeal later re-derives the board code from it, or
	 * clears it if no connected register matches.
	 */
	public static void setmSelectedRegCode(String regCode){ mSelectedRegCode = regCode; }
	public static String getSelectedBdCode() { return mSelectedBdCode; }
	public void clearFocus() {
	}
	public void onScrollChanged(int x, int y){
	}

	/**
	 * 接続機種タブのセットアップ
	 * @param rootView	呼び出し元ビュー
	 */
	public void TabMachineDeal(final View rootView, final MachineTab.OnSelectedListener selectedListener) {

		// タブ対象機にタブ内UIを設定
		PhoneCommon pc = (PhoneCommon) getActivity().getApplication();
		// Builds the parallel name and board-code lists of connected registers. It then reconciles
		// the shared static selection with them and creates the tab strip in rootView's
		// tabMachineArea. getActivity() must be non-null here.
		final RegConnectInfo rci = new RegConnectInfo(getActivity());
		String[] regNameList = rci.getConnectRegNameList(pc);
		mBdCodeList = rci.getConnectBdCodeList(pc);
		final ConnectDataBase_SR001 connectDb_SR001 = new ConnectDataBase_SR001(getActivity());

		// 切断状態のレジは除外する対応
		int size=0;
		// Disconnected registers are blanked in place rather than removed, and size counts the
		// rest. A null state counts as connected. Example: codes [A,B,C] with B not connected
		// become [A,"",C] with size 2.
		for(int i= 0; i<mBdCodeList.length; i++){

			String connectState = connectDb_SR001.SR001_RegConnectStateSearch(null, mBdCodeList[i]);
			if (connectState != null && connectState.equals(ConnectDataBase_SR001.SR001_CONNECTSTATE_NO_CONNECT)) {
				mBdCodeList[i]= "";
			} else {
				size++;
			}
		}

		// レジ数削除の更新
		if(size < mBdCodeList.length) {
			// Compacts both arrays with the same index s so names stay aligned with codes.
			// Example: [A,"",C] with names [a,b,c] becomes [A,C] and [a,c]. regNameList must be at
			// least as long as mBdCodeList.
			String[] newRegDeviceCodeList = new String[size];
			String[] newRegDeviceNameList = new String[size];
			int s=0;
			for(int i=0,l=mBdCodeList.length;i<l;i++) {
				String newRegDeviceCode = mBdCodeList[i];
				String newDeviceName= regNameList[i];
				if(newRegDeviceCode.length() > 0) {
					newRegDeviceCodeList[s] = newRegDeviceCode;
					newRegDeviceNameList[s] = newDeviceName;
					s++;
				}
			}

			mBdCodeList = newRegDeviceCodeList;
			regNameList = newRegDeviceNameList;
		}

		
		// The stored selection is checked against the device names of the remaining registers. If
		// it is not found, the selection is cleared; if it is found, the board code is resynced.
		if (mSelectedRegCode != null) {
			// 対象データの整合性確認
			int select=-1;
			// レジ設定データ取得
			for(int i=0;i<mBdCodeList.length;i++) {
				String RegCode = rci.getConnectRegDeviceName(mBdCodeList[i]);
				if(RegCode != null && mSelectedRegCode.equals(RegCode)) {
					select=i;
					break;
				}
			}
			// 不整合時には選択初期化
			if(select<0) {
				mSelectedRegCode=null;
			} else {
				mSelectedBdCode = mBdCodeList[select];
			}
		}
		
		// With no valid selection the first register is chosen; with no registers both codes
		// become null.
		if (mSelectedRegCode == null && mBdCodeList.length > 0) {
			// 選択対象なし時は先頭を選択
			mSelectedRegCode = rci.getConnectRegDeviceName(mBdCodeList[0]);
            mSelectedBdCode = mBdCodeList[0];
		}else if(mSelectedRegCode == null ){
			mSelectedBdCode = null;
			mSelectedRegCode = null;

		}

		
		// The search is repeated because the selection may have just been set above. A missing
		// match falls back to tab 0.
		int initSelectMachine=0;
		if (mSelectedRegCode != null) {
			// レジ設定データ取得
			initSelectMachine=-1;
			for(int i=0;i<mBdCodeList.length;i++) {
				String RegCode = rci.getConnectRegDeviceName(mBdCodeList[i]);
				if(RegCode != null && mSelectedRegCode.equals(RegCode)) {
					initSelectMachine=i;
					break;
				}
			}
		}
		if (initSelectMachine < 0) {
			initSelectMachine=0;
		}

		if (rootView != null) {
			// rootView must contain R.id.tabMachineArea. Each call replaces machineTab with a new
			// MachineTab.
			final LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.tabMachineArea);
			machineTab = new MachineTab(getActivity(), layout);

			if(selectedListener != null) {
				// A caller-supplied listener is kept and used as-is, so the default selection
				// handling below is skipped.
				onSelectedListener = selectedListener;
				machineTab.setupTabView(regNameList,selectedListener);
			}
			else {
				// 選択イベントをオーバーライド
				machineTab.setupTabView(regNameList,new MachineTab.OnSelectedListener() {
					@Override
					public void onMachineSelected(int position) {
						// Tapping the already-selected register does nothing. Otherwise both
						// static codes update, but changeMachine runs only when that register's
						// setting file exists. Example: for a new register with no file, the
						// selection changes and onMachineChanged is not called.
						clearFocus();
						String selectedBdCode = mBdCodeList[position];
						String selectedRegCode = rci.getConnectRegDeviceName(selectedBdCode);
						if( mSelectedRegCode == null || !mSelectedRegCode.equals(selectedRegCode)) {
							mSelectedBdCode = selectedBdCode;
							mSelectedRegCode = selectedRegCode;
							PhoneInfo pi = new PhoneInfo(getActivity());
							String fileName = pi.getSettingFile(mSelectedRegCode);
							File file = new File(fileName);
							if(file.exists()){
								changeMachine(position,mSelectedRegCode);
								return;
							}
						}
					}
				});
			}
			// Brings the tab for the reconciled selection into view.
			machineTab.scrollTo(initSelectMachine);
		}
	}

	public void changeMachine(int position,String selectRegCode) {
		// The position and code are not used here, and the subclass reacts through
		// onMachineChanged. The default tab listener has already updated the static codes by this
		// point.
		onMachineChanged();
	}

	protected void replaceRegisterName(int index, String registerName){
		// Requires an earlier TabMachineDeal call with a non-null rootView, since machineTab is
		// only assigned there.
		machineTab.replaceName(index, registerName);
	}

}
