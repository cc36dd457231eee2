package jp.co.dradania.exconnect.connectlibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.co.dradania.exconnect.R;
import jp.co.dradania.exconnect.dialog.CustomizedProgressDialog;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.FileModel;
import jp.co.dradania.exconnect.utils.MaterialDlg;

public class BluetoothRegDataDeal {
    /**
     * Prefix of every name built by copysalesdatafile.
     */
    private static String WRITEFILE_NAME_HEAD = "FILE";

    /**
     * These names follow the pattern copysalesdatafile builds: "FILE", three digits, the transfer
     * letter, ".", then the same digits.
     */
    public static String REG_SALESCHECK_FILE = "FILE001X.001";
    public static String REG_SALESDATAMAINTENANCE_FILE = "FILE048Z.048";
    public static String REG_UNCOMPRESSED_FILE_MARK = ".uncompressed";

    private TextView mBleStatusView;
    private Context mContext;
    private String mRegCode;
    private String mUseFilePath;
    private String mUseFileName;
    private String mWriteFilePath;
    private String mWriteFileName;
    private String mFileNo;
    private byte mTransfer;
    private String mInDate;
    private String mInTime;
    private File mFile;
    private FileOutputStream mFileOut;

    private String[] mFileNoSetting;
    private byte[] mSendData;
    private int[] mFileNos;

    private String mBdCode;

    private String mJobMode;
    private byte mComp;

    private Handler mCommandHandler;

    private int mDealno;
    private String remoteFileNo;
    private int errorno;

    private int sendreceivedatadealMode;

    private String regserialnostr;
    private String termilalnostr;
    private String regaplverstr;
    private String regbooterverstr;
    private String unsentdatastr;
    private String charactorsetcodestr;
    private String targetcodestr;
    private String languagecodestr;
    private SalesConfirmDef salesconfirmdef;
    private String xzstartresultstr;
    private int unsentfiledealno;
    private int unsentfilecount;

    private String processdialogtitle;
    private int processdialogdsp;
    private int enddialogdsp;
    private int errordialogdsp;
    private int processdialogenddeal;
    private CustomizedProgressDialog mCustomizedProgressDialog;
    private int mProgressDialogCanceled;
    private int initDealflg;
    private UploadDataService uploaddataservice;
    private int alertdialogflg;

    private class SendReceiveDataDealResponseTask extends AsyncTask {

        private static final String TASK_TAG = "SendReceiveData...Task";

        /**
         * Ten steps plus one, passed as the maximum of the progress dialog.
         */
        private int DEALMAXCOUNT = 10 + 1;
        /**
         * Stays empty unless assigned, and an empty job mode matches none of the codes below.
         */
        private String jobMode = "";
        private String inDate;
        private String inTime;

        private long starttime;

        public SendReceiveDataDealResponseTask() {
            LogDsp.d(TASK_TAG, "*** SendReceiveDataDealResponseTask START ***");
            starttime = System.currentTimeMillis();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // [Step 1] Start the progress dialog.
            progressDialogStart(DEALMAXCOUNT, null);

            int style = CustomizedProgressDialog.PROGRESSDIALOG_STYLE_HORIZONTAL;
            // The cancel button is offered only for these job modes, and only when
            // processdialogdsp is 2. Every other case hides it.
            if (jobMode.equals("9004") || jobMode.equals("9005") || jobMode.equals("9006")
                    || jobMode.equals("0009")
                    || jobMode.equals("9007") || jobMode.equals("9001") || jobMode.equals("9002")
                    || jobMode.equals("0010") || jobMode.equals("0001") || jobMode.equals("0008")
                    || jobMode.equals("0014") || jobMode.equals("0013") || jobMode.equals("0016") ) {
                // [Step 2-A] Cancel button only when the process dialog mode is 2.
                if ( processdialogdsp == 2 ) {
                    progressdialogCancelButtonEnabled(true);
                }
                else {
                    progressdialogCancelButtonEnabled(false);
                }
            }
            else{
                // [Step 2-B] No cancel button.
                progressdialogCancelButtonEnabled(false);
            }

            // The style is always horizontal. It is applied after the cancel button setting.
            progressDialogStyleSet(style);

            // [Step 3] init
            initDealflg = 2;
        }

    } // End of -- private class SendReceiveDataDealResponseTask

