/*
 * Rebuilds a saved Reg setting file by swapping some of its numbered data blocks for the same
 * blocks from a newer file. partfileRemake reads both files' block tables through FileAll and
 * takes the block numbers to replace from remakeCheck, or from setmFileNos. It splices each block
 * into a working copy in the backup folder: it copies the bytes before the block, skips the old
 * block, has PartDealFile append the new block from the newer file, and copies the bytes after it.
 * After each splice the setting file's size table is updated so later offsets stay right, and the
 * finished copy then overwrites the original.
 */
package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import jp.co.dradania.exconnect.regfile.logical.FileSizeList;
import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * Ｒｅｇ設定情報ファイル再構築処理
 * 保存されたＲｅｇ設定情報ファイルの一部を入れ換えて最新のものに更新する
 */

public class SettingFileRemake {

    private static final String TAG = "SettingFileRemake";

    /**
     * Optional explicit block numbers. When non-empty, they replace the list from remakeCheck
     * entirely.
     */
    private int[] mFileNos;

    private Context mContext;

    private String mRegCode;

    /**
     * Set by filecopy; it reflects only the most recent copy.
     */
    private boolean mCopyFailed;

    /**
     * The working copy, which holds the current state of the rebuild.
     */
    private static String REG_SETTING_CUT_FROM_FILE = "FILE092P.092F";
    /**
     * The output of a single splice; it is copied back to the FROM file after each block.
     */
    private static String REG_SETTING_CUT_TO_FILE = "FILE092P.092T";

    public SettingFileRemake(Context context,String regcode) {
        this.mContext = context;
        this.mRegCode = regcode;
    }

    /**
     * 特定ファイルのファイル番号を指定する、指定しない場合はファイルサイズ比較で自動判断する
     * @param fileNos
     */
    public void setmFileNos(int[] fileNos) {
        // Pass null or an empty array to use the size comparison instead.
        mFileNos = fileNos;
    }

