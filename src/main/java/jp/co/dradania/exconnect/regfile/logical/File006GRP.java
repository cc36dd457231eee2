package jp.co.dradania.exconnect.regfile.logical;

import android.content.Context;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * Logical Layer File for File 006 : Group
 */
public class File006GRP extends File000Iterable<File006GRP> {

    private FileAll mFileAll;

    private int mFNO;

    private File000Strategy mStrategy;

    /**
     * Constructor
     *
     * @param fileAll   File All data
     */
    public File006GRP(FileAll fileAll) {
        mFileAll = fileAll;
        // Fixed file number 6 selects which file's records the strategy reads and writes.
        mFNO = 6;
        mStrategy = new File000Strategy(mFileAll, mFNO);
        // Replaces the base class's empty list. Until next() or setRecordNumber() moves the
        // cursor, record number 0 is passed to every accessor.
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;
    }

    /**
     * Constructor
     *
     * @param context   Application Context
     * @param fileAll   File All data
     */
    public File006GRP(Context context, FileAll fileAll) {
        mFileAll = fileAll;
        mFNO = 6;
        // Same as the one-argument constructor, except that the context is also handed to the
        // strategy.
        mStrategy = new File000Strategy(context, mFileAll, mFNO);
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;
    }

    /**
     * Read Character field from Data Field
     *
     * @return Character
     */
    public String readCharacter() {
        // Acts on the current record, as every accessor in this class does.
        return mStrategy.readCharacter(getRecordNumber());
    }

    /**
     * Write Character field to Data Field
     *
     * @param character Character
     * @return Success or not
     */
    public boolean writeCharacter(String character) {
        return mStrategy.writeCharacter(getRecordNumber(), character);
    }

    /**
     * Read Quantity from Data Field
     *
     * @return Quantity
     */
    public long readQTY() {
        return mStrategy.readQTY(getRecordNumber());
    }

    /**
     * Write Quantity to Data Field
     *
     * @param qty Quantity
     * @return Success or not
     */
    public boolean writeQTY(long qty) {
        return mStrategy.writeQTY(getRecordNumber(), qty);
    }

    /**
     * Read total amount from Data Field
     *
     * @return Amount
     */
    public long readAMT() {
        return mStrategy.readAMT(getRecordNumber());
    }

    /**
     * Write total amount to Data Field
     *
     * @param amount Amount
     * @return Success or not
     */
    public boolean writeAMT(long amount) {
        return mStrategy.writeAMT(getRecordNumber(), amount);
    }


}
