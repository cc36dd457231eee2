/*
 * Shows the settings categories of the connected register as a checkable list, and sends the
 * ticked ones to the register or receives them from it. onCreateView and changeMachine both run
 * initButton, setData and initListView in that order, since the list needs fresh entries and the
 * buttons must exist before initListView can show them. The Send and Receive buttons open a
 * WarningConfirmDialog; a positive answer starts TransmissionReceptionDealAsyncTask, which starts
 * the FileHelper transfer, polls until it finishes, then updates entry statuses and the SETTING
 * change flags. When the forced-disconnect setting is "1", the result dialog is held in the *Bak
 * fields and shown only after a disconnect task started through mCommandHandler ends.
 */
package jp.co.dradania.exconnect.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomActivity;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.bean.RegisterSummary;
import jp.co.dradania.exconnect.setting.bean.Summarys;
import jp.co.dradania.exconnect.setting.component.ClerkDB;
import jp.co.dradania.exconnect.setting.component.DepartmentDB;
import jp.co.dradania.exconnect.setting.component.ItemDB;
import jp.co.dradania.exconnect.setting.dialog.OnProgressBarDialogExecuteListener;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.logic.SummaryAdapter;
import jp.co.dradania.exconnect.setting.manager.DBManger;
import jp.co.dradania.exconnect.setting.util.FileHelper;
import jp.co.dradania.exconnect.ui.RegisterSettingsFragment;

public class SummaryFragment extends CustomFragment implements View.OnClickListener, OnProgressBarDialogExecuteListener {

    private static final String TAG = SummaryFragment.class.getSimpleName();
    /**
     * Status strings written onto list entries after a transfer; NOTSEND marks a category whose
     * SETTING change flag is set.
     */
    public static final String SENDERROR = "SENDERROR";
    public static final String RECEIVEERROR = "RECEIVEERROR";
    public static final String SENDSUCCESS = "SENDSUCCESS";
    public static final String RECEIVESUCCESS = "RECEIVESUCCESS";
    public static final String NOTSEND = "NOTSEND";

    /**
     * Caller IDs for the end-of-transfer dialogs, kept apart from the button view IDs so
     * onWarningConfirmDialogResult can tell a result dialog from a confirm dialog.
     */
    public static final int SENDOVER = 100;
    public static final int RECEIVEOVER = 101;

    private View v = null;
    private Summarys summarys = null;
    private SummaryAdapter adapter = null;
    /**
     * Direct references to list entries, so onItemClick and getSelectedIDs can compare positions
     * and read selection without searching the list; PLU, Clerk and Remote are assigned only for
     * the register types that setData builds them for.
     */
    private RegisterSummary registerSummaryClerk;
    private RegisterSummary registerSummaryDepart;
    private RegisterSummary registerSummaryPLU;
    private RegisterSummary registerSummaryTax;
    private RegisterSummary registerSummaryCommonSetting;
    private RegisterSummary registerSummaryRemote;
    private RegisterSummary registerSummaryReceipt;
    private RegisterSummary registerSummaryDigitalLog;
    /**
     * Hold the result dialog while a forced disconnect runs; the mode 3 task shows them when it
     * ends.
     */
    private String titleBak = null;
    private String messageBak = null;
    private int calledByViewIdBak = 0;
    /**
     * Set after the first back press or after a sub-category switch, so repeated presses and taps
     * are ignored until onResume or message 2001 clears it.
     */
    private boolean isKeyInvalid = false;
    /**
     * Captured once when the view is built; the async task reads
     * CustomFragment.getSelectedRegCode() again at run time instead.
     */
    private String selectedRegCode = null;

    private DBManger db;

