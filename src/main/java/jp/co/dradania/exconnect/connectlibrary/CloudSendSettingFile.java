/*
 * Sends a settings file to a POS through the cloud service, following the same path as the sales
 * data sender. It picks the file (the caller's, or the one stored by RegReceiveSettingFile), reads
 * and Base64-encodes its bytes, then posts them with the common phone user info and the POS serial
 * to SetSettingData. Unlike the sales sender, no mode or character set is sent, and the file is
 * encoded before the JSON object is built.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import okhttp3.RequestBody;

/**
 * CloudSendSettingFileクラスは、コネクトサービスを通じてPOSに対して設定ファイルを送信します。
 * 
 * 送信データはコネクト転送ファイルの<code>RegReceiveSettingFile</code>で受信した設定ファイルを送信します。
 * 
 */
public class CloudSendSettingFile extends BaseCloudRequest {
	
	/** 設定ファイル送信APIの設定名「入力パラメータ.データ」 */
	private static final String REGISTER_DATA = "data";
		
	private static final String SET_SETTING_DATA = "SetSettingData";

	private final Context context;
	private String encodedStr;
    
	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 */
	public CloudSendSettingFile(Context context) {
		this.context = context;
		setContext(context);
	}
    /**
     * CloudSendSettingFile APIリクエストを送信します。
     * @param posId POSのIDを設定します。
     * @return 処理結果を<code>ExResult</code>の型で返します。<br>
     * ・ok時<code>ExResult.SUCCESS</code><br>
     * ・ng時<code>ExResult.ERROR</code><br>
     */
    public ExResult sendRequest(String posId) {
    	// Passing null as the path makes the two-argument overload send the settings file received
    	// earlier.
    	return sendRequest(posId, null);
    }

    /**
     * POSに対して設定ファイルの送信を行います。
     * @param posId POSのIDを設定します。
     * @param filePath 送信する一時ファイルをアプリ独自に作成したい場合、そのファイルのパスを指定します。
     * @return 処理結果を<code>ExResult</code>の型で返します。<br>
     * ・ok時<code>ExResult.SUCCESS</code><br>
     * ・ng時<code>ExResult.ERROR</code><br>
     */
    public ExResult sendRequest(String posId, String filePath) {
    	
    	// 送信ファイルがnullの時だけ　以前ファイル受信してコネクトに保存されたファイルを送信データとする。
    	if (filePath == null) {
	    	RegReceiveSettingFile receiveFile = new RegReceiveSettingFile(context);
	    	filePath = receiveFile.getReceivedSettingFile();
    	}
    	
		//設定ファイルデータの取得と文字列コード変換
		byte[] sales = readFilebyte(filePath);
		encodedStr = encodeBase64(sales);
		
		// Passing true keeps the common fields ahead of serialid and data in the posted text.
		JSONObject sendObj = new JSONObject(true);
    	
		// 共通情報の取得
		sendObj = getPhoneUserInfo(context, sendObj);
		
		//POS情報設定
		sendObj.put("serialid", posId);

		//設定ファイルデータ設定
		sendObj.put(REGISTER_DATA, encodedStr);
		
		// リクエストの送信
		final RequestBody requestBody = RequestBody.create(MEDIA_TYPE, sendObj.toString());
		// The returned ExResult is the request outcome; on ERROR, getErrorResult gives the
		// details.
		return startRequest(URL + SET_SETTING_DATA, requestBody);
    }

    /**
     * 設定ファイルの送信リクエストで、受信したエラーに関する情報を返します
     * @return <code>DataConnectionError</code>の型でエラー情報を返します
     */
    public DataConnectError getErrorResult() {
        // メッセージが設定されていない場合
        if ((error != null) && ((error.getErrorMessage() == null) || ((error.getErrorMessage() != null) && (error.getErrorMessage().length() <= 0)))) {
            // A null or empty message is filled from geterrormessage using the stored result code.
            error.setErrorMessage(geterrormessage(context, error.getResult()));
        }

        return error;
    }

}
