/*
 * Shows one button whose label, confirmation dialog and background work depend on dealmode: mode 0
 * times a connection test to the cloud service, mode 1 uploads untreated sales files and then
 * settings data, and mode 2 asks for a disconnect of the selected register code. A click opens a
 * confirmation dialog, and its OK button starts the inner AsyncTask on the thread pool executor.
 * The task builds a progress dialog in onPreExecute for modes 0 and 1, does the requests in
 * doInBackground, and in onPostExecute builds a result dialog from the fields doInBackground
 * filled. When uploaded files come back with the double-record error number, a second dialog
 * offers to delete those files through filedelete.
 */
package jp.co.dradania.exconnect.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.CloudTest;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.PhoneInfo;
import jp.co.dradania.exconnect.connectlibrary.RegBleDisconnect;
import jp.co.dradania.exconnect.connectlibrary.RegConnectInfo;
import jp.co.dradania.exconnect.connectlibrary.UploadDataService;
import jp.co.dradania.exconnect.custom.CustomFragment;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;
import jp.co.dradania.exconnect.utils.MaterialDlg;

public class CloudServiceConnectTestFragment extends CustomFragment implements DialogInterface.OnClickListener {

    private static final String TAG = "CSConnectTestFragment";

    // Animation
    private Animation open;
    private Animation close;

    /**
     * Holds the most recently started task; each confirmed click replaces it with a new instance.
     */
    private CloudServiceConnectTestDealAsyncTask task;
    /**
     * Must be set through setDealMode before onCreateView runs, because onCreateView reads it to
     * choose the button label and whether to call TabMachineDeal; in the view, any value other
     * than 1 or 2 gets the connection-test label.
     */
    private int dealmode = 0; // 0:CP link test of cloud service
                              // 1:send data to cloudservice
                              // 2:push bluetooth dis connect

    private int clickDealFlg = 0;

