/*
 * Holds two background tasks for premium features: one reads the user's premium plan from the
 * cloud service list, the other fetches a premium URL. Both tasks store a failure in the single
 * outer mError field. Their onPostExecute methods check that field to choose between onFailed and
 * onSuccess. getCloudPremiumPlan turns the service list into one of the PREMIUMPLAN_ constants,
 * and its server status codes differ from the constant values. getErrorCode reads the result code
 * of whatever error is stored.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import jp.co.dradania.exconnect.connectlibrary.CloudGetPremiumURL;
import jp.co.dradania.exconnect.connectlibrary.CloudGetServiceList;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

/**
 * Request for CloudGetServiceList
 */
public class CloudGetPremiumRequest {

    /**
     * Log tag
     */
    static final String TAG = "CloudGetPremiumRequest";

    /**
     * Shared by both tasks and getErrorCode, and set only on an ERROR result. A URL task and a
     * plan task run from the same outer instance see each other's error.
     */
    private DataConnectError mError;

    /**
     * PREMIUMPLANTYPE
     * -1: Abnormal values, 0: free version, 1: paid version, 2: canceled, 3: paused, 4: hold, 99: unknown
     */
    public static final int PREMIUMPLAN_NULL = -1;
    public static final int PREMIUMPLAN_FREE = 0;
    public static final int PREMIUMPLAN_PAID = 1;
    public static final int PREMIUMPLAN_CANCELED = 2;
    public static final int PREMIUMPLAN_PAUSED = 3;
    public static final int PREMIUMPLAN_HOLD = 4;
    /**
     * Returned when the premium entry exists but its purchasestatus is outside 0 to 3.
     */
    public static final int PREMIUMPLAN_UNKNOWN = 99;

    /**
     * Issuance of a request to CloudGetServiceList
     */
    public class CloudGetServiceListRequestTask extends AsyncTask<Context, Void, Void> {

        private CloudGetServiceListRequestListener mListener;
        /**
         * Starts as PREMIUMPLAN_FREE and is replaced by getCloudPremiumPlan before onPostExecute
         * reads it.
         */
        private int premiumplan = 0;
        private boolean isUnsubscribeBtn = false;

        public CloudGetServiceListRequestTask(CloudGetServiceListRequestListener listener) {
            this.mListener = listener;
        }

        public CloudGetServiceListRequestTask(CloudGetServiceListRequestListener listener, boolean isUnsubscribeBtn) {
            this.mListener = listener;
            this.isUnsubscribeBtn = isUnsubscribeBtn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Context... params) {
            // The plan is computed synchronously on the worker thread and stored for
            // onPostExecute.
            premiumplan = getCloudPremiumPlan(params[0], isUnsubscribeBtn);
            Log.d(TAG, "CloudGetServiceList premiumplan=" + String.valueOf(premiumplan));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // An ERROR result arrives here as PREMIUMPLAN_NULL plus an error. Any other
            // non-success result gives PREMIUMPLAN_NULL with no error, so onSuccess receives -1.
            if (!CommonUtils.isNull(mError)) {
                mListener.onFailed(mError);
            } else {
                mListener.onSuccess(premiumplan);
            }
        }
    }

    /**
     * Issuance of a request to CloudGetPremiumURL
     */
    public class CloudGetPremiumURLRequestTask extends AsyncTask<Context, Void, Void> {

        private CloudGetPremiumURLRequestListener mListener;

        /**
         * Stays null unless the request succeeds; a result that is neither SUCCESS nor ERROR
         * reaches onSuccess as null.
         */
        private String mUrl = null;

        public CloudGetPremiumURLRequestTask(CloudGetPremiumURLRequestListener listener) {
            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Context... params) {
            CloudGetPremiumURL mURL = new CloudGetPremiumURL(params[0]);

            ExResult result = mURL.sendRequest();

            switch (result) {
                case SUCCESS:// When the connection succeeded
                    mUrl = mURL.getResult();
                    Log.d(TAG, "CloudGetPremiumURL Url=" + mUrl);

                    break;
                case ERROR:// When the connection failed
                    mError = mURL.getErrorResult();
                    break;
                default:
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (!CommonUtils.isNull(mError)) {
                mListener.onFailed(mError);
            } else {
                mListener.onSuccess(mUrl);
            }
        }
    }

