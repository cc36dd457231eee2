package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/***
 * [Cloud information is saved business diary: To verify the presence or absence of]
 */
public class CloudReceiveSalesDiaryDataExist extends BaseCloudRequest {

	/***Cloud information is saved business diary: To verify the presence or absence of] request name]*/

	private static final String IS_SALES_DIARY_EXIST = "IsSalesDiaryExist";
	private static final String SALES_DIARY = "salesdiary";
	private final Context context;
	/**
	 * [CloudReceiveSalesDiaryDataExist Constructor]
	 **/
	public CloudReceiveSalesDiaryDataExist(Context context) {
		super();
		this.context = context;
		this.setContext(context);
	}

	/**
	 * @brief [Check from the cloud whether business diaries exist for the selected register]
	 * @param [int dataType: Data type, String startDate: Start date, String endDate: End date]
	 * @return [ExResult: ＜Return Code＞][SUCCESS: Successful][ERROR: Others: See below]
	 **/
	public ExResult sendRequest(final int dataType, final String startDate,final String endDate) {

		// The serial comes from the register currently selected in RegConnectInfo, not from the
		// caller.
		String serialID = RegConnectInfo.getSelectRegCode();
		JSONObject jsonObjectRequest = new JSONObject(true);
		jsonObjectRequest = getPhoneUserInfo(context,jsonObjectRequest);
		jsonObjectRequest.put("datatype", dataType);
		jsonObjectRequest.put("startdate", startDate);
		jsonObjectRequest.put("enddate", endDate);
		jsonObjectRequest.put("serialid", serialID);
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObjectRequest.toString());
		return startRequest(URL + IS_SALES_DIARY_EXIST , requestBody);

	}

	/**
	 * @brief [Receive data acquisition]
	 **/
	public JSONArray getJsonResult() {
		// The salesdiary value is read back as JSON text and parsed again, so the caller gets a
		// new array rather than part of the parsed response.
		JSONObject jsonObject = JSON.parseObject(responseData);
		String str=jsonObject.getString(SALES_DIARY);
		JSONArray jsonArray = JSON.parseArray(str);
		return jsonArray;
	}

	/**
	 * / @brief Error reception processing
	 * @return [DataConnectError: Return code][Error]
	 * */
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
