/*
 * Reads and writes the graphic logo data of register file 47 as a raw byte array, passing both
 * calls to a File000Strategy bound to that file number.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 操作クラス
 * File047GLOGO
 */
public class File047GLOGO extends File000Iterable<File047GLOGO> {

    private FileAll mFileAll;
    private int mFNO;
    private File000Strategy mStrategy;

    public File047GLOGO(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 47;
    	mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }
    
	/**
	 * Returns ロゴをレシート、インボイスのヘッダー、フッターにグラフィックでプリントするかどうかを指定
	 * 
	 * @return
	 */
    public byte[] readGraphicLogo() {
    	// No record number is passed here or in writeGraphicLogo, so the inherited cursor has no
    	// effect on either call.
    	return mStrategy.readGraphicLogo();
    }

	/**
	 * Sets ロゴをレシート、インボイスのヘッダー、フッターにグラフィックでプリントするかどうかを指定
	 * 
	 * @return
	 */
    public boolean writeGraphicLogo(byte[] graphicLogo) {
    	return mStrategy.writeGraphicLogo(graphicLogo);
    }

}
