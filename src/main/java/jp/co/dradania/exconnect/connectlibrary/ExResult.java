package jp.co.dradania.exconnect.connectlibrary;

/**
 * 処理の実行における結果をあらわす列挙型です。
 * 
 * 
 */
public enum ExResult {
	/**
	 * 成功した場合
	 */
	SUCCESS,
	/**
	 * 実行しなかった場合
	 */
	NOTING,
	/**
	 * 失敗した場合
	 */
	ERROR,

}
