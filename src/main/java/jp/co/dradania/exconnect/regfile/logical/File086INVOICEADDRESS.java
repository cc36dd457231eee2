/*
 * Reads and writes the invoice address image binary of register file 86 through a File000Strategy
 * made for that number; the constructor also stores the strategy's record-count list in the
 * inherited field, which the image calls do not pass on.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * FNO:86 請求書住所のグラフィックイメージデータ関係の関数をカプセル化したclass。
 */
public class File086INVOICEADDRESS extends File000Iterable<File086INVOICEADDRESS> {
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
     *
     * @param fileAll 物理ファイルインスタンス
     */
    public File086INVOICEADDRESS(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 86;
        // Must exist before the next line, which asks it for the record-count list.
        mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        // イテレータ未使用
        mCurrentIndex = -1;
    }

    /**
     * グラフィック請求書住所バイナリを読み込んでバイト配列で返す。
     *
     * @return バイト配列
     */
    public byte[] readGraphicAddress() {
        return mStrategy.readGraphicInvoiceAddress();
    }

    /**
     * グラフィック請求書住所バイナリをファイルに書き込む。
     *
     * @param inputBytes 書き込むデータのバイト配列
     */
    public boolean writeGraphicAddress(byte[] inputBytes) {
        return mStrategy.writeGraphicInvoiceAddress(inputBytes);
    }

};