    // Error number reported for a record that is already registered
    private static String CLOUDSERVICE_ERROR_NO_DOUBLERECORD = "-1002";

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloudserviceconnecttest_container, null);

        open = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        close = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // Only the upload and disconnect modes call TabMachineDeal on the freshly inflated view,
        // with a null second argument; the connection test skips it.
        if (dealmode == 1 || dealmode == 2) {
            TabMachineDeal(view, null);
        }

        // Button
        Button button2 = (Button)view.findViewById(R.id.cloudserviceconnecttest_button);

        if (dealmode == 1) {
            button2.setText(getString(R.string.button_senddatatocloudservicedeal_title));
        } else if (dealmode == 2) {
            button2.setText(getString(R.string.button_regdiconnection_title));
        } else {
            button2.setText(getString(R.string.button_cloudserviceconnecttestdeal_title));
        }
        button2.setAllCaps(false);
        button2.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cloudserviceconnecttest_button) {

            // clickDealFlg ignores repeated taps: it becomes 1 once the confirmation dialog is
            // shown and goes back to 0 only when that dialog is dismissed, whichever button closed
            // it.
            if (clickDealFlg != 0) return ;

            // show dialog
            String message = getString(R.string.cloudserviceconnecttest_dialog_message);
            String title = getString(R.string.cloudserviceconnecttest_dialog_title);
            if (dealmode == 1) {
                title = getString(R.string.senddatatocloudservice_dialog_title);
                message = getString(R.string.senddatatocloudservice_dialog_message);
            } else if (dealmode == 2) {
                title = getString(R.string.regdiconnection_dialog_title);
                message = getString(R.string.regdiconnection_dialog_message);
            }
            final MaterialDlg materialDlg = new MaterialDlg(this);
            materialDlg.setTitle(title);
            materialDlg.setMessage(message);
            materialDlg.setPositiveButton(getString(R.string.dialog_button_ok),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The task gets the fragment held by the dialog and runs on the thread
                        // pool executor, so it does not wait behind other AsyncTasks on the
                        // default serial executor.
                        task = new CloudServiceConnectTestDealAsyncTask(materialDlg.getCustomFragment(), dealmode);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            );
            // Cancel needs no callback; the dismiss listener below still clears the click guard.
            materialDlg.setNegativeButton(getString(R.string.dialog_button_cancel), null);
            materialDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    clickDealFlg = 0;
                }
            });
            materialDlg.show();
            // show does not block, so the guard is set right away and stays set until the dismiss
            // listener runs.
            clickDealFlg = 1;
        }
    }

    @Override
    protected CalendarType getCalendarType() {
        return CalendarType.INVISIBLE;
    }

    /**
     * Starts the same task as the material dialog's OK button when a platform dialog reports its
     * positive button to this fragment; any other button does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            task = new CloudServiceConnectTestDealAsyncTask(this, dealmode);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onMachineChanged() { }

    /**
     * Only affects views created after the call, since onCreateView reads the mode once.
     */
    public void setDealMode(int dealmode) {
        this.dealmode = dealmode;
    }

    /**
     * Asynchronously runs the cloud service test, the data upload or the register disconnect.
     */
    class CloudServiceConnectTestDealAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Used for strings and context, and in onPostExecute to check that the fragment is still
         * attached before showing the result.
         */
        private CustomFragment mCustom;
        /**
         * Copied from the fragment at construction, so later setDealMode calls do not change a
         * running task.
         */
        private int dealmode = 0; //0:cloudservice cp test;1:cloudservice Settings Senddata;2:RegBleDisconnect
        private CustomizedProgressDialog mCustomizedProgressDialog = null;
        /**
         * Set by the progress dialog's cancel button; doInBackground checks it to return early and
         * onPostExecute checks it to show the cancel message instead of a result.
         */
        private boolean mProgressDialogCanceled = false;
        /**
         * progress and progressmax drive the horizontal bar: the connection test uses one step,
         * the upload one step plus one per file in the sales folder.
         */
        private int progress = 0;
        private int progressmax = 0;
        private String regcode = null;
        private RegBleDisconnect regbledisconnect = null;
        private DataConnectError dataconnecterror = null;
        private ExResult exresult = null;
        /**
         * Each entry is read as an array of file name, error number and error message, in that
         * order.
         */
        private ArrayList<String[]> errorlist = null;
        /**
         * Counts error entries whose number equals CLOUDSERVICE_ERROR_NO_DOUBLERECORD; a count
         * above zero makes the OK button offer to delete those files.
         */
        private int error1002count = 0;


        private UploadDataService uploaddataservice = null;
        /**
         * Taken just before the connection test request; onPostExecute subtracts it from the time
         * it runs to show the elapsed time.
         */
        private long starttime = 0;

        /**
         * Constructor.
         *
         * @param custom    Fragment that owns the dialogs
         * @param dealmode  Kind of processing to run
         */
        public CloudServiceConnectTestDealAsyncTask(CustomFragment custom, int dealmode) {

            mCustom = custom;
            this.dealmode = dealmode;
            // The register code is read once here and used by all three modes.
            regcode = RegConnectInfo.getSelectRegCode();
        }

        @Override
        protected void onPreExecute() {
            String msg = mCustom.getString(R.string.cloudserviceconnecttest_processdialog_title);
            if (dealmode == 1) {
                msg = mCustom.getString(R.string.senddatatocloudservice_processdialog_title);
            } else if (dealmode == 2) {
                // In mode 2 the disconnect request is sent here, before doInBackground starts, and
                // no progress dialog is built; doInBackground only waits for the outcome.
                regbledisconnect = new RegBleDisconnect(getContext());
                regbledisconnect.sendRequest(regcode, 2);
            }

            // Progress dialog for the cloud test and the upload
            if (dealmode == 0 || dealmode == 1) {
                // Example: mode 0 gives a maximum of 1; mode 1 with three files in the sales
                // folder gives 1 + 3 = 4.
                progressmax = 1;
                progress = 0;

                if (dealmode == 1) {
                    uploaddataservice = new UploadDataService(mCustom.getContext());

                    PhoneInfo phoneinfo = new PhoneInfo(mCustom.getContext());
                    String directry = phoneinfo.getSalesFileFolder(regcode);
                    File fl = new File(directry);
                    File[] list = fl.listFiles();
                    // listFiles returns null when the folder is missing or not a directory, and
                    // the maximum then stays at 1.
                    if (list != null) {
                        progressmax += list.length;
                    }
                }

                mCustomizedProgressDialog = new CustomizedProgressDialog(mCustom.getContext());
                mCustomizedProgressDialog.setMessage(msg);
                mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog
                        .PROGRESSDIALOG_STYLE_HORIZONTAL);
                mCustomizedProgressDialog.setProgressBarMax(progressmax);
                mCustomizedProgressDialog.setProgressBarProgress(progress);


                mCustomizedProgressDialog.setOnCancelButtonClickListener(
                        new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // On cancel the flag is set, the dialog is replaced by a spinner with the
                        // cancel message whose cancel button is disabled, and the upload service
                        // gets the flag and loses its dialog reference; this replacement is the
                        // dialog onPostExecute later dismisses.
                        mProgressDialogCanceled = true;

                        mCustomizedProgressDialog = null;

                        mCustomizedProgressDialog = new CustomizedProgressDialog(mCustom.getContext());
                        mCustomizedProgressDialog.setMessage(
                                mCustom.getContext().getString(R.string.dialog_title_process_cancel));
                        mCustomizedProgressDialog.setCancelButtonEnabled(false);
                        mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog
                                .PROGRESSDIALOG_STYLE_MATERIAL);
                        mCustomizedProgressDialog.show();

                        if (uploaddataservice != null) {
                            uploaddataservice.setProgressDialogCanceled(mProgressDialogCanceled);
                        }
                        if (uploaddataservice != null) {
                            uploaddataservice.setCustomizedProgressDialog(null);
                        }

                    }
                });


                mCustomizedProgressDialog.show();

                // doInBackground never advances the bar in mode 1, so any progress shown during
                // the upload comes through the dialog and maximum handed over here.
                if (uploaddataservice != null) {
                    uploaddataservice.setCustomizedProgressDialog(mCustomizedProgressDialog);
                    uploaddataservice.setProgressMax(progressmax);
                }
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            if (dealmode == 0) { // CP link test of cloud service

                starttime = System.currentTimeMillis();

                CloudTest cloudtest = new CloudTest(mCustom.getContext());
                exresult = cloudtest.sendRequest();
                android.util.Log.d(TAG, "CloudTest result: " + exresult);
                // check error
                if (exresult == ExResult.ERROR) {
                    // dataconnecterror is filled only on ERROR, and onPostExecute reads it only in
                    // that same case.
                    dataconnecterror = cloudtest.getErrorResult();
                    android.util.Log.d(TAG, "CloudTest error detail :" + dataconnecterror.getErrorMessage() + ",errorno=" + String.valueOf(dataconnecterror.getResult()));
                }

                progress++;

                if (mCustomizedProgressDialog != null) {
                    // Moves the bar to 1 of 1; skipped when the dialog has been cleared.
                    mCustomizedProgressDialog.setProgressBarProgress(progress);
                }

                if (mProgressDialogCanceled) {
                    return null;
                }

            }
            else if (dealmode == 1) { // cloudservice Settings Senddata
                if (uploaddataservice != null) {

                    // Sales files are sent first; if the user cancelled or any file failed, the
                    // task returns before the settings upload and exresult stays null.
                    uploaddataservice.uploadCloudServiceUntreatedSalesData(regcode);

                    if (mProgressDialogCanceled) {
                        return null;
                    }

                    errorlist = uploaddataservice.getErrorList();
                    // A non-empty error list stops the task here, and onPostExecute then lists
                    // those errors instead of the settings result.
                    if (errorlist != null && errorlist.size()>0) return null;

                    // Settings are uploaded only when no sales file reported an error.
                    exresult = uploaddataservice.uploadCloudServiceSettingsData(regcode);
                    // check error
                    if (exresult == ExResult.ERROR) {
                        dataconnecterror = uploaddataservice.getDataConnectError();
                        android.util.Log.d(TAG, "UploadDataService error detail :" + dataconnecterror.getErrorMessage() + ",errorno=" + String.valueOf(dataconnecterror.getResult()));
                    }
                }
            }
            else if (dealmode == 2) { // cloudservice Settings RegBleDisconnect

                int bledisconnectdeal = 0;
                DataConnectError error = null;

                // Wait until the disconnect is done or fails
                do {
                    // Polls the disconnect object without pausing until it reports 1, or until its
                    // error result is negative.
                    bledisconnectdeal = regbledisconnect.getBledisconnectdeal();

                    error = regbledisconnect.getErrorResult();
                    if (error != null && error.getResult() < 0) break;

                } while (bledisconnectdeal != 1);

            }
            else {
            try {
                // Any mode value other than 0 to 2 just waits: six passes of one second each (i
                // from 0 to 5), ending early on cancel.
                for(int i = 0; i <= 5; i++) {
                    if(mProgressDialogCanceled) {
                        break;
                    }
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mCustomizedProgressDialog != null) {
                mCustomizedProgressDialog.dismiss();
            }
            // The progress dialog is dismissed first, even if the fragment has been detached;
            // without an attached fragment no result dialog is shown.
            if (!mCustom.isAdded() || mCustom.getActivity() == null) {
                return;
            }
            int pos1 = 0;
            String title = mCustom.getString(R.string.cloudserviceconnecttest_end_ok_dialog_title);
            // This default title and message survive only for mode values outside 0 to 2; every
            // branch below replaces them.
            String message = String.format(mCustom.getString(R.string.cloudserviceconnecttest_end_ok_dialog_message), "hh:mm:ss");

            if (dealmode == 0) {
                if (!mProgressDialogCanceled) {
                    if (exresult == ExResult.ERROR) {
                        title = mCustom.getString(R.string.dialog_title_error);
                        int errocode = dataconnecterror.getResult();
                        String errormesage = dataconnecterror.getErrorMessage();
                        message = errormesage;
                    } else {
                        // CP speed is displayed
                        long endTime = System.currentTimeMillis();
                        // Formats the elapsed milliseconds as minutes, seconds and milliseconds;
                        // for example, 65430 ms gives 01:05.430 when the time zone offset is a
                        // whole number of hours.
                        SimpleDateFormat df = new SimpleDateFormat("mm:ss.SS", Locale.JAPAN);
                        long d = endTime - starttime;
                        message = String.format(mCustom.getString(R.string.cloudserviceconnecttest_end_ok_dialog_message), df.format(d));
                    }
                } else {
                    message = mCustom.getString(R.string.cancel_ble);
                    title = "";
                }

            }
            else if (dealmode == 1) {
                if (!mProgressDialogCanceled) {
                    // Example: with entries ("a", "-1002", "dup") and ("b", "-5", "bad"), the
                    // count becomes 1 and the message becomes "dup", a newline, then "bad".
                    error1002count = 0;
                    if (errorlist != null) {
                        message = "";
                        pos1 = 0;
                        for (int i = 0; i < errorlist.size(); i++) {
                            String[] errinfo = errorlist.get(i);
                            pos1 = 0;
                            String filename = (String) errinfo[pos1];
                            pos1 += 1;
                            String errorno = (String) errinfo[pos1];
                            pos1 += 1;
                            String errormessage = (String) errinfo[pos1];

                            android.util.Log.d(TAG, "file:[" + filename + "],errorno:[" + errorno + "],errormessage:[" + errormessage + "]");
                            if (errorno.equals(CLOUDSERVICE_ERROR_NO_DOUBLERECORD)) {
                                error1002count += 1;
                            }
                            if (message.length() > 0) {
                                message += "\n";
                            }
                            message += errormessage;

                        }
                    } else {
                        message = "";
                    }
                    // An empty message means no sales file reported an error, so the settings
                    // upload result decides between the error dialog and the done dialog.
                    if (message.length()<=0) {
                        if (exresult == ExResult.ERROR) {
                            title = mCustom.getString(R.string.dialog_title_error);
                            message = dataconnecterror.getErrorMessage();
                        } else {
                            title = mCustom.getString(R.string.senddatatocloudservice_end_dialog_title);
                            message = mCustom.getString(R.string.senddatatocloudservice_end_dialog_message);
                        }
                    } else {
                        // When file errors are listed, the dialog has no title and only the joined
                        // messages.
                        title = "";
                    }
                } else {
                    message = mCustom.getString(R.string.cancel_ble);
                    title = "";
                }

            } else if (dealmode == 2) {
                title = mCustom.getString(R.string.regdiconnection_end_dialog_title);
                message = mCustom.getString(R.string.regdiconnection_end_dialog_message);

                // Any nonzero result, positive or negative, turns the disconnect result into an
                // error dialog with the object's message.
                DataConnectError error = regbledisconnect.getErrorResult();
                if (error.getResult() != 0) {
                    title = mCustom.getString(R.string.dialog_title_error);
                    String errormesage = error.getErrorMessage();
                    message = errormesage;
                }
            }

            // Built on the activity; its OK button opens a second dialog only when double-record
            // errors were counted.
            final MaterialDlg materialDlg = new MaterialDlg(mCustom.getActivity());
            materialDlg.setTitle(title);
            materialDlg.setMessage(message);
            materialDlg.setPositiveButton(mCustom.getString(R.string.dialog_button_ok),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (error1002count > 0 && errorlist != null) {
                                final MaterialDlg materialDlg2 = new MaterialDlg(mCustom.getActivity());
                                materialDlg2.setTitle("");
                                materialDlg2.setMessage(mCustom.getString(R.string.senddatatocloudservice_double_record_dialog_message));
                                materialDlg2.setPositiveButton(getString(R.string.dialog_button_ok),
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // Delete the files rejected as double records
                                                for (int i = 0; i < errorlist.size(); i++) {
                                                    String[] errinfo = errorlist.get(i);
                                                    // Uses the same file name and error number positions
                                                    // as the message loop; only entries with the
                                                    // double-record number are deleted.
                                                    String filename = (String) errinfo[0];
                                                    String errorno = (String) errinfo[1];

                                                    if (errorno.equals(CLOUDSERVICE_ERROR_NO_DOUBLERECORD)) {
                                                        android.util.Log.d(TAG, "\uff12\u91cd\u767b\u9332 file delete :[" + filename + "]");
                                                        filedelete(filename);
                                                    }
                                                }
                                            }
                                        }
                                );
                                materialDlg2.setNegativeButton(getString(R.string.dialog_button_cancel),
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                            }
                                        }
                                );

                                // The back key is consumed, so the second dialog closes only
                                // through OK or Cancel.
                                materialDlg2.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        boolean ret = false;
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            ret = true;
                                        }
                                        return ret;
                                    }
                                });
                                materialDlg2.show();
                            }
                        }
                    }
            );
            materialDlg.show();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Ignores null or empty names and files that do not exist; the name is used as a path as it
     * stands.
     */
    private void filedelete(String filename) {
        if (filename != null && filename.length() > 0) {
            android.util.Log.d(TAG, "file delete = ["+filename+"]");
            File file1 = new File(filename);
            if (file1.exists()) {
                file1.delete();
            }
        }

    }
}
