/*
 * Reads and writes the receipt address image binary of register file 83 through a File000Strategy
 * made for that number. The constructor also stores the strategy's record-count list and sets the
 * inherited iterator index to -1, though the image calls pass no record count on.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * FNO: 83 領収書イメージ関係の関数をカプセル化したclass。
 */
public class File083RECEIPTADDRESS extends File000Iterable<File083RECEIPTADDRESS> {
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
    public File083RECEIPTADDRESS(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 83;
        // Created before the next line, which asks this strategy for the record-count list.
        mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        // イテレータ未使用
        mCurrentIndex = -1;
    }

    /**
     * 領収書住所イメージバイナリを読み込んでバイト配列で返す。
     * @return バイト配列
     */
    public byte[] readGraphicAddress() {
        return mStrategy.readGraphicReceiptAddress();
    }

    /**
     * 領収書住所イメージバイナリを書き込む。
     *
     * @param inputBytes 書き込むデータのバイト配列
     */
    public boolean writeGraphicAddress(byte[] inputBytes) {
        return mStrategy.writeGraphicReceiptAddress(inputBytes);
    }

};
