/*
 * Deletes a device's cloud data by sending one JSON body, the phone user info plus the serial id,
 * to two endpoints in turn. getErrorResult then supplies a readable message for any error the base
 * request left behind.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 * @hide
 */
public class CloudDeleteData extends BaseCloudRequest {
	private final Context context;
	private static final String DELETE_SALES_DATA ="DeleteSalesData";
	private static final String DELETE_SETTING_DATA ="DeleteSettingData";

	public CloudDeleteData(Context context)
	{
		this.context = context;
		setContext(context);
	}

	/**
	 * Only ExResult.ERROR from the sales-data call stops the chain. Any other result goes on to
	 * the settings call, and only that second result is returned.
	 */
	public ExResult sendRequest(String sSerialid) {
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(context, jsondata);
		jsondata.put("serialid", sSerialid);

		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		ExResult sendResult = startRequest(URL + DELETE_SALES_DATA,body);
		if (sendResult == ExResult.ERROR){
			return sendResult;
		}

		return startRequest(URL +DELETE_SETTING_DATA,body);
	}

	public DataConnectError getErrorResult(){
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}
		return error;
	}

}
