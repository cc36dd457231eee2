/*
 * Parses one section F block: first its header, then one SectionFData for each record number from
 * start to end inclusive. Each step reads from the shared file in sequence. Example: start 1 and
 * end 10 give ten data entries, and a start above the end gives none.
 */
package jp.co.dradania.exconnect.regfile.physical;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * セクションFを表すクラスです。
 */
public class SectionF implements Section {
    private RandomAccessFile mRandomAccessFile;
    public SectionI mSectionI;
    public SectionFHeader mSectionFHeader;
    public List<SectionFData> mListSectionFData;

    /**
     * コンストラクタ。
     *
     * @param randomAccessFile ランダムアクセスファイル
     * @param sectionI         対応するセクションI
     */
    public SectionF(RandomAccessFile randomAccessFile, SectionI sectionI) {
        mRandomAccessFile = randomAccessFile;
        mSectionI = sectionI;
        mSectionFHeader = new SectionFHeader(mRandomAccessFile);
        mListSectionFData = new ArrayList<SectionFData>();
    }

    /**
     * セクションFのヘッダとデータを解析する。
     *
     * @param bIsCompressed TRUE: 圧縮済み, FALSE: 未圧縮
     * @return TRUE: 構造解析OK, FALSE: 構造解析NG
     */
    public boolean scan(boolean bIsCompressed) {
        if (mRandomAccessFile == null) {
            return false;
        }

        if (mSectionI == null) {
            return false;
        }

        if (mSectionFHeader.scan(bIsCompressed) == false) {
            return false;
        }

        for (int i = mSectionFHeader.mStartRec; i <= mSectionFHeader.mEndRec; i++) {
            SectionFData sectionFData = new SectionFData(mRandomAccessFile, mSectionFHeader, mSectionI);
            // A failure returns false with earlier entries still in the list, but FileModel then
            // discards the whole block.
            if (sectionFData.scan(bIsCompressed) == false) {
                return false;
            }

            mListSectionFData.add(sectionFData);
        }

        return true;
    }
}
