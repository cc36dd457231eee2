package jp.co.dradania.exconnect.regfile.common;

/**
 * Field IDs of the register file data fields
 */
public class FieldID {
    //Null
    public static final int FIELD_NON = 0;

    //Amount
    public static final int FIELD_AMT = 2;

    //Quantity
    public static final int FIELD_QTY = 1;

    //Set menu link
    public static final int FIELD_SET_MENU_LINK = 24;

    //Character
    public static final int FIELD_CHAR = 13;

    /**
     * Field IDs are the keys passed to SectionFData.getFieldLength. Every value in this class is
     * distinct, and some are written in hex (0x19 is 25, 0x07 to 0x0a are 7 to 10), so check both
     * forms before adding a new ID to avoid a collision.
     */
    public static final int FIELD_BASE = 14;

    //PLU Price
    public static final int FIELD_PRICE = 15;

    //OBR code
    public static final int FIELD_OBR_CODE = 34;

    //Proper Stock
    public static final int FIELD_PROPER_STOCK = 22;

    //Function code
    public static final int FIELD_FUNCTION_CODE = 23;

    //Update date information
    public static final int FIELD_UPDATE_DATE = 37;

    //Receipt check number
    public static final int FIELD_CHECK_NO = 29;

    //Clerk Number
    public static final int FIELD_CLERK_NO = 31;

    //Bat. XZ enable
    public static final int FIELD_BAT_XZ_ENABLE = 80;

    //Bat. XZ report
    public static final int FIELD_BAT_XZ_REPORT = 81;

    /**
     * Field ID 82. Its record counterpart, FIELD_CLERK_DETAIL_REC, follows at 83, so the two form
     * a file and record pair.
     */
    public static final int FIELD_CLERK_DETAIL_FILE = 82;

    /**
     * Must stay paired with FIELD_CLERK_DETAIL_FILE (82).
     */
    public static final int FIELD_CLERK_DETAIL_REC = 83;

    //Link field
    public static final int FIELD_LINK = 16;

    //Check index
    public static final int FIELD_CHECK_INDEX = 86;

    //Rate Price
    public static final int FIELD_RATE_PRICE = 92;

    //Schedule Table
    public static final int FIELD_SCHED_TABLE_DATA = 136;

    //Schedule table flag
    public static final int FIELD_SCHED_TABLE_FLAG = 135;

    //Character table file 1
    public static final int FIELD_CHAR_TABLE_1 = 137;

    //Character table file 2
    public static final int FIELD_CHAR_TABLE_2 = 138;

    //Set menu
    public static final int FIELD_SET_MENU = 79;

    //Tax rate
    public static final int FIELD_TAX_RATE = 68;

    //Tax table
    public static final int FIELD_TAX_TABLE = 78;

    /**
     * This is a separate ID from FIELD_TAX_TYPE (74). Both exist side by side, so code must pick
     * the one the record's layout actually holds.
     */
    public static final int FIELD_TAX_TYPE_JP = 71;

    /**
     * Not interchangeable with FIELD_TAX_TYPE_JP (71).
     */
    public static final int FIELD_TAX_TYPE = 74;

    //EJ Type
    public static final int FIELD_EJ_TYPE = 191;

    //EJ DATA
    public static final int FIELD_EJ_DATA = 192;

    //EJ DUMMY
    public static final int FIELD_EJ_DUMMY = 193;

    //Tax limit
    public static final int FIELD_US_TAX_LIMIT = 72;

    //Tax round
    public static final int FIELD_TAX_ROUND = 73;

    /**
     * This is a separate ID from FIELD_TAX_ROUND (73), following the same split as
     * FIELD_TAX_TYPE_JP.
     */
    public static final int FIELD_TAX_ROUND_JP = 70;

    /**
     * IDs 75 to 77 fill the gap between FIELD_TAX_TYPE (74) and FIELD_TAX_TABLE (78).
     */
    public static final int FIELD_US_TAX_REPEAT_NO = 75;

    public static final int FIELD_US_TEX_REPEAT_AMT = 76;

    public static final int FIELD_US_TEX_NON_REPEAT_AMT = 77;

    //Max Amount Limit
    public static final int FIELD_MAX_AMT_LIMIT = 0x19;

    //Month Gross AMT
    public static final int FIELD_MONTH_GROSS_AMT = 0x07;

    //Hourly Month Gross AMT
    public static final int FIELD_HOURLY_MONTH_GROSS_AMT = 0x08;

    //Month Net QTY
    public static final int FIELD_HOURLY_MONTH_NET_QTY = 0x09;

    //Month Net AMT
    public static final int FIELD_HOURLY_MONTH_NET_AMT = 0x0a;

    //Starting time
    public static final int FIELD_HOURLY_START = 122;

    //End time
    public static final int FIELD_HOURLY_END = 123;

    //Customer
    public static final int FIELD_HOURLY_CUST = 124;

    //Schedule Type
    public static final int FIELD_SCHED_TYPE = 125;

    //Schedule Job
    public static final int FIELD_SCHED_JOB = 126;

    //Schedule Date Time
    public static final int FIELD_SCHED_DATETIME = 127;

    //Inline Grp
    public static final int FIELD_INLINE_GRP = 145;

    //Attendance Clock Record
    public static final int FIELD_ATTEND_CLK_REC = 152;

    //Bit image
    public static final int FIELD_BIT_IMAGE = 155;

    //Attendance Type
    public static final int FIELD_ATTEND_TYPE = 154;


    //Attendance date
    public static final int FIELD_ATTEND_DATE = 148;

    //Attendance time
    public static final int FIELD_ATTEND_TIME = 149;

    //Character Table 3
    public static final int FIELD_CHAR_TABLE_3 = 172;

    //Character Table 4
    public static final int FIELD_CHAR_TABLE_4 = 173;

    //Character Table 5
    public static final int FIELD_CHAR_TABLE_5 = 174;

    //Character Table 6
    public static final int FIELD_CHAR_TABLE_6 = 175;

    //Key 1 file
    public static final int FIELD_KEY_1_FILE = 105;

    //Key 1 record
    public static final int FIELD_KEY_1_REC = 99;

    //Key 2 file
    public static final int FIELD_KEY_2_FILE = 106;

    //Key 2 record
    public static final int FIELD_KEY_2_REC = 100;

    //Key 3 file
    public static final int FIELD_KEY_3_FILE = 107;

    //Key 3 record
    public static final int FIELD_KEY_3_REC = 101;

}
