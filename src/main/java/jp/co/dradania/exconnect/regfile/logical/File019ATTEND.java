package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * Logical Layer File for File 019 : Attendance
 */
public class File019ATTEND extends File000Iterable<File019ATTEND> {

    private FileAll mFileAll;

    private int mFNO;

    private File000Strategy mStrategy;

    /**
     * Constructor
     *
     * @param fileAll File All data
     */
    public File019ATTEND(FileAll fileAll) {
        mFileAll = fileAll;
        // Fixed file number 19 selects which file's records the strategy reads and writes.
        mFNO = 19;
        mStrategy = new File000Strategy(mFileAll, mFNO);
        // Replaces the base class's empty list. Until next() or setRecordNumber() moves the
        // cursor, record number 0 is passed to every accessor.
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;
    }

    /**
     * Read Clerk number from Data Field
     *
     * @return Clerk number
     */
    public int readClerkNumber() {
        // The clerk number is read from this record's data field, not derived from the record
        // number.
        return mStrategy.readClerkNumber(getRecordNumber());
    }

    /**
     * Write Clerk number to Data Field
     *
     * @param clerkNumber   Clerk number
     * @return              Success or not
     */
    public boolean writeClerkNumber(int clerkNumber) {
        return mStrategy.writeClerkNumber(getRecordNumber(), clerkNumber);
    }

    /**
     * Read Attendance Type from Data Field
     *
     * @return Attendance Type
     */
    public int readAttendType() {
        return mStrategy.readAttendType(getRecordNumber());
    }

    /**
     * Write Attendance Type to DataField
     *
     * @param type      Attendance Type
     * @return          Success or not
     */
    public boolean writeAttendType(int type) {
        return mStrategy.writeAttendType(getRecordNumber(), type);
    }

    /**
     * Read Attendance date from Data Field
     *
     * @return Attendance date
     */
    public String readAttendDate() {
        // The read returns a String, but writeAttendDate takes an int. A value read here cannot be
        // written back without converting it.
        return mStrategy.readAttendDate(getRecordNumber());
    }

    /**
     * Write Attendance date to Data Field
     *
     * @param date      Attendance date
     * @return          Success or not
     */
    public boolean writeAttendDate(int date) {
        return mStrategy.writeAttendDate(getRecordNumber(), date);
    }

    /**
     * Read Attendance time from Data Field
     *
     * @return Attendance time
     */
    public String readAttendTime() {
        // Same asymmetry as the date: the read returns a String, but writeAttendTime takes an int.
        return mStrategy.readAttendTime(getRecordNumber());
    }

    /**
     * Write Attendance time to Data Field
     *
     * @param time      Attendance time
     * @return          Success or not
     */
    public boolean writeAttendTime(int time) {
        return mStrategy.writeAttendTime(getRecordNumber(), time);
    }

}