    /**
     * 登録済の設定ファイルの再構築
     * @param setingfilename
     * @param remakefilename
     * @return
     */
    public boolean partfileRemake(String setingfilename, String remakefilename){

        boolean remake = false;

        FileAll remakeFile = new FileAll(remakefilename,false);
        remakeFile.scan(false);

        FileAll settingFile = new FileAll(setingfilename,false);
        settingFile.scan(false);

        // Block numbers that FileAll.remakeCheck reports as different between the two files.
        ArrayList<Integer> remakefilelist = settingFile.remakeCheck(remakeFile);

        if(mFileNos !=null && mFileNos.length > 0){
            remakefilelist = new ArrayList<>();
            for(int fno : mFileNos){
                remakefilelist.add(fno);
            }
        }

        // Returns false without touching any file when there is nothing to replace.
        if(remakefilelist != null && remakefilelist.size() > 0){

            ArrayList<FileSizeList> correctlist = settingFile.getFileSizeList();

            if(correctlist != null){
                for(int i = 0;i < correctlist.size();i++){
                    FileSizeList flsize = correctlist.get(i);
                }
            }

            ArrayList<FileSizeList> remakelist = remakeFile.getFileSizeList();

            if(remakelist != null){
                for(int i = 0;i < remakelist.size();i++){
                    FileSizeList flsize = remakelist.get(i);
                }
            }

            String cutFromFile = new PhoneInfo(mContext).getBackupSettingFileFolder(mRegCode)+REG_SETTING_CUT_FROM_FILE;
            String cutToFile = new PhoneInfo(mContext).getBackupSettingFileFolder(mRegCode)+REG_SETTING_CUT_TO_FILE;

            // Start the working copy from the current setting file.
            filedelete(cutFromFile);
            filecopy(setingfilename,cutFromFile);

            for(int i = 0;i < remakefilelist.size();i++){

                int fno = remakefilelist.get(i);

                if(correctlist != null){

                    // Offsets come from the setting file's table. Blocks start after a 32-byte
                    // lead-in, so startposition is 32 plus the sizes of all blocks before fno,
                    // remakeseekposition is fno's own size, and nextseekposition is the total size
                    // of the blocks after it. For example, blocks A=10, B=20, C=5 with fno=B give
                    // 42, 20 and 5. When fno is absent, start covers the whole file, nothing is
                    // skipped, and the new block is appended at the end.
                    int startposition = 32;		// ファイル番号部分スタート
                    int remakeseekposition = 0;	// 対象ファイル番号の見つからなかった場合は0
                    int nextseekposition = 0;

                    int j = 0;
                    for(;j < correctlist.size();j++){
                        FileSizeList flsize = correctlist.get(j);
                        if(flsize.getFNO() == fno) {
                            remakeseekposition = flsize.getDataSize();
                            break;
                        } else {
                            startposition += flsize.getDataSize();
                        }
                    }

                    // 対象ファイルより後ろのデータサイズ合計
                    for(j = j + 1; j < correctlist.size();j++){
                        FileSizeList flsize = correctlist.get(j);
                        nextseekposition += flsize.getDataSize();
                    }

                    int dealsize = 0;

                    try {
                        BufferedInputStream oBis = new BufferedInputStream(new FileInputStream(new File(cutFromFile)));
                        File oFile = new File(cutToFile);
                        oFile.createNewFile();
                        BufferedOutputStream oBos = new BufferedOutputStream(new FileOutputStream(oFile));

                        // Copy the prefix one byte at a time; the loop also stops early at end of
                        // file.
                        if(startposition > 0){
                            byte[] oRead = new byte[1];
                            int iCnt = 0;
                            while(true){
                                if (oBis.read(oRead) == -1) {
                                    break;
                                }
                                oBos.write(oRead, 0, oRead.length);
                                oBos.flush();
                                iCnt++;
                                if(iCnt >= startposition){
                                    break;
                                }
                            }
                        }

                        // Skip the old block in the input without writing it.
                        if(remakeseekposition > 0){
                            byte[] oRead = new byte[1];
                            int iCnt = 0;
                            while(true){
                                if (oBis.read(oRead) == -1) {
                                    break;
                                }
                                iCnt++;
                                if(iCnt >= remakeseekposition){
                                    break;
                                }
                            }
                        }

                        PartDealFile partdealfile = null;

                        // Appends fno's block from the newer file and reports its size. A null
                        // result, which happens when the newer file has no table, leaves dealsize
                        // at 0.
                        partdealfile = new PartDealFile().partfileReset(fno, remakelist,remakefilename,oBos);

                        if(partdealfile != null){
                            oBos = partdealfile.getOs();
                            dealsize = partdealfile.getDealSize();
                        }

                        // Copy the trailing blocks. In the example the output is 42 bytes, then
                        // the new B block, then 5 bytes.
                        if(nextseekposition > 0){
                            byte[] oRead = new byte[1];
                            int iCnt = 0;
                            while(true){
                                if (oBis.read(oRead) == -1) {
                                    break;
                                }
                                oBos.write(oRead, 0, oRead.length);
                                oBos.flush();
                                iCnt++;
                                if(iCnt >= nextseekposition){
                                    break;
                                }
                            }
                        }

                        if(oBos != null){
                            oBos.flush();
                            oBos.close();
                        }

                        oBis.close();

                    }catch(Exception e){
                        // Any I/O failure removes both working files and stops. The original
                        // setting file is unchanged, because it is only overwritten at the end.
                        e.printStackTrace();
                        filedelete(cutToFile);
                        filedelete(cutFromFile);
                        return false;
                    }

                    filedelete(cutFromFile);
                    // The splice result becomes the input for the next block.
                    filecopy(cutToFile,cutFromFile);
                    filedelete(cutToFile);

                    // Record the new block size in the table so the offsets for the next block
                    // match the spliced file. An absent block is added at the end of the table,
                    // matching where it was appended.
                    boolean itemcheck = false;

                    for(j = 0;j < correctlist.size();j++){
                        FileSizeList flsize = correctlist.get(j);
                        if(flsize.getFNO() == fno) {
                            flsize.setDataSize(dealsize);
                            itemcheck = true;
                            break;
                        }
                    }

                    if(!itemcheck) {
                        FileSizeList flsize = new FileSizeList();
                        flsize.setFNO(fno);
                        flsize.setDataSize(dealsize);
                        correctlist.add(flsize);
                    }
                }
            }

            // 作成したファイルをもとのファイルに上書する
            filecopy(cutFromFile,setingfilename);
            // filecopy resets mCopyFailed on every call, so this check sees only the final copy.
            // On failure the working copy is left in place.
            if(mCopyFailed){
                return false;
            }
            filedelete(cutFromFile);

            remake = true;
        }

        return remake;
    }

