/*
 * Looks up the registration details for a regcode on a worker thread and converts them into
 * AccountSettings for the account-settings flow. A progress dialog is shown for the whole request.
 * The outcome goes to onSuccessCloudGetRegInfoTask with the settings, or to
 * onErrorCloudGetRegInfoTask with the stored error, plus the regcode in both cases. Calling
 * cancel() before the task finishes suppresses both callbacks, but the dialog is still dismissed.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.CloudGetRegInfo;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.DataRegInfo;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;

/**
 * Executed with the regcode as the first String argument; the Boolean result marks whether
 * AccountSettings was built.
 */
public class CloudGetRegInfoTask extends AsyncTask<String,Void,Boolean>{

    /**
     * log tag
     */
    private static final String TAG = "CloudGetRegInfoTask";

	/**
	 * Context
	 */
	private Context mContext;
	/**
	 * Regcode
	 */
	private String mRegcode;
	
    /**
     * Progress dialog
     */
	private CustomizedProgressDialog mCustomizedProgressDialog = null;
	
	/**
	 * Cancel flag
	 */
	private  boolean isCancel = false;
	
	/**
     * Listener
     */
    private Callback mCallback;
	
	
	/**
	 * AccountSettings 
	 */
	private CloudServiceAccountSettingsStartDealAsyncTask.AccountSettings mAccountSettings = null;
	
	/**
	 * Set only when the request returns ERROR. The error callback can receive null for other
	 * failures, such as missing registration data.
	 */
	private DataConnectError mDataconnecterror = null;
	
	

	
	/**
	 * Constructor
	 * @param context context
	 * @param callback callback
	 */
	public CloudGetRegInfoTask (Context context,Callback callback) {
		this.mContext = context;
		this.mCallback = callback;
	}
	

	/**
	 * The dialog is always shown here, because this task has no home mode.
	 */
	@Override
	protected void onPreExecute() {
		
        // Display a progress dialog
        mCustomizedProgressDialog = new CustomizedProgressDialog(mContext);
        mCustomizedProgressDialog.setMessage(mContext.getString(R.string.dialog_title_process));
        mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
        mCustomizedProgressDialog.show();
		
	}


	@Override
	protected Boolean doInBackground(String... params) {

        boolean result = false;

        // Kept in a field so both callbacks can pass the regcode back.
        mRegcode = params[0];

        CloudGetRegInfo mCloudGetRegInfo = new CloudGetRegInfo(mContext);

        ExResult res = mCloudGetRegInfo.sendRequest(mRegcode);

        if (res == ExResult.ERROR) {// When the connection failed
            mDataconnecterror = mCloudGetRegInfo.getErrorResult();
            // Logs the server result code and message.
            Log.d(TAG, "CloudGetRegInfo error result:[" + mDataconnecterror.getResult()
                    + "],message:[" + mDataconnecterror.getErrorMessage() + "]");
        } else if (res == ExResult.SUCCESS) {// When the connection succeeded

            DataRegInfo dataRegInfo = mCloudGetRegInfo.getResult();

            // A successful request without data leaves result false and mDataconnecterror null, so
            // the error callback gets a null error.
            if (dataRegInfo != null) {
                mAccountSettings = new CloudServiceAccountSettingsStartDealAsyncTask.AccountSettings();
                mAccountSettings.regcode = mRegcode;
                mAccountSettings.mPostalCode = dataRegInfo.getZipcode();

                // Industry code: first two characters, then the details
                if (dataRegInfo.getIndustry() !=null && dataRegInfo.getIndustry().length() >= 4 ) {
                    mAccountSettings.mIndustry = dataRegInfo.getIndustry().substring(0, 2);
                    mAccountSettings.mIndustryDetails = dataRegInfo.getIndustry().substring(2);

                } else {
                    mAccountSettings.mIndustry = "";
                    mAccountSettings.mIndustryDetails = "";
                }

                mAccountSettings.mRetailer = dataRegInfo.getAgencyname();
                mAccountSettings.mReasonForPurchase = dataRegInfo.getReason();
                mAccountSettings.mShopStyle = dataRegInfo.getMultistore();

                result = true;
            }

        }
		
		// True only for SUCCESS with non-null registration data.
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		// Dismissed even after cancel(), so the dialog never stays open.
		if ( ( mCustomizedProgressDialog != null ) && ( mCustomizedProgressDialog.isShowing() ) ) {
			mCustomizedProgressDialog.dismiss();
		}
		
		// The flag is checked only here; the network request itself still runs to completion.
		if ( !isCancel ) {
	    	if(result){
	    		mCallback.onSuccessCloudGetRegInfoTask(mRegcode,mAccountSettings);
	    	} else {
	    		mCallback.onErrorCloudGetRegInfoTask(mRegcode,mDataconnecterror);
	    	}
		}
	}
	
	/**
	 * Only sets the flag. Unlike AsyncTask.cancel(boolean), it does not stop doInBackground; it
	 * just stops the callbacks.
	 */
	public void cancel(){
		this.isCancel = true;
	}	
	
	/**
     * Callback
     *
     */
    public interface Callback {
    	
    	public void onSuccessCloudGetRegInfoTask(String regcode,CloudServiceAccountSettingsStartDealAsyncTask.AccountSettings accountSettings);
    	
    	public void onErrorCloudGetRegInfoTask(String regcode,DataConnectError datacconnecterror);
    }

}
