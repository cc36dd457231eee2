/*
 * Progress dialog that runs a job on AsyncTask.THREAD_POOL_EXECUTOR while it is shown. setLoadMode
 * must be called before show(), because show() builds the dialog's look from loadMode and the task
 * branches on it. NORMAL shows a spinner with a process message and runs the result object's
 * exec(calledByViewId) in the background. Every other mode shows a titled bar with a Cancel button
 * that cancels the task. When the task finishes, onPostExecute on the UI thread closes the dialog
 * and hands the result to onProgressBarResult.
 */
package jp.co.dradania.exconnect.setting.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Locale;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.setting.logic.LoadMode;

/**
 * The Dialog to show a progress of processing.
 *
 */
public class ProgressBarDialog extends BaseDialog {

    private String title;

    /**
     * The dialog returned by super.show(); the task moves its bar and dismisses it.
     */
    private MaterialDialog progressDialog;
    private LoadMode loadMode;

    /**
     * Created anew on each show(); the Cancel button of non-NORMAL modes cancels it.
     */
    private ProgressTask task;

    private List<? extends Object> listValues;

    /**
     * Instantiates a new ProgressBar dialog.
     *
     * @param context the context
     * @param title   the title
     * @param calledByViewId callerId
     */
    public ProgressBarDialog(Context context, String title, int calledByViewId) {
        super(context);
        this.title = title;
        setCalledByViewId(calledByViewId);
    }

    /**
     * Instantiates a new ProgressBar dialog.
     *
     * @param fragment the fragment
     * @param title    the title
     * @param calledByViewId callerId
     */
    public ProgressBarDialog(Fragment fragment, String title, int calledByViewId) {
        this(fragment.getActivity(), title, calledByViewId);
        setResult(fragment);
    }

    public void setLoadMode(LoadMode mode) {
        this.loadMode = mode;
    }

    public void setListValues(List<? extends Object> list) {
        this.listValues = list;
    }

    private void initialize() {
        // Any mode other than NORMAL, SEND and RECEIVE included, gets a titled, cancellable bar
        // with a maximum of 3 and min/max labels.
        if (!LoadMode.NORMAL.equals(loadMode)) {
            title(title);
            progressIndeterminateStyle(true);
            progress(false, 3, true);
            negativeText(context.getString(R.string.dialog_button_cancel));
            onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // cancel(true) also interrupts the background thread if the job is still
                    // running.
                    task.cancel(true);
                }
            });
        } else {
            content(context.getString(R.string.dialog_title_process));
            // Indeterminate spinner with a message and no Cancel button, so a NORMAL job cannot be
            // stopped from the dialog.
            progress(true, 0);
        }
        if (Locale.getDefault().getLanguage().equals("ar")) {
            titleGravity(GravityEnum.END);
            contentGravity(GravityEnum.END);
            buttonsGravity(GravityEnum.END);
        }

    }

    @Override
    public MaterialDialog show() {
        // Runs here rather than in the constructor so it sees a load mode set after construction.
        initialize();
        progressDialog = super.show();
        task = new ProgressTask();
        // The thread pool executor lets this task run beside other AsyncTasks instead of waiting
        // behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return progressDialog;
    }

    /**
     * The interface IProgressBarResult.
     */
    public interface IProgressBarResult {
        /**
         * Destroy.
         */
        void destroy();
    }

    public class ProgressTask extends AsyncTask<Void, Integer, IProgressBarResult> {

        @Override
        protected IProgressBarResult doInBackground(Void... voids) {
            // SEND runs the send step and then falls through to the receive step; RECEIVE runs
            // only the receive step.
            switch (loadMode) {
                case NORMAL:
                    doNormalMode();
                    break;
                case SEND:
                    doSendMode();
                    // Execution to the next : No break;
                case RECEIVE:
                    doReceiveMode();
                    break;
                default:
                    break;
            }
            // Every mode returns null, so onProgressBarResult receives null.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread; values[0] becomes the bar position out of the maximum set in
            // initialize.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(IProgressBarResult processResult) {
            // If the asyncTask has been cancelled. AsyncTask can still return result, which needs to be destroyed.
            if (isCancelled()) {
                processResult.destroy();
                return;
            }
            // Dismissed first, so the result callback runs with the dialog already closed.
            progressDialog.dismiss();
            onProgressBarResult(processResult);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        private void doNormalMode() {
            // resultObject comes from setResult, and if it does not implement the listener nothing
            // runs; exec is called on the background thread, so it must not touch views directly.
            if (resultObject instanceof OnProgressBarDialogExecuteListener) {
                ((OnProgressBarDialogExecuteListener) resultObject).exec(calledByViewId);
            }
        }

        private void doSendMode() {

        }

        private void doReceiveMode() {

        }
    }
}
