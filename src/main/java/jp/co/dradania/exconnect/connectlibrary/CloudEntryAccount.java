/*
 * Builds one of four account requests from a mail address and password plus a mode number,
 * choosing the endpoint and extra fields by that mode, and posts it through startRequest. The
 * chosen endpoint is kept in a field between calls. getErrorResult fills in an empty error message
 * from the error's result code.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import okhttp3.RequestBody;

public class CloudEntryAccount extends BaseCloudRequest {
	private final Context context;
	private String endpoint =null;

	public CloudEntryAccount(Context context)
	{
		this.context = context;
		setContext(context);
	}

	private static final String CREATE_CHANGE_MAIL_ADDRESS_PASSCODE = "CreateChangeMailAddressPasscode";
	private static final String CREATE_CHANGE_PASSWORD_PASSCODE = "CreateChangePasswordPasscode";
	private static final String NEW_MAIL_ADDRESS ="newmailaddress";
	private static final String NEW_PASSWORD ="newpassword";

	public ExResult sendRequest(DataEntryAccount account, String sfuncdata, int isecessiontype) {
		JSONObject jsondata = new JSONObject(true);
		// Joins language and country with a hyphen, so an English, United States default locale
		// gives "en-US".
		String locale =  Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
		jsondata.put("mailaddress", account.getMailaddress());
		jsondata.put("password", account.getPassword());

		switch(isecessiontype){
			case 0:
				jsondata.put("locale", locale);
				endpoint ="CreatePasscode";
				break;
			case 1:
				endpoint = "ChangePassword";
				jsondata.put(NEW_PASSWORD, sfuncdata);
				break;
			case 2:
				endpoint = CREATE_CHANGE_PASSWORD_PASSCODE;
				// Mode 2 sends no current password: it is removed after being put above, leaving
				// mailaddress, newpassword and locale.
				jsondata.remove("password");
				jsondata.put(NEW_PASSWORD, sfuncdata);
				jsondata.put("locale", locale);
				break;
			case 3:
				endpoint = CREATE_CHANGE_MAIL_ADDRESS_PASSCODE;
				jsondata.put(NEW_MAIL_ADDRESS, sfuncdata);
				jsondata.put("locale", locale);
				break;
			default:
				break;
		}
		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + endpoint,body);
	}

	/**
	 * The message is replaced only when it is null or has length zero. A non-empty message already
	 * on the error is kept.
	 */
	public DataConnectError getErrorResult(){
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}
		return error;
	}

}
