/*
 * Requests register setting files over Bluetooth through one BluetoothRegWorkDeal created per
 * instance. All sendRequest overloads end in the six-argument form. It resolves the register's
 * Bluetooth device from its code, configures the work object with dialog flags and zero-padded
 * file numbers, installs a completion callback and starts the work. The callback records the error
 * code and message and then sets the receive flag to 1. Callers poll getReceivesettingfiledeal and
 * then read getReceivedSettingFile and getErrorResult.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.util.Locale;

import jp.co.dradania.exconnect.regfile.logical.RegisterSettings;

/**
 * 設定ファイル受信
 */
public class RegReceiveSettingFile {

	/**
	 * デバッグ用タグ<br>
	 */
	private static final String TAG = "RegReceiveSettingFile";

	/** Application Context */
	private Context mContext;

	/** レジエラー情報 */
	private DataConnectError mError = null;

	/**
	 * Built once in the constructor and reused by every request made on this instance.
	 */
	private BluetoothRegWorkDeal bluetoothregworkdeal = null;
	/**
	 * 0 while a request is pending, 1 once the completion callback has run; it is reset to 0 at
	 * the start of each request.
	 */
	private int receivesettingfiledeal = 0;

	// コンストラクタ
	public RegReceiveSettingFile(Context context) {
		mContext = context;
		bluetoothregworkdeal = new BluetoothRegWorkDeal(mContext);
	}

	/**
	 * 設定ファイル受信依頼
	 * 
	 * @param regcode
	 *            レジコード設定
	 * @param filenosetting
	 *            ファイル番号設定
	 * 
	 * @return ExResult 実行結果.<br>
	 *         ExResult.SUCCESS 成功 ExResult.ERROR エラー<br>
	 *         エラー情報はgetErrorResult()により取得する.<br>
	 */
	public ExResult sendRequest(String regcode, int[] filenosetting) {

		return sendRequest(regcode, filenosetting, null);
	}
	/**
	 * 設定ファイル受信依頼
	 * 
	 * @param regcode
	 *            レジコード設定
	 * @param filenosetting
	 *            ファイル番号設定
	 * @param filenos
	 *            ファイル番号指定
	 *
	 * @return ExResult 実行結果.<br>
	 *         ExResult.SUCCESS 成功 ExResult.ERROR エラー<br>
	 *         エラー情報はgetErrorResult()により取得する.<br>
	 */
	public ExResult sendRequest(String regcode, int[] filenosetting, int[] filenos) {

		// Passes processdialogdsp 2, which is at least 1 and so also enables
		// setProcessDialogEndDeal(1), and hides the end and error dialogs.
		return sendRequest(regcode, filenosetting, 2, 0, 0, filenos);
	}

	/**
	 * 設定ファイル受信依頼
	 * 
	 * @param regcode
	 *            レジコード設定
	 * @param filenosetting
	 *            ファイル番号設定
	 * @param processdialogdsp
	 *            プロセスダイアログ表示(0:非表示,1:表示)
	 * @param enddialogdsp
	 *            終了ダイアログ表示(0:非表示,1:表示)
	 * @param errordialogdsp
	 *            エラーダイアログ表示(0:非表示,1:表示)
	 * @param filenos
	 *            ファイル番号指定
	 * 
	 * @return ExResult 実行結果.<br>
	 *         ExResult.SUCCESS 成功 ExResult.ERROR エラー<br>
	 *         エラー情報はgetErrorResult()により取得する.<br>
	 */
	public ExResult sendRequest(String regcode, int[] filenosetting, int processdialogdsp, int enddialogdsp, int errordialogdsp, int[] filenos) {

		// SUCCESS is returned whenever mContext is non-null, so the real outcome must be read from
		// getErrorResult after the flag turns 1.
		ExResult result = ExResult.SUCCESS;

		// 受信フラグ初期化
		receivesettingfiledeal = 0;

		// The flag was already reset, so with a null context it stays 0, no callback is installed
		// and mError keeps any earlier value.
		if (mContext == null) {
			return ExResult.ERROR;
		}

		// regcodeからBDコードを取得
		RegConnectInfo regconnectinfo = new RegConnectInfo(mContext);
		String bdcode = regconnectinfo.getConnectRegBdcode(regcode);
		// デバイス取得
		BluetoothDevice device = PhoneCommon.getBluetoothDeviceFromBdcode(bdcode);
		if (device != null) {
			Log.d(TAG, "device.name=" + String.valueOf(device.getName()));
		} else {
			// A null device is only logged and is still passed to the work object below.
			Log.d(TAG, "device=" + "null");
		}

		// "9001" is the command code this class sends; the send class passes a different one.
		bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,device,"9001",processdialogdsp,enddialogdsp,errordialogdsp);
		if (processdialogdsp >= 1) {
			bluetoothregworkdeal.setProcessDialogEndDeal(1);
		}
		// A null or empty array skips setFilenosetting entirely.
		if (filenosetting != null) {
			int filecnt = filenosetting.length;
			if (filecnt > 0) {
				// ファイル番号編集
				String[] fileno = new String[filecnt];
				for (int i = 0; i < filecnt; i++) {
					// Pads each number to four digits, so 5 becomes "0005", while 12345 keeps all
					// five digits; the fixed en_US locale keeps the digits ASCII whatever the
					// default locale is.
					fileno[i] = String.format(new Locale("en", "US"), "%04d", filenosetting[i]);
				}
				bluetoothregworkdeal.setFilenosetting(fileno);
			}
		}
		// 設定ファイル種別番号設定
		bluetoothregworkdeal.setFileNos(filenos);

		bluetoothregworkdeal.setStartmode(0);

		// Copied to a final local so the anonymous callback can capture it.
		final String regcode_final = regcode;

		bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {

			@Override
			public void CallBack() {
				super.CallBack();
				int bluetoothdeal = 0;
				bluetoothdeal = bluetoothregworkdeal.getErrorNo();
				setDataConnectError(bluetoothdeal);
				// For Japanese register types the file map for this register code is removed after
				// every completion, whether or not it reported an error.
				if (RegConnectInfo.checkRegSetType().isJP()) {
					// 日本語レジの場合、ファイルマップを削除する。
					RegisterSettings.fileAllMapRemove(regcode_final);
				}
				// Set last, after setDataConnectError, so a caller that sees 1 already finds the
				// error information filled in.
				receivesettingfiledeal = 1;
			}
		});
		bluetoothregworkdeal.startBluetoothRegWorkDeal();

		return result;
	}

	/**
	 * 設定ファイル受信結果取得
	 * 
	 * @return String 受信設定ファイル
	 */
	public String getReceivedSettingFile() {

		String receivedsettingfile = bluetoothregworkdeal.getReceivedSettingFile();

		return receivedsettingfile;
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

	private void setDataConnectError(int bluetoothdeal) {

		// mError is created once and reused; each callback overwrites its result and message, so
		// until the callback runs it still holds the previous request's values.
		if (mError == null) {
			mError = new DataConnectError();
		}
		mError.setResult(bluetoothdeal);
		mError.setErrorMessage(bluetoothregworkdeal.getErrorMessage());
	}

	// 受信フラグ取得
	public int getReceivesettingfiledeal() {
		return receivesettingfiledeal;
	}
	// プロセスダイアログタイトル設定
	public void processdialogTitleSet(String title){
		bluetoothregworkdeal.processdialogTitleSet(title);
	}
	// プロセスダイアログキャンセル
	public void progressDialogEnd(){
		bluetoothregworkdeal.progressDialogEnd();
	}

}