    /**
     * Listener for CloudGetServiceList
     */
    public interface CloudGetServiceListRequestListener {
        /**
         * Called at the time of success
         */
        void onSuccess(int loginplan);

        /**
         * Called at the time of failure
         */
        void onFailed(DataConnectError error);
    }

    /**
     * Listener for CloudGetPremiumURL
     */
    public interface CloudGetPremiumURLRequestListener {
        /**
         * Called at the time of success
         */
        void onSuccess(String url);

        /**
         * Called at the time of failure
         */
        void onFailed(DataConnectError error);
    }

    /**
     * Reads the premium plan state from the cloud service list.
     * @return one of the PREMIUMPLAN_ values, PREMIUMPLAN_NULL on a connection error
     */
    public int getCloudPremiumPlan(Context context, boolean isUnsubscribeBtn) {
        // Runs the service-list request synchronously; callers reach it from doInBackground on a
        // worker thread.
        CloudGetServiceList cloudGetServiceList = new CloudGetServiceList(context);
        ExResult result = cloudGetServiceList.sendRequest();

        switch (result) {
            case SUCCESS:
                JSONArray cloudUserVecArray = cloudGetServiceList.getJsonResult();

                if (cloudUserVecArray != null) {
                    JSONObject cloudServiceListRegUserVecObject;

                    // Entries are scanned in order, and the first one with pno "122" decides the
                    // plan; later entries are not examined.
                    for (int i = 0; i < cloudUserVecArray.size(); i++) {
                        cloudServiceListRegUserVecObject = cloudUserVecArray.getJSONObject(i);

                        String paymentNo = cloudServiceListRegUserVecObject.getString("pno");

                        // Payment number of the premium version
                        if (paymentNo.equals("122")) {

                            // getInteger gives null when the key is absent, and that case is
                            // treated as paid below.
                            Integer status = cloudServiceListRegUserVecObject.getInteger("purchasestatus");
                            if (status != null) {
                                // Server purchase status to plan type
                                switch (status) {
                                    // Server status and plan constant differ. For example,
                                    // purchasestatus 1 returns PREMIUMPLAN_HOLD (4), and 3 returns
                                    // PREMIUMPLAN_CANCELED (2).
                                    case 0:
                                        return PREMIUMPLAN_PAID;

                                    case 1:
                                        return PREMIUMPLAN_HOLD;

                                    case 2:
                                        return PREMIUMPLAN_PAUSED;

                                    case 3:
                                        return PREMIUMPLAN_CANCELED;

                                    // Any other status, such as 7, maps to PREMIUMPLAN_UNKNOWN
                                    // (99).
                                    default:
                                        return PREMIUMPLAN_UNKNOWN;
                                }
                            } else {
                                return PREMIUMPLAN_PAID;
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "CloudGetServiceList getJsonResult Failed.");
                }

                // Reached when the array is null or holds no "122" entry; the user counts as free
                // and no error is stored.
                return PREMIUMPLAN_FREE;

            case ERROR:// Get token failed
                // Stored so onFailed and getErrorCode can report it. The return value alone looks
                // the same as the no-error case at the end.
                mError = cloudGetServiceList.getErrorResult();
                return PREMIUMPLAN_NULL;
            default:
                break;
        }

        // Results other than SUCCESS and ERROR give -1 without setting mError.
        return PREMIUMPLAN_NULL;
    }

    /**
     * Returns the stored error's result code. When no error is stored, the null dereference is
     * caught and logged, and 0 is returned.
     */
    public int getErrorCode(Context context) {
        int code = 0;
        try {
            code = mError.getResult();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return code;
    }
}
