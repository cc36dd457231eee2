/*
 * Runs the AccountTest request and measures how long it takes. Either sendRequest overload stamps
 * the time just before and just after startRequest. getResult turns the two stamps into elapsed
 * milliseconds, and getUcode reads a ucode out of the response the base class stored.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import okhttp3.RequestBody;

public class CloudTest extends BaseCloudRequest {

	private static final String ACCOUNT_TEST = "AccountTest";

	private final Context context;
	private Date startTime;
	private Date endTime;
	
	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 */
	public CloudTest(Context context) {
		this.context = context;
		setContext(context);
	}

	public ExResult sendRequest() {
		//リクエストデータの作成
		JSONObject sendObj = new JSONObject(true);
		
		// 共通情報の取得
		sendObj = getPhoneUserInfo(context, sendObj);
		
		final RequestBody requestBody = RequestBody.create(MEDIA_TYPE, sendObj.toString());
		//リクエストの送信
		this.startTime = new Date(System.currentTimeMillis());
		// Only the startRequest call is timed; building the body happens before the first stamp.
		ExResult result = startRequest(URL + ACCOUNT_TEST, requestBody);
		this.endTime = new Date(System.currentTimeMillis());
		return result;
	}

	public ExResult sendRequest(DataEntryAccount inputInfo){
		//リクエストデータの作成
		JSONObject sendObj = new JSONObject(true);
		
		//カスタマー情報の設定
		sendObj.put("mailaddress", inputInfo.getMailaddress());
		sendObj.put("password", inputInfo.getPassword());
		
		final RequestBody requestBody = RequestBody.create(MEDIA_TYPE, sendObj.toString());
		//リクエストの送信
		this.startTime = new Date(System.currentTimeMillis());
		ExResult result = startRequest(URL + ACCOUNT_TEST, requestBody);
		this.endTime = new Date(System.currentTimeMillis());
		return result;
	}

	public String getResult(){
		// Needs a prior sendRequest, since both stamps are set only there; a start of 1000 ms and
		// an end of 1250 ms give "250".
		return String.valueOf(endTime.getTime()-startTime.getTime());
	}
	
	public String getUcode() {
	    String ucode = null;
	    try {
            // Any parse failure, or a missing response or registerinfo object, ends in the catch
            // and leaves ucode null.
            JSONObject map = JSON.parseObject(responseData);
            JSONObject regInfo = map.getJSONObject("registerinfo");
            ucode = regInfo.getString("ucode");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return ucode;
	}
	
	public DataConnectError getErrorResult() {
		if ((error != null) && ((error.getErrorMessage() == null) || ((error.getErrorMessage() != null) && (error.getErrorMessage().length() <= 0)))) {
			error.setErrorMessage(geterrormessage(context, error.getResult()));
		}

        return error;
	}

}
