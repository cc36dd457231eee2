package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 *[Get the picture of a business diary]
 */
public class CloudReceiveDiaryImageData extends BaseCloudRequest{
	/***Data acquisition type***/
	/**All**/
	private static final int ALL = 0;
	/**Photo of the person in charge**/
	private static final int PERSON_ICON = 1;
	/**Business diary screen**/
	private static final int IMAGE = 2;

	/**[Image get name]**/
	private static final String GET_DAIRY_REPORT_IMAGE = "GetDiaryReportImage";
	/**[Staff photo get name]**/
	private static final String GET_DAIRY_REPORT_PERSON_IMAGE = "GetDiaryReportPersonImage";

	/**
	 * Kept so getErrorResult can look up a default message for the error code.
	 */
	private final Context context;
	/**
	 * Each successful ALL request appends one merged object here, and nothing in this class
	 * removes entries, so the array grows across calls.
	 */
	private final JSONArray allDataJsonArray =new JSONArray();
	private int dataType = ALL;


	/***
	 *
	 *@brief [Picture acquisition acquisition class constructor]
	 *@param [Context: Context]
	 */
	public CloudReceiveDiaryImageData(Context context) {

		super();
		this.context = context;
		this.setContext(context);
	}
	private String requestName = "";

	/**
	 * @brief [sendRequest Send request]
	 * @param [dataType:0:All, 1: Personnel in charge Photo, 2: Business diary screen] [reportID Report ID]
	 * @return [ExResult: ＜Return Code＞][SUCCESS: Successful][ERROR: Others: See below]
	 **/
	public ExResult sendRequest(final int dataType, final String reportID) {
		// Stays null when dataType is not 0, 1 or 2; nothing is sent in that case.
		ExResult result = null;
		this.dataType = dataType;

		JSONObject jsonObjectRequest = new JSONObject(true);
		jsonObjectRequest = getPhoneUserInfo(context,jsonObjectRequest);
		jsonObjectRequest.put("reportguid", reportID);
		JSONObject jsonObjectResult = null;

		switch (dataType){
			case PERSON_ICON:
				result = startRequestPersonIcon(jsonObjectRequest);
				break;
			case IMAGE:
				 result = startRequestImage(jsonObjectRequest);
				requestName = GET_DAIRY_REPORT_IMAGE;
				break;
			case ALL:
				// ALL asks for the person icon first. Its response is parsed before the image
				// request, because that request's response is also read from responseData.
				result = startRequestPersonIcon(jsonObjectRequest);
				jsonObjectResult = JSON.parseObject(responseData);
				if(result == ExResult.SUCCESS){
					// For ALL, the returned result is the image request's result, and that request
					// is only sent once the icon request has succeeded.
					result = startRequestImage(jsonObjectRequest);
					if(result == ExResult.SUCCESS){
						//add "image" field value of responseData into jsonObjectResult
						jsonObjectResult.put("image",JSON.parseObject(responseData).get("image"));
						allDataJsonArray.add(jsonObjectResult);
					}
				}
				break;
			default:
				break;
		};
		return result;
	}

	/**
	 * @brief [Process to get the picture of a business diary]
	 * @param [JSONObject jsonObjectRequest: Arguments, "phonemodel", "PhoneID", "MailAddress", "Password", "ReportID"]
	 * @return [ExResult: ＜Return Code＞][SUCCESS: Successful][ERROR: Others: See below]
	 * @retval [JSONObject Response : "Image", "Personnel in charge image"]
	 */
	private ExResult startRequestImage(JSONObject jsonObjectRequest) {
		requestName = GET_DAIRY_REPORT_IMAGE;
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObjectRequest.toString());
		return startRequest(URL + requestName , requestBody);

	}

	/**
	 * @brief [Person in charge photo acquisition process]
	 * @param [JSONObject jsonObjectRequest: Arguments, "phonemodel", "PhoneID", "MailAddress", "Password", "ReportID"]
	 * @return [ExResult: ＜Return Code＞][SUCCESS: Successful][ERROR: Others: See below]
	 * @retval [JSONObject Response : "Image", "Personnel in charge image"]
	 */
	private ExResult startRequestPersonIcon(JSONObject jsonObjectRequest) {
		requestName = GET_DAIRY_REPORT_PERSON_IMAGE;
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE, jsonObjectRequest.toString());
		return startRequest(URL + requestName ,requestBody);

	}

	/**
	 * @brief [Receive data acquisition]
	 * @param [void]
	 * @return ReportID, Who is in charge of photos, Image
	 **/
	public JSONArray getJsonResult() {
		JSONArray jsonArray =new JSONArray();
		// Uses the dataType of the last sendRequest. For ALL it returns the accumulated array
		// itself, not a new one.
		switch (dataType){
			case PERSON_ICON:
			case IMAGE:
				jsonArray.add(JSON.parseObject(responseData));
				break;
			case ALL:
			//jsonArray stored "image" field value of responseData
			jsonArray=allDataJsonArray;
			break;
			default:
			break;
		};
		return jsonArray;
	}

	/**
	 *@brief [Error reception processing]
	 *@return [DataConnectError: ＜Return Code＞][Error]
	 **/
	public DataConnectError getErrorResult() {
		if (error != null) {
			// A message already set is kept; only a null or empty one is filled in from the error
			// code.
			if (error.getErrorMessage() == null || ((error.getErrorMessage()!= null) && (error.getErrorMessage().length() <= 0))) {
				String tmp = geterrormessage(context, error.getResult());
				error.setErrorMessage(tmp);
			}
		}
		return error;
	}
}
