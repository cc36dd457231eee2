/*
 * Lets the user send the current settings to the network, download settings from it, or open a
 * screen for restoring a past backup. The send and download buttons open a confirmation dialog and
 * set mDealMode. The OK button starts TransmissionReceptionDealAsyncTask, which reads mDealMode to
 * pick the request to issue, polls for completion and reports the outcome in a dialog. When the
 * stored forced-disconnect setting is "1", the result dialog is held back: the task saves its text
 * and posts command 1 to mCommandHandler. That starts a second task in mode 3 for the BLE
 * disconnect, which shows the saved dialog when it finishes.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import jp.co.dradania.exconnect.MainActivity;
import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectdb.ConnectDataBase_SP001;
import jp.co.dradania.exconnect.connectlibrary.CloudSendSettingFile;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegBleDisconnect;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegReceiveSettingFile;
import jp.co.dradania.exconnect.connectlibrary.RegSendSettingFile;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.SummaryFragment;
import jp.co.dradania.exconnect.utils.MaterialDlg;

public class RegisterSettingsTransmissionReceptionFragment extends CustomFragment implements DialogInterface.OnClickListener {
    /**
     * Log tag used when a cloud upload fails in clouddatadeal.
     */
    private String TAG = "RegSettingsTRFragment";

    /**
     * Selects what the next task does: 1 sends settings, 2 receives settings, 3 runs the BLE
     * disconnect, and 0 starts no action. The task reads this shared field when it runs, not when
     * it is built, so it must be set before the task executes.
     */
    private int mDealMode = 0;
    /**
     * Set to 1 while a confirmation dialog is open and reset to 0 when it is dismissed, so taps on
     * either network button are ignored until the open dialog closes.
     */
    private int clickDealFlg = 0;
    /**
     * Request helpers created in onCreateView and set to null in onDestroy; the task and the
     * handler check for null before using them.
     */
    private RegReceiveSettingFile regreceivesettingfile = null;
    private RegSendSettingFile regsendesettingfile = null;
    private RegBleDisconnect regbledisconnect = null;
    /**
     * Forced-disconnect setting read once in onCreateView; only the exact string "1" triggers the
     * disconnect follow-up, and null or any other value shows the result dialog directly.
     */
    private String sp001RegBleForcedDisconnect = null;
    /**
     * Result dialog text saved by a send or receive task when the disconnect follow-up runs, then
     * shown by the mode 3 task.
     */
    private String titleBak = null;
    private String messageBak = null;
    private Animation open;
    private Animation close;
    private CustomFragment customFragmentBak = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.registersettingstransmissionreception_container, null);

        // fade in/out
        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        // Fade-out animation; its listener callbacks take no action.
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        close.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        TabMachineDeal(root, null);

        // ボタン1
        final Button wantTo = (Button)root.findViewById(R.id.past_regsettingstransmission_button);
        // All three buttons route to this fragment's onClick(View), which switches on the view id.
        wantTo.setText(getString(R.string.button_past_regsettingstransmission_title));
        wantTo.setAllCaps(false);
        wantTo.setOnClickListener(this);

        // ボタン2
        final Button wantTo2 = (Button)root.findViewById(R.id.regsettingstransmission_button);
        wantTo2.setText(getString(R.string.button_regsettingstransmission_title));
        wantTo2.setAllCaps(false);
        wantTo2.setOnClickListener(this);

        // ボタン3
        final Button wantTo3 = (Button)root.findViewById(R.id.regsettingsreception_button);
        wantTo3.setText(getString(R.string.button_regsettingsreception_title));
        wantTo3.setAllCaps(false);
        wantTo3.setOnClickListener(this);

        // The helpers take the inflated view's context and live until onDestroy.
        regreceivesettingfile = new RegReceiveSettingFile(root.getContext());
        regsendesettingfile = new RegSendSettingFile(root.getContext());
        regbledisconnect = new RegBleDisconnect(root.getContext());

        ConnectDataBase_SP001 connectDataBase_sp001 = new ConnectDataBase_SP001(root.getContext());
        // Cached here, so a change to the stored value is only seen after the view is created
        // again.
        sp001RegBleForcedDisconnect = connectDataBase_sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_REG_BLE_FORCED_DISCONNECT);


        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        regreceivesettingfile = null;
        regsendesettingfile = null;
        regbledisconnect = null;
    }

    @Override
    public void onClick(View view) {


        // The past-backup button navigates at once, while the other two only open a confirmation
        // dialog and leave the work to the task.
        switch (view.getId()) {
            // 過去のバックアップから設定を取り込むボタン推下時
            case R.id.past_regsettingstransmission_button:
                setupContainer(view.getId());
                break;
            // ネットワークから設定をダウンロードするボタン押下時
            case R.id.regsettingsreception_button:

                // Ignores the tap while a dialog from either network button is already open.
                if (clickDealFlg != 0) break;

                // Set before the dialog is shown, so the OK callback's switch always finds 2 here;
                // both branches of that switch start the same task, which branches on mode itself.
                mDealMode = 2;
                MaterialDlg dialog2 = new MaterialDlg(view.getContext());
                dialog2.setTitle(getString(R.string.regsettingsreception_dialog_title));
                dialog2.setMessage(getString(R.string.regsettingsreception_dialog_message));
                dialog2.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        switch (mDealMode) {
                            case 1:
                                transmissionreceptionDealAsyncTaskExecute();
                                break;
                            case 2:
                                transmissionreceptionDealAsyncTaskExecute();
                                break;
                        }
                    }
                });
                // Cancel does nothing beyond closing; the dismiss listener below still clears
                // clickDealFlg.
                dialog2.setNegativeButton(getString(R.string.dialog_button_cancel),new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                });
                dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        clickDealFlg = 0;
                    }
                });
                dialog2.show();
                // Set after show(); dismissing by OK, Cancel or outside touch resets it through
                // the listener above.
                clickDealFlg = 1;
                break;
            // ネットワーク上に設定を送信・登録するボタン押下時
            case R.id.regsettingstransmission_button:


                if (clickDealFlg != 0) break;

                // Mode 1 makes the task call regsendesettingfile in onPreExecute and
                // doInBackground.
                mDealMode = 1;
                MaterialDlg dialog = new MaterialDlg(view.getContext());
                dialog.setTitle(getString(R.string.regsettingstransmission_dialog_title));
                dialog.setMessage(getString(R.string.regsettingstransmission_dialog_message));
                dialog.setPositiveButton(getString(R.string.dialog_button_ok), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        switch (mDealMode) {
                            case 1:
                                transmissionreceptionDealAsyncTaskExecute();
                                break;
                            case 2:
                                transmissionreceptionDealAsyncTaskExecute();
                                break;
                        }
                    }
                });
                dialog.setNegativeButton(getString(R.string.dialog_button_cancel),new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        clickDealFlg = 0;
                    }
                });
                dialog.show();
                clickDealFlg = 1;

                break;
        }
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Replaces the main content frame with the past-backup selection screen and adds it to the
     * back stack, so Back returns here with the slide-out animation.
     */
    private void setupContainer(int id) {

        // 設定ファイルの保存・復元
        RegisterSettingsTransmissionReceptionSelectPastBackupSettingFragment check = new RegisterSettingsTransmissionReceptionSelectPastBackupSettingFragment();
        ((MainActivity) getActivity()).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .addToBackStack(null)
                .replace(R.id.content_frame, check)
                .commit();
        // Keeps a reference to the screen just shown.
        customFragmentBak = check;
    }

    @Override
    protected void onMachineChanged() {

    }


    // Dialogのボタンが選択された時
    public void onClick(DialogInterface dialog, int which) {

        switch (mDealMode) {
            case 1:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    transmissionreceptionDealAsyncTaskExecute();
                }
                break;
            case 2:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    transmissionreceptionDealAsyncTaskExecute();
                }
                break;
        }
    }


    /**
     * The application object is cast to PhoneCommon so the task can read the debug and test modes.
     * The thread-pool executor lets a mode 3 task started from the handler run without waiting
     * behind other AsyncTasks.
     */
    private void transmissionreceptionDealAsyncTaskExecute() {
        final PhoneCommon common = (PhoneCommon) getActivity().getApplication();
        new TransmissionReceptionDealAsyncTask(RegisterSettingsTransmissionReceptionFragment.this, common).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    // 非同期処理
    class TransmissionReceptionDealAsyncTask extends AsyncTask<String, Void, String> {
        private PhoneCommon common;
        private CustomFragment mCustom;
        public String regcode = null;
        /**
         * Outcome of the send or receive. It is written in doInBackground and may be replaced by a
         * cloud upload error in clouddatadeal before onPostExecute reads it.
         */
        DataConnectError dataconnecterror = null;

        public TransmissionReceptionDealAsyncTask(CustomFragment thiz, PhoneCommon common) {
            mCustom = thiz;
            RegisterSettingsTransmissionReceptionFragment parent =
                    (RegisterSettingsTransmissionReceptionFragment)thiz;
            // The registration code is fixed when the task is built, so every request in this run
            // uses the same code.
            regcode = RegConnectInfo.getSelectRegCode();
            this.common = common;
        }

        @Override
        protected void onPreExecute() {

            // Debug mode skips all real requests; doInBackground then only waits and onPostExecute
            // reports success.
            if (common.getDebugMode() == 0)
            {
                ExResult ret = ExResult.SUCCESS;

                if (mDealMode == 1)
                {
                    regsendesettingfile.sendRequest(regcode, null);
                }
                else if (mDealMode == 2) {
                    regreceivesettingfile.sendRequest(regcode, null);
                }
                else if (mDealMode == 3) {
                    // The mode 3 request passes 1 as its second argument; the result of this call
                    // is not checked.
                    regbledisconnect.sendRequest(regcode, 1);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String filepath = null;

            // Debug path: the loop runs once, giving a one-second delay to stand in for the
            // request; an interrupt ends the task early with null.
            if (common.getDebugMode() != 0)
            {
                for (int i = 0; i < 1; i++) {
                    try{
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            else {
                if (mDealMode == 1) {
                    // Copied to a local so that an onDestroy on the UI thread setting the field to
                    // null during the wait cannot affect this run; if onDestroy already ran, the
                    // task ends.
                    RegSendSettingFile sendsettingfile = regsendesettingfile;
                    if (sendsettingfile == null) {
                        return null;
                    }
                    // Polls every 50 ms until the helper marks its work done with 1. An interrupt
                    // is logged and polling continues.
                    while (sendsettingfile.getSendsettingfiledeal() != 1) {
                        try{
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    filepath = sendsettingfile.getSendSettingFile();
                    dataconnecterror = sendsettingfile.getErrorResult();
                    // A result of 0 means success. The settings database is reset, command 3
                    // retitles the progress dialog on the main thread, and the sent file is
                    // forwarded to the cloud if enabled. The setting files for this registration
                    // code are then organised.
                    if (dataconnecterror.getResult() == 0) {
                        SummaryFragment.settingDbInit(MainActivity.getAppContext());
                        CommandHandlerSendMessage(3);

                        clouddatadeal(MainActivity.getAppContext(), filepath);
                        PhoneInfo info = new PhoneInfo(MainActivity.getAppContext());
                        info.settingfileOraganizeAll(regcode);
                    }
                    else {
                        // On failure the file the helper returned is removed if it exists.
                        File files = new File(filepath);
                        if (files.exists()) {
                            files.delete();
                        }
                    }
                }
                else if (mDealMode == 2) {
                    RegReceiveSettingFile receivesettingfile = regreceivesettingfile;
                    if (receivesettingfile == null) {
                        return null;
                    }
                    // Same 50 ms polling as the send branch, using the receive helper's completion
                    // flag.
                    while (receivesettingfile.getReceivesettingfiledeal() != 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    dataconnecterror = receivesettingfile.getErrorResult();

                    if (dataconnecterror.getResult() == 0) {
                        SummaryFragment.settingDbInit(MainActivity.getAppContext());
                        // Command 2 retitles the receive progress dialog. It is posted before the
                        // cloud upload starts, so the title change shows while the upload runs.
                        CommandHandlerSendMessage(2);
                        filepath = receivesettingfile.getReceivedSettingFile();

                        clouddatadeal(MainActivity.getAppContext(), filepath);
                        PhoneInfo info = new PhoneInfo(MainActivity.getAppContext());
                        info.settingfileOraganizeAll(regcode);
                    }
                }
                else if (mDealMode == 3) {
                    RegBleDisconnect bledisconnect = regbledisconnect;
                    if (bledisconnect == null) {
                        return null;
                    }
                    // Waits for the disconnect helper's flag to become 1; the mode 3 onPostExecute
                    // then shows the saved dialog.
                    while (bledisconnect.getBledisconnectdeal() != 1) {
                    }
                }
            }
            return null;
        }


        /**
         * Runs on the background thread. It forwards the file to the cloud service only when the
         * stored connect-cloud value is exactly "1". For example, a stored "1" sends the file,
         * while "0" or a missing value (null) skips it. An ERROR result replaces dataconnecterror,
         * so onPostExecute shows the cloud error instead of the success message.
         */
        private void clouddatadeal(Context context, String filepath) {

            ConnectDataBase_SP001 connectDataBase_sp001 = new ConnectDataBase_SP001(context);
            String connectCloud = connectDataBase_sp001.SP001_ValueSearch(ConnectDataBase_SP001.SP001_CONNECT_CLOUD);
            boolean boConnectCloud = false;

            if (connectCloud != null) {
                if (connectCloud.equals("1")) {
                    boConnectCloud = true;
                }
            }


            if (boConnectCloud == true)
            {
                CloudSendSettingFile cloudsendsettingfile = new CloudSendSettingFile(context);
                ExResult res = cloudsendsettingfile.sendRequest(regcode, filepath);

                if (res == ExResult.ERROR) {
                    dataconnecterror = cloudsendsettingfile.getErrorResult();
                    Log.d(TAG, "CloudSendSettingFile error detail :" + dataconnecterror.getErrorMessage() + ",errorno="
                            + String.valueOf(dataconnecterror.getResult()));
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. A fragment destroyed and detached while the task ran has no
            // context left to report in.
            if (!mCustom.isAdded()) {
                return;
            }
            String dispTitle = null;
            String dispMessage = null;

            // With a live helper, the progress dialog is closed and the message depends on
            // dataconnecterror: 0 gives the success text and sets the reload flag, and any other
            // value gives the error title and the helper's message. If onDestroy already cleared
            // the helper, or in debug mode, success is reported.
            if (mDealMode == 1) {
                if (common.getDebugMode() == 0) {
                    if (regsendesettingfile != null) {
                        regsendesettingfile.progressDialogEnd();

                        dispTitle = mCustom.getString(R.string.regsettingstransmission_end_dialog_title);
                        dispMessage = mCustom.getString(R.string.regsettingstransmission_end_dialog_message);

                        if (dataconnecterror.getResult() == 0) {
                            // update reload cloud's data flag
                            setReloadCloud(true);
                        } else {
                            dispTitle = mCustom.getString(R.string.dialog_title_error);
                            dispMessage = dataconnecterror.getErrorMessage();
                        }
                    }
                    else {
                        setReloadCloud(true);
                        dispTitle = mCustom.getString(R.string.regsettingstransmission_end_dialog_title);
                        dispMessage = mCustom.getString(R.string.regsettingstransmission_end_dialog_message);
                    }
                }
                else {
                    setReloadCloud(true);
                    dispTitle = mCustom.getString(R.string.regsettingstransmission_end_dialog_title);
                    dispMessage = mCustom.getString(R.string.regsettingstransmission_end_dialog_message);
                }

                // The send result is shown only when the test mode is 0; in test mode no dialog
                // appears and no disconnect follows.
                if (common.getTestMode() == 0) {
                    if (sp001RegBleForcedDisconnect != null && sp001RegBleForcedDisconnect.equals("1"))
                    {
                        // Text is saved before command 1 is posted. The message is handled after
                        // this method returns, and it starts the mode 3 task that later shows this
                        // text.
                        titleBak = dispTitle;
                        messageBak = dispMessage;

                        CommandHandlerSendMessage(1);
                    }
                    else {
                        alertdialogDsp(dispTitle, dispMessage);
                    }
                }
            } else if (mDealMode == 2) {
                if (common.getDebugMode() == 0) {

                    // Same result handling as the send branch, using the receive helper and
                    // receive messages.
                    if (regreceivesettingfile != null) {
                        regreceivesettingfile.progressDialogEnd();

                        dispTitle = mCustom.getString(R.string.regsettingsreception_end_dialog_title);
                        dispMessage = mCustom.getString(R.string.regsettingsreception_end_dialog_message);

                        if (dataconnecterror.getResult() == 0) {
                            // update reload cloud's data flag
                            setReloadCloud(true);
                        } else {
                            dispTitle = mCustom.getString(R.string.dialog_title_error);
                            dispMessage = dataconnecterror.getErrorMessage();
                        }
                    }
                    else {
                        setReloadCloud(true);
                        dispTitle = mCustom.getString(R.string.regsettingsreception_end_dialog_title);
                        dispMessage = mCustom.getString(R.string.regsettingsreception_end_dialog_message);
                    }
                }
                else {
                    setReloadCloud(true);
                    dispTitle = mCustom.getString(R.string.regsettingsreception_end_dialog_title);
                    dispMessage = mCustom.getString(R.string.regsettingsreception_end_dialog_message);
                }

                // Unlike the send branch, this one has no test-mode check, so the result is always
                // shown either directly or after the disconnect.
                if (sp001RegBleForcedDisconnect != null && sp001RegBleForcedDisconnect.equals("1"))
                {
                    titleBak = dispTitle;
                    messageBak = dispMessage;

                    CommandHandlerSendMessage(1);
                }
                else {
                    alertdialogDsp(dispTitle, dispMessage);
                }
            } else if (mDealMode == 3) {
                // Shows the text saved by the send or receive task that posted command 1; if both
                // are null, nothing is shown.
                if ((titleBak != null) || (messageBak != null)) {
                    alertdialogDsp(titleBak, messageBak);
                }
            }
        }

        /**
         * getActivity() is null once the fragment is detached, and in that case the reload flag is
         * not set.
         */
        private void setReloadCloud(boolean b) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null)
                activity.setReloadCloud(b);
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Bound to the main looper so that both background code and onPostExecute can post UI work
     * here. Command 1 starts the disconnect task, and commands 2 and 3 change the receive and send
     * progress dialog titles.
     */
    private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // after the result is kept, run the forced BLE disconnect
                    if (regbledisconnect == null)
                        break;
                    // Switching the shared mode before starting the task makes onPreExecute issue
                    // the disconnect request and the new task's onPostExecute show titleBak and
                    // messageBak.
                    mDealMode = 3;
                        transmissionreceptionDealAsyncTaskExecute();
                    break;
                case 2:
                    if (regreceivesettingfile != null)
                        regreceivesettingfile.processdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
                case 3:
                    if (regsendesettingfile != null)
                        regsendesettingfile.processdialogTitleSet(getString(R.string.senddatatocloudservice_title));
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Posts a fresh Message whose what field is the command number and whose obj is empty; it is
     * delivered later on the main thread, never inside the caller.
     */
    private void CommandHandlerSendMessage(int command) {
        Message msg = new Message();
        msg.what = command;
        msg.obj = null;
        mCommandHandler.sendMessage(msg);
    }

    /**
     * Shows a dialog with the given title and message and one OK button with no callback, so OK
     * only closes it. getActivity() must still be attached when this runs.
     */
    private void alertdialogDsp(String Title, String Message) {

        MaterialDlg dialog = new MaterialDlg(getActivity());
        dialog.setTitle(Title);
        dialog.setMessage(Message);
        dialog.setPositiveButton(getString(R.string.dialog_button_ok),null);
        dialog.show();


    }

}
