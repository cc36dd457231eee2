/*
 * Sends an accept id and a check value to the cloud on a worker thread and reports success or
 * failure to a listener. The values come from the outer constructor. The inner task keeps the
 * error in the outer object and picks the listener method from it. A successful call carries no
 * result data.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.dradania.exconnect.connectlibrary.CloudSendAcceptDateTime;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;

/**
 * Request for Cloud API[SendAcceptDateTime]
 */
public class CloudSendAcceptDateTimeRequest {

    /**
     * Passed unchanged to sendRequest together with check.
     */
    private int acceptid;

    private DataConnectError mError;

    /**
     * Listener
     */
    private CloudSendAcceptDateTimeRequestListener mListener;

    /**
     * Second value for sendRequest, sent without any validation.
     */
    int check;

    public CloudSendAcceptDateTimeRequest(int acceptid, int check) {
        this.acceptid = acceptid;
        this.check = check;
    }

    public class CloudSendAcceptDateTimeRequestTask extends AsyncTask<Context, Void, Void> {

        /**
         * The listener that onPostExecute reports to, supplied when the task is created.
         */
        private CloudSendAcceptDateTimeRequestListener mListener;

        public CloudSendAcceptDateTimeRequestTask(CloudSendAcceptDateTimeRequestListener listener) {
            this.mListener = listener;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Context... params) {
            CloudSendAcceptDateTime mCloudSendAcceptDateTime = new CloudSendAcceptDateTime(params[0]);

            // Cleared before each request, so an error from an earlier task run on the same outer
            // instance does not turn this run into a failure.
            mError = null;
            ExResult result = mCloudSendAcceptDateTime.sendRequest(acceptid, check);

            switch (result) {
                case SUCCESS:// When the connection succeeded

                    break;
                case ERROR:// When the connection failed
                    mError = mCloudSendAcceptDateTime.getErrorResult();
                    break;
                // Results other than SUCCESS and ERROR leave mError null and are reported as
                // success.
                default:
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (mError != null) {
                mListener.onFailed(mError);
            } else {
                mListener.onSuccess();
            }
        }
    }

    /**
     * Listener for CloudSendAcceptDateTime
     */
    public interface CloudSendAcceptDateTimeRequestListener {
        /**
         * Called at the time of success
         */
        void onSuccess();

        /**
         * Called at the time of failure
         */
        void onFailed(DataConnectError error);
    }
}
