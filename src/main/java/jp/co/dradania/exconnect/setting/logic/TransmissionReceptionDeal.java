/*
 * Runs a setting-file send, a receive or a disconnect with the selected register as an AsyncTask.
 * onPreExecute starts the FileHelper operation on the UI thread. doInBackground polls FileHelper
 * completion flags, then hands the data to the cloud and organizes the files. onPostExecute shows
 * a result dialog. When the forced-disconnect preference is "1", the dialog text is saved in this
 * object's fields instead and a mode-3 disconnect task is started through a main-looper Handler.
 * That task shows the saved dialog when it ends. Callbacks and file numbers set on this object are
 * copied into each task when startTransmissionReceptionDeal builds it, so they must be set first.
 * When PhoneCommon.getDebugMode() is not 0, no FileHelper work is started and the success texts
 * are shown.
 */
package jp.co.dradania.exconnect.setting.logic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneCommon;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.setting.dialog.WarningConfirmDialog;
import jp.co.dradania.exconnect.setting.util.FileHelper;

public class TransmissionReceptionDeal {

    /**
     * Mode 1 sends and mode 2 receives. The tasks also use the literal mode 3 for the disconnect
     * phase.
     */
    public static final int DEALMODE_SEND = 1;
    public static final int DEALMODE_RECEIVE = 2;
    private Context mContext = null;
    /**
     * titleBak, messageBak and calledByViewIdBak belong to the outer instance. The disconnect task
     * is an inner-class instance of the same outer object, so it reads the dialog text the send or
     * receive task saved here.
     */
    private String titleBak = null;
    private String messageBak = null;
    private int calledByViewIdBak = 0;

    /**
     * These callbacks are only copied into a task when it is built, so setting them after
     * startTransmissionReceptionDeal has no effect on a task already running.
     */
    private CallBackTask callbacksettingreceiveDealTask = null;
    private CallBackTask callbacksendendDealTask = null;
    private CallBackTask callbackreceiveendDealTask = null;
    /**
     * Used only for a receive when the register type is EY200JP or EY201. Otherwise the
     * three-argument task is used and these numbers are ignored.
     */
    private int[] fileNos;

    public TransmissionReceptionDeal(Context context) {
        mContext = context;
    }

