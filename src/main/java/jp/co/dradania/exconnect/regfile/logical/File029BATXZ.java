/*
 * Reads and writes the batch X/Z enable mode and report code of register file 29, one record at a
 * time. Each accessor passes the record selected by the inherited iteration cursor to a
 * File000Strategy bound to this file number, so callers position the cursor first.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 操作クラス
 * File029BATXZ
 */
public class File029BATXZ extends File000Iterable<File029BATXZ> {

    private FileAll mFileAll;
    private int mFNO;
    private File000Strategy mStrategy;

    public File029BATXZ(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 29;
    	// Created before the record list is fetched, because the list comes from this strategy.
    	mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }

	/**
	 * Returns バッチX/Zモード(レ)
	 * 
	 * @return
	 */
    public int readBatchXZEnableMode() {
    	return mStrategy.readBatchXZEnableMode(getRecordNumber());
    }

	/**
	 * Sets バッチX/Zモード(オペ)
	 * 
	 * @return　true 成功
	 */
	public boolean writeBatchXZEnableMode(int value) {
		return mStrategy.writeBatchXZEnableMode(getRecordNumber(), value);
	}
	
	/**
	 * Returns バッチX/Zレポートコード(レ)
	 * 
	 * @return
	 */
    public String readBatchXZReportCode() {
    	return mStrategy.readBatchXZReportCode(getRecordNumber());
    }

	/**
	 * Sets バッチX/Zレポートコード(オペ)
	 * 
	 * @return　true 成功
	 */
	public boolean writeBatchXZReportCode(String value) {
		return mStrategy.writeBatchXZReportCode(getRecordNumber(), value);
	}
	
}
