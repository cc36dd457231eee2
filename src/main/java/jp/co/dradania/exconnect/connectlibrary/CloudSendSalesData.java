/*
 * Sends a sales data file to a POS through the cloud service. sendRequest picks the file: the
 * caller's path, or the one saved earlier by RegReceiveSalesData. It reads the file's bytes,
 * Base64-encodes them and posts them together with the common phone user info, the POS serial, the
 * mode and the POS character set. The outcome comes back as an ExResult. After a failed call,
 * getErrorResult reports the error that the base class kept, and fills in a message when none was
 * set.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.RequestBody;

/**
 * CloudSendSalesDataクラスは、Cloudコネクト通信でPOSに対し売上データを送信するAPIを扱うクラスです。
 * 
 * コネクトサービスを通じてPOSに対して売上データを送信します。
 * 送信データはコネクト転送ファイルの受信を行う<code>RegReceiveSalesData</code>で受信した売上データを送信します。
 * 
 */
public class CloudSendSalesData extends BaseCloudRequest {
	
	/** 売上データ送信APIの設定名「入力パラメータ.モード」 */
	private static final String SALES_MODE = "mode";
	
	/** 売上データ送信APIの設定名「入力パラメータ.符号化方式」 */
	private static final String SALES_CHAR_ENCODE = "encode";
	
	/** 売上データ送信APIの設定名「入力パラメータ.データ」 */
	private static final String SALES_DATA = "data";
		
	/**
	 * Endpoint name appended to URL for the sales data post.
	 */
	private static final String SET_SALES_DATA = "SetSalesData";

	private final Context context;
	private String encodedStr;
    
	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 */
	public CloudSendSalesData(Context context) {
		this.context = context;
		setContext(context);
	}
    /**
     * POSに対して売上データの送信を行います。
     * 送信するファイルは元々POSから受信した売上データを送信します。
     * @param posId POSのIDを設定します。
     * @param salesDataKind POSに送信する売上データの識別番号を指定します。
     * @return 処理結果を<code>ExResult</code>の型で返します。<br>
     * ・ok時<code>ExResult.SUCCESS</code><br>
     * ・ng時<code>ExResult.ERROR</code><br>
     */
    public ExResult sendRequest(String posId, int salesDataKind) {
    	// A null path makes the three-argument overload fall back to the sales file received
    	// earlier.
    	return sendRequest(posId, salesDataKind, null);
    }

    /**
     * POSに対して売上データの送信を行います。
     * 送信するファイルは元々POSから受信した売上データを送信します。
     * @param posId POSのIDを設定します。
     * @param salesDataKind POSに送信する売上データの識別番号を指定します。
     * @param filePath 送信する一時ファイルをアプリ独自に作成したい場合、そのファイルのパスを指定します。
     * @return 処理結果を<code>ExResult</code>の型で返します。<br>
     * ・ok時<code>ExResult.SUCCESS</code><br>
     * ・ng時<code>ExResult.ERROR</code><br>
     */
    public ExResult sendRequest(String posId, int salesDataKind, String filePath) {
    	
    	// 送信ファイルがnullの時だけ　以前ファイル受信してコネクトに保存されたファイルを送信データとする。
    	if (filePath == null) {
	    	RegReceiveSalesData receiveFile = new RegReceiveSalesData(context);
	    	filePath = receiveFile.getReceivedSalesDataFile();
    	}
    	
		// Passing true keeps keys in insertion order, so the common fields come before serialid,
		// mode, encode and data in the posted text.
		JSONObject sendObj = new JSONObject(true);
    	
		// 共通情報の取得
		sendObj = getPhoneUserInfo(context, sendObj);
		
		//POS情報設定
		sendObj.put("serialid", posId);
		
		//送信する売上データの種類設定
		sendObj.put(SALES_MODE, salesDataKind);
		
		//POSの文字コード設定
		sendObj.put(SALES_CHAR_ENCODE, RegConnectInfo.getCharacterSetCode(context, posId));
		
		//売上データファイルの取得と文字列コード変換
		byte[] sales = readFilebyte(filePath);
		// The Base64 text stays in encodedStr after the call.
		encodedStr = encodeBase64(sales);
		sendObj.put(SALES_DATA, encodedStr);
		
		// リクエストの送信
		final RequestBody requestBody = RequestBody.create(MEDIA_TYPE, sendObj.toString());
		return startRequest(URL + SET_SALES_DATA, requestBody);
    }

    /**
     * 売上データの送信リクエストで、受信したエラーに関する情報を返します
     * 
     * @return <code>DataConnectionError</code>の型でエラー情報を返します
     */
    public DataConnectError getErrorResult() {
        // メッセージが設定されていない場合
        if ((error != null) && ((error.getErrorMessage() == null) || ((error.getErrorMessage() != null) && (error.getErrorMessage().length() <= 0)))) {
            // Only a null or empty message is replaced, with the text geterrormessage gives for
            // the stored result code; a null error is returned as null.
            error.setErrorMessage(geterrormessage(context, error.getResult()));
        }

        return error;
    }
    
    
    /**
     * Writes sendnsg as UTF-8 bytes to dirpath + filename, creating the directory first. The two
     * parts are joined with no separator, so dirpath must end with one. Any exception is printed
     * and not passed on.
     */
    private void filemake(String dirpath, String filename, String sendnsg) {
		File dir = new File(dirpath);
		dir.mkdirs();

		String filepath = dirpath + filename;
		FileOutputStream fos = null;
		File file = new File(filepath);
		try {
			byte[] arraybyte = sendnsg.getBytes("UTF-8");
			int arraysize = arraybyte.length;

			fos = new FileOutputStream(file);
			fos.write(arraybyte, 0, arraysize);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
