/*
 * Opens a register settings file for random access. Scanning walks it into a section H followed by
 * a list of FileModel entries, each with its section I, its section F blocks and a map from record
 * number to file position and length. Reading stops at end of file, and later scan calls return at
 * once. Once scanned, the object can copy records from another uncompressed FileAll with matching
 * file numbers, compare record counts, estimate per-file sizes and write a compressed or
 * uncompressed copy to a new path. All of these share one RandomAccessFile and its current
 * position.
 */
package jp.co.dradania.exconnect.regfile.physical;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.dradania.exconnect.common.RunLengthEncoding;
import jp.co.dradania.exconnect.regfile.common.DebugLog;
import jp.co.dradania.exconnect.regfile.logical.FileSizeList;

/**
 * 本体設定情報ファイルを表すクラスです。
 */
public class FileAll implements Section {
    /**
     * Opened read-write in constructFileAll. It stays null when the path is null or cannot be
     * opened, which makes scan return false; no method in this class closes it.
     */
    private RandomAccessFile randomAccessFile;
    public SectionH sectionH;
    public List<FileModel> mListFileModel;

    private boolean mIsScanned;
    private boolean mIsCompressed;
    /**
     * FileAll only stores this value and hands it to each FileModel, which passes it on to its
     * SectionI.
     */
    private FILE_TYPE mFileType;
    /**
     * When true, scan reads section H from offset 128 instead of 0.
     */
    private boolean mIsSkipCommandHeader;

    /**
     * コンストラクタ。
     * @param strPath 本体設定ファイルのパス
     */
    public FileAll(String strPath) {
        constructFileAll(strPath, false, FILE_TYPE.SETTING);
    }

    /**
     * コンストラクタ。
     * @param strPath 本体設定ファイルのパス
     * @param fileType ファイル種別
     */
    public FileAll(String strPath, FILE_TYPE fileType) {
        constructFileAll(strPath, false, fileType);
    }

    /**
     * コンストラクタ。
     * @param strPath 本体設定ファイルのパス
     * @param bIsSkipCommandHeader コマンドヘッダを読み飛ばすかどうか
     */
    public FileAll(String strPath, boolean bIsSkipCommandHeader) {
        constructFileAll(strPath, bIsSkipCommandHeader, FILE_TYPE.SETTING);
    }

