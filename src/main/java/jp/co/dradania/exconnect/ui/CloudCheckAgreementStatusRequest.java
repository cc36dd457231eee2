/*
 * Runs the cloud agreement-status check on a worker thread and reports the outcome to a listener.
 * The outer object holds the request mode, the home flag and the result fields. The inner task
 * reads the mode in doInBackground, stores either the parsed JSON or the error back into the outer
 * object, and onPostExecute picks the listener method from those fields. When the home flag is
 * false, a progress dialog is shown before the request and dismissed after it. A stored error
 * always takes precedence over the JSON result.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.CloudCheckAgreementStatus;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * Request for CloudCheckAgreementStatus
 */
public class CloudCheckAgreementStatusRequest {

    /**
     * Set only when sendRequest returns ERROR; onPostExecute calls onFailed whenever this holds an
     * error.
     */
    private DataConnectError mError;

    /**
     * Passed unchanged to sendRequest and echoed back through onSuccess, so the listener can tell
     * which check finished.
     */
    private int mode;

    /**
     * Stays null if getJsonResult throws; onSuccess is then still called, with a null result.
     */
    private JSONObject resObj;

    /**
     * Only the two-argument constructor can set this; while it is false, the task shows a progress
     * dialog.
     */
    private boolean isHome = false;

    public CloudCheckAgreementStatusRequest(int mode) {
        this.mode = mode;
    }

    public CloudCheckAgreementStatusRequest(int mode, boolean isHome) {
        this.mode = mode;
        this.isHome = isHome;
    }

    /**
     * Non-static inner class, so it must be created through an outer instance; it writes its
     * results into that instance's fields.
     */
    public class CloudCheckAgreementStatusTask extends AsyncTask<Context, Void, Void> {

        private CloudCheckAgreementStatusListener mListener;

        private Context mContext;

        private CustomizedProgressDialog mCustomizedProgressDialog = null;

        public CloudCheckAgreementStatusTask(Context context, CloudCheckAgreementStatusListener listener) {
            this.mContext = context;
            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {

            // No progress dialog when called from Home
            if (!isHome) {
                mCustomizedProgressDialog = new CustomizedProgressDialog(mContext);
                mCustomizedProgressDialog.setMessage(mContext.getString(R.string.dialog_title_process));
                mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
                mCustomizedProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Context... params) {
            // The request uses the context passed to execute, not mContext, so execute must be
            // given at least one Context.
            CloudCheckAgreementStatus mCloudCheckAgreementStatus = new CloudCheckAgreementStatus(params[0]);

            ExResult result = mCloudCheckAgreementStatus.sendRequest(mode);

            switch (result) {
                case SUCCESS:// When the connection succeeded

                    try {
                        resObj = mCloudCheckAgreementStatus.getJsonResult();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case ERROR:// When the connection failed
                    mError = mCloudCheckAgreementStatus.getErrorResult();
                    break;
                // Any other ExResult records nothing, and onPostExecute then reports success with
                // whatever resObj holds.
                default:
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The dialog is never created in home mode, so the null check is required before
            // dismissing.
            if (mCustomizedProgressDialog != null && mCustomizedProgressDialog.isShowing()) {
                mCustomizedProgressDialog.dismiss();
            }

            if (!CommonUtils.isNull(mError)) {
                mListener.onFailed(mError);
            } else {
                mListener.onSuccess(resObj, mode);
            }
        }
    }


    /**
     * Listener for CloudCheckAgreementStatus
     */
    public interface CloudCheckAgreementStatusListener {
        /**
         * Called at the time of success
         */
        void onSuccess(JSONObject result, int mode);

        /**
         * Called at the time of failure
         */
        void onFailed(DataConnectError error);
    }
}
