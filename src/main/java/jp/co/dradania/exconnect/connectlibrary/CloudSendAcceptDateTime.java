package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 *[CloudSendAcceptDateTime: DateTime Write consent]
 */
public class CloudSendAcceptDateTime extends BaseCloudRequest {
	/**
	 * acceptid values: 0 service terms, 1 mail, 2 cloud. Only 0 adds language and version.
	 */
	public static final int ACCEPTDATETIME_SERVICE = 0;
	public static final int ACCEPTDATETIME_MAIL = 1;
	public static final int ACCEPTDATETIME_CLOUD = 2;

	 private static final String SET_ACCEPT_DATETIME = "SetAcceptDateTime";
	private final Context context;
	/**
	 * [CloudSendAcceptDateTime Constructor]
	 **/
	public CloudSendAcceptDateTime(Context context) {
		super();
		this.context = context;
		this.setContext(context);
	}



	/**
	 *@brief [sendRequest: Sending a request]
	 **/
	public ExResult sendRequest(final DataEntryAccount account, final int acceptid,final int check,String language,String version) {

		JSONObject jsonObjectRequest = new JSONObject(true);
		jsonObjectRequest=getPhoneUserInfo(context,jsonObjectRequest);
		// This overload sends the account's mail address and password. The two-argument overload
		// sends only what getPhoneUserInfo adds.
		jsonObjectRequest.put("mailaddress", account.getMailaddress());
		jsonObjectRequest.put("password", account.getPassword());
		jsonObjectRequest.put("acceptid", acceptid);
		jsonObjectRequest.put("check", check);
		//If you agree to the service terms, we will attach the language and version to be agreed.
		if (acceptid == ACCEPTDATETIME_SERVICE) {
			jsonObjectRequest.put("language", language);
			jsonObjectRequest.put("version", version);
		}
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObjectRequest.toString());
		return startRequest(URL + SET_ACCEPT_DATETIME, requestBody);

	} /**
	 *@brief [sendRequest: Sending a request]
	 **/
	public ExResult sendRequest(final int acceptid,final int check) {

		JSONObject jsonObjectRequest = new JSONObject(true);
		jsonObjectRequest=getPhoneUserInfo(context,jsonObjectRequest);
		jsonObjectRequest.put("acceptid", acceptid);
		jsonObjectRequest.put("check", check);
		//If you agree to the service terms, we will attach the language and version to be agreed.
		if (acceptid == ACCEPTDATETIME_SERVICE) {
			// Language and version come from the "CheckAgreementStatus" preferences. Keys that
			// were never stored are sent as empty strings.
			SharedPreferences shpref = context.getSharedPreferences("CheckAgreementStatus", Context.MODE_PRIVATE);
			String language = shpref.getString("language", "");
			String version = shpref.getString("version", "");
			jsonObjectRequest.put("language", language);
			jsonObjectRequest.put("version", version);
		}
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObjectRequest.toString());
		return startRequest(URL + SET_ACCEPT_DATETIME, requestBody);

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
