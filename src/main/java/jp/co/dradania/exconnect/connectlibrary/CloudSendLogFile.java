package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;

import okhttp3.RequestBody;

/**
 * CloudSendLogFileクラスは、Cloudコネクト通信でログデータを送信するAPIを扱うクラスです。
 * 
 * 端末のログファイルを読み込み、指定期間内のログを1行ずつクラウドへ送信します。
 * 
 */
public class CloudSendLogFile extends BaseCloudRequest{

	/** 通信対象の日付ログ配列 */
	private static final int DTAE_LOG = 0;
	
	/** 通信対象の時間ログ配列 */
	private static final int TIME_LOG = 1;
	
	/** 通信対象のコードログ配列 */
	private static final int CODE_LOG = 0;
	
	/** 通信対象のデータログ配列 */
	private static final int DATA_LOG = 1;
	
	/**
	 * Endpoint name appended to the base URL. Every log line is sent as a separate request to it.
	 */
	private static final String SET_CONNECTION_LOG_DATA = "SetConnectionLogData";

	private final Context context;
	
	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 */
	public CloudSendLogFile(Context context) {
		this.context = context;
		setContext(context);
	}
    
    /**
     * ログファイルを送信します。
     * 送信期間外のログが含まれる場合はエラーとなります。
     * @param serialNumber POSのシリアル番号
     * @param oneDaySendCnt 送信するログのカテゴリ
     * @param sendRequestStartDate ログファイルを送信したい開始日
     * @param sendRequestEndDate ログファイルを送信したい終了日
     * @return 処理結果を<code>ExResult</code>の型で返します。<br>
     * ・ok時<code>ExResult.SUCCESS</code><br>
     * ・ng時<code>ExResult.ERROR</code><br>
     */
	public ExResult sendRequest(String serialNumber,
			int oneDaySendCnt,
			String sendRequestStartDate,
			String sendRequestEndDate) 
	{
		// Passing true keeps keys in insertion order, so the common phone fields come first in
		// every body.
		JSONObject sendObj = new JSONObject(true);

		// 共通情報の取得
		sendObj = getPhoneUserInfo(context, sendObj);

		PhoneLogInfo sendFile = new PhoneLogInfo(context);
		String strAll = readFile(sendFile.getLogFile());
		
		// Each line must hold at least three space-separated fields, "date time code:data". A line
		// without a colon in the third field cannot be split into code and data.
		String [] strLine = strAll.split("\n");
		String []strReadDate;
		
		//戻り値の設定
		ExResult result = ExResult.SUCCESS;
		
		for(int cnt = 0; cnt < strLine.length; cnt++){
			
			strReadDate = strLine[cnt].split(" ");
			
			// If the end date is not judged later than this line's date, the whole send stops with
			// ERROR. Lines already sent are not undone.
			try {
				//処理中の時間がファイル送信区間内か確認
				if(isDateOneBigger(strToDateFormat(sendRequestEndDate), strToDate(strReadDate[DTAE_LOG])) == false){
					return ExResult.ERROR;
				}
			
				// A line dated before the start date also stops the loop, through the else branch.
				if(isDateOneBigger(strToDate(strReadDate[DTAE_LOG]), strToDateFormat(sendRequestStartDate)) == true){
					
					// The same object is reused for every line, so each put overwrites the
					// previous line's values while the common fields stay.
					sendObj.put("serialid", serialNumber);
					sendObj.put("category", oneDaySendCnt);
					sendObj.put("type", 0);
					sendObj.put("date", strReadDate[DTAE_LOG]);
					sendObj.put("time", strReadDate[TIME_LOG]);
					
					String[] code = strReadDate[2].split(":");
					
					sendObj.put("code", code[CODE_LOG]);
					sendObj.put("data", code[DATA_LOG]);
		
					final RequestBody requestBody = RequestBody.create(MEDIA_TYPE, sendObj.toString());
					// result holds only the latest request's outcome. A line whose date fails to
					// parse ends the send with ERROR through the catch, unless it is blank.
					result = startRequest(URL + SET_CONNECTION_LOG_DATA, requestBody);
					if(result == ExResult.ERROR){
						return result;
					}
				}
				else{
					return ExResult.ERROR;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// A blank line, as in an empty or missing log, is still skipped.
				if(strLine[cnt].length() > 0){
					return ExResult.ERROR;
				}
			}
		}
		
		return result;
    }


    /**
     * コネクトログファイルの送信リクエストで、受信したエラーに関する情報を返します
     * @return <code>DataConnectionError</code>の型でエラー情報を返します
     */
    public DataConnectError getErrorResult() {
	    //メッセージが設定されていない場合
        if ((error != null) && ((error.getErrorMessage() == null) || ((error.getErrorMessage() != null) && (error.getErrorMessage().length() <= 0)))) {
            // The message is filled from the result code only when it is null or empty, so a
            // message already set is kept.
            error.setErrorMessage(geterrormessage(context, error.getResult()));
	    }

        return error;
	}

}
