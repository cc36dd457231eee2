/*
 * Accesses the EJ function type, its parameter data and a dummy value in register file 48, record
 * by record. Every call forwards the record chosen by the inherited iteration cursor to a
 * File000Strategy bound to this file number.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 操作クラス
 * File048EJ
 */
public class File048EJ extends File000Iterable<File048EJ> {

    private FileAll mFileAll;
    private int mFNO;
    private File000Strategy mStrategy;

    public File048EJ(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 48;
    	mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }

	/**
	 * Returns EJ機能選択
	 * 
	 * @return
	 */
    public int readEjType() {
    	return mStrategy.readEjType(getRecordNumber());
    }
    
	/**
	 * Returns EJ機能選択に対しての機能パラメータ
	 * 
	 * @return
	 */
    public String readEjData() {
    	return mStrategy.readEjData(getRecordNumber());
    }
    
	/**
	 * Sets EJ機能選択・EJ機能選択に対しての機能パラメータ
	 * 
	 * @return　true 成功
	 */
	public boolean writeEjTypeAndData(int ejType, String ejData) {
		// Type and parameter are written together in one strategy call, but they are read back
		// separately through readEjType and readEjData.
		return mStrategy.writeEjTypeAndData(getRecordNumber(), ejType, ejData);
	}
    
	/**
	 * Returns EJダミー
	 * 
	 * @return
	 */
    public int readEjDummy() {
    	return mStrategy.readEjDummy(getRecordNumber());
    }
    
	/**
	 * Sets EJダミー
	 * 
	 * @return　true 成功
	 */
	public boolean writeEjDummy(int value) {
		return mStrategy.writeEjDummy(getRecordNumber(), value);
	}
	
}