    public void setFileNos(int[] fileNos) {
        this.fileNos = fileNos;
    }
    /**
     * Starts to deal transmission and reception.
     */
    public void startTransmissionReceptionDeal(int dealMode, int[] ids) {
        // Executing asyncTask.
        TransmissionReceptionDealAsyncTask asyncTask =
                new TransmissionReceptionDealAsyncTask(mContext, dealMode, ids);
        // For EY200JP or EY201 in receive mode, the first task is replaced by one that also
        // carries fileNos. onPreExecute picks the FileHelper.receive overload by the same type
        // check.
        if((RegConnectInfo.checkRegSetType() == RegSetType.EY200JP
           || RegConnectInfo.checkRegSetType() == RegSetType.EY201)
                && dealMode == DEALMODE_RECEIVE){
            asyncTask =
                    new TransmissionReceptionDealAsyncTask(mContext, dealMode,ids, fileNos);
        }
        if(callbacksettingreceiveDealTask != null)
            asyncTask.setCallBackSettingReceiveTask(callbacksettingreceiveDealTask);
        if(callbacksendendDealTask != null)
            asyncTask.setCallBackSendEndTask(callbacksendendDealTask);
        if(callbackreceiveendDealTask != null)
            asyncTask.setCallBackReceiveEndTask(callbackreceiveendDealTask);

        // The task runs on the thread pool executor. The empty String array is a required argument
        // that doInBackground never reads.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    /**
     * set up callbacks
     * @param callbacksettingreceiveDealTask
     */
    public void setcallBackSettingReceiveTask(CallBackTask callbacksettingreceiveDealTask){
        this.callbacksettingreceiveDealTask = callbacksettingreceiveDealTask;
    }

    /**
     * set up callbacks
     * @param callbacksendendDealTask
     */
    public void setcallBackSendEndTask(CallBackTask callbacksendendDealTask){
        this.callbacksendendDealTask = callbacksendendDealTask;
    }

    /**
     * set up callbacks
     * @param callbackreceiveendDealTask
     */
    public void setcallBackReceiveEndTask(CallBackTask callbackreceiveendDealTask){
        this.callbackreceiveendDealTask = callbackreceiveendDealTask;
    }
    /**
     * set up callbacks
     */
    public static class CallBackTask {
        /**
         * callback
         */
        public void CallBack() {
        }
    }

    /**
     * Runs one deal in three phases: start (UI thread), wait and cloud transfer (worker thread),
     * result dialog (UI thread). mDealMode selects the branch in each phase.
     */
    class TransmissionReceptionDealAsyncTask extends AsyncTask<String, Void, String> {

        private CallBackTask callBackSettingReceiveTask = null;
        private CallBackTask callBackSendEndTask = null;
        private CallBackTask callBackReceiveEndTask = null;
        private Context mContext = null;
        private int mDealMode = 0;
        private int[] ids;

        /**
         * Stays null unless the four-argument constructor is used.
         */
        private int[] mFileNos;

        // ===========================================================
        // Constructors
        // ===========================================================

        public TransmissionReceptionDealAsyncTask(Context context, int dealMode, int[] ids) {
            mContext = context;
            mDealMode = dealMode;
            this.ids = ids;
        }


        public TransmissionReceptionDealAsyncTask(Context context, int dealMode, int[] ids, int[] mFileNos) {
            // Sets the common fields first, then adds the file numbers.
            this(context, dealMode, ids);
            this.mFileNos = mFileNos;
        }
        /**
         * Starts the transmission, the reception or the disconnection.
         */
        @Override
        protected void onPreExecute() {

            // Only starts the operation. Completion is detected later by polling in
            // doInBackground. In debug mode nothing is started, and the later phases skip their
            // FileHelper calls to match.
            if (mDealMode == DEALMODE_SEND) {
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.send(mContext, CustomFragment.getSelectedRegCode(), ids);
                }
            } else if (mDealMode == DEALMODE_RECEIVE) {
                if (PhoneCommon.getDebugMode() == 0) {
                    if((RegConnectInfo.checkRegSetType() == RegSetType.EY200JP
                            || RegConnectInfo.checkRegSetType() == RegSetType.EY201)) {
                        FileHelper.receive(mContext, CustomFragment.getSelectedRegCode(), ids, mFileNos);
                    } else{
                        FileHelper.receive(mContext, CustomFragment.getSelectedRegCode(), ids);
                    }
                }
            } else if (mDealMode == 3) {
                // Mode 3 only starts the disconnect. It is reached through the Handler after a
                // send or receive when a forced disconnect is set.
                if (PhoneCommon.getDebugMode() == 0) {
                    FileHelper.disconnect(mContext, CustomFragment.getSelectedRegCode());
                }
            }
        }
        /**
         * Waits until the transmission, the reception or the disconnection has finished,
         * then transfers the data to the cloud.
         */
        @Override
        protected String doInBackground(String... params) {
            // Each branch reads the result only after its completion flag is set, so it is never
            // read half-done.
            DataConnectError err = null;

            if (mDealMode == DEALMODE_SEND) {
                // setting file transmission
                if (PhoneCommon.getDebugMode() == 0) {
                    // Waits with no timeout, checking every 50 ms until getsendsettingfileDeal()
                    // returns 1. An interrupt is printed and polling goes on.
                    while (true) {
                        if (FileHelper.getsendsettingfileDeal() == 1) {
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The send result is used without a null check. Result 0 means success, and
                    // only then do the cloud transfer and file organizing run.
                    err = FileHelper.getsendErrorResult();
                    // On success, message 3 retitles the progress dialog on the main thread. Then
                    // clouddatadeal gets mDealMode - 1, which is 1 - 1 = 0 for a send and 2 - 1 =
                    // 1 for a receive.
                    if (err.getResult() == 0) {
                        // Show transmission data dialog
                        CommandHandlerSendMessage(3);

                        // After setting file transmission, further transfer data to cloud
                        FileHelper.clouddatadeal(mContext, CustomFragment.getSelectedRegCode(), mDealMode - 1);

                        // After execution of cloud send is completed, perform a file organizing processing
                        new PhoneInfo(mContext).settingfileOraganize(CustomFragment.getSelectedRegCode());
                    }
                }
            } else if (mDealMode == DEALMODE_RECEIVE) {
                // Setting file reception
                if (PhoneCommon.getDebugMode() == 0) {
                    while (true) {
                        if (FileHelper.getreceivesettingfileDeal() == 1) {
                            break;
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    err = FileHelper.getreceiveErrorResult();
                    if (err.getResult() == 0) {
                        // The setting-receive callback runs here on the worker thread, before the
                        // cloud transfer. Any UI work it does needs its own handoff to the main
                        // thread.
                        if (callBackSettingReceiveTask != null) {
                            callBackSettingReceiveTask.CallBack();
                        }

                        //Show receive data dialog
                        CommandHandlerSendMessage(2);

                        // After setting file reception, further transfer data to cloud
                        FileHelper.clouddatadeal(mContext, CustomFragment.getSelectedRegCode(), mDealMode - 1);

                        // After execution of cloud send is completed, perform a file organizing processing
                        new PhoneInfo(mContext).settingfileOraganize(CustomFragment.getSelectedRegCode());
                    }
                }
            } else if (mDealMode == 3) {
                //Disconnect from BLE
                if (PhoneCommon.getDebugMode() == 0) {
                    // Waits for the disconnect flag to become 1 with no sleep between checks.
                    while (true) {
                        if (FileHelper.getbledisconnectDeal() == 1) {
                            break;
                        }
                    }
                }

            }
            // The result value is null and onPostExecute does not read it.
            return null;
        }
        /**
         * Shows the result dialog, or disconnects first when a forced disconnection is set.
         */
        @Override
        protected void onPostExecute(String result) {
            DataConnectError err;

            // Runs on the UI thread after doInBackground. It re-reads the same FileHelper results
            // to choose the dialog text.
            if (mDealMode == DEALMODE_SEND) {
                String title = null;
                String message = null;
                ExResult resultType = ExResult.SUCCESS;
                if (PhoneCommon.getDebugMode() == 0) {
                    // Alert for setting file transmission end
                    FileHelper.sendProgressDialogEnd();
                    title = mContext.getString(R.string.regsettingstransmission_end_dialog_title);
                    message = mContext.getString(R.string.regsettingstransmission_end_dialog_message);
                    // The send result is checked again here. It gives the same value
                    // doInBackground saw unless FileHelper changed it in between.
                    err = FileHelper.getsendErrorResult();
                    if (err.getResult() == 0) {
                        //Send end processing
                        FileHelper.sendend();

                        //Confirm the result of transmission to cloud and if there is an error, display error
                        DataConnectError clouderr = FileHelper.getclouddatadealErrorResult();
                        // A null cloud result counts as success, so the success title and message
                        // stay.
                        if(clouderr != null){
                            if (clouderr.getResult() != 0) {
                                title = mContext.getString(R.string.dialog_title_error);
                                message = clouderr.getErrorMessage();
                                resultType = ExResult.ERROR;
                            }
                        }
                        if (callBackSendEndTask != null) {
                            callBackSendEndTask.CallBack();
                        }
                    } else {
                        // A failed send still calls sendend, but the send-end callback is skipped
                        // and the device's error message is shown.
                        FileHelper.sendend();
                        title = mContext.getString(R.string.dialog_title_error);
                        message = err.getErrorMessage();
                        resultType = ExResult.ERROR;
                    }
                } else {
                    title = mContext.getString(R.string.regsettingstransmission_end_dialog_title);
                    message = mContext.getString(R.string.regsettingstransmission_end_dialog_message);
                }
                // When this preference is "1", the dialog is put off until after the disconnect.
                // Any other value, including null, shows it at once.
                String forcedisconnect = FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if (forcedisconnect != null && forcedisconnect.equals("1")) {
                    titleBak = title;
                    messageBak = message;
                    // 100 marks the send result and is passed to WarningConfirmDialog later by the
                    // disconnect task.
                    calledByViewIdBak = 100;
                    CommandHandlerSendMessage(1);
                }else {
                    // With no forced disconnect, the dialog is shown at once with id 100.
                    new WarningConfirmDialog(mContext, 100,  title, message, true).show();
                }

            } else if (mDealMode == DEALMODE_RECEIVE) {
                ExResult resultType = ExResult.SUCCESS;
                String title = null;
                String message = null;
                if (PhoneCommon.getDebugMode() == 0) {
                    // Alert for setting file reception end
                    FileHelper.receiveProgressDialogEnd();
                    title = mContext.getString(R.string.regsettingsreception_end_dialog_title);
                    message = mContext.getString(R.string.regsettingsreception_end_dialog_message);
                    err = FileHelper.getreceiveErrorResult();
                    if (err.getResult() == 0) {
                        //Receive end processing
                        FileHelper.receiveend();

                        //Confirm the result of transfer to cloud and if there is an error, display error
                        DataConnectError clouderr = FileHelper.getclouddatadealErrorResult();
                        if(clouderr != null) {
                            if (clouderr.getResult() != 0) {
                                title = mContext.getString(R.string.dialog_title_error);
                                message = clouderr.getErrorMessage();
                                resultType = ExResult.ERROR;
                            }
                        }
                        if (callBackReceiveEndTask != null) {
                            callBackReceiveEndTask.CallBack();
                        }
                    } else {
                        // A failed receive only replaces the title and message. The receive-end
                        // callback is not run.
                        title = mContext.getString(R.string.dialog_title_error);
                        message = err.getErrorMessage();
                    }
                } else {
                    title = mContext.getString(R.string.regsettingsreception_end_dialog_title);
                    message = mContext.getString(R.string.regsettingsreception_end_dialog_message);
                }
                String forcedisconnect = FileHelper.getsp001RegBleForcedDisconnect(mContext);
                if (forcedisconnect != null && forcedisconnect.equals("1")) {
                    titleBak = title;
                    messageBak = message;
                    // 101 marks the receive result for the dialog that is put off.
                    calledByViewIdBak = 101;
                    CommandHandlerSendMessage(1);
                }else {
                    new WarningConfirmDialog(mContext, 101,  title, message, true).show();
                }

            } else if (mDealMode == 3) {
                // Shows the dialog saved by the send or receive task. It is skipped only when both
                // the title and the message are null.
                if (titleBak != null || messageBak != null) {
                    new WarningConfirmDialog(mContext, calledByViewIdBak, titleBak, messageBak, true).show();
                }
            }
        }

        /**
         * Set up callbacks
         * @param callBackSettingReceiveTask
         */
        public void setCallBackSettingReceiveTask(CallBackTask callBackSettingReceiveTask){
            this.callBackSettingReceiveTask = callBackSettingReceiveTask;
        }

        /**
         * Set up callbacks
         * @param callBackSendEndTask
         */
        public void setCallBackSendEndTask(CallBackTask callBackSendEndTask){
            this.callBackSendEndTask = callBackSendEndTask;
        }

        /**
         * Set up callbacks
         * @param callBackReceiveEndTask
         */
        public void setCallBackReceiveEndTask(CallBackTask callBackReceiveEndTask){
            this.callBackReceiveEndTask = callBackReceiveEndTask;
        }
        // Sending command
        private void CommandHandlerSendMessage(int msgID) {
            // Posts the command to the main-looper Handler. Commands 2 and 3 come from
            // doInBackground, which may not touch the UI itself.
            Message msg = new Message();
            msg.what = msgID;
            msg.obj = null;
            mCommandHandler.sendMessage(msg);
        }

        // Declare an object to implement the handler
        private Handler mCommandHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 1 starts the disconnect task, 2 retitles the receive progress dialog and 3
                // retitles the send progress dialog. Any other value is ignored.
                switch (msg.what) {
                    case 1:
                        // The disconnect task gets null ids, which mode 3 never reads. As an inner
                        // class of the same outer object, it shares the saved dialog fields.
                        new TransmissionReceptionDealAsyncTask(mContext, 3, null)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        break;
                    case 2:
                        FileHelper.receiveProcessdialogTitleSet(mContext.getString(R.string.senddatatocloudservice_title));
                        break;
                    case 3:
                        FileHelper.sendProcessdialogTitleSet(mContext.getString(R.string.senddatatocloudservice_title));
                        break;
                }
            }
        };
    }

}
