package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 * [Account registration, password reissue, mail address change]
 */
public class CloudRegistAccount extends BaseCloudRequest{
	private final Context context;
	private String requestName="";
	/**
	 * [CloudRegistAccount Constructor]
	 **/
	public CloudRegistAccount(Context context) {
		super();
		this.context = context;
		this.setContext(context);
	}

	/**
	 * /@brief [sendRequest Send request]
	 * @param [DataEntryAccount entryAccount: Account information]
	 * @param [int functionNO: 0: Account registration, 2: Password change, 3: Mail address change]
	 * @return [ExResult: <Return Code>][SUCCESS: Successful][ERROR: Others: See below]
	 */
	public ExResult sendRequest(final DataEntryAccount entryAccount,int functionNO) {
		JSONObject jsonObjectRequest = new JSONObject(true);
		JSONObject jsonObject=getAccountInfo(entryAccount, jsonObjectRequest);
		// Code 1 is not handled. Any other code keeps requestName from the previous call, or the
		// empty string on the first call.
		switch (functionNO){
			case 0:
				requestName = "RegistAccount";
				// Registration and password change send no password; only the mail address change
				// keeps it.
				jsonObject.remove("password");
				break;
			case 2:
				requestName = "ChangePasswordWithPasscode";
				jsonObject.remove("password");
				break;
			case 3:
				requestName = "ChangeMailAddressWithPasscode";
				break;
			default:
				break;
		}
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObject.toString());
		return startRequest(URL + requestName, requestBody);
	}

	/**
	 *@brief [Error reception processing]
	 *@return [DataConnectError: <Return Code>][Error]
	 **/
	public DataConnectError getErrorResult() {
		// A message already set is kept; only a null or empty one is filled in from the error
		// code.
		if (error != null) {
			if (error.getErrorMessage() == null || ((error.getErrorMessage()!= null) && (error.getErrorMessage().length() <= 0))) {
				String tmp = geterrormessage(context, error.getResult());
				error.setErrorMessage(tmp);
			}
		}
		return error;
	}
}
