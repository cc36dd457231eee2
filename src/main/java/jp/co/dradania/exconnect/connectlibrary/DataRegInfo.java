/*
 * Plain mutable holder for the register details sent and received as registerinfo. Each field has
 * a matching getter and setter with no validation or conversion, so values come back exactly as
 * they were set.
 */
package jp.co.dradania.exconnect.connectlibrary;

/**
 * 登録する端末（レジ）情報クラス
 * GetRegisterInfo / SetRegisterInfo の registerinfo
 */
public class DataRegInfo {
	/** シリアルID（レジコード） */
	private String serialid;
	/** 登録者名 */
	private String reginame;
	/** 郵便番号 */
	private String zipcode;
	/** 業種（業種＋業種詳細） */
	private String industry;
	/** 店舗形態 */
	private String multistore;
	/** 販売店名 */
	private String agencyname;
	/** 購入理由 */
	private String reason;
	/** メモ（電話番号） */
	private String memo;

	/**
	 * Every getter returns null until its setter is called, since no field has an initial value.
	 */
	public String getSerialid() {
		return serialid;
	}
	public void setSerialid(String serialid) {
		this.serialid = serialid;
	}
	public String getReginame() {
		return reginame;
	}
	public void setReginame(String reginame) {
		this.reginame = reginame;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getIndustry() {
		return industry;
	}
	public void setIndustry(String industry) {
		this.industry = industry;
	}
	public String getMultistore() {
		return multistore;
	}
	public void setMultistore(String multistore) {
		this.multistore = multistore;
	}
	public String getAgencyname() {
		return agencyname;
	}
	public void setAgencyname(String agencyname) {
		this.agencyname = agencyname;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getMemo() {
		return memo;
	}
	/**
	 * The memo field holds the phone number, as its field comment notes, even though the setter
	 * name does not say so.
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
}
