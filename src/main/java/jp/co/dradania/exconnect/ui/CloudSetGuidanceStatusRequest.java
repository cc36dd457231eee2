/*
 * Sends a guidance-status update for one id off the UI thread and reports the outcome through a
 * listener. The inner task builds a CloudSetGuidanceStatus from the Context given to execute and
 * sends the id held by the enclosing request. When the API answers ERROR, its error is stored in
 * the enclosing request's mError field. onPostExecute then reads that shared field on the UI
 * thread to choose between onFailed and onSuccess.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.dradania.exconnect.connectlibrary.CloudSetGuidanceStatus;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

public class CloudSetGuidanceStatusRequest {
    private String id = null;
    private DataConnectError mError = null;

    public CloudSetGuidanceStatusRequest(String id) {
        this.id = id;
    }

    public interface CloudSetGuidanceStatusListener {
        void onSuccess();
        void onFailed(DataConnectError error);
    }

    private CloudSetGuidanceStatusListener mListener;

    public class CloudSetGuidanceStatusTask extends AsyncTask<Context, Void, Void> {
        private CloudSetGuidanceStatusListener mListener;

        public CloudSetGuidanceStatusTask(CloudSetGuidanceStatusListener listener){
            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Context... params) {

            // Only params[0] is read, so execute must be passed at least one Context; a call with
            // none throws here.
            CloudSetGuidanceStatus dealApi = new CloudSetGuidanceStatus((Context)params[0]);
            ExResult result = dealApi.sendRequest(id);
            switch (result) {
                case SUCCESS:
                    break;
                // The error is written to the outer object's field rather than returned, because
                // doInBackground returns Void and onPostExecute reads the field.
                case ERROR:
                    /* エラーハンドリング */
                    mError = dealApi.getErrorResult();
                    break;
                // SUCCESS and any other result leave mError untouched, so onPostExecute calls
                // onSuccess unless an error was stored.
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            if(!CommonUtils.isNull(mError)) {
                mListener.onFailed(mError);
            } else {
                mListener.onSuccess();
            }

        }

    }
}
