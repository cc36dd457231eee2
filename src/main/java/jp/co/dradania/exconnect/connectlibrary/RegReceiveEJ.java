package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

/**
 * EJ受信
  */

public class RegReceiveEJ {

	/** Application Context */
	private Context mContext;

	/** レジエラー情報 */
	private DataConnectError mError = null;

	// コンストラクタ
	public RegReceiveEJ(Context context) {
		mContext = context;
	}

	/**
	 * EJ受信依頼
	 * 
	 * @param regcode
	 *            レジコード設定
	 * 
	 * @return ExResult 実行結果.<br>
	 *         ExResult.SUCCESS 成功 ExResult.ERROR エラー<br>
	 *         エラー情報はgetErrorResult()により取得する.<br>
	 */
	public ExResult sendRequest(String regcode) {

		// Returns SUCCESS for any regcode. Nothing in this class assigns mError, so
		// getErrorResult() returns null.
		ExResult result = ExResult.SUCCESS;
		return result;
	}

	/**
	 * レジ通信エラー情報取得
	 * 
	 * @return DataConnectError レジ通信エラー情報<br>
	 *         レジ通信エラー時に設定される.<br>
	 *         エラーを発生した際に呼び出し元にエラー情報を返す為に設定. 各メソッドの返り値 == ExResult.ERROR 時に呼び出される.<br>
	 */
	public DataConnectError getErrorResult() {
		return mError;
	}
}