    private void closeFile() {
        // The fields are reset only when a stream was open. A close failure is printed, and the
        // fields are still cleared.
        if (mFileOut != null) {
            try {
                mFileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mFile = null;
            mFileOut = null;
        }
    }

    /**
     * filecopy
     * 
     * @param infilepath  source file
     * @param outfilepath destination file
     */
    private void filecopy(String infilepath, String outfilepath) {
        // Null or empty paths return silently; the caller gets no sign of whether a copy was made.
        if ((infilepath == null) || (infilepath.length() <= 0) || (outfilepath == null) || (outfilepath.length() <= 0)) {
            return;
        }

        File infile = new File(infilepath);
        File outfile = new File(outfilepath);

        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(infile).getChannel();
            // Opening the output stream creates or truncates the destination before any byte is
            // copied. A failed read can therefore leave it empty or partial.
            dstChannel = new FileOutputStream(outfile).getChannel();
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both channels are closed whether or not the copy succeeded; closing a channel also
            // closes its stream.
            try {
                if (srcChannel != null) {
                    srcChannel.close();
                }
                if (dstChannel != null) {
                    dstChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * filedelete
     * 
     * @param filepath file to delete
     */
    private void filedelete(String filepath) {
        if (( filepath == null) || (filepath.length() <= 0)) {
            return;
        }

        File file = new File(filepath);

        // The result of delete is ignored, so a file that cannot be removed stays in place without
        // notice.
        if ( file.exists() == true){
            file.delete();
        }
    }

    /**
     * uncompresseddeal
     *
     * @param flg 1:sales data
     */
    private void uncompresseddeal(int flg) {
        // All four path parts are needed. If any is null, nothing is read, written or deleted, and
        // no temporary file is made.
        if ((mWriteFileName == null) || (mWriteFilePath == null) || (mUseFileName == null) || (mUseFilePath == null)) {
            return;
        }

        int filenosettingsize = 0;
        if (mFileNoSetting != null) {
            filenosettingsize = mFileNoSetting.length;
        }

        // The path and name are joined directly, so the write path must already end with its
        // separator.
        String pcifile = mWriteFilePath + mWriteFileName;

        FileAll inFileAll;
        // Sales data (flg 1) opens as the SALES file type. Any other flag opens with the false
        // option.
        if (flg == 1) {
            inFileAll = new FileAll(pcifile, FileAll.FILE_TYPE.SALES);
        }
        else {
            inFileAll = new FileAll(pcifile, false);
        }
        // scan(true) is used for the received file, while the files read afterwards use
        // scan(false).
        inFileAll.scan(true);

        // The uncompressed copy sits beside the received file with ".uncompressed" appended. A
        // received name "A.001" gives "A.001.uncompressed".
        String pcofile = pcifile + REG_UNCOMPRESSED_FILE_MARK;
        inFileAll.unCompressAll(pcofile);

        String regfile = mUseFilePath + mUseFileName;
        LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal filenosettingsize=" + String.valueOf(filenosettingsize) + ",mFileNo=" + mFileNo + ",mTransfer=" + String.format("[%02X]", mTransfer));
        LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal remoteFileNo=" + remoteFileNo);
        // When a file number setting list is present, the register file is rebuilt from the
        // uncompressed data and then overwritten with it, instead of being copied whole.
        if (filenosettingsize > 0) {
            LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal infile=" + pcofile);
            LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal outfile=" + regfile);
            // partfileRemake takes the register file first and the uncompressed file second.
            new SettingFileRemake(mContext, mRegCode).partfileRemake(regfile, pcofile);
            FileAll pcofileall = new FileAll(pcofile, false);
            pcofileall.scan(false);
            FileAll regfileall = new FileAll(regfile, false);
            regfileall.scan(false);
            regfileall.overwriteWith(pcofileall);
        }
        else {
            // A 'G' transfer leaves the register file untouched; only the other transfer codes
            // update it.
            if (mTransfer != 'G') {
                // Remote file number "6" is also kept out of the register file, whatever the
                // transfer code.
                if ( (remoteFileNo != null) && (remoteFileNo.equals("6") )){
                    // Remote file No. 6 is not copied to the register file.
                } else {
                    LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal infile=" + pcofile);
                    LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal outfile=" + regfile);

                    // Only these two register types merge the selected file numbers. Every other
                    // type, and these two when mFileNos is null or empty, replace the register
                    // file with a whole copy.
                    if ((RegConnectInfo.checkRegSetType() == RegSetType.EY200JP) || (RegConnectInfo.checkRegSetType() == RegSetType.EY201)) {
                        if ( (mFileNos != null) && (mFileNos.length > 0) ){
                            SettingFileRemake sfr = new SettingFileRemake(mContext, mRegCode);
                            sfr.setmFileNos(mFileNos);
                            sfr.partfileRemake(regfile, pcofile);
                            FileAll regfileall = new FileAll(regfile, false);
                            regfileall.scan(false);
                        }
                        else {
                            filecopy(pcofile, regfile);
                        }
                    }
                    else {
                        filecopy(pcofile, regfile);
                    }
                }
            }
        }

        // Sales data reception start
        if ((flg == 1) && (mTransfer == 'X')) {
            String regfileX = mUseFilePath + REG_SALESCHECK_FILE;
            File file = new File(regfileX);
            LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal FILE001X.001=" + regfileX);
            if (file.exists() == false) {
                // remake x
                int[] fileno = new int[1];
                fileno[0] = 1;

                FileAll fileall = new FileAll(regfile, FileAll.FILE_TYPE.SALES);
                fileall.scan(false);
                fileall.compressSelectedFiles(regfileX, fileno, false);
                regfileX = mUseFilePath + REG_SALESCHECK_FILE;
                file = new File(regfileX);
                if (file.exists() == true) {
                    FileAll fileallx = new FileAll(regfileX, FileAll.FILE_TYPE.SALES);
                    fileallx.scan(false);
                    int exist01 = 0;
                    FileModel model;
                    // The presence check walks the model list of regfile. When regfile holds no
                    // file number 1, the X file just written is deleted again.
                    for (int index = 0; index < fileall.mListFileModel.size(); index++) {
                        model = fileall.mListFileModel.get(index);
                        if (model.getFileNo() == 1) {
                            exist01 = 1;
                            break;
                        }
                    }
                    if (exist01 != 1) {
                        filedelete(regfileX);
                    }
                }
            }
            else {
                LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal FILE001X.001 do not create");
            }
        }
        else if ((flg == 1) && (mTransfer == 'Z')) {
            String regfileZ = mUseFilePath + REG_SALESDATAMAINTENANCE_FILE;
            File file = new File(regfileZ);
            LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal FILE048Z.048=" + regfileZ);
            if (file.exists() == false) {
                // remake z
                int[] fileno = new int[2];
                fileno[0] = 1;
                fileno[1] = 48;

                FileAll fileall = new FileAll(regfile, FileAll.FILE_TYPE.SALES);
                fileall.scan(false);
                fileall.compressSelectedFiles(regfileZ, fileno, false);
                regfileZ = mUseFilePath + REG_SALESDATAMAINTENANCE_FILE;
                file = new File(regfileZ);
                if (file.exists() == true) {
                    FileAll fileallz = new FileAll(regfileZ, FileAll.FILE_TYPE.SALES);
                    fileallz.scan(false);
                    int exist01 = 0;
                    int exist48 = 0;
                    FileModel model;
                    // Both file numbers are looked up in regfile's model list. The Z file survives
                    // only when regfile holds both number 1 and number 48.
                    for (int index = 0; index < fileall.mListFileModel.size(); index++) {
                        model = fileall.mListFileModel.get(index);
                        if (model.getFileNo() == 1) {
                            exist01 = 1;
                        }
                        else if (model.getFileNo() == 48) {
                            exist48 = 1;
                        }
                    }
                    if ((exist01 != 1) || (exist48 != 1)) {
                        filedelete(regfileZ);
                    }
                }
            }
            else {
                LogDsp.d("BluetoothRegDataDeal", "uncompresseddeal FILE048Z.048 do not create");
            }
        }
        // Sales data reception end

        filedelete(pcofile);
    }

    /**
     * copysalesdatafile
     */
    private void copysalesdatafile() {
        String strfileno;

        // A file number of four or more characters loses its first character, so "0048" becomes
        // "048". A null or shorter number falls back to "999".
        if ((mFileNo != null) && (mFileNo.length() >= 4)) {
            strfileno = mFileNo.substring(1);
        }
        else {
            strfileno = "999";
        }
        String strtransfer = "";
        // A transfer code of 0 adds no letter, so "0048" gives "FILE048.048". With 'Z' it gives
        // "FILE048Z.048", the same name as REG_SALESDATAMAINTENANCE_FILE.
        if (mTransfer != 0) {
            byte[] temp = new byte[1];
            temp[0] = mTransfer;
            strtransfer = new String(temp);
        }
        String readfilename = WRITEFILE_NAME_HEAD + strfileno + strtransfer + "." + strfileno;
        String infile = mWriteFilePath + mWriteFileName;
        // The copy goes into the write path beside the received file and overwrites any file of
        // that name.
        String outfile = mWriteFilePath + readfilename;
        LogDsp.d("BluetoothRegDataDeal", "copysalesdatafile infile=" + infile);
        LogDsp.d("BluetoothRegDataDeal", "copysalesdatafile outfile=" + outfile);
        filecopy(infile, outfile);
    }

    /************************************************************/
    /* Inner Class - SalesConfirmDef */
    /************************************************************/
    public class SalesConfirmDef {
        private String datetime;
        private String grossCharactor;
        private String grossQuantityStr;
        private String grossAmountStr;
        private String netCharactor;
        private String netQuantityStr;
        private String netAmountStr;
        private String caidCharactor;
        private String caidAmountStr;
        private String chidCharactor;
        private String chidAmountStr;
        private String ckidCharactor;
        private String ckidAmountStr;
        private String crid1Charactor;
        private String crid1AmountStr;
        private String crid2Charactor;
        private String crid2AmountStr;
        private String crid3Charactor;
        private String crid3AmountStr;
        private String crid4Charactor;
        private String crid4AmountStr;

        public String getDateTime() {
            return datetime;
        }

        public void setDateTime(String datetime) {
            this.datetime = datetime;
        }

        public String getGrossCharactor() {
            return grossCharactor;
        }

        public void setGrossCharactor(String grossCharactor) {
            this.grossCharactor = grossCharactor;
        }

        public String getGrossQuantityStr() {
            return grossQuantityStr;
        }

        public void setGrossQuantityStr(String grossQuantityStr) {
            this.grossQuantityStr = grossQuantityStr;
        }

        public String getGrossAmountStr() {
            return grossAmountStr;
        }

        public void setGrossAmountStr(String grossAmountStr) {
            this.grossAmountStr = grossAmountStr;
        }

        public String getNetCharactor() {
            return netCharactor;
        }

        public void setNetCharactor(String netCharactor) {
            this.netCharactor = netCharactor;
        }

        public String getNetQuantityStr() {
            return netQuantityStr;
        }

        public void setNetQuantityStr(String netQuantityStr) {
            this.netQuantityStr = netQuantityStr;
        }

        public String getNetAmountStr() {
            return netAmountStr;
        }

        public void setNetAmountStr(String netAmountStr) {
            this.netAmountStr = netAmountStr;
        }

        public String getCaidCharactor() {
            return caidCharactor;
        }

        public void setCaidCharactor(String caidCharactor) {
            this.caidCharactor = caidCharactor;
        }

        public String getCaidAmountStr() {
            return caidAmountStr;
        }

        public void setCaidAmountStr(String caidAmountStr) {
            this.caidAmountStr = caidAmountStr;
        }

        public String getChidCharactor() {
            return chidCharactor;
        }

        public void setChidCharactor(String chidCharactor) {
            this.chidCharactor = chidCharactor;
        }

        public String getChidAmountStr() {
            return chidAmountStr;
        }

        public void setChidAmountStr(String chidAmountStr) {
            this.chidAmountStr = chidAmountStr;
        }

        public String getCkidCharactor() {
            return ckidCharactor;
        }

        public void setCkidCharactor(String ckidCharactor) {
            this.ckidCharactor = ckidCharactor;
        }

        public String getCkidAmountStr() {
            return ckidAmountStr;
        }

        public void setCkidAmountStr(String ckidAmountStr) {
            this.ckidAmountStr = ckidAmountStr;
        }

        public String getCrid1Charactor() {
            return crid1Charactor;
        }

        public void setCrid1Charactor(String crid1Charactor) {
            this.crid1Charactor = crid1Charactor;
        }

        public String getCrid1AmountStr() {
            return crid1AmountStr;
        }

        public void setCrid1AmountStr(String crid1AmountStr) {
            this.crid1AmountStr = crid1AmountStr;
        }

        public String getCrid2Charactor() {
            return crid2Charactor;
        }

        public void setCrid2Charactor(String crid2Charactor) {
            this.crid2Charactor = crid2Charactor;
        }

        public String getCrid2AmountStr() {
            return crid2AmountStr;
        }

        public void setCrid2AmountStr(String crid2AmountStr) {
            this.crid2AmountStr = crid2AmountStr;
        }

        public String getCrid3Charactor() {
            return crid3Charactor;
        }

        public void setCrid3Charactor(String crid3Charactor) {
            this.crid3Charactor = crid3Charactor;
        }

        public String getCrid3AmountStr() {
            return crid3AmountStr;
        }

        public void setCrid3AmountStr(String crid3AmountStr) {
            this.crid3AmountStr = crid3AmountStr;
        }

        public String getCrid4Charactor() {
            return crid4Charactor;
        }

        public void setCrid4Charactor(String crid4Charactor) {
            this.crid4Charactor = crid4Charactor;
        }

        public String getCrid4AmountStr() {
            return crid4AmountStr;
        }

        public void setCrid4AmountStr(String crid4AmountStr) {
            this.crid4AmountStr = crid4AmountStr;
        }

    } // End of -- public class SalesConfirmDef

    /************************************************************/
    /* Inner Class - LogDsp */
    /************************************************************/
    // Logging is disabled; every call only returns 0.
    private static class LogDsp {
        public static int d(String tag, String msg) {
            return 0;
        }

        public static int e(String tag, String msg) {
            return 0;
        }

        public static int i(String tag, String msg) {
            return 0;
        }
    } // End of -- private static class LogDsp

    /**
     * Sends a message to the command handler.
     *
     * @param val message id
     */
    private void CommandHandlerSendMessage(int val){
        // Builds a new Message for each call. mCommandHandler must be non-null, or this throws.
        Message msg = new Message();
        msg.what = val;
        msg.obj = null;
        mCommandHandler.sendMessage(msg);
    }
    private void CommandHandlerSendMessage(int val, Object data){
        Message msg = new Message();
        msg.what = val;
        msg.obj = data;
        mCommandHandler.sendMessage(msg);
    }

    /************************************************************/
    /* Public member functions */
    /************************************************************/
    /**
     * setProcessDialogDsp
     *
     * @param key
     */
    public void setProcessDialogDsp(int key) {
        processdialogdsp = key;
    }

    /**
     * setEndDialogDsp
     *
     * @param key
     */
    public void setEndDialogDsp(int key) {
        enddialogdsp = key;
    }

    /**
     * setErrorDialogDsp
     *
     * @param key
     */
    public void setErrorDialogDsp(int key) {
        errordialogdsp = key;
    }

    /**
     * setJobMode
     *
     * @param key
     */
    public void setJobMode(String key) {
        mJobMode = key;
    }

    /**
     * setComp
     *
     * @param key
     */
    public void setComp(byte key) {
        mComp = key;
    }

    /**
     * getTransfer
     *
     */
    public byte getTransfer() {
        return mTransfer;
    }

    /**
     * setTransfer
     *
     * @param key
     */
    public void setTransfer(byte key) {
        mTransfer = key;
    }

    /**
     * setFileNo
     *
     * @param key
     */
    public void setFileNo(String key) {
        mFileNo = key;
    }
    public void setmFileNoSetting(String[] key) {
        mFileNoSetting = key;
    }
    public void setmFileNos(int[] key) {
        mFileNos = key;
    }

    /**
     * setSendData
     *
     * @param key
     */
    public void setSendData(byte[] key) {
        mSendData = key;
    }

    /**
     * setInDate
     *
     * @param key
     */
    public void setInDate(String key) {
        mInDate = key;
    }

    /**
     * setInTime
     *
     * @param key
     */
    public void setInTime(String key) {
        mInTime = key;
    }

    /**
     * setErrorNo
     *
     * @param key
     */
    public void setErrorNo(int key) {
        errorno = key;
    }
    public int getErrorNo() {
        return errorno;
    }

    /**
     * getSendReceiveDataDealMode
     */
    public int getSendReceiveDataDealMode() {
        return sendreceivedatadealMode;
    }

    /**
     * setSendReceiveDataDealMode
     *
     * @param key
     */
    public void setSendReceiveDataDealMode(int key) {
        sendreceivedatadealMode = key;
    }

    /**
     * getRegSerialNoStr
     *
     * @return regserialnostr
     */
    public String getRegSerialNoStr() {
        return regserialnostr;
    }

    /**
     * getTermilalnostr
     *
     * @return termilalnostr
     */
    public String getTermilalnostr() {
        return termilalnostr;
    }

    /**
     * getRegAplVerStr
     *
     * @return regaplverstr
     */
    public String getRegAplVerStr() {
        return regaplverstr;
    }

    /**
     * getRegBooterVerStr
     */
    public String getRegBooterVerStr() {
        return regbooterverstr;
    }

    /**
     * getUnSentDataStr
     */
    public String getUnSentDataStr() {
        return unsentdatastr;
    }

    /**
     * getCharactorSetCodeStr
     */
    public String getCharactorSetCodeStr() {
        return charactorsetcodestr;
    }

    /**
     * getTargetCodeStr
     */
    public String getTargetCodeStr() {
        return targetcodestr;
    }

    /**
     * getLanguageCodeStr
     */
    public String getLanguageCodeStr() {
        return languagecodestr;
    }

    /**
     * getSalesConfirmDef
     *
     * @return salesconfirmdef
     */
    public SalesConfirmDef getSalesConfirmDef() {
        return salesconfirmdef;
    }

    /**
     * setProcessdialogtitle
     *
     * @param key
     */
    public void setProcessdialogtitle(String key) {
        processdialogtitle = key;
    }

    /**
     * getReceivedFile
     *
     */
    public String getReceivedFile() {
        String strRet = "";

        // Returns "" when either part is null, never a partial path.
        if ((mWriteFilePath != null) && (mWriteFileName != null)) {
            strRet = mWriteFilePath + mWriteFileName;
        }

        return strRet;
    }

    /**
     * getXzstartresultstr
     *
     * @return xzstartresultstr
     */
    public String getXzstartresultstr() {
        return xzstartresultstr;
    }

    /**
     * getUnsentfilecount
     *
     */
    public int getUnsentfilecount() {
        return unsentfilecount;
    }

    /**
     * setBleStatusView
     *
     * @param statusview
     */
    public void setBleStatusView(TextView statusview){
        mBleStatusView = statusview;
    }

    /**
     * setUnsentfiledealno
     *
     * @param no
     */
    public void setUnsentfiledealno(int no){
        unsentfiledealno = no;
    }

    /**
     * setBdCode
     *
     * @param bdcode
     */
    public void setBdCode(String bdcode){
        mBdCode = bdcode;
    }

    /**
     * setProcessDialogEndDeal
     *
     * @param key
     */
    public void setProcessDialogEndDeal(int key){
        processdialogenddeal = key;
    }

    /**
     * getCustomizedProgressDialog
     *
     */
    public CustomizedProgressDialog getCustomizedProgressDialog(){
        return mCustomizedProgressDialog;
    }

    /**
     * setRemoteFileNo
     *
     * @param key
     */
    public void setRemoteFileNo(String key){
        remoteFileNo = key;
    }

    /**
     * setUploadDataService
     *
     * @param service
     */
    public void setUploadDataService( UploadDataService service ){
        uploaddataservice = service;
    }

    /**
     * getProgressDialogCanceledDsp
     */
    public boolean getProgressDialogCanceledDsp(){
        // Only the value 1 counts as canceled.
        return (mProgressDialogCanceled == 1);
    }

    /**
     * getProgressDialogCanceledEndDeal
     */
    public void getProgressDialogCanceledEndDeal(){
        // The cancel number sits outside the -60000 range of the other errors. getErrorMessage
        // maps it to the cancel text.
        final int ERRORNO_BLE_CANCEL = -70000;

        errorno = ERRORNO_BLE_CANCEL;

        // Posts message 1009 with no payload; mCommandHandler must already be set.
        CommandHandlerSendMessage(1009);
    }

    /**
     * getErrorMessage
     *
     */
    public String getErrorMessage() {
        return getErrorMessage(0);
    }
    public String getErrorMessage(int type) {
        final int ERRORNO_BLE = -60000;
        final int ERRORNO_BLE_NO_CONNECT = -60001;
        final int ERRORNO_BLE_REG_NO_CONNECT = -60002;
        final int ERRORNO_BLE_REG_NO_NOTICE = -60003;
        final int ERRORNO_BLE_COMPACKET = -60004;
        final int ERRORNO_BLE_TIMEOUT = -60005;
        final int ERRORNO_BLE_NO_AREA = -60006;
        final int ERRORNO_BLE_NO_SETTINGDATA = -60007;
        final int ERRORNO_BLE_PARAMETER = -60008;
        final int ERRORNO_BLE_RECEIVEDDATA = -60009;
        final int ERRORNO_BLE_DISCONNECT = -60010;
        final int ERRORNO_BLE_NO_CONNECT_INUSE = -60011;
        final int ERRORNO_BLE_REG_LIMITED_BY_LAW = -60012;
        final int ERRORNO_BLE_CANCEL = -70000;

        String errMessage = "";

        // Zero and positive numbers give an empty string. A negative number not listed below keeps
        // the generic text with the number in brackets.
        if (errorno < 0) {
            errMessage = mContext.getString(R.string.error_ble) + "(" + String.valueOf(errorno) + ")";

            if (errorno == ERRORNO_BLE) {
                errMessage = mContext.getString(R.string.error_ble);
            } else if (errorno == ERRORNO_BLE_NO_CONNECT){
                errMessage = mContext.getString(R.string.error_ble_no_connect);
            } else if (errorno == ERRORNO_BLE_REG_NO_CONNECT){
                errMessage = mContext.getString(R.string.error_ble_reg_no_connect);
            } else if (errorno == ERRORNO_BLE_REG_NO_NOTICE){
                errMessage = mContext.getString(R.string.error_ble_reg_no_notice);
            } else if (errorno == ERRORNO_BLE_COMPACKET){
                errMessage = mContext.getString(R.string.error_ble_compacket);
            } else if (errorno == ERRORNO_BLE_TIMEOUT){
                errMessage = mContext.getString(R.string.error_ble_timeout);
            } else if (errorno == ERRORNO_BLE_NO_AREA){
                errMessage = mContext.getString(R.string.error_ble_no_area);
            } else if (errorno == ERRORNO_BLE_NO_SETTINGDATA){
                errMessage = mContext.getString(R.string.error_ble_NO_settingdata);
            } else if (errorno == ERRORNO_BLE_PARAMETER){
                errMessage = mContext.getString(R.string.error_ble_parameter);
            } else if (errorno == ERRORNO_BLE_RECEIVEDDATA){
                errMessage = mContext.getString(R.string.error_ble_receiveddata);
            } else if (errorno == ERRORNO_BLE_DISCONNECT){
                errMessage = mContext.getString(R.string.error_ble_disconnected);
            } else if (errorno == ERRORNO_BLE_NO_CONNECT_INUSE){
                errMessage = mContext.getString(R.string.error_ble_reg_no_connect_in_use);
            } else if (errorno == ERRORNO_BLE_REG_LIMITED_BY_LAW){
                errMessage = mContext.getString(R.string.error_ble_reg_limited_by_law);
            } else if (errorno == ERRORNO_BLE_CANCEL){
                errMessage = mContext.getString(R.string.cancel_ble);
            }
            // Type 0 appends the details line, type 2 returns the details line alone, and any
            // other type returns the message alone. For example, errorno -60005, mDealno 3 and job
            // mode "9001" give "\n(-60005,3,9001)" for type 2.
            if ((type == 0) || (type == 2)) {
                // Type 2 returns only the error details, without the message.
                if (type == 2) {
                    errMessage = "";
                }
                errMessage = errMessage + "\n(" + String.valueOf(errorno) + "," + String.valueOf(mDealno) + "," + mJobMode + ")";
            }
        }

        return errMessage;
    }

    /************************************************************/
    /* Private member functions */
    /************************************************************/
    /**
     * errordsp
     *
     */
    private void errordsp() {
        // Mode 0 only logs, and LogDsp does nothing, so errors stay silent in that mode. An
        // errorno of zero or above is never shown.
        if (errordialogdsp == 0) {
            if (errorno < 0) {
                LogDsp.e("BluetoothRegDataDeal", "message=" + getErrorMessage());
            }
        }
        else {
            if (errorno < 0) {
                String msg = getErrorMessage();
                alertDialogDsp(mContext.getString(R.string.dialog_title_error), msg);
            }
        }
    }

    /**
     * alertDialogDsp
     *
     * @param title  : title
     * @param msg    : message
     */
    private void alertDialogDsp(String title, String msg) {
        // Only one alert is shown at a time. While one is open, later messages are dropped, not
        // queued.
        if (alertdialogflg == 1) {
            return;
        }
        LogDsp.d("BluetoothRegDataDeal", "DIALOG title=" + title + ", message=" + msg);
        MaterialDlg dialog = new MaterialDlg(mContext);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButton(mContext.getString(R.string.dialog_button_ok), null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertdialogflg = 0;
            }
        });
        dialog.show();

        // Set after show; the dismiss listener clears it so the next alert can appear.
        alertdialogflg = 1;
    }

    /**************************************
     * bytedataLogDsp (byte data logging is disabled)
     *
     * @param   title    : log tag
     * @param   data     : data
     * @param   str      : prefix
     **************************************/
    private void bytedataLogDsp(String title, byte[] data, String str) {
    }

    /**************************************
     * bytedataLogDsp2 (byte data logging is disabled)
     *
     * @param   title    : log tag
     * @param   data     : data
     * @param   len      : length
     **************************************/
    private void bytedataLogDsp2(String title, byte[] data, int len) {
    }

} // End of -- public class BluetoothRegDataDeal
