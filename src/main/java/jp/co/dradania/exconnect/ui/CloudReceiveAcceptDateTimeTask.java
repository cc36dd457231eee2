/*
 * Reads the accepted date and time for an accept id from the cloud on a worker thread. The result
 * string and the id go to the success callback, or the stored error goes to the error callback. A
 * progress dialog is shown unless the task was built for Home. cancel() suppresses both callbacks,
 * but the dialog is still dismissed.
 */
package jp.co.dradania.exconnect.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.connectlibrary.CloudReceiveAcceptDateTime;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;

/**
 * Executed with the accept id as the first Integer argument.
 */
public class CloudReceiveAcceptDateTimeTask extends AsyncTask<Integer, Void, Boolean>{

    /**
     * log tag
     */
    private static final String TAG = CloudGetRegInfoTask.class.getSimpleName();

	/**
	 * Context
	 */
	private Context mContext;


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
	 * Accepted date and time
	 */
	private String dateTime = null;
	/**
	 * Taken from params[0] and echoed back to the success callback, so the caller can match the
	 * time to its request.
	 */
	private int mAcceptId;
    /**
     * Accept id values a caller can pass; doInBackground forwards any id without checking it
     * against these.
     */
    public static final int ACCEPTDATETIME_MAIL = 1;
	public static final int ACCEPTDATETIME_CLOUD = 2;

	/**
	 * Set only on ERROR; for other non-success results the error callback receives null.
	 */
	private DataConnectError mDataconnecterror = null;

	/**
	 * When true, no progress dialog is created; only the three-argument constructor can set it.
	 */
	private boolean isHome;


	/**
	 * Constructor
	 * @param context context
	 * @param callback callback
	 */
	public CloudReceiveAcceptDateTimeTask (Context context,Callback callback) {
		this.mContext = context;
		this.mCallback = callback;
		this.isHome = false;
	}

	/**
	 * Constructor
	 * @param context context
	 * @param callback callback
     * @param isHome from Home
	 */
	public CloudReceiveAcceptDateTimeTask (Context context, Callback callback, boolean isHome) {
		this.mContext = context;
		this.mCallback = callback;
		this.isHome = isHome;
	}

	@Override
	protected void onPreExecute() {

		if (!isHome) {
		    // Display a progress dialog
		    mCustomizedProgressDialog = new CustomizedProgressDialog(mContext);
		    mCustomizedProgressDialog.setMessage(mContext.getString(R.string.dialog_title_process));
		    mCustomizedProgressDialog.setProgressStyle(CustomizedProgressDialog.PROGRESSDIALOG_STYLE_MATERIAL);
		    mCustomizedProgressDialog.show();
		}

	}

	@Override
	protected Boolean doInBackground(Integer... params) {

		boolean result = false;
		String time = null;
		// params[0] is unboxed, so a null Integer argument throws before any request is sent.
		mAcceptId = params[0];
		CloudReceiveAcceptDateTime mCRADT = new CloudReceiveAcceptDateTime(mContext);

		ExResult res = mCRADT.sendRequest(mAcceptId);

		if (res == ExResult.ERROR) {// When the connection failed
			mDataconnecterror = mCRADT.getErrorResult();
			Log.d(TAG, "CloudReceiveAcceptDateTime error result:[" + mDataconnecterror.getResult()
		            + "],message:[" + mDataconnecterror.getErrorMessage() + "]");
		} else if (res == ExResult.SUCCESS) {// When the connection succeeded
			// The server string is passed on as-is; a null value still counts as success.
			time = mCRADT.getResult();
			dateTime = time;
		   	result = true;
		}
		// False for ERROR and for any result other than SUCCESS.
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Null in Home mode, and still dismissed if the task was cancelled.
		if ( ( mCustomizedProgressDialog != null ) && ( mCustomizedProgressDialog.isShowing() ) ) {
			mCustomizedProgressDialog.dismiss();
		}

		// The flag only gates the callbacks; the request has already finished by this point.
		if ( !isCancel ) {
	    	if(result){
	    		mCallback.onSuucessCloudReceiveAcceptDateTimeTask(dateTime,mAcceptId);
	    	} else {
	    		mCallback.onErrorCloudReceiveAcceptDateTimeTask(mDataconnecterror);
	    	}
		}
	}

	/**
	 * Sets the flag read in onPostExecute; it does not interrupt the running request.
	 */
	public void cancel(){
		this.isCancel = true;
	}

	/**
     * Callback
     *
     */
    public interface Callback {

    	public void onSuucessCloudReceiveAcceptDateTimeTask(String dateTime,int acceptId);

    	public void onErrorCloudReceiveAcceptDateTimeTask(DataConnectError datacconnecterror);
    }

}
