/*
 * Handles the POP image bytes of register file 79 the same way as the other POP files: the
 * strategy receives the size of the record list along with the data.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 処理クラス
 * File079POP2
 */
public class File079POP2 extends File000Iterable<File079POP2> {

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
    public File079POP2(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 79;
    	mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }

	public byte[] readPop() {
		// Defaults to 0 when no record list was obtained at construction, so both readPop and
		// writePop still reach the strategy.
		int listSize = 0;
		if (mListNumOfRecord != null) {
			listSize = mListNumOfRecord.size();
		}
    	return mStrategy.readPop(listSize);
    }
    
	/**
	 * Uses the same size rule as readPop, so both directions use the same count.
	 */
	public boolean writePop(byte[] graphicLogo) {
		int listSize = 0;
		if (mListNumOfRecord != null) {
			listSize = mListNumOfRecord.size();
		}
		return mStrategy.writePop(graphicLogo, listSize);
    }
}
