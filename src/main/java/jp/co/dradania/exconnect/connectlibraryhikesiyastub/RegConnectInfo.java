/*
 * Gives stub answers about the connection. The language code is read from the settings file on a
 * separate thread while the caller waits for it, and the state and the selected code are fixed
 * values.
 */
package jp.co.dradania.exconnect.connectlibraryhikesiyastub;

import android.content.Context;

public class RegConnectInfo {

	public RegConnectInfo(Context context) {
		this.mContext = context;
	}

	private Context mContext;

	/**
	 * Runs the settings fetch on its own thread. value is volatile so the calling thread sees what
	 * run wrote.
	 */
	private class RegCode implements Runnable {
		private volatile String value;

		@Override
		public void run() {
			JsonGetterSalesFeedBase.JsonGetterRegSettings jsonGetterRegSettings = new JsonGetterSalesFeedBase().new JsonGetterRegSettings();
			value = jsonGetterRegSettings.getLangCode();
		}

		public String getCode() {
			return value;
		}
	}

	/**
	 * Blocks until the fetch thread ends. If the wait is interrupted, whatever value holds at that
	 * moment is returned, which may be null.
	 */
	public String getConnectRegLanguageCode(final String regCode) {
		RegCode rc = new RegCode();
		Thread t = new Thread(rc);
		t.start(); // ここでgetをします
		try {
			t.join(); //ここで処理の終わりを待ちます
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return rc.getCode();
	}

	/**
	 * サーバーの接続状態を取得する
	 */
	public int getConnectRegState(String regCode) {

		return 0;
	}

	/**
	 * 選択されているコードの取得
	 */
	public static String getSelectRegCode() {
		return "AAAA";
	}
}
