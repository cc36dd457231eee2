package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.connectlibrary.RegSetType;
import jp.co.dradania.exconnect.regfile.common.PhysicalFileTool;
import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 操作クラス
 * File032MSG
 */
public class File032MSG extends File000Iterable<File032MSG> {

	private FileAll mFileAll;
	private int mFNO;
	private File000Strategy mStrategy;

	public File032MSG(FileAll fileAll) {
		mFileAll = fileAll;
		mFNO = 32;
		mStrategy = new File000Strategy(mFileAll, mFNO);
		mListNumOfRecord = mStrategy.getListNumOfRecord();
		mCurrentIndex = -1;    // 引数無し=負の数(INITIAL REC)
	}

	/**
	 * Returns 店名
	 * 日本語の場合<br>
	 * 3→>0,56(080),4→>1,56(240),5→>2,56(120),<br>
	 * 6→>0,28(040),7→>1,28(120),8→>2,28(060),<br>
	 * 21→>13(005)<br>
	 * 1-4,22-27[PTS]15,21[TAXTBL]9,10,13[TTLTXY]2<br>
	 * 22-27[E-J]16,18
	 * 
	 * @return
	 */
	public String[] readStoreName() {
		// Store name, commercial, bottom and address messages are read and written as whole String
		// arrays. The iterator position is never passed to the strategy.
		return mStrategy.readStoreName();
	}

	/**
	 * Sets 店名
	 *
	 * @return true 成功
	 */
	public boolean writeStoreName(String[] storeNameString) {
		// The usable length per store name line comes from getStoreNameSize(). It reads the length
		// of field 13 at the start record given by the RegSetType, not at this iterator's current
		// record.
		return mStrategy.writeStoreName(storeNameString);
	}

	/**
	 * 書き込み可能文字数を返す
	 */
	public int getStoreNameSize(RegSetType regSetType) {
		// レコード番号を取得する
		int iStartRec = regSetType.getRegStoreNameMessage().getStartRec();

		// 現在のファイル情報のフィールド長を取得
		return PhysicalFileTool.getSectionFData(mFileAll, mFNO, iStartRec).getFieldLength(13);
	}

	/**
	 * Returns Commercial Message
	 * 
	 * @return
	 */
	public String[] readCommercialMessage() {
		return mStrategy.readCommercialMessage();
	}

	/**
	 * Sets Commercial Message
	 * 
	 * @return true 成功
	 */
	public boolean writeCommercialMessage(String[] commercialMessage) {
		return mStrategy.writeCommercialMessage(commercialMessage);
	}

	/**
	 * Returns Bottom Message
	 * 
	 * @return
	 */
	public String[] readBottomMessage() {
		return mStrategy.readBottomMessage();
	}

	/**
	 * Sets Bottom Message
	 * 
	 * @return true 成功
	 */
	public boolean writeBottomMessage(String[] bottomMessage) {
		return mStrategy.writeBottomMessage(bottomMessage);
	}

	/**
	 * Returns Address / Tel
	 * 
	 * @return
	 */
	public String[] readAddressTelMessage() {
		return mStrategy.readAddressTelMessage();
	}

	/**
	 * Sets Address / Tel
	 * 
	 * @return true 成功
	 */
	public boolean writeAddressTelMessage(String[] addressMessage) {
		return mStrategy.writeAddressTelMessage(addressMessage);
	}
}
