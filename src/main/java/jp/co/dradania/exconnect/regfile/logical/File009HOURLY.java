package jp.co.dradania.exconnect.regfile.logical;

import jp.co.dradania.exconnect.regfile.physical.FileAll;

/**
 * Logical Layer File for File 009 : Hourly
 */
public class File009HOURLY extends File000Iterable<File009HOURLY> {

    private FileAll mFileAll;

    private int mFNO;

    private File000Strategy mStrategy;

    /**
     * Constructor
     *
     * @param fileAll File All data
     */
    public File009HOURLY(FileAll fileAll) {
        mFileAll = fileAll;
        // Fixed file number 9 selects which file's records the strategy reads and writes.
        mFNO = 9;
        mStrategy = new File000Strategy(mFileAll, mFNO);
        // Replaces the base class's empty list. Until next() or setRecordNumber() moves the
        // cursor, record number 0 is passed to every accessor.
        mListNumOfRecord = mStrategy.getListNumOfRecord();
        mCurrentIndex = -1;
    }

    /**
     * Read Date-time of start of hour from Data Field
     *
     * @return Date-Time of start of hour
     */
    public String readStartTime() {
        // The read returns a String, but writeStartTime takes an int. A value read here cannot be
        // written back without converting it.
        return mStrategy.readStartTime(getRecordNumber());
    }

    /**
     * Write Date-time of start of hour to Data Field
     *
     * @param time  Date-Time
     * @return      Success or not
     */
    public boolean writeStartTime(int time) {
        return mStrategy.writeStartTime(getRecordNumber(), time);
    }

    /**
     * Read Date-time of end of hour from Data Field
     *
     * @return Date-Time of end of hour
     */
    public String readEndTime() {
        // Same asymmetry as the start time: the read returns a String, but writeEndTime takes an
        // int.
        return mStrategy.readEndTime(getRecordNumber());
    }

    /**
     * Write Date-time of end of hour to Data Field
     *
     * @param time  Date-Time
     * @return      Success or not
     */
    public boolean writeEndTime(int time) {
        return mStrategy.writeEndTime(getRecordNumber(), time);
    }

    /**
     * Read customer count from Data Field
     *
     * @return Customer count
     */
    public long readCust() {
        // The customer count is a long, like the gross and net totals below.
        return mStrategy.readCust(getRecordNumber());
    }

    /**
     * Write customer count to Data Field
     *
     * @param cust  Customer count
     * @return      Success or not
     */
    public boolean writeCust(long cust) {
        return mStrategy.writeCust(getRecordNumber(), cust);
    }

    /**
     * Read Gross Amount count from Data Field
     *
     * @return Gross Amount
     */
    public long readGrossAMT() {
        return mStrategy.readGrossAMT(getRecordNumber());
    }

    /**
     * Write Gross Amount count to Data Field
     *
     * @param amt   Gross Amount
     * @return      Success or not
     */
    public boolean writeGrossAMT(long amt) {
        return mStrategy.writeGrossAMT(getRecordNumber(), amt);
    }

    /**
     * Read Net Quantity from Data Field
     *
     * @return Net quantity
     */
    public long readNetQTY() {
        return mStrategy.readNetQTY(getRecordNumber());
    }

    /**
     * Write Net Quantity to Data Field
     *
     * @param qty   Net quantity
     * @return      Success or not
     */
    public boolean writeNetQTY(long qty) {
        return mStrategy.writeNetQTY(getRecordNumber(), qty);
    }

    /**
     * Read Net Amount from Data Field
     *
     * @return Net Amount
     */
    public long readNetAMT() {
        return mStrategy.readNetAMT(getRecordNumber());
    }

    /**
     * Write Net Amount to Data Field
     *
     * @param amt   Net Amount
     * @return      Success or not
     */
    public boolean writeNetAMT(long amt) {
        return mStrategy.writeNetAMT(getRecordNumber(), amt);
    }

}
