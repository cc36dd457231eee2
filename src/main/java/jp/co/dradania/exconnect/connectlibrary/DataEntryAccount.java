/*
 * Plain holder for account details. In the shown requests, CloudTest and CloudSetGuidanceStatus
 * read only the mail address and password. Every field stays null until its setter is called.
 */
package jp.co.dradania.exconnect.connectlibrary;

/**
 * 登録するアカウント情報クラス
 * 
 */
public class DataEntryAccount {
	/** パスコード */
	private String passcode;
	/** メールアドレス */
	private String mailaddress;
	/** 携帯電話番号 */
	private String phonecode;
	/** パスワード */
	private String password;
	
	public String getPasscode() {
		return passcode;
	}
	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}
	public String getMailaddress() {
		return mailaddress;
	}
	public void setMailaddress(String mailaddress) {
		this.mailaddress = mailaddress;
	}
	public void setPhoneCode(String phonecode){
		this.phonecode = phonecode;
	}
	public String getPhoneCode(){
		return this.phonecode;
	}
	public void setPassword(String password){
		this.password = password;
	}
	public String getPassword(){
		return this.password;
	}
}
