/*
 * Wraps register file 23 to read the main, EURO sub, CE1 and CE2 amount symbols and the main input
 * and separator symbols, and to write character data. Every call is delegated to a File000Strategy
 * bound to that file number. The symbol reads take no record argument, while writeCharacter
 * targets the record that the inherited iteration cursor currently selects.
 */
package jp.co.dradania.exconnect.regfile.logical;

import android.content.Context;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * 操作クラス
 * File023DEFCHR
 */
public class File023DEFCHR extends File000Iterable<File023DEFCHR> {

    private FileAll mFileAll;
    private int mFNO;
    private File000Strategy mStrategy;

    public File023DEFCHR(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 23;
    	// The strategy must be created before the next line, because the record list is fetched
    	// from it and every accessor below depends on it.
    	mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }

	/**
	 * Context を使用するコンストラクタ
	 *
	 * @param context
	 * @param fileAll
	 */
    public File023DEFCHR(Context context, FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 23;
    	// Same setup as the other constructor, except that the Context is handed on to the
    	// strategy; the record list and starting index are initialised the same way.
    	mStrategy = new File000Strategy(context, mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;   // 引数無し=負の数(INITIAL REC)
    }

	/**
	 * Returns 主金額記号
	 * 
	 * @return
	 */
    public String readMainAMTSymbol() {
    	return mStrategy.readMainAMTSymbol();
    }
    
	/**
	 * Returns 主入力構成記号
	 * 
	 * @return
	 */
    public String readMainADDSymbol() {
    	return mStrategy.readMainADDSymbol();
    }
    
	/**
	 * Returns 主小数区切り記号
	 * 
	 * @return
	 */
    public String readMainSEPSymbol() {
    	return mStrategy.readMainSEPSymbol();
    }
    
	/**
	 * Returns EUROサブモード金額記号カタカナ
	 * 
	 * @return
	 */
    public String readEuroSubAMTSymbol() {
    	return mStrategy.readEuroSubAMTSymbol();
    }
    
	/**
	 * Returns ofﾌﾟｼｮﾝ金額記号カタカナ（CE1）
	 * 
	 * @return
	 */
    public String readCE1AMTSymbol() {
    	return mStrategy.readCE1AMTSymbol();
    }
    
	/**
	 * Returns ofﾌﾟｼｮﾝ金額記号カタカナ（CE2）
	 * 
	 * @return
	 */
    public String readCE2AMTSymbol() {
    	return mStrategy.readCE2AMTSymbol();
    }
    
	/**
	 * 各キャラクターデータ
	 * 
	 * @param data
	 * @return
	 */
    public boolean writeCharacter(String data) {
    	// The target record comes from the inherited cursor, so move the iteration onto the
    	// intended record before calling; the strategy's success flag is returned unchanged.
    	return mStrategy.writeCharacter(getRecordNumber(), data);	
    }
    
}
