package jp.co.dradania.exconnect.connectlibrary;

/**
 * GetRegInfo api の結果を格納するクラス
 */
public class GetRegInfoResult extends CloudCommonResult {
	/**
	 * Named like the registerinfo response key. It stays null until the setter is called.
	 */
	private DataRegInfo registerinfo;

	/**
	 * 登録手続きにより取得した端末情報を取得します。
	 * 
	 * @return 登録手続きにより取得した端末情報を返します。
	 */
	public DataRegInfo getRegisterinfo() {
		return registerinfo;
	}

	/**
	 * 登録手続きにより取得した端末情報を設定します。
	 * 
	 * @param registerinfo
	 *            登録手続きにより取得した端末情報を設定します。
	 */
	public void setRegisterinfo(DataRegInfo registerinfo) {
		this.registerinfo = registerinfo;
	}
}
