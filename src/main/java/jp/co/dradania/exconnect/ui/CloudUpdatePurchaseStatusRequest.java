/*
 * Asks the cloud for the purchase status of product number "122" and turns the returned status
 * into an integer plan value. updatePurchaseStatus can be called directly or through the inner
 * AsyncTask. The task runs it on a background thread, stores its return in the outer premiumplan
 * field, and then on the UI thread calls onFailed if the outer mError is set, otherwise onSuccess
 * with that plan. mError is shared by the task, updatePurchaseStatus and getErrorCode. It is set
 * only when the API reports ERROR.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import jp.co.dradania.exconnect.connectlibrary.CloudUpdatePurchaseStatus;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.diary.util.CommonUtils;

public class CloudUpdatePurchaseStatusRequest {
    static final String TAG = "UpdatePurchaseRequest";

    /**
     * Written by the background task and read in onPostExecute; it holds whatever
     * updatePurchaseStatus returned, including -1 or 99.
     */
    private int premiumplan = 0; //プランの値
    private CloudUpdatePurchaseStatusRequestListener mListener;

    private DataConnectError mError = null;


    public interface CloudUpdatePurchaseStatusRequestListener {
        void onSuccess(int premiumplan);
        void onFailed(DataConnectError error);
    }

    public class CloudUpdatePurchaseStatusRequestTask extends AsyncTask<Context, Void, Void> {
        private CloudUpdatePurchaseStatusRequestListener mListener;

        public CloudUpdatePurchaseStatusRequestTask(CloudUpdatePurchaseStatusRequestListener listener){
            this.mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Context... params) {
            // Goes through the outer instance so the result and any mError land in fields that
            // onPostExecute reads.
            premiumplan = CloudUpdatePurchaseStatusRequest.this.updatePurchaseStatus(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            if(!CommonUtils.isNull(mError)) {
                mListener.onFailed(mError);
            } else {
                mListener.onSuccess(premiumplan);
            }
        }
    }

    //最新ステータスを取得
    public int updatePurchaseStatus(Context context){
        try{
            // Stays 0 when the array is null, no entry has pno "122", or that entry has no
            // purchasestatus; these all return 0 rather than -1.
            int plan = 0;
            CloudUpdatePurchaseStatus mCloudUpdatePurchaseStatus = new CloudUpdatePurchaseStatus(context);

            ExResult result = mCloudUpdatePurchaseStatus.sendRequest("122");

            switch (result) {
                case SUCCESS:
                    // 解析中の例外はその時点のプラン値を返す
                    try {
                        /* Json結果の取り出し */
                        JSONArray jsonArray = mCloudUpdatePurchaseStatus.getJsonResult();
                        if (jsonArray == null){
                            break;
                        }
                        for(int i=0;i<jsonArray.size();i++){
                            JSONObject productInfo = jsonArray.getJSONObject(i);
                            // A missing pno gives null and the equals call throws, which the inner
                            // catch turns into a return of the plan found so far.
                            String pno = productInfo.getString("pno");
                            if (pno.equals("122")) {
                                //ステータスチェック
                                Integer purchaseStatus= productInfo.getInteger("purchasestatus");
                                if (purchaseStatus != null) {
                                    // The status is remapped, not copied: for example status 2
                                    // gives plan 3 and status 1 gives plan 4, while an unlisted
                                    // status such as 7 gives 99.
                                    switch (purchaseStatus) {
                                        case 0:
                                            plan = 1;
                                            break;
                                        case 1:
                                            plan = 4;
                                            break;
                                        case 2:
                                            plan = 3;
                                            break;
                                        case 3:
                                            plan = 2;
                                            break;
                                        default:
                                            plan = 99;
                                            break;
                                    }
                                }
                                // Stops at the first entry with pno "122", so later entries with
                                // the same number are ignored.
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        return plan;
                    }
                    break;
                case ERROR:
                    /* エラーハンドリング */
                    mError = mCloudUpdatePurchaseStatus.getErrorResult();
                    // This is the only path that sets mError, so only it makes the task call
                    // onFailed.
                    return -1;
                default:
                    return -1;
            }
            return plan;

        }catch (Exception e) {
            Log.e(TAG, e.toString());
            return -1;
        }
    }

    /**
     * Returns the stored error's result code; when no error was recorded mError is null, the
     * exception is caught and logged, and 0 is returned.
     */
    public int getErrorCode(Context context){
        int errorCode = 0;
        try{

            errorCode  = mError.getResult();

        }catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return errorCode;
    }
}
