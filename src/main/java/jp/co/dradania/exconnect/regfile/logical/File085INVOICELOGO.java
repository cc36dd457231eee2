/*
 * Reads and writes the invoice logo image binary of register file 85 through a File000Strategy
 * made for that number; the constructor also stores the strategy's record-count list in the
 * inherited field, which the image calls do not pass on.
 */
package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * FNO:85 請求書ロゴのグラフィックイメージデータ関係の関数をカプセル化したclass。
 */
public class File085INVOICELOGO extends File000Iterable<File085INVOICELOGO> {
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
    public File085INVOICELOGO(FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 85;
        // Must exist before the next line, which asks it for the record-count list.
        mStrategy = new File000Strategy(mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        // イテレータ未使用
        mCurrentIndex = -1;
    }

    /**
     * グラフィック請求書ロゴバイナリを読み込んでバイト配列で返す。
     * @return バイト配列
     */
    public byte[] readGraphicLogo() {
        return mStrategy.readGraphicInvoiceLogo();
    }

    /**
     * グラフィック請求書ロゴバイナリをファイルに書き込む。
     * @param inputBytes 書き込むデータのバイト配列
     */
    public boolean writeGraphicLogo(byte[] inputBytes) {
        return mStrategy.writeGraphicInvoiceLogo(inputBytes);
    }

};