    /**
     * FileAllを初期化する。
     */
    public void constructFileAll(String strPath, boolean bIsSkipCommandHeader, FILE_TYPE fileType) {
        // With a null path, every field keeps its default, including a null sectionH and
        // mListFileModel.
        if (strPath == null) {
            return;
        }

        mIsSkipCommandHeader = bIsSkipCommandHeader;

        try {
            randomAccessFile = new RandomAccessFile(strPath, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // SectionH, and each FileModel created in scan, read through this same file object, so
        // sections are parsed in file order from the shared position.
        this.sectionH = new SectionH(randomAccessFile);
        mListFileModel = new ArrayList<>();
        mIsCompressed = false;
        mIsScanned = false;
        mFileType = fileType;
    }

    /**
     * 本体設定ファイルのスキャン状態を取得する。
     * @return TRUE: スキャン済み, FALSE: 未スキャン
     */
    public boolean isScanned() {
        return mIsScanned;
    }

    /**
     * 本体設定ファイルが圧縮済みかどうかを取得する。
     * @return TRUE: 圧縮済み, FALSE: 未圧縮
     */
    public boolean isIsCompressed() {
        return mIsCompressed;
    }

    /**
     * 本体設定ファイルの構造を解析し、スキャン状態にする。<br/>
     * スキャン全体で、未圧縮か既圧縮かは、1つのファイルを指しているので
     * すべて同じであるという前提。<br/>
     * <p>
     * @param bIsCompressed TRUE: 圧縮済み, FALSE: 未圧縮
     * @return TRUE: 構造解析OK, FALSE: 構造解析NG
     */
    public boolean scan(boolean bIsCompressed) {
        // The flag is stored only when a scan completes, so it always matches the scanned data.
        if (randomAccessFile == null) {
            return false;
        }

        // A second call returns true without rereading, even if a different compression flag is
        // passed; the flag from the first successful scan stays in effect.
        if (isScanned()) {
            return true;
        }

        try {
            // Every attempt starts from the beginning of the file, or from byte 128 after the
            // header skip below.
            randomAccessFile.seek(0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (mIsSkipCommandHeader == true) {
            if (skipCommandHeader(randomAccessFile) == false) {
                return false;
            }
        }

        if (sectionH.scan(bIsCompressed) == false) {
            return false;
        }

        // Each pass parses one FileModel from the current position. The loop ends only on a false
        // return or on an EOFException, which is the normal end.
        while (true) {
            FileModel fileModel = new FileModel(randomAccessFile, mFileType);

            try {
                if (fileModel.scan(bIsCompressed) == false) {
                    return false;
                }

                DebugLog.d("FileAll", "SectionI.FNO: " + fileModel.mSectionI.mFNO);
                DebugLog.d("FileAll", "    SectionI.PGM: " + fileModel.mSectionI.mPGM);

                for (SectionF sectionF : fileModel.mListSectionF) {
                    DebugLog.d("FileAll", "    SectionF.start to end : "
                            + sectionF.mSectionFHeader.mStartRec
                            + " to "
                            + sectionF.mSectionFHeader.mEndRec);
                }
            } catch (EOFException e) {
                // ファイル終端に達したらスキャン完了
                if (fileModel.mMapRecord.size() > 0) {
                    // A model that reached end of file after mapping at least one record is kept.
                    // A model with no records, such as one begun exactly at end of file, is
                    // dropped.
                    mListFileModel.add(fileModel);
                }
                break;
            }

            mListFileModel.add(fileModel);
        }

        mIsCompressed = bIsCompressed;
        mIsScanned = true;
        return true;
    }

    /**
     * 本体設定ファイルを非圧縮ファイルに変換する。<br/>
     * <p>
     * @param strPath 作成する非圧縮ファイルのパス
     * @return TRUE: 作成成功, FALSE: 作成失敗
     */
    public boolean unCompressAll(String strPath) {
        // A null file-number list selects every FileModel, and false requests expansion.
        return convertPhyscalFile(strPath, null, false);
    }

    /**
     * 指定したファイルのみ指定したパスに圧縮ファイルを作成する。<br/>
     * <p>
     * @param strPath 作成する圧縮ファイルのパス
     * @param fnos 圧縮対象のファイル番号リスト
     * @return TRUE: 作成成功, FALSE: 作成失敗
     */
    public boolean compressSelectedFiles(String strPath, int[] fnos) {
        // File numbers not in the list are left out of the new file entirely, not copied as they
        // are.
        return convertPhyscalFile(strPath, fnos, true);
    }

    /**
     * 指定したファイルのみを指定したパスに変換ファイルを作成する。<br/>
     * <p/>
     * @param strPath 作成する圧縮ファイルのパス
     * @param fnos 変換対象のファイル番号リスト
     * @param isCompress 圧縮する場合: true, 圧縮を戻す場合: false
     * @return TRUE: 作成成功, FALSE: 作成失敗
     */
    public boolean compressSelectedFiles(String strPath, int[] fnos, boolean isCompress) {
        // When isCompress matches the current state, records are copied byte for byte.
        return convertPhyscalFile(strPath, fnos, isCompress);
    }

    /**
     * 本体設定ファイルを上書きする。<br/>
     * <p>
     * @param fileAll 上書き対象の本体設定ファイル
     * @return TRUE: 上書き成功, FALSE: 上書き失敗
     */
    public boolean overwriteWith(FileAll fileAll) {
        // Both sides must be scanned and uncompressed, because records are copied as raw bytes
        // into fixed positions of equal length.
        if (fileAll == null) {
            return false;
        }

        if (fileAll.isScanned() == false) {
            return false;
        }

        if (fileAll.isIsCompressed() == true) {
            return false;
        }

        if (isScanned() == false) {
            return false;
        }

        if (mIsCompressed == true) {
            return false;
        }


        boolean bRet = true;
        // 本体設定ファイルのDATA部を上書きする。
        for (FileModel fileModel_source : fileAll.mListFileModel) {
            for (FileModel fileModel_destination : mListFileModel) {
                // Files are matched by file number. A source file with no counterpart here is
                // ignored.
                if (fileModel_source.mSectionI.mFNO == fileModel_destination.mSectionI.mFNO) {
                    // A failing record stops copying for that file only, and overwriteWith
                    // returns false.
                    if (overwriteFileModel(fileModel_destination, fileModel_source) == false) {
                        bRet = false;
                    }
                }
            }
        }

        return bRet;
    }

    /**
     * 本体設定ファイルの作成チェック。
     * @param fileAll 作成対象のファイル
     * @return レコード数が異なるファイル番号のリスト
     */
    public ArrayList<Integer> remakeCheck(FileAll fileAll) {
        // The record counts of all section F blocks are summed. With sections 1-10 and
        // 11-15 the count is 15, and a file with no section F counts 0.
        if (fileAll == null) {
            return null;
        }

        // Collects file numbers whose total record counts differ, plus source files missing here
        // that have records. Example: source file 5 with records 1-20 against this file's 1-10
        // adds 5. An unmatched source file 7 with records 1-3 also adds 7. A file present only
        // here is never reported.
        ArrayList<Integer> ndf = new ArrayList<Integer>();

        // Fnoで判別をかける
        for (FileModel fileModel_source : fileAll.mListFileModel) {
            int source_start = 0;
            boolean bSourceFlag = false;

            for (FileModel fileModel_destination : mListFileModel) {
                if (fileModel_source.mSectionI.mFNO == fileModel_destination.mSectionI.mFNO) {
                    int des_start = 0;
                    int src_start = 0;
                    for (SectionF sectionF : fileModel_destination.mListSectionF) {
                        des_start += ((sectionF.mSectionFHeader.mEndRec - sectionF.mSectionFHeader.mStartRec) + 1);
                    }
                    for (SectionF sectionF : fileModel_source.mListSectionF) {
                        src_start += ((sectionF.mSectionFHeader.mEndRec - sectionF.mSectionFHeader.mStartRec) + 1);
                    }

                    //もし数値が違ったらフラグを保持
                    if (des_start != src_start) {
                        ndf.add(fileModel_destination.mSectionI.mFNO);
                    }
                    //探す対象が見つかったらフラグを立てる
                    bSourceFlag = true;
                }
            }
            //探す対象が存在しなかった場合については元エンドレコードでの判断
            if (bSourceFlag == false) {
                for (SectionF sectionF : fileModel_source.mListSectionF) {
                    source_start += ((sectionF.mSectionFHeader.mEndRec - sectionF.mSectionFHeader.mStartRec) + 1);
                }
                //もし元ファイルのレコード数が0ではなかったらフラグを立てる
                if (source_start != 0) {
                    ndf.add(fileModel_source.mSectionI.mFNO);
                }
            }
        }

        return ndf;
    }

    /**
     * ファイル番号ごとのデータサイズ一覧を取得する。
     * @return ファイルサイズ一覧
     */
    public ArrayList<FileSizeList> getFileSizeList() {

        // Size = header length + 18 + (sum of field lengths) * record count. Example: header 40,
        // fields 4+6, one section with records 1-5 give 40 + 18 + 10*5 = 108. One 18-byte section F
        // header is counted per section F.
        ArrayList<FileSizeList> fsl = new ArrayList<FileSizeList>();
        int ndf;

        for (FileModel fileModel : mListFileModel) {
            ndf = 0;

            //ヘッダ分のサイズ追加
            ndf = (fileModel.mSectionI.mHeaderLength);

            int src_start = 0;
            for (SectionF sectionF : fileModel.mListSectionF) {
                src_start += ((sectionF.mSectionFHeader.mEndRec - sectionF.mSectionFHeader.mStartRec) + 1);
            }

            //セクションFヘッダ分
            ndf = ndf + 18 * fileModel.mListSectionF.size();

            int sumlength = 0;
            // The data term uses section I's field lengths, not the stored record lengths from
            // section F. The result therefore does not depend on whether the file was scanned as
            // compressed.
            for (SectionI.SectionIField sectionIField : fileModel.mSectionI.mListSectionIField) {
                sumlength += sectionIField.mFLength;
            }

            //データ数
            ndf = ndf + (sumlength * src_start);

            //fno追加
            FileSizeList fs = new FileSizeList();
            fs.setFNO(fileModel.mSectionI.mFNO);
            fs.setDataSize(ndf);
            fsl.add(fs);
        }

        return fsl;
    }

    /**
     * Copies records in ascending record-number order. A record the destination lacks, or one
     * whose length differs, fails writeRawRecord and stops the copy; records written before that
     * point remain written.
     */
    private boolean overwriteFileModel(FileModel destination, FileModel source) {
        List<Integer> recordNos = new ArrayList<Integer>(source.mMapRecord.keySet());
        Collections.sort(recordNos);

        for (int recordNo : recordNos) {
            byte[] buffer = source.readRawRecord(recordNo);
            if (buffer == null) {
                // 読み込みに失敗
                return false;
            }

            if (destination.writeRawRecord(recordNo, buffer) == false) {
                // 書き込みに失敗
                return false;
            }
        }

        return true;
    }

    private boolean convertPhyscalFile(String strPath, int[] fnos, boolean isCompress) {
        RandomAccessFile randomAccessFile_destination;
        try {
            randomAccessFile_destination = new RandomAccessFile(strPath, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // 先頭32バイトをそのままコピー
            byte[] buffer = new byte[32];
            randomAccessFile.seek(0);
            randomAccessFile.readFully(buffer);
            randomAccessFile_destination.write(buffer);

            for (FileModel fileModel : mListFileModel) {
                // ファイル番号指定がある場合は対象のみ変換
                if (fnos != null) {
                    if (contains(fnos, fileModel.mSectionI.mFNO) == false) {
                        continue;
                    }
                }

                randomAccessFile.seek(fileModel.mSectionI.mHeaderPointer);

                buffer = new byte[fileModel.mSectionI.mHeaderLength];
                randomAccessFile.readFully(buffer);
                randomAccessFile_destination.write(buffer);

                for (SectionF sectionF : fileModel.mListSectionF) {
                    SectionFHeader sectionFHeader = sectionF.mSectionFHeader;

                    buffer = new byte[18];
                    randomAccessFile.readFully(buffer);
                    randomAccessFile_destination.write(buffer);

                    for (SectionFData sectionFData : sectionF.mListSectionFData) {
                        // Uses the length measured during scan, which is the size of the record as
                        // it is stored in this file.
                        buffer = new byte[(int)sectionFData.recordLength];
                        randomAccessFile.readFully(buffer);

                        // No need to convert
                        if (mIsCompressed == true && isCompress == true) {
                            randomAccessFile_destination.write(buffer);
                            continue;
                        } else if (mIsCompressed == false && isCompress == false) {
                            randomAccessFile_destination.write(buffer);
                            continue;
                        } else {
                            // Convert
                            if (mIsCompressed == true && isCompress == false) {
                                // 伸長
                                buffer = unCompressLine(buffer, sectionFData.mSectionFHeader.mLEN);
                                if (buffer == null) {
                                    return false;
                                }

                                randomAccessFile_destination.write(buffer);
                            } else if (mIsCompressed == false && isCompress == true) {
                                // 圧縮
                                buffer = compressLine(buffer);
                                if (buffer == null) {
                                    return false;
                                }

                                randomAccessFile_destination.write(buffer);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                randomAccessFile_destination.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    private byte[] unCompressLine(byte[] compressedData, int decompressedSize) {
        // Expansion and compressLine pass the same two flags, so the two directions use matching
        // settings.
        return RunLengthEncoding.unCompress(true, true, compressedData, decompressedSize);
    }

    private byte[] compressLine(byte[] decompressedData) {
        return RunLengthEncoding.compress(true, true, decompressedData);
    }

    /**
     * Moves the read position to byte 128, where scan then expects section H.
     */
    private boolean skipCommandHeader(RandomAccessFile randomAccessFile) {
        try {
            randomAccessFile.seek(128);
        } catch (IOException e) {
            // SEEK失敗
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Linear search. An empty array matches nothing, so compressSelectedFiles with an empty list
     * writes only the 32-byte prefix.
     */
    private boolean contains(int[] array, int key) {
        for (int value : array) {
            if (value == key) {
                return true;
            }
        }

        return false;
    }

    public enum FILE_TYPE {
        SETTING, // 設定ファイル
        SALES; // 売上ファイル
    }
}
