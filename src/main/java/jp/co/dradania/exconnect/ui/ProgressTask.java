/*
 * Runs a ProgressTaskCallback's background step on AsyncTask's thread pool and then its UI step,
 * behind a progress dialog that cannot be cancelled. The caller creates the task on the UI thread
 * and calls startShield exactly once, since an AsyncTask executes only once. The dialog is
 * dismissed after the callback's onPostExecute returns.
 */
package jp.co.dradania.exconnect.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.co.dradania.exconnect.R;

public class ProgressTask extends AsyncTask<String, Void, Boolean> {

    private Activity activity;
    private ProgressDialog dialog;
    private ProgressTaskCallback mCallback;

    public ProgressTask(Activity activity) {
        this.activity = activity;
        dialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if (mCallback != null) {
            mCallback.onPostExecute();
        }

        // The check is needed for the overload that never showed the dialog.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected Boolean doInBackground(final String... args) {
        if (mCallback != null) {
            mCallback.doInBackground();
        }
        // Always true, and onPostExecute ignores the value.
        return true;
    }

    public ProgressTask startShield(ProgressTaskCallback callback) {
        // Set before executeOnExecutor so that doInBackground finds the callback.
        mCallback = callback;
        dialog.setMessage(activity.getString(R.string.dialog_title_process));
        dialog.setCancelable(false);
        dialog.show();
        // The thread pool lets several tasks run at once instead of queuing on the serial
        // executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    public ProgressTask startShield(ProgressTaskCallback callback, boolean noprogress) {
        dialog.setMessage(activity.getString(R.string.dialog_title_process));
        dialog.setCancelable(false);
        // With noprogress true the dialog is never shown, but the task still runs.
        if (!noprogress) {
            dialog.show();
        }
        mCallback = callback;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }


}
