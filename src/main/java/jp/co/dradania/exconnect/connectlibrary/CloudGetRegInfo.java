/*
 * Reads register information for a serial id. The phone user info plus the id go to
 * GetRegisterInfo. getResult maps the stored response onto GetRegInfoResult and returns its
 * registerinfo part as a DataRegInfo.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 * @hide
 */
public class CloudGetRegInfo extends BaseCloudRequest {
	private final Context context;
	private static final String GET_REGISTER_INFO = "GetRegisterInfo";
	private static final String CHANGE_PASSWORD ="ChangePassword";

	public CloudGetRegInfo(Context context)
	{
		this.context = context;
		setContext(context);
	}

	/**
	 * The argument named session is sent under the key "serialid".
	 */
	public ExResult sendRequest(String session) {
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(context, jsondata);
		jsondata.put("serialid", session);
		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + GET_REGISTER_INFO,body);
	}


	public DataRegInfo getResult() {
		DataRegInfo data =null;
		GetRegInfoResult result;
		result = JSON.parseObject(responseData, GetRegInfoResult.class);
		// When parsing yields no object, null is returned before registerinfo is read.
		if (result == null) return null;
		data = result.getRegisterinfo();
		return data;
	}

	public DataConnectError getErrorResult() {
		if ((error != null)&&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}
		return error;
	}

}
