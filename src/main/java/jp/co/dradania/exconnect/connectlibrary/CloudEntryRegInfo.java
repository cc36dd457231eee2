/*
 * Uploads register information in one POST to SetRegisterInfo. The phone user info forms the
 * top-level object, and the eight DataRegInfo fields go into a nested object under "registerinfo".
 * getErrorResult completes the error message afterwards.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 * @hide
 */
public class CloudEntryRegInfo extends BaseCloudRequest {
	private final Context context;
	private static final String SET_REGISTER_INFO = "SetRegisterInfo";
	private static final String AGENCYNAME = "agencyname";
	private static final String REGINAME = "reginame";
	private static final String MULTISTORE = "multistore";
	private static final String INDUSTRY = "industry";
	private static final String ZIPCODE = "zipcode";
	private static final String REASON = "reason";
	private static final String MEMO = "memo";
	private static final String REGINFO_DATA ="registerinfo";

	public CloudEntryRegInfo(Context context)
	{
		this.context = context;
		setContext(context);
	}

	public ExResult sendRequest(DataRegInfo dataRegInfo)
	{
		// The true argument makes fastjson keep keys in insertion order, so the phone user info
		// fields come before registerinfo. The nested jRegInfo uses the default constructor, so
		// its key order is not fixed.
		JSONObject jsondata = new JSONObject(true);
		jsondata = getPhoneUserInfo(context, jsondata);
		JSONObject jRegInfo= new JSONObject();
		jRegInfo.put("serialid", dataRegInfo.getSerialid());
		jRegInfo.put("reginame", dataRegInfo.getReginame());
		jRegInfo.put("zipcode", dataRegInfo.getZipcode());
		jRegInfo.put("industry", dataRegInfo.getIndustry());
		jRegInfo.put("multistore", dataRegInfo.getMultistore());
		jRegInfo.put("agencyname", dataRegInfo.getAgencyname());
		jRegInfo.put("reason", dataRegInfo.getReason());
		jRegInfo.put("memo", dataRegInfo.getMemo());
		jsondata.put(REGINFO_DATA,jRegInfo);
		RequestBody body = RequestBody.create(MEDIA_TYPE, jsondata.toString());
		return startRequest(URL + SET_REGISTER_INFO,body);
	}

	public DataConnectError getErrorResult(){
		// When an error exists but its message is null or empty, the message is derived from the
		// error's result code through geterrormessage. Otherwise the error is returned as is, or
		// null if there is none.
		if ((error != null) &&((error.getErrorMessage()==null)||((error.getErrorMessage()!=null)&&(0>=error.getErrorMessage().length())))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}
		return error;
	}
}