    // Get RegSetType
    private RegSetType mRegSetType = RegSetType.NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.setting_summary_container, container, false);

        // The register type must be read before setData, because it decides which entries exist
        // and their indices.
        mRegSetType = RegConnectInfo.checkRegSetType();
        summarys = new Summarys();
        db = new DBManger(getActivity());
        // Change flags for every category are read from the SETTING table through this one
        // DBManger.
        db.setTableName("SETTING");

        initButton();
        setData();
        initListView();
        RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.LIST.getIndex());

        selectedRegCode = getSelectedRegCode();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        isKeyInvalid = false;
    }

    @Override
    public boolean onBackPressed() {
        // The first press returns false so the caller goes ahead with its own back handling; every
        // later press is consumed until the flag is cleared again.
        if (isKeyInvalid) {
            return true;
        }
        isKeyInvalid = true;

        return false;
    }

    @Override
    public boolean uiHandleMessage(Message msg) {
        switch (msg.what) {
            case 2001: // fragment shown
                isKeyInvalid = false;
                return true;
            case 2002: // list item clicked
                onItemClick(msg.arg1);

                return true;
            case 2003: // checkbox clicked
                onCheckClick(msg.arg1);

                return true;
        }

        return false;
    }

    private void initButton() {
        Button btnSend = (Button) v.findViewById(R.id.buttonSummarySend);
        Button btnReceive = (Button) v.findViewById(R.id.buttonSummaryReceive);
        // Buttons start hidden; initListView or onCheckClick shows them depending on the selection
        // state.
        hideButton();
        btnSend.setOnClickListener(this);
        btnReceive.setOnClickListener(this);
    }

    private void hideButton() {
        // The buttons are looked up from the view each time, so these work after initButton has
        // run on the current v.
        Button btnSend = (Button) v.findViewById(R.id.buttonSummarySend);
        Button btnReceive = (Button) v.findViewById(R.id.buttonSummaryReceive);

        btnSend.setVisibility(View.INVISIBLE);
        btnReceive.setVisibility(View.INVISIBLE);
    }

    private void showButton() {
        Button btnSend = (Button) v.findViewById(R.id.buttonSummarySend);
        Button btnReceive = (Button) v.findViewById(R.id.buttonSummaryReceive);

        btnSend.setVisibility(View.VISIBLE);
        btnReceive.setVisibility(View.VISIBLE);
    }

    private void initListView() {
        ListView lv = (ListView) v.findViewById(R.id.listViewSummary);
        lv.setVerticalScrollBarEnabled(false);
        lv.setFastScrollEnabled(false);
        // resetSelected clears the selection; a positive return still shows the buttons, so Send
        // and Receive are available right after a rebuild.
        int selecteds = summarys.resetSelected();
        if (selecteds > 0) {
            showButton();
        }

        // The adapter gets this fragment and the entry list from summarys, so it must be created
        // after setData has filled that list.
        adapter = new SummaryAdapter(getActivity(), this, summarys.getCredits());
        lv.setAdapter(adapter);
    }

    /**
     * Builds the summary list entries for the current register type.
     */
    private void setData() {
        // Cleared first because changeMachine calls this again on the same Summarys object.
        summarys.clear();

        // The first section header always sits at index 0 and carries quantity 1.
        RegisterSummary title1 = new RegisterSummary();
        if (RegSetType.EY200JP == mRegSetType) {
            title1.setName(getString(R.string.text_summary_list_section1_title_ey200));
        } else {
            title1.setName(getString(R.string.text_summary_list_section1_title));
        }
        title1.setStatus("");
        title1.setTitle(true);
        title1.setIndex(0);
        title1.setQuantity(1);
        summarys.add(title1);

        // Index set on each entry equals its position in summarys, which is what onItemClick
        // compares the clicked position against.
        registerSummaryDepart = new RegisterSummary();
        registerSummaryDepart.setName(getString(R.string.text_summary_list_department));
        registerSummaryDepart.setCode("department");
        DepartmentDB depart = new DepartmentDB(getContext());
        // The record count from DepartmentDB is shown as the quantity; the status stays unset
        // unless the change flag is on.
        registerSummaryDepart.setQuantity(depart.queryCount());
        // Re-selects the SETTING table before the change-flag queries, in case a table switch
        // happened since onCreateView.
        db.setTableName("SETTING");
        if (db.queryIsChanged("department")) {
            registerSummaryDepart.setStatus(NOTSEND);
        }
        registerSummaryDepart.setIndex(1);
        summarys.add(registerSummaryDepart);

        // PLU and Clerk exist only for the full types: EY200JP gets neither, EY201 gets PLU but
        // not Clerk.
        if (RegSetType.EY200JP != mRegSetType) {
            registerSummaryPLU = new RegisterSummary();
            registerSummaryPLU.setName(getString(R.string.text_summary_list_plu));
            registerSummaryPLU.setCode("item");
            ItemDB item = new ItemDB(getContext());
            registerSummaryPLU.setQuantity(item.queryCount());
            if (db.queryIsChanged("item")) {
                registerSummaryPLU.setStatus(NOTSEND);
            }
            registerSummaryPLU.setIndex(2);
            summarys.add(registerSummaryPLU);

            if (RegSetType.EY201 != mRegSetType) {
                registerSummaryClerk = new RegisterSummary();
                registerSummaryClerk.setName(getString(R.string.text_summary_list_clerk));
                registerSummaryClerk.setCode("clerk");
                ClerkDB clerk = new ClerkDB(getContext());
                registerSummaryClerk.setQuantity(clerk.queryCount());
                if (db.queryIsChanged("clerk")) {
                    registerSummaryClerk.setStatus(NOTSEND);
                }
                registerSummaryClerk.setIndex(3);
                summarys.add(registerSummaryClerk);
            }
        }

        RegisterSummary title2 = new RegisterSummary();
        title2.setName(getString(R.string.text_summary_list_section2_title));
        title2.setStatus("");
        // Quantity -1 is used for the header and for entries that have no record count.
        title2.setQuantity(-1);
        title2.setTitle(true);
        // The second section shifts back by the rows skipped above; for example EY200JP has title1
        // 0 and Department 1, so this header is 2, while EY201 adds PLU at 2 and puts it at 3, and
        // other types add Clerk at 3 and put it at 4.
        if (RegSetType.EY200JP == mRegSetType) {
            title2.setIndex(2);
        } else if (RegSetType.EY201 == mRegSetType) {
            title2.setIndex(3);
        } else {
            title2.setIndex(4);
        }
        summarys.add(title2);
        registerSummaryTax = new RegisterSummary();
        registerSummaryTax.setName(getString(R.string.text_summary_list_tax));
        registerSummaryTax.setCode("tax");
        registerSummaryTax.setQuantity(-1);
        if (db.queryIsChanged("tax")) {
            registerSummaryTax.setStatus(NOTSEND);
        }
        // Tax, common and receipt follow the header in order, so each is the header index plus 1,
        // 2 and 3: 3, 4, 5 on EY200JP, 4, 5, 6 on EY201 and 5, 6, 7 otherwise.
        if (RegSetType.EY200JP == mRegSetType) {
            registerSummaryTax.setIndex(3);
        } else if (RegSetType.EY201 == mRegSetType) {
            registerSummaryTax.setIndex(4);
        } else {
            registerSummaryTax.setIndex(5);
        }
        summarys.add(registerSummaryTax);

        registerSummaryCommonSetting = new RegisterSummary();
        registerSummaryCommonSetting.setName(getString(R.string.text_summary_list_basic_action));
        registerSummaryCommonSetting.setCode("common");
        registerSummaryCommonSetting.setQuantity(-1);
        if (db.queryIsChanged("common")) {
            registerSummaryCommonSetting.setStatus(NOTSEND);
        }
        if (RegSetType.EY200JP == mRegSetType) {
            registerSummaryCommonSetting.setIndex(4);
        } else if (RegSetType.EY201 == mRegSetType) {
            registerSummaryCommonSetting.setIndex(5);
        } else {
            registerSummaryCommonSetting.setIndex(6);
        }
        summarys.add(registerSummaryCommonSetting);

        registerSummaryReceipt = new RegisterSummary();
        registerSummaryReceipt.setName(getString(R.string.text_summary_list_receipt));
        registerSummaryReceipt.setCode("receipt");
        registerSummaryReceipt.setQuantity(-1);
        if (db.queryIsChanged("receipt")) {
            registerSummaryReceipt.setStatus(NOTSEND);
        }
        if (RegSetType.EY200JP == mRegSetType) {
            registerSummaryReceipt.setIndex(5);
        } else if (RegSetType.EY201 == mRegSetType) {
            registerSummaryReceipt.setIndex(6);
        } else {
            registerSummaryReceipt.setIndex(7);
        }
        summarys.add(registerSummaryReceipt);

        // Remote is added only when neither EY200JP nor EY201, and is then the last entry at index
        // 8.
        if (RegSetType.EY200JP != mRegSetType && RegSetType.EY201 != mRegSetType) {
            registerSummaryRemote = new RegisterSummary();
            registerSummaryRemote
                    .setName(getString(R.string.text_summary_list_remote_setting));
            registerSummaryRemote.setCode("remote");
            registerSummaryRemote.setQuantity(-1);
            if (db.queryIsChanged("remote")) {
                registerSummaryRemote.setStatus(NOTSEND);
            }
            registerSummaryRemote.setIndex(8);
            summarys.add(registerSummaryRemote);
        }
    }

    @Override
    public void changeMachine(int reg, String name) {
        super.changeMachine(reg, name);
        mRegSetType = RegConnectInfo.checkRegSetType();
        initButton();
        setData();
        initListView();
        RegisterSettingsFragment.scrollTo(RegisterSettingsFragment.SettingCategory.LIST.getIndex());
    }

    /**
     * Maps a clicked list position to a sub-category number for replace; the numbering depends on
     * the register type because categories are dropped on EY200JP and EY201.
     */
    public void onItemClick(int position) {
        // Ignores taps while a switch is already in flight, so one tap yields at most one switch
        // message.
        if (isKeyInvalid) {
            return;
        }
        if (RegSetType.EY200JP == mRegSetType || RegSetType.EY201 == mRegSetType) {
            // On EY201 the numbers run 1 to 5 over Department, PLU, Tax, Common and Receipt; for
            // example position 4 is Tax and sends category 3.
            if (RegSetType.EY201 == mRegSetType) {
                if (position == registerSummaryDepart.getIndex()) {
                    replace(1);
                } else if (position == registerSummaryPLU.getIndex()) {
                    replace(2);
                } else if (position == registerSummaryTax.getIndex()) {
                    replace(3);
                } else if (position == registerSummaryCommonSetting.getIndex()) {
                    replace(4);
                } else if (position == registerSummaryReceipt.getIndex()) {
                    replace(5);
                }
            } else {
                // On EY200JP there is no PLU, so the numbers run 1 to 4; for example position 3 is
                // Tax and sends category 2.
                if (position == registerSummaryDepart.getIndex()) {
                    replace(1);
                } else if (position == registerSummaryTax.getIndex()) {
                    replace(2);
                } else if (position == registerSummaryCommonSetting.getIndex()) {
                    replace(3);
                } else if (position == registerSummaryReceipt.getIndex()) {
                    replace(4);
                }
            }
        } else {
            // All other types use the fixed numbers 1 to 7 through the setup helpers; Clerk and
            // Remote are only compared here, where setData has built them.
            if (position == registerSummaryDepart.getIndex()) {
                setupDepartmentContainer();
            } else if (position == registerSummaryPLU.getIndex()) {
                setupItemContainer();
            } else if (position == registerSummaryClerk.getIndex()) {
                setupClerkContainer();
            } else if (position == registerSummaryTax.getIndex()) {
                taxRegisterContainer();
            } else if (position == registerSummaryCommonSetting.getIndex()) {
                commonSettingRegisterContainer();
            } else if (position == registerSummaryReceipt.getIndex()) {
                receiptRegisterContainer();
            } else if (position == registerSummaryRemote.getIndex()) {
                setupRemoteSettingContainer();
            }
        }
    }

    /**
     * Toggles the entry at the given position and returns true; header rows are not selectable and
     * return false.
     */
    public boolean onCheckClick(int position) {
        if (!summarys.getSummary(position).isTitle()) {
            // When setSelected returns true the buttons are hidden, otherwise shown.
            if (summarys.setSelected(position)) {
                hideButton();
            } else {
                showButton();
            }

            // Refreshes the rows so the check state drawn by the adapter matches summarys.
            adapter.notifyDataSetChanged();

            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSummarySend:
                onButtonSendClick();
                break;

            case R.id.buttonSummaryReceive:
                onButtonReceiveClick();
                break;

            default:
                break;
        }
    }

    private void onButtonSendClick() {
        String title = getString(R.string.regsettingstransmission_dialog_title);
        String message = getString(R.string.regsettingstransmission_dialog_message);
        // The button's view ID is passed as the caller ID so onWarningConfirmDialogResult can
        // start the right transfer mode.
        new WarningConfirmDialog(this, R.id.buttonSummarySend, title, message, false).show();
    }

    private void onButtonReceiveClick() {
        String message = getString(R.string.regsettingsreception_dialog_message);
        String title = getString(R.string.regsettingsreception_dialog_title);
        new WarningConfirmDialog(this, R.id.buttonSummaryReceive, title, message, false).show();
    }

    /**
     * Asks the hosting CustomActivity to switch to a sub-category; with no activity, or one that
     * is not a CustomActivity, nothing happens and isKeyInvalid stays as it was.
     */
    private void replace(int category) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (activity instanceof CustomActivity) {
            CustomActivity customActivity = (CustomActivity) activity;
            Message msg = Message.obtain();
            // request to switch to the sub-category fragment
            msg.what = 3;
            msg.arg1 = category;
            customActivity.sendUiMessage(msg);

            // Blocks further taps and back presses until the fragment is shown again (message
            // 2001) or resumed.
            isKeyInvalid = true;
        }
    }

    private void setupDepartmentContainer() {
        replace(1);
    }

    private void setupItemContainer() {
        replace(2);
    }

    private void setupClerkContainer() {
        replace(3);
    }

    private void taxRegisterContainer() {
        replace(4);
    }

    private void commonSettingRegisterContainer() {
        replace(5);
    }

    private void receiptRegisterContainer() {
        replace(6);
    }

    private void setupRemoteSettingContainer() {
        replace(7);
    }

    @Override
    public void exec(int code) {
        // Only refreshes the register type; it does not rebuild the list.
        mRegSetType = RegConnectInfo.checkRegSetType();
        Log.e("exec", "------- start -------");
        Log.e("exec", "------- finish -------");
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Turns the ticked categories into the numeric setting IDs passed to FileHelper, in a fixed
     * order: Department, PLU, Clerk, Tax, Common, Receipt, Remote.
     */
    private int[] getSelectedIDs() {
        List<Integer> listSelected = new ArrayList<Integer>();

        // Department, Tax, Common and Receipt exist for every type and are read without a type
        // check; PLU, Clerk and Remote are read only where setData built them.
        if (registerSummaryDepart.isSelected())
            listSelected.add(5);
        if (RegSetType.EY200JP != mRegSetType) {
            if (registerSummaryPLU.isSelected())
                listSelected.add(4);
        }
        if (RegSetType.EY201 != mRegSetType) {
            if (RegSetType.EY200JP != mRegSetType) {
                if (registerSummaryClerk.isSelected())
                    listSelected.add(7);
            }
        }
        if (registerSummaryTax.isSelected())
            listSelected.add(25);
        if (registerSummaryCommonSetting.isSelected())
            listSelected.add(22);
        // Receipt expands to several IDs by type; for example on EY201 only 32 is added, while on
        // EY240JP it adds 22, 32, 47, 0x4e, 0x4f to 0x52, 0x53, 0x55 and 0x56, twelve IDs in all.
        if (registerSummaryReceipt.isSelected()) {
            if (RegSetType.EY201 != mRegSetType) {
                listSelected.add(22);
            }
            listSelected.add(32);
            if (RegSetType.EY200JP != mRegSetType) {
                if (RegSetType.EY201 != mRegSetType) {
                    listSelected.add(47);
                    listSelected.add(0x004e);
                }
            }
            // This group is left out on EY220JP, EY200JP and EY201.
            if (RegSetType.EY220JP != mRegSetType) {
                if (RegSetType.EY200JP != mRegSetType) {
                    if (RegSetType.EY201 != mRegSetType) {
                        listSelected.add(0x004f);
                        listSelected.add(0x0050);
                        listSelected.add(0x0051);
                        listSelected.add(0x0052);
                    }
                }
            }
            // This group is added only on EY240JP and EY220JP.
            if (mRegSetType == RegSetType.EY240JP
                    || mRegSetType == RegSetType.EY220JP) {
                listSelected.add(0x0053);
                listSelected.add(0x0055);
                listSelected.add(0x0056);
            }
        }
        if (RegSetType.EY201 != mRegSetType) {
            if (RegSetType.EY200JP != mRegSetType) {
                if (registerSummaryRemote.isSelected())
                    listSelected.add(29);
            }
        }
        // Copied into a primitive array because the FileHelper calls take int[].
        int[] selectedArray = new int[listSelected.size()];
        for (int i = 0; i < listSelected.size(); i++) {
            selectedArray[i] = listSelected.get(i);
        }

        return selectedArray;
    }

    @Override
    public void onProgressBarResult(int result) {
        Log.e("onProgressBarResult", "onProgressBarResult : " + result);
    }

    @Override
    public void onWarningConfirmDialogResult(int callerViewId, DialogAction which) {
        if (which == DialogAction.POSITIVE) {
            if (callerViewId == R.id.buttonSummaryReceive) {
                Log.e("Result", "buttonSummaryReceive");
                // Mode 2 receives and mode 1 sends; the thread-pool executor lets the task run
                // alongside other AsyncTasks instead of queueing behind them on the serial
                // default.
                new TransmissionReceptionDealAsyncTask(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (callerViewId == R.id.buttonSummarySend) {
                Log.e("Result", "buttonSummarySend");
                new TransmissionReceptionDealAsyncTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (callerViewId == SENDOVER) {
                Log.e("Result", "SENDOVER");
                hideButton();
                adapter.notifyDataSetChanged();
            } else if (callerViewId == RECEIVEOVER) {
                Log.e("Result", "RECEIVEOVER");
                hideButton();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs one transfer in mode 1 (send), 2 (receive) or 3 (disconnect): onPreExecute starts it on
     * the UI thread, doInBackground waits for it, and onPostExecute shows the outcome. When
     * PhoneCommon.getDebugMode() is not 0, every FileHelper call is skipped and only the end
     * dialog appears.
     */
    class TransmissionReceptionDealAsyncTask extends AsyncTask<String, Void, String> {
        private int mDealMode = 0;

        public TransmissionReceptionDealAsyncTask(int mode) {
            super();
            mDealMode = mode;
        }

        @Override
        protected void onPreExecute() {
            // Starts the FileHelper operation here on the UI thread; doInBackground then only
            // waits for its completion flag.
            if (mDealMode == 1) { //send
                if (PhoneCommon.getDebugMode() == 0) {
                    int[] ids = getSelectedIDs();
                    FileHelper.send(getContext(), CustomFragment.getSelectedRegCode(), ids);
                }
            } else if (mDealMode == 2) { //receive
                if (PhoneCommon.getDebugMode() == 0) {
                    int[] ids = null;
                    // For EY200JP and EY201, ids stays null and the four-argument receive gets
                    // null plus the selected IDs; other types pass the selected IDs to the
                    // three-argument receive.
                    if (RegSetType.EY200JP != mRegSetType) {
                        if (RegSetType.EY201 != mRegSetType) {
                            ids = getSelectedIDs();
                        }
                    }
                    if (RegSetType.EY200JP != mRegSetType && RegSetType.EY201 != mRegSetType) {
                        FileHelper.receive(getContext(), CustomFragment.getSelectedRegCode(), ids);
                    } else {
                        FileHelper.receive(getContext(), CustomFragment.getSelectedRegCode(), ids, getSelectedIDs());
                    }
                }
            } else if (mDealMode == 3) { //bledisconnect
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.disconnect(MainActivity.getAppContext(), CustomFragment.getSelectedRegCode());
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            if (mDealMode == 1) { //send
                if (PhoneCommon.getDebugMode() == 0) {
                    // Polls every 50 ms until the send flag is 1; an interrupt is printed and the
                    // loop keeps waiting.
                    while (FileHelper.getsendsettingfileDeal() != 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    DataConnectError result = FileHelper.getsendErrorResult();
                    // On success, message 3 retitles the send progress dialog on the main thread,
                    // then clouddatadeal runs with mDealMode - 1, which is 0 for send and 1 for
                    // receive, followed by settingfileOraganize for the same register.
                    if (result.getResult() == 0) {
                        CommandHandlerSendMessage(3);
                        FileHelper.clouddatadeal(MainActivity.getAppContext(), CustomFragment.getSelectedRegCode(), mDealMode - 1);
                        PhoneInfo phoneinfo = new PhoneInfo(MainActivity.getAppContext());
                        phoneinfo.settingfileOraganize(CustomFragment.getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 2) { //receive
                if (PhoneCommon.getDebugMode() == 0) {
                    while (FileHelper.getreceivesettingfileDeal() != 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    DataConnectError result = FileHelper.getreceiveErrorResult();
                    if (result.getResult() == 0) {
                        CommandHandlerSendMessage(2);
                        FileHelper.clouddatadeal(MainActivity.getAppContext(), CustomFragment.getSelectedRegCode(), mDealMode - 1);
                        PhoneInfo phoneinfo = new PhoneInfo(MainActivity.getAppContext());
                        phoneinfo.settingfileOraganize(CustomFragment.getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 3) { //bledisconnect
                if (PhoneCommon.getDebugMode() == 0) {
                    // Checks the disconnect flag repeatedly with no sleep until it becomes 1.
                    while (FileHelper.getbledisconnectDeal() != 1) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String title = "";
            String message = "";
            ExResult error = ExResult.SUCCESS;
            if (mDealMode == 1) {
                if (PhoneCommon.getDebugMode() == 0) {
                    // The progress dialog is closed before any result is read, so it goes away on
                    // success and on failure alike.
                    FileHelper.sendProgressDialogEnd();
                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);

                    DataConnectError result1 = FileHelper.getsendErrorResult();
                    if (result1.getResult() == 0) {
                        FileHelper.sendend();
                        // A non-null cloud result with a nonzero code replaces the success text
                        // with that error message.
                        result1 = FileHelper.getclouddatadealErrorResult();
                        if (result1 != null && result1.getResult() != 0) {
                            title = getString(R.string.dialog_title_error);
                            message = result1.getErrorMessage();
                            error = ExResult.ERROR;
                        } else {
                            // Flags the activity to reload cloud data when Common was part of the
                            // transfer.
                            if (registerSummaryCommonSetting.isSelected()) {
                                setReloadCloud(true);
                            }
                            // Marks each ticked non-header entry SENDSUCCESS and clears its change
                            // flag, so NOTSEND no longer appears for it the next time setData
                            // runs.
                            for (RegisterSummary j : summarys.getCredits()) {
                                boolean isTitle = j.isTitle();
                                if (j.isSelected() && !isTitle) {
                                    if (error == ExResult.ERROR) {
                                        j.setStatus(SENDERROR);
                                    } else {
                                        j.setStatus(SENDSUCCESS);
                                        db.updateIsChanged(j.getCode(), false);
                                    }
                                }
                            }
                        }
                        // The selection is reset only after the status loop, which still needs
                        // isSelected.
                        int selecteds = summarys.resetSelected();
                        if (selecteds > 0) {
                            showButton();
                        } else {
                            hideButton();
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        FileHelper.sendend();
                        title = getString(R.string.dialog_title_error);
                        message = result1.getErrorMessage();
                        error = ExResult.ERROR;
                    }
                } else {
                    title = getString(R.string.regsettingstransmission_end_dialog_title);
                    message = getString(R.string.regsettingstransmission_end_dialog_message);
                }

                String isDisconnect = FileHelper.getsp001RegBleForcedDisconnect(getContext());
                // With forced disconnect "1", the dialog contents are stored and message 1 starts
                // a mode 3 task; that task's onPostExecute shows the stored dialog once the
                // disconnect completes.
                if (isDisconnect != null && isDisconnect.equals("1")) {
                    titleBak = title;
                    messageBak = message;
                    calledByViewIdBak = SummaryFragment.SENDOVER;
                    CommandHandlerSendMessage(1);
                } else {
                    new WarningConfirmDialog(v.getContext(), SENDOVER, title, message, true).show();
                }
            } else if (mDealMode == 2) {
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.receiveProgressDialogEnd();
                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);

                    DataConnectError result1 = FileHelper.getreceiveErrorResult();
                    // Same flow as send: close the transfer, check the cloud result, then mark
                    // ticked entries RECEIVESUCCESS and clear their change flags.
                    if (result1.getResult() == 0) {
                        FileHelper.receiveend();
                        result1 = FileHelper.getclouddatadealErrorResult();
                        if (result1 != null && result1.getResult() != 0) {
                            title = getString(R.string.dialog_title_error);
                            message = result1.getErrorMessage();
                            error = ExResult.ERROR;
                        } else {
                            if (registerSummaryCommonSetting.isSelected()) {
                                setReloadCloud(true);
                            }
                            for (RegisterSummary j : summarys.getCredits()) {
                                boolean isTitle = j.isTitle();
                                if (j.isSelected() && !isTitle) {
                                    if (error != ExResult.ERROR) {
                                        j.setStatus(RECEIVESUCCESS);
                                        db.updateIsChanged(j.getCode(), false);
                                    }
                                }
                            }
                        }
                        int selecteds = summarys.resetSelected();
                        if (selecteds > 0) {
                            showButton();
                        } else {
                            hideButton();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a failed receive the error text from the receive result is shown and
                        // receiveend is not called.
                        title = getString(R.string.dialog_title_error);
                        message = result1.getErrorMessage();
                    }
                } else {
                    title = getString(R.string.regsettingsreception_end_dialog_title);
                    message = getString(R.string.regsettingsreception_end_dialog_message);
                }

                String isDisconnect = FileHelper.getsp001RegBleForcedDisconnect(getContext());
                if (isDisconnect != null && isDisconnect.equals("1")) {
                    titleBak = title;
                    messageBak = message;
                    calledByViewIdBak = SummaryFragment.RECEIVEOVER;
                    CommandHandlerSendMessage(1);
                } else {
                    new WarningConfirmDialog(v.getContext(), RECEIVEOVER, title, message, true).show();
                }
            } else if (mDealMode == 3) {
                // Shows the dialog stored by a send or receive; if neither title nor message was
                // stored, nothing is shown.
                if (titleBak != null || messageBak != null) {
                    new WarningConfirmDialog(v.getContext(), calledByViewIdBak, titleBak, messageBak, true).show();
                }
            }
        }

        /**
         * Cast to MainActivity; does nothing when the fragment is detached and getActivity()
         * returns null.
         */
        private void setReloadCloud(boolean value) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.setReloadCloud(value);
            }
        }
    }

    /**
     * Clears the change flag of all seven category codes used in setData, so no entry shows
     * NOTSEND until a category is edited again.
     */
    public static void settingDbInit(Context context) {
        DBManger db = new DBManger(context);
        db.setTableName("SETTING");
        db.updateIsChanged("department", false);
        db.updateIsChanged("item", false);
        db.updateIsChanged("clerk", false);
        db.updateIsChanged("tax", false);
        db.updateIsChanged("common", false);
        db.updateIsChanged("receipt", false);
        db.updateIsChanged("remote", false);
    }

    /**
     * Bound to the main looper, so doInBackground and onPostExecute can post UI work here: 1
     * starts the disconnect task, 2 and 3 retitle the receive or send progress dialog.
     */
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    TransmissionReceptionDealAsyncTask phonedisconnectDealAsyncTask = new TransmissionReceptionDealAsyncTask(3);
                    phonedisconnectDealAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                case 2: //receive
                    FileHelper.receiveProcessdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;

                case 3: //send
                    FileHelper.sendProcessdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
            }
        }

    };

    /**
     * Posts a message with only what set; the handler reads nothing else.
     */
    private void CommandHandlerSendMessage(final int arg) {
        Message msg = new Message();
        msg.what = arg;
        msg.obj = null;
        mCommandHandler.sendMessage(msg);
    }

    @Override
    protected void onMachineChanged() {
        mRegSetType = RegConnectInfo.checkRegSetType();
    }

}
