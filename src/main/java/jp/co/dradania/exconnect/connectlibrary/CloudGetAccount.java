/*
 * Offers the sendRequest, getResult and getErrorResult calls of the cloud classes without any
 * network work. sendRequest returns ExResult.SUCCESS, and both getters return fields that start as
 * null.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

public class CloudGetAccount {
	private DataConnectError mError = null;
	private DataEntryAccount mAccount = null;
	private Context mContext;
	public CloudGetAccount(Context context)
	{
		mContext = context;

	}
	public ExResult sendRequest() {
		return ExResult.SUCCESS;
	}
	public DataEntryAccount getResult(){
		return mAccount;
	}
	public DataConnectError getErrorResult(){
		return mError;
	}
}
