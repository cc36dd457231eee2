/*
 * Reads and writes the POP data binary of register file 82 by passing each call to a
 * File000Strategy made for that number, together with the size of the record-count list the
 * constructor took from that strategy.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * FNO: 82 POPリーダー関係の関数をカプセル化したclass。
 */
public class File082POP5 extends File000Iterable<File082POP5> {
    /**
     * 物理ファイルインスタンス
     */
    private FileAll mFileAll;
    /**
     * FNO
     */
    private int mFNO;
    /**
     * ストラテジーインスタンス
     */
    private File000Strategy mStrategy;

    /**
     * コンストラクタ
     * @param fileAll 物理ファイルインスタンス
     */
    public File082POP5(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 82;
        mStrategy = new File000Strategy(mFileAll, mFNO);
        // Must follow the strategy's creation, since the record-count list is taken from it.
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        // イテレータ未使用
        mCurrentIndex = -1;
    }

    /**
     * POPデータバイナリを読み込んでバイト配列で返す。
     * @return バイト配列
     */
    public byte[] readPop() {
        // A null list counts as zero records, so the strategy receives 0 instead of the call
        // throwing.
        int listsize = (mListNumOfRecord != null) ? mListNumOfRecord.size() : 0;
        return mStrategy.readPop(listsize);
    }

    /**
     * POPデータバイナリをファイルに書き込む。
     * @param inputBytes 書き込むデータのバイト配列
     * @return true 書き込み成功 false 書き込み失敗
     */
    public boolean writePop(byte[] inputBytes) {
        int listsize = (mListNumOfRecord != null) ? mListNumOfRecord.size() : 0;
        return mStrategy.writePop(inputBytes, listsize);
    }

};
