package jp.co.dradania.exconnect.regfile.common;

import java.util.List;

import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.FileModel;
import jp.co.dradania.exconnect.regfile.physical.SectionF;
import jp.co.dradania.exconnect.regfile.physical.SectionFData;

/**
 * Physical layer Tool Class
 */
public class PhysicalFileTool {

    /**
     * Get SectionF data according to the FIle No and Record No
     *
     * @param fileAll           File All
     * @param fNo               File No
     * @param recordNo          Record No
     * @return SectionF data
     */
    public static SectionFData getSectionFData(FileAll fileAll, int fNo, int recordNo) {
        // Returns null when no model has file number fNo or no section covers recordNo. Callers
        // that dereference the result must check for null first.
        FileModel fileModel = getFileModel(fNo, fileAll);
        return getSectionFData(recordNo, fileModel);
    }

    /**
     * Get File Model when getting file All data
     *
     * @param fNo                   File No
     * @param fileAll               All file data
     * @return File Model
     */
    public static FileModel getFileModel(int fNo, FileAll fileAll) {
        // A null fileAll gives null rather than an exception.
        if (fileAll == null) {
            return null;
        }
        FileModel fileModel = null;
        List<FileModel> fileModels = fileAll.mListFileModel;
        for (FileModel fModel : fileModels) {
            // If several models share a file number, the first one in list order wins.
            if (fModel.mSectionI.mFNO == fNo) {
                fileModel = fModel;
                break;
            }
        }
        return fileModel;
    }

    /**
     * Get SectionF data according to the Record No when given File Model
     *
     * @param recordNo              Record No
     * @param fileModel             File Model
     * @return SectionF Data
     */
    public static SectionFData getSectionFData(int recordNo, FileModel fileModel) {
        if (fileModel == null) {
            return null;
        }
        SectionFData sectionFData = null;
        for (SectionF sectionF : fileModel.mListSectionF) {
            // Section ranges are inclusive at both ends, and the first section covering recordNo
            // is used.
            if (recordNo >= sectionF.mSectionFHeader.mStartRec &&
                    recordNo <= sectionF.mSectionFHeader.mEndRec) {
                // This is the offset into the section's list. With mStartRec 101, record 103 reads
                // index 2. The list must hold one entry per record in the range.
                sectionFData = sectionF.mListSectionFData.get(
                        recordNo - sectionF.mSectionFHeader.mStartRec
                );
                break;
            }
        }
        return sectionFData;
    }

}
