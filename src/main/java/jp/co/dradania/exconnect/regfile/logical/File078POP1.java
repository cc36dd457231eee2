/*
 * Reads and writes the POP image bytes of register file 78 through a File000Strategy bound to that
 * file number, passing it the size of the file's record list along with the data.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 処理クラス
 * File078POP1
 */
public class File078POP1 extends File000Iterable<File078POP1> {

    /**
     * FileAll
     */
    private FileAll mFileAll;
    /**
     * ファイル番号
     */
    private int mFNO;
    /**
     * 処理計クラス
     */
    private File000Strategy mStrategy;

    /**
     * コンストラクタ
     *
     * @param fileAll FileAll
     */
    public File078POP1(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 78;
    	mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }

    /**
     * ＰＯＰ ロゴ
     */
	public byte[] readPop() {
		// A null record list is treated as an empty file, so the strategy receives a size of 0
		// instead of the call failing.
		int listSize = 0;
		if (mListNumOfRecord != null) {
			listSize = mListNumOfRecord.size();
		}
    	return mStrategy.readPop(listSize);
    }
    
    /**
     * ＰＯＰ ロゴ
     */
	public boolean writePop(byte[] graphicLogo) {
		// Same size rule as readPop, so a read and a write on the same instance use the same size.
		int listSize = 0;
		if (mListNumOfRecord != null) {
			listSize = mListNumOfRecord.size();
		}
		return mStrategy.writePop(graphicLogo, listSize);
    }

}
