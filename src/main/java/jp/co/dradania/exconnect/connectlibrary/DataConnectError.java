/*
 * Mutable holder for the outcome of a cloud or register call: a result code, where 0 means success
 * and a negative value means an error, plus its message.
 */
package jp.co.dradania.exconnect.connectlibrary;

/**
 * クラウド・レジとの通信処理のエラー情報クラス
 */
public class DataConnectError {
	/** 結果コード（0:正常、負数:エラー） */
	private int result;
	/** エラーメッセージ */
	private String errorMessage;

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