    /**
     * ファイルコピー
     * @param sFile
     * @param dFile
     */
    private void filecopy(String sFile, String dFile){

        mCopyFailed = false;
        // Null or empty paths are ignored, leaving mCopyFailed false.
        if(sFile != null && sFile.length() > 0 && dFile != null && dFile.length() > 0){

            File source = new File( sFile );
            File dist = new File( dFile );

            try (FileInputStream fis = new FileInputStream(source);
                 FileOutputStream fos = new FileOutputStream(dist)) {

                FileChannel sourceChannel = fis.getChannel();
                FileChannel distChannel = fos.getChannel();
                long size = sourceChannel.size();
                long position = 0;
                // transferTo may move fewer bytes than asked, so it repeats from the new position
                // until the whole source is copied.
                while (position < size) {
                    position += sourceChannel.transferTo(position, size - position, distChannel);
                }

            } catch (IOException e) {
                e.printStackTrace();
                mCopyFailed = true;
            }
        }

    }

    /**
     * Deletes the file only if it exists; the result of the delete is not checked.
     */
    private void filedelete(String fnm) {

        if(fnm != null && fnm.length() > 0){
            File delfile = new File(fnm);
            if(delfile.exists()) {
                delfile.delete();
            }
        }

    }

    /**
     * 部分ファイルのデータを出力ストリームへコピーし、そのサイズを保持する
     */
    private class PartDealFile{

        private int dealsize;
        private BufferedOutputStream os;

        /**
         * Finds fno in the newer file's table the same way (32-byte lead-in plus earlier block
         * sizes), skips to it and writes its bytes to copyos. Returns null only when the table is
         * null; read errors are logged and still produce a result. dealsize is the block's size
         * from the table, and 0 when fno is missing, in which case nothing is written.
         */
        private PartDealFile partfileReset(int fno,ArrayList<FileSizeList> partfilelist,String partfilename,BufferedOutputStream copyos){

            if(partfilelist == null) return null;

            PartDealFile partdealfile = new PartDealFile();
            int startposition = 32;		// ファイル番号部分スタート
            int remakeseekposition = 0;	// 対象ファイル番号の見つからなかった場合は0
            for(int j = 0;j < partfilelist.size();j++){
                FileSizeList flsize = partfilelist.get(j);
                if(flsize.getFNO() == fno) {
                    remakeseekposition = flsize.getDataSize();
                    break;
                } else {
                    startposition += flsize.getDataSize();
                }
            }

            try {
                BufferedInputStream oBis = new BufferedInputStream(new FileInputStream(new File(partfilename)));

                if(startposition > 0){
                    byte[] oRead = new byte[1];
                    int iCnt = 0;
                    while(true){
                        if (oBis.read(oRead) == -1) {
                            break;
                        }
                        iCnt++;
                        if(iCnt >= startposition){
                            break;
                        }
                    }
                }

                if(remakeseekposition > 0){
                    byte[] oRead = new byte[1];
                    int iCnt = 0;
                    while(true){
                        int readsize = oBis.read(oRead);
                        if (readsize == -1) {
                            break;
                        } else {
                            // Writes exactly what was read, one byte per pass, up to the block
                            // size.
                            copyos.write(oRead, 0, readsize);
                            copyos.flush();
                        }
                        iCnt++;
                        if(iCnt >= remakeseekposition){
                            break;
                        }
                    }
                }

                oBis.close();

            }catch(Exception e){
                e.printStackTrace();
            }

            partdealfile.dealsize = remakeseekposition;
            partdealfile.os = copyos;

            return partdealfile;
        }

        public BufferedOutputStream getOs() {
            return os;
        }

        public int getDealSize() {
            return dealsize;
        }

    }

}
