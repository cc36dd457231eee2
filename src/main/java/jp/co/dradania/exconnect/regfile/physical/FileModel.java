package jp.co.dradania.exconnect.regfile.physical;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本体設定情報ファイルの1ファイルを表すクラスです。
 */
public class FileModel implements Section {
    private RandomAccessFile mRandomAccessFile;
    public SectionI mSectionI;
    public List<SectionF> mListSectionF;
    /**
     * Keys come from each section F's start-to-end range. A later block that reuses a number
     * replaces the earlier entry.
     */
    public Map<Integer, PhysicalRecord> mMapRecord;

    /**
     * コンストラクタ。
     *
     * @param randomAccessFile ランダムアクセスファイル
     * @param fileType ファイル種別
     */
    public FileModel(RandomAccessFile randomAccessFile, FileAll.FILE_TYPE fileType) {
        mRandomAccessFile = randomAccessFile;
        mSectionI = new SectionI(mRandomAccessFile, fileType);
        mListSectionF = new ArrayList<SectionF>();
        mMapRecord = new HashMap<Integer, PhysicalRecord>();
    }

    /**
     * 本体設定情報ファイルの1ファイルの構造を解析する。<br/>
     * <p/>
     *
     * @param bIsCompressed TRUE: 圧縮済み, FALSE: 未圧縮
     * @return TRUE: 構造解析OK, FALSE: 構造解析NG
     * @throws EOFException スキャン中にEOFに達した場合
     */
    public boolean scan(boolean bIsCompressed) throws EOFException {
        try {
            if (mSectionI.scan(bIsCompressed) == false) {
                return false;
            }
        } catch (EOFException e) {
            throw e;
        }

        // The loop ends when the next byte is not a section F marker, leaving the position on that
        // byte for the next FileModel. It also ends when hasSectionF throws at end of file.
        while (hasSectionF() == true) {
            SectionF sectionF = new SectionF(mRandomAccessFile, mSectionI);

            if (sectionF.scan(bIsCompressed) == false) {
                return false;
            }

            // Numbers are assigned upward from the header's start, one per data entry. Example:
            // start 11 and end 15 map five entries to 11 through 15, and the break keeps any extra
            // entry from passing 15.
            int targetRec = sectionF.mSectionFHeader.mStartRec;

            for (SectionFData sectionFData : sectionF.mListSectionFData) {
                PhysicalRecord physicalRecord = new PhysicalRecord(sectionFData.recordPointer, (int) sectionFData.recordLength);
                mMapRecord.put(targetRec, physicalRecord);

                if (targetRec == sectionF.mSectionFHeader.mEndRec) {
                    break;
                }

                targetRec++;
            }

            mListSectionF.add(sectionF);
        }

        return true;
    }

    public int getFileNo() {
        if (mSectionI == null) {
            return 0;
        }

        return mSectionI.mFNO;
    }

    /**
     * 次のバイトがセクションFの開始（'f'）かどうかを、読み取り位置を戻して判定する。
     */
    private boolean hasSectionF() throws EOFException {
        boolean bRet = false;
        long longCurrent = 0;

        try {
            longCurrent = mRandomAccessFile.getFilePointer();
            bRet = mRandomAccessFile.readByte() == 0x66;
            mRandomAccessFile.seek(longCurrent);
        } catch (EOFException e) {
            // EOFPointer
            throw e;
        } catch (IOException e) {
            // SeekFailure
        }

        // Any IOException other than end of file leaves bRet false, so the caller treats it as
        // having no further section F.
        return bRet;
    }

    /**
     * Overwrites a record in place. The buffer must match the recorded length exactly, so a record
     * can never grow or shrink, and only record numbers found by scan can be written.
     */
    public boolean writeRawRecord(int recordNo, byte[] buffer) {
        if (mRandomAccessFile == null) {
            return false;
        }

        if (buffer == null) {
            return false;
        }

        if (mMapRecord.containsKey(recordNo) == false) {
            return false;
        }

        PhysicalRecord physicalRecord = mMapRecord.get(recordNo);
        if (physicalRecord.mRecordLength != buffer.length) {
            return false;
        }

        try {
            mRandomAccessFile.seek(physicalRecord.mRecordPointer);
            mRandomAccessFile.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return false;

        }

        return true;
    }

    /**
     * Returns null for an unknown number, a zero-length record or a read error; otherwise it
     * returns exactly mRecordLength bytes. The file position is left just past the record.
     */
    public byte[] readRawRecord(int recordNo) {
        if (mRandomAccessFile == null) {
            return null;
        }

        if (mMapRecord.containsKey(recordNo) == false) {
            return null;
        }

        PhysicalRecord physicalRecord = mMapRecord.get(recordNo);
        if (physicalRecord.mRecordLength <= 0) {
            return null;
        }

        byte[] buffer = new byte[physicalRecord.mRecordLength];

        try {
            mRandomAccessFile.seek(physicalRecord.mRecordPointer);
            mRandomAccessFile.readFully(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }

        return buffer;
    }

    /**
     * 本体設定情報ファイルの1ファイルのデータ部に含まれるレコードを管理するクラスです。<br/>
     * 本クラスはレコードの解析も行わないため、取得可能な情報はレコードのファイルポインタとレコード長のみです。<br/>
     * 外部クラスからレコードに対してアクセスする必要がある場合は、FileModelクラスのwriteRawRecord、readRawRecordメソッドを利用することでレコード単位でのアクセスができます。<br/>
     */
    class PhysicalRecord {
        /**
         * Absolute offset in the file, used directly with seek.
         */
        public long mRecordPointer;
        // SectionFData.recordLengthからキャストした値（byte[]のアクセス用）
        public int mRecordLength;

        /**
         * コンストラクタ。
         *
         * @param recordPointer レコードのファイルポインタ
         * @param recordLength  レコード長
         */
        public PhysicalRecord(long recordPointer, int recordLength) {
            mRecordPointer = recordPointer;
            mRecordLength = recordLength;
        }
    }
}
