package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

/**
 * 日付時刻設定
 * 
 */
public class RegSetDate {

	/**
	 * デバッグ用タグ<br>
	 */
	private static final String TAG = "RegSetDate";
	/** Application Context */
	private Context mContext;

	private BluetoothRegWorkDeal bluetoothregworkdeal = null;
	/** レジエラー情報 */
	private DataConnectError mError = null;
	private int regdatetimesetdeal = 0;

	// コンストラクタ
	public RegSetDate(Context context) {
		mContext = context;
	}

	/**
	 * 日付時刻設定
	 * 
	 * @param regcode
	 *            レジコード
	 * @param senddata
	 *            送信データ(未使用)
	 * 
	 * @return ExResult 実行結果.<br>
	 *         ExResult.SUCCESS 成功 ExResult.ERROR エラー<br>
	 *         エラー情報はgetErrorResult()により取得する.<br>
	 */
	public ExResult sendRequest(String regcode, String senddata) {

		ExResult result = ExResult.SUCCESS;

		// 日付時刻設定完了フラグ初期化
		regdatetimesetdeal = 0;
		mError = null;

		// A new worker per request. setDataConnectError() needs it, so it must not be called
		// before the first sendRequest.
		bluetoothregworkdeal = new BluetoothRegWorkDeal(mContext);

		// regcodeからBluetoothDeviceを取得
		RegConnectInfo regconnectinfo = new RegConnectInfo(mContext);
		BluetoothDevice device = null;

		// regcodeからBDコードを取得
		String bdcode = regconnectinfo.getConnectRegBdcode(regcode);
		// デバイス取得
		device = PhoneCommon.getBluetoothDeviceFromBdcode(bdcode);

		bluetoothregworkdeal.setindateintime(null, null);

		// Dialog settings are fixed here: process 2, end 0, error 0. Callers cannot change them.
		bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,device,"0001",2,0,0);

		bluetoothregworkdeal.setStartmode(0);

		bluetoothregworkdeal.setBleStatusView(null);

		bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {
			@Override
			public void CallBack() {
				super.CallBack();
				int error = 0;
				error = bluetoothregworkdeal.getErrorNo();
				// Only negative numbers are recorded. Zero or positive leaves mError untouched; it is
				// cleared at the start of each request.
				if (error < 0) {
					if (mError == null) {
						mError = new DataConnectError();
					}
					mError.setResult(error);
					mError.setErrorMessage(bluetoothregworkdeal.getErrorMessage());
				}
				Log.d(TAG, "regdatetimeSet:error=[" + bluetoothregworkdeal.getErrorMessage() + "][" + String.valueOf(error) + "]");

				// Set to 1 on success and on failure; check getErrorResult() for the outcome.
				regdatetimesetdeal = 1;
			}
		});
		bluetoothregworkdeal.startBluetoothRegWorkDeal();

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

	/**
	 * データコネクトエラー設定
	 * 
	 * @param error
	 *            エラーコード
	 * 
	 */
	public void setDataConnectError(int error) {

		// The code is also written into the worker so that getErrorMessage() returns the message
		// for this code.
		if (mError == null) {
			mError = new DataConnectError();
		}
		mError.setResult(error);
		bluetoothregworkdeal.setErrorNo(error);
		mError.setErrorMessage(bluetoothregworkdeal.getErrorMessage());
	}

	/**
	 * 日付時刻設定完了フラグ取得
	 * 
	 * @return 0:未完了 1:完了
	 * 
	 */
	public int getregdatetimesetdeal() {
		return regdatetimesetdeal;
	}
}
