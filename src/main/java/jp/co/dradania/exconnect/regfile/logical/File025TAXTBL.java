package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 操作クラス
 * File025TAXTBL
 */
public class File025TAXTBL extends File000Iterable<File025TAXTBL> {

    private FileAll mFileAll;
    private int mFNO;
    private File000Strategy mStrategy;

    public File025TAXTBL(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 25;
    	mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }

	/**
	 * Returns 税相対率(レ)
	 * 
	 * @return
	 */
    public int readTaxRate() {
    	// Tax rate, rounding and tax type are stored per record at getRecordNumber(). Select the
    	// tax table record before reading or writing, and use the same position for a read and its
    	// matching write.
    	return mStrategy.readTaxRate(getRecordNumber());
    }

	/**
	 * Sets 税相対率(オペ)
	 * 
	 * @return　true 成功
	 */
	public boolean writeTaxRate(int value) {
		return mStrategy.writeTaxRate(getRecordNumber(), value);
	}
	
	/**
	 * Returns 四捨五入端数処理(レ)
	 * 
	 * @return
	 */
    public int readRound() {
    	return mStrategy.readRound(getRecordNumber());
    }

	/**
	 * Sets 四捨五入端数処理(オペ)
	 * 
	 * @return　true 成功
	 */
	public boolean writeRound(int value) {
		return mStrategy.writeRound(getRecordNumber(), value);
	}
	
	/**
	 * Returns 內外稅設定(レ)
	 * 
	 * @return
	 */
    public int readTaxType() {
    	return mStrategy.readTaxType(getRecordNumber());
    }

	/**
	 * Sets 內外稅設定(オペ)
	 * 
	 * @return　true 成功
	 */
	public boolean writeTaxType(int value) {
		return mStrategy.writeTaxType(getRecordNumber(), value);
	}
	
	/**
	 * Returns GSTまたはVATモード
	 * 
	 * @return　true GST/VAT
	 */
    public boolean isGST() {
    	// isGST passes no record number, so its answer is the same whichever tax record is
    	// selected.
    	return mStrategy.isGST();
    }
	
}
