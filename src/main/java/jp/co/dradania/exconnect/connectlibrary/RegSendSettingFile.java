/*
 * Sends a register setting file over Bluetooth through one BluetoothRegWorkDeal per instance.
 * sendRequest takes the caller's file text or, when none is given, has the work object build one.
 * It converts the text to bytes, configures and starts the work, and installs a callback that
 * records the error. Outside test mode the callback sets the send flag to 1 for callers to poll.
 * With test mode 1 it instead waits a second and calls sendRequest again with the original
 * arguments, so requests repeat and dealcount keeps counting.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

/**
 * 設定ファイル送信
 * 
 */
public class RegSendSettingFile {

	/**
	 * デバッグ用タグ<br>
	 */
	private static final String TAG = "RegSendSettingFile";

	/** Application Context */
	private Context mContext;

	/** レジエラー情報 */
	private DataConnectError mError = null;

	/**
	 * Built once in the constructor and shared by every request, including test-mode repeats.
	 */
	private BluetoothRegWorkDeal bluetoothregworkdeal = null;
	private int sendsettingfiledeal = 0;
	/**
	 * Holds the text actually sent on the latest request, whether passed in or built, for
	 * getSendSettingFile.
	 */
	private String sendsettingfile = null;

	/**
	 * Read once when the instance is created; 1 enables start logging and repeated sending, and
	 * any value of 1 or more hides the end dialog.
	 */
	private int testmode = PhoneCommon.getTestMode();
	/**
	 * Counts completed test-mode repeats and is shown in the start log.
	 */
	private int dealcount = 0;

	// コンストラクタ
	public RegSendSettingFile(Context context) {
		mContext = context;
		bluetoothregworkdeal = new BluetoothRegWorkDeal(mContext);
	}

	/**
	 * 設定ファイル送信依頼
	 * 
	 * @param regcode
	 *            レジコード設定
	 * @param settingfile
	 *            設定ファイルデータ内容<br>
	 *            null:送信設定ファイルを作成して送信する<br>
	 *            設定ファイルデータ:DLを利用したアプリからファイルデータを設定する<br>
	 * 
	 * @return ExResult 実行結果.<br>
	 *         ExResult.SUCCESS 成功 ExResult.ERROR エラー<br>
	 *         エラー情報はgetErrorResult()により取得する.<br>
	 */
	public ExResult sendRequest(String regcode, String settingfile) {

		// The defaults show the process dialog (2 is at least 1) and hide the end and error
		// dialogs.
		return sendRequest(regcode, settingfile, 2, 0, 0);
	}

	/**
	 * 設定ファイル送信依頼
	 * 
	 * @param regcode
	 *            レジコード設定
	 * @param settingfile
	 *            設定ファイルデータ内容<br>
	 *            null:送信設定ファイルを作成して送信する<br>
	 *            設定ファイルデータ:DLを利用したアプリからファイルデータを設定する<br>
	 * @param processdialogdsp
	 *            プロセスダイアログ表示(0:非表示,1:表示)
	 * @param enddialogdsp
	 *            終了ダイアログ表示(0:非表示,1:表示)
	 * @param errordialogdsp
	 *            エラーダイアログ表示(0:非表示,1:表示)
	 * 
	 * @return ExResult 実行結果.<br>
	 *         ExResult.SUCCESS 成功 ExResult.ERROR エラー<br>
	 *         エラー情報はgetErrorResult()により取得する.<br>
	 */
	public ExResult sendRequest(String regcode, String settingfile, int processdialogdsp, int enddialogdsp, int errordialogdsp) {

		// Returned unchanged, so the outcome must be read from getErrorResult after the flag turns
		// 1.
		ExResult result = ExResult.SUCCESS;

		// 送信フラグ初期化
		sendsettingfiledeal = 0;

		if (testmode == 1) {
			Log.d(TAG, "*********************************************************");
			Log.d(TAG, "*** RegSendSettingFile.sendRequest START *** regcode=" + regcode + "[" + String.valueOf(dealcount) + "]");
			Log.d(TAG, "*********************************************************");
		}

		// regcodeからBDコードを取得
		RegConnectInfo regconnectinfo = new RegConnectInfo(mContext);
		String bdcode = regconnectinfo.getConnectRegBdcode(regcode);

		BluetoothDevice device = PhoneCommon.getBluetoothDeviceFromBdcode(bdcode);

		// テストモード時は終了ダイアログを表示しない
		int dsp = enddialogdsp;
		if (testmode >= 1) {
			dsp = 0;
		}
		// "9002" is the command code this class sends, unlike the receive class.
		bluetoothregworkdeal.setBluetoothRegWorkDealParam(regcode,device,"9002",processdialogdsp,dsp,errordialogdsp);
		if (processdialogdsp >= 1) {
			bluetoothregworkdeal.setProcessDialogEndDeal(1);
		}

		// 送信設定ファイル
		String sendsettingfile = null;
		// A null or empty string both lead to a built file, so passing "" sends the generated
		// settings.
		if (settingfile != null && settingfile.length() > 0) {
			sendsettingfile = settingfile;
		}else{
			// 送信設定ファイル作成
			sendsettingfile = bluetoothregworkdeal.makesendsettingfile();
		}

		this.sendsettingfile = sendsettingfile;
		// 送信データ取得
		byte[] senddata = bluetoothregworkdeal.getSettingData(sendsettingfile);
		bluetoothregworkdeal.setSenddata(senddata);
		bluetoothregworkdeal.setStartmode(0);

		final String regcode_f = regcode;
		// Keeps the caller's argument, not the built text, so each test-mode repeat with null
		// rebuilds the file.
		final String settingfile_f = settingfile;
		final int processdialogdsp_f = processdialogdsp;
		final int enddialogdsp_f = enddialogdsp;
		final int errordialogdsp_f = errordialogdsp;

		bluetoothregworkdeal.setCallBackWorkTask(new BluetoothRegWorkDeal.CallBackTask() {

			@Override
			public void CallBack() {
				super.CallBack();
				int bluetoothdeal = 0;
				bluetoothdeal = bluetoothregworkdeal.getErrorNo();
				setDataConnectError(bluetoothdeal);
				// In test mode 1 the flag is never set to 1; each completion sleeps one second on
				// the callback's thread and starts the next request.
				if (testmode == 1) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dealcount += 1;
					Log.d(TAG, "dealcount=" + String.valueOf(dealcount));
					sendRequest(regcode_f, settingfile_f, processdialogdsp_f, enddialogdsp_f, errordialogdsp_f);
				} else {
					// Values other than 1 mark the request finished here, after the error has been
					// recorded.
					sendsettingfiledeal = 1;
				}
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

	private void setDataConnectError(int bluetoothdeal) {

		// mError is created once and overwritten by each callback, so it shows the latest
		// completed request only.
		if (mError == null) {
			mError = new DataConnectError();
		}
		mError.setResult(bluetoothdeal);
		mError.setErrorMessage(bluetoothregworkdeal.getErrorMessage());
	}

	// 送信フラグ取得
	public int getSendsettingfiledeal() {
		return sendsettingfiledeal;
	}
	// 送信ファイル取得
	public String getSendSettingFile() {
		return sendsettingfile;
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
