package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

/**
 * EJ data acquisition
 */
public class CloudReceiveEJ  {
	private Context mContext;
	/***Error information***/
	private DataConnectError mError = null;

	/**
	 * @brief CloudReceiveEJ Class Constructor
	 * @param context : Context: Context
	 **/
	public CloudReceiveEJ(Context context) {
		mContext = context;

	}

	/**
	 * @brief EJ data acquisition processing
	 * @param [String strAccount: Acount Name , String drserialid: Machine code]
	 * @return [ExResult: Return code][SUCCESS: Success][ERROR: Others: See below]
	 */
	public ExResult sendRequest(String strAccount, String drserialid) {
		// Sends nothing and always reports SUCCESS.
		return ExResult.SUCCESS;
	}

	/**
	 * @brief Error reception processing
	 * @return [DataConnectError: Return code][Error]
	 * */
	public DataConnectError getErrorResult() {
		// mError is never assigned in this class, so this returns null.
		return mError;
	}

}
