package jp.co.dradania.exconnect.connectlibrary;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds framed packets (length, header, payload, XOR check byte) and sends each one through the
 * GATT characteristic held by this class.
 */
public class BluetoothRegDataDeal {

    /** The SEQ of the transmitted data(send) */
    private byte mReceivedDataSEQ;

    /** The TEXT of the transmitted data(send) */
    private byte mReceivedDataTEXT;

    /** CTS send count */
    private int mCTSCount;

    /** Error number */
    private int errorno;

    /**
     * BLE connecter object
     */
    private BleRegConnecter mBleRegConnecter;

    /**
     * BLE GATT handle object
     */
    private BluetoothGatt mGatt;

    /**
     * Characteristic handle object
     */
    private BluetoothGattCharacteristic mCh;

    /** Echoback data */
    private String ECHOBACK_DATA;

    /** The setting of printer dealer FileNo */
    private String[] mFileNoSetting;

    /** The length of the packet from "Control Flag" to "Data CRC" */
    private int mPacketLength;

    /** The sending position of the packet from "Control Flag" to "Data CRC" */
    private int mOffsetWrite;

    /** The send sequence of the packet */
    private int mSeq;

    /** The buffer of the packet from "Control Flag" to "Data CRC" */
    private ByteBuffer mBuffer;

    private int mCOMMANDHANDLER_BLEEND2count = 0;

    /**
     * Time management task
     */
    private TimeOut mTimeOutTask;

    /**
     * Logging stub; output is disabled
     */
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
    }

    /**
     * The method for send processing
     * 
     * @param bData The send data
     * @return Result(true:success/false:fail)
     */
    private boolean sendResponse(final byte[] bData) {
        LogDsp.d("BluetoothRegDataDeal", "*** sendResponse START ***");
        if (this.mGatt == null) {
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse ERROR(mConnGatt.writeCharacteristic) ***");
            this.errorno = -60002;
            CommandHandlerSendMessage(1009);
            return false;
        }
        if (this.mGatt == null) {
            // ERROR_COMMANDHANDLER_BLEEND(-60002)
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse ERROR(mConnGatt.writeCharacteristic) ***");
            this.errorno = -60002;
            CommandHandlerSendMessage(1009);
            return false;
        }
        // The Log display of the send data
        bytedataLogDsp("BluetoothRegDataDeal(sendResponse)", bData);

        // The characteristic is looked up once and then reused for every later write.
        if (mCh == null) {
            mCh = mBleRegConnecter.getBluetoothGattCharacteristic();
            if (mCh == null) {
                LogDsp.d("BluetoothRegDataDeal", "*** sendResponse ERROR(mConnGatt.getService) ***");
                // ERROR_COMMANDHANDLER_BLEEND(-60002)
                this.errorno = -60002;
                CommandHandlerSendMessage(1009);
                return false;
            }
        }
        // A rejected setValue is only logged. The write is still attempted with whatever value the
        // characteristic holds.
        if (mCh.setValue(bData) == false) {
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse (mCh.setValue = false) ***");
        }
        boolean bResult = this.mGatt.writeCharacteristic(mCh);
        if (bResult == true) {
            // The counter is reset only by a successful write.
            mCOMMANDHANDLER_BLEEND2count = 0;
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse END ***");
            return bResult;
        } else {
            Log.d("BluetoothRegDataDeal", "sendResponse ERROR(mConnGatt.writeCharacteristic)");
            LogDsp.d("BluetoothRegDataDeal", "*** sendResponse ERROR(mConnGatt.writeCharacteristic) ***");
        }
        // A failed write of a packet whose control flag at index 2 is 0x06 (the writeStartTrans
        // packet) is reported as message 1010 with errorno left unchanged. Any other failed write
        // sets -60003 and reports 1009.
        if (bData != null && bData.length >= 2 && bData[2] == 0x06) {
            CommandHandlerSendMessage(1010);
        } else {
            // ERROR_COMMANDHANDLER_BLEEND(-60003)
            this.errorno = -60003;
            CommandHandlerSendMessage(1009);
        }
        return false;
    }

    /**
     * Whether the whole packet has been sent
     * 
     * @return true when nothing is left to send
     */
    private boolean isEmptySendBuffer() {
        // For a 6-byte base packet mPacketLength is 4, so this is true once mOffsetWrite reaches
        // 6.
        if (mOffsetWrite >= (mPacketLength + 2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The method of the check sum number calculation donation comparison object
     * 
     * @param send Send data
     * @return Check sum number
     */
    byte calLRC(final byte[] send) {
        // The check byte is the XOR of every byte, so an empty array gives 0 and a null array
        // throws. For a base packet it is 0x85 ^ flag ^ detail. Flag 0x06 gives 0x83, and flag
        // 0x07 gives 0x82.
        byte lrc = 0;
        int count = send.length;
        for (int cntIndex = 0; cntIndex < count; cntIndex++) {
            // check sum number calculation
            lrc ^= send[cntIndex];
        }
        return lrc;
    }

    /**
     * Data transmitted after the characteristic handle acquisition before transmitting
     * 
     * @param packet The send data
     * @return Result(true:success/false:fail)
     */
    private boolean writePacket(final byte[] packet) {
        // The buffer for send is prepared
        mBuffer = ByteBuffer.allocate(packet.length);

        // The packet from "Control Flag" to "Data CRC" is copied into the buffer.
        mBuffer.put(packet);

        // Rewind to the start of the buffer.
        mBuffer.position(0);

        // The length of the packet from "Control Flag" to "Data CRC" is saved.
        // (except "Data CRC")
        mPacketLength = packet.length - 2;

        // Send initialization
        mOffsetWrite = 0;
        mSeq = 5;
        return sendBuffer();
    }

    /**
     * The method for start of transmission send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeStartTrans() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeStartTrans START >> ***");
        boolean result = false;
        result = writePacket(makeBasePacket((byte) 0x06));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeStartTrans END >> ***");
        return result;
    }

    /**
     * The method for end of transmission send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeEndTrans() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeEndTrans START >> ***");
        boolean result = false;
        result = writePacket(makeBasePacket((byte) 0x03));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeEndTrans END >> ***");
        return result;
    }

    /**
     * The method for send EOT processing
     * 
     * @return Return value(true:success/false:failure)
     */
    private boolean writeEOT() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeEOT START >> ***");
        boolean result = false;
        result = writePacket(makeBasePacket((byte) 0x08));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeEOT END >> ***");
        return result;
    }

    /**
     * The method for CTS send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeCTS() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeCTS(" + String.valueOf(mCTSCount) + ") START >> ***");
        boolean bReturn = writePacket(makeBasePacket((byte) 0x07));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeCTS(" + String.valueOf(mCTSCount) + ") END >> ***");
        return bReturn;
    }

    /**
     * The method for ACK send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeACK() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACK START >> ***");
        boolean bReturn = writePacket(makeBasePacket((byte) 0xF0));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACK END >> ***");
        return bReturn;
    }

    /**
     * The method for ACK parameter send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeACK(final byte byData) {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACK START >> ***" + String.format(" [%02X]", byData));
        boolean bReturn = writePacket(makeBasePacket2((byte) 0xF0, byData));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACK END >> ***");
        return bReturn;
    }

    /**
     * The method for NACK send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeNACK() {
        boolean bReturn = writePacket(makeBasePacket((byte) 0xF1));
        return bReturn;
    }

    /**
     * The method for ACK,CTS send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeACKCTS() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACKCTS START >> ***");
        boolean result = false;
        result = writePacket(makeBasePacket((byte) 0xF0, (byte) 0x07));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeACKCTS END >> ***");
        return result;
    }

    /**
     * The method for send permission (CTS) send
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeSendPermission() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeSendPermission START >> ***");
        boolean result = false;
        // This is the same 0x07 packet that writeCTS sends.
        byte[] bData = makeBasePacket((byte) 0x07);
        result = writePacket(bData);
        LogDsp.d("BluetoothRegDataDeal", "*** << writeSendPermission END >> ***");
        return result;
    }

    /**
     * The method for generating of basic packet
     * 
     * @return Packet
     */
    private byte[] makeBasePacket(byte data1) {

        // Packet generation and check sum number addition
        ByteBuffer buffer1 = ByteBuffer.allocate(5);
        buffer1.put((byte) 0x04);
        buffer1.put((byte) 0x00);
        buffer1.put(data1);
        buffer1.put((byte) 0x00);
        buffer1.put((byte) 0x81);
        byte[] b = buffer1.array();
        byte lrc = calLRC(b);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put(b);
        buffer.put(lrc);
        return buffer.array();
    }

    /**
     * The method for generating of basic packet such as "0x04 0x00 0x** 0x** 
     * 0x81 0x**"
     * 
     * @param byCntFlag Control Flag
     * @param byDetail The contents of data
     * @return Packet "0x04 0x00 0x** 0x** 0x81 0x**"
     */
    private byte[] makeBasePacket2(final byte byCntFlag, final byte byDetail) {
        // Packet generation and check sum number addition
        // The check sum number calculation of "0x04 0x00 0x** 0x** 0x81"
        ByteBuffer buffer1 = ByteBuffer.allocate(5);
        buffer1.put((byte) 0x04);
        buffer1.put((byte) 0x00);
        buffer1.put(byCntFlag);
        buffer1.put(byDetail);
        buffer1.put((byte) 0x81);
        byte[] b = buffer1.array();
        byte lrc = calLRC(b);
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put(b);
        buffer.put(lrc);
        return buffer.array();
    }

    /**
     * The method for generating of "0x04 0x00 0x** 0x00 0x81 0x** 0x04 0x00 
     * 0x** 0x00 0x81 0x**" packet
     * 
     * @param byCntFlag1 Control Flag(first)
     * @param byCntFlag2 Control Flag(second)
     * @return "0x04 0x00 0x** 0x00 0x81 0x** 0x04 0x00 0x** 0x00 0x81 0x**" 
     * packet
     */
    private byte[] makeBasePacket(byte byCntFlag1, byte byCntFlag2) {
        // Packet generation and check sum number addition
        // The check sum number calculation of "0x04 0x00 0x** 0x00 0x81"
        ByteBuffer buffer1 = ByteBuffer.allocate(5);
        buffer1.put((byte) 0x04);
        buffer1.put((byte) 0x00);
        buffer1.put(byCntFlag1);
        buffer1.put((byte) 0x00);
        buffer1.put((byte) 0x81);
        byte[] b = buffer1.array();
        byte lrc = calLRC(b);
        // The check sum number calculation of "0x04 0x00 0x** 0x00 0x81"
        ByteBuffer bufferBase = ByteBuffer.allocate(5);
        bufferBase.put((byte) 0x04);
        bufferBase.put((byte) 0x00);
        bufferBase.put(byCntFlag2);
        bufferBase.put((byte) 0x00);
        bufferBase.put((byte) 0x81);
        byte[] bBase = bufferBase.array();
        byte lrcBase = calLRC(bBase);
        ByteBuffer buffer = ByteBuffer.allocate(12);
        buffer.put(b);
        buffer.put(lrc);
        buffer.put(bBase);
        buffer.put(lrcBase);
        return buffer.array();
    }

    /**
     * The method for generating of a job command packet
     * 
     * @param bCommand Job command
     * @param bData Send data (may be null)
     * @return Job packet
     */
    private byte[] makeJobPacket(final byte[] bCommand, final byte[] bData) {
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket START >> ***");

        // Packet length calculation
        // "LL ML" + header(3) + "n:J" + (4-digit)Job Command + ":" + CRC + Data
        int len = 14;
        if (bData != null) {
            if (bData.length > 0) {
                len += bData.length;
            }
        }

        // Framing
        ByteBuffer buffer1 = ByteBuffer.allocate(len - 1);
        // The length field counts every byte after itself, so it is len - 2, stored low byte
        // first. With no data, len is 14 and the field is 0C 00. With 300 data bytes, len is 314
        // and 312 gives lLen 0x38 and mLen 0x01.
        byte lLen = (byte) ((len - 2) & 0x00FF);
        // Overflow measures
        byte mLen = (byte) (((len - 2) / 256) & 0x00FF);
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket len=" + String.valueOf(len) + ",lLen="
                + String.valueOf(lLen) + ",mLen=" + String.valueOf(mLen));
        buffer1.put(lLen);
        buffer1.put(mLen);
        buffer1.put((byte) 0x01);
        buffer1.put((byte) 0x00);
        buffer1.put((byte) 0x81);
        buffer1.put((byte) (0x6e & 0x0ff)); // n
        buffer1.put((byte) (0x3a & 0x0ff)); // :
        buffer1.put((byte) (0x4a & 0x0ff)); // J

        // Command
        buffer1.put(bCommand);
        // Header
        buffer1.put((byte) (0x3a & 0x0ff)); // :
        if (bData != null && bData.length > 0) {
            buffer1.put(bData);
        }
        // CRC calculation
        byte[] send = buffer1.array();
        byte lrc = calLRC(send);
        // CRC addition
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket lrc=" + String.valueOf(lrc));
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(buffer1.array());
        buffer.put(lrc);
        bytedataLogDsp("BluetoothRegDataDeal", buffer.array());
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket END >> ***");
        return buffer.array();
    }

    /**
     * The method for generating of a job packet with command and detail bytes
     * 
     * @param dataType1 Command byte
     * @param byDetail Detail byte
     * @param bData Send data
     * @return Job packet
     */
    private byte[] makeJobPacket2(byte dataType1, byte byDetail, final byte[] bData) {
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket2 START >> ***");

        // Packet length calculation
        // "LL ML" + header(3) + Command + ":" + Detail + Data + CRC
        int len = bData.length + 8 + 1;

        // Framing
        ByteBuffer buffer1 = ByteBuffer.allocate(len - 1);
        byte lLen = (byte) ((len - 2) & 0x00FF);
        // Overflow measures
        byte mLen = (byte) (((len - 2) / 256) & 0x00FF);
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket2 len=" + String.valueOf(len) + ",lLen="
                + String.valueOf(lLen) + ",mLen=" + String.valueOf(mLen));
        buffer1.put(lLen);
        buffer1.put(mLen);
        buffer1.put((byte) 0x01);
        buffer1.put((byte) 0x00);
        buffer1.put((byte) 0x81);

        // Command
        buffer1.put(dataType1);
        // Header
        buffer1.put((byte) (0x3a & 0x0ff)); // :
        buffer1.put(byDetail);
        if (bData != null && bData.length > 0) {
            buffer1.put(bData);
        }
        // CRC calculation
        byte[] send = buffer1.array();
        byte lrc = calLRC(send);
        // CRC addition
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket2 lrc=" + String.valueOf(lrc));

        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(buffer1.array());
        buffer.put(lrc);
        bytedataLogDsp("BluetoothRegDataDeal", buffer.array());
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket2 END >> ***");
        return buffer.array();
    }

    /**
     * The method for generation of a divided data packet
     * 
     * @param bData Send data
     * @return Data packet
     */
    private byte[] makeJobPacket3(final byte[] bData) {
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket3 START >> ***");

        // Packet length calculation
        // "LL ML" + Control Flag + SEQ + TEXT + Data + CRC
        int len = bData.length + 5 + 1;

        // Framing
        ByteBuffer buffer1 = ByteBuffer.allocate(len - 1);
        byte lLen = (byte) ((len - 2) & 0x00FF);
        // Overflow measures
        byte mLen = (byte) (((len - 2) / 256) & 0x00FF);
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket3 len=" + String.valueOf(len) + ",lLen="
                + String.valueOf(lLen) + ",mLen=" + String.valueOf(mLen));
        buffer1.put(lLen);
        buffer1.put(mLen);
        buffer1.put((byte) 0x02);

        // mReceivedDataSEQ
        buffer1.put(mReceivedDataSEQ);
        // mReceivedDataTEXT
        buffer1.put(mReceivedDataTEXT);
        if (bData != null && bData.length > 0) {
            buffer1.put(bData);
        }
        // CRC calculation
        byte[] send = buffer1.array();
        byte lrc = calLRC(send);
        // CRC addition
        LogDsp.d("BluetoothRegDataDeal", "makeJobPacket3 lrc=" + String.valueOf(lrc));

        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(buffer1.array());
        buffer.put(lrc);
        bytedataLogDsp("BluetoothRegDataDeal", buffer.array());
        LogDsp.d("BluetoothRegDataDeal", "*** << makeJobPacket3 END >> ***");
        return buffer.array();
    }

    /**
     * The method for date and time information send
     * 
     * @param strDate Date to send (yyMMdd); the current date when empty
     * @param strTime Time to send (HHmmss); the current time when empty
     * @return Result(true:success/false:fail)
     */
    private boolean writeJobDateTime(String strDate, String strTime) {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobDateTime START >> ***");
        boolean bResult = true;
        // Date acquisition
        Date date1 = new Date();
        Locale locale = Locale.getDefault();
        // Arabic locales are replaced with US so that SimpleDateFormat emits ASCII digits. The
        // US-ASCII encoding below cannot represent locale digits.
        if (locale.getLanguage().equals("ar")) {
            locale = Locale.US;
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMdd", locale);
        String strDate1 = sdf1.format(date1);
        SimpleDateFormat stf1 = new SimpleDateFormat("HHmmss", locale);
        String strTime1 = stf1.format(date1);

        // Date set up of send
        if (strDate != null && strDate.length() > 0) {
            strDate1 = strDate;
        }
        if (strTime != null && strTime.length() > 0) {
            strTime1 = strTime;
        }
        LogDsp.d("BluetoothRegDataDeal", "strDate=" + strDate1 + ",strTime=" + strTime1);
        byte[] bDate = null;
        byte[] bTime = null;
        byte[] bCommand = null;
        try {
            bDate = strDate1.getBytes("US-ASCII");
            bTime = strTime1.getBytes("US-ASCII");
            bCommand = "0001".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ByteBuffer buffer1 = ByteBuffer.allocate(bDate.length + 1 + bTime.length + 1);
        buffer1.put(bDate);
        buffer1.put((byte) 0x3a); // :
        buffer1.put(bTime);
        buffer1.put((byte) 0x3a); // :
        bytedataLogDsp("BluetoothRegDataDeal", buffer1.array());
        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, buffer1.array()));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobDateTime END >> ***");
        return bResult;
    }

    /**
     * The method for send of Echoback Test
     * 
     * @return Success or Failure
     */
    private boolean writeJobEcho() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobEcho START >> ***");
        boolean bResult = true;
        byte[] bData = null;
        byte[] bCommand = null;
        // ECHOBACK_DATA must be set before this call; a null value throws here.
        String data = ECHOBACK_DATA;
        try {
            bData = data.getBytes("US-ASCII");
            bCommand = "0010".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        bytedataLogDsp("BluetoothRegDataDeal", bData);
        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, bData));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobEcho END >> ***");
        return bResult;
    }

    /**
     * The method for registration of the information send
     * 
     * @return Success or Failure
     */
    private boolean writeJobRegInfo() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobRegInfo START >> ***");
        boolean bResult = true;
        byte[] bCommand = null;
        try {
            bCommand = "0008".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, null));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobRegInfo END >> ***");
        return bResult;
    }

    /**
     * Dealer setting send
     * 
     * @param byConictTarm Command byte
     * @param byDetail Detail byte
     * @param strDeal Deal name (used when no FileNo setting is present)
     * @param strServiceCharge service charges
     * @param strTax Tax
     * @return true:success, false:failure
     */
    private boolean writeDealSetting(final byte byConictTarm, final byte byDetail,
            final String strDeal, final String strServiceCharge, final String strTax) {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeDealSetting START >> ***");
        boolean bResult = true;
        byte[] bDeal = null;
        byte[] bServiceCharge = null;
        byte[] bTax = null;
        int irBufferLength = 0;
        int iArraySize = 0;
        byte[][] bFileNoSetting = null;
        int tmpbuffersize = 0;
        // When a FileNo setting is present, its entries replace strDeal entirely. Each entry is
        // followed by ":". For {"12","345"}, the payload is "12:345:" and irBufferLength is
        // (2+1)+(3+1) = 7.
        if (this.mFileNoSetting != null) {
            iArraySize = this.mFileNoSetting.length;
        }
        if (iArraySize > 0) {
            bFileNoSetting = new byte[iArraySize][];
        }
        try {
            // strDeal is converted even when it goes unused, so it must be non-null in every case.
            bDeal = strDeal.getBytes("US-ASCII");
            bServiceCharge = strServiceCharge.getBytes("US-ASCII");
            bTax = strTax.getBytes("US-ASCII");
            if (iArraySize > 0) {
                int tmptmpsize = 0;

                for (int i = 0; i < iArraySize; i++) {
                    bFileNoSetting[i] = this.mFileNoSetting[i].getBytes("US-ASCII");
                    tmptmpsize = bFileNoSetting[i].length;
                    irBufferLength += tmptmpsize + 1;
                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (iArraySize <= 0) {
            tmpbuffersize = bDeal.length + 1;
        } else {
            tmpbuffersize = irBufferLength;
        }

        ByteBuffer buffer1 = ByteBuffer.allocate(tmpbuffersize);
        if (iArraySize > 0) {
            for (int i = 0; i < iArraySize; i++) {
                buffer1.put(bFileNoSetting[i]);
                buffer1.put((byte) 0x3a); // :
            }
        } else {
            buffer1.put(bDeal);
            buffer1.put((byte) 0x3a); // :
        }
        bytedataLogDsp("BluetoothRegDataDeal", buffer1.array());
        // Packet generation and sending
        bResult = writePacket(makeJobPacket2(byConictTarm, byDetail, buffer1.array()));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeDealSetting END >> ***");
        return bResult;
    }

    /**
     * Sends one 74-byte block of the deal setting data
     * 
     * @param bData Whole send data
     * @param count 0-based block number
     * @return 1:more blocks follow, 0:last block or nothing to send, -1:send failure
     */
    private int sendDealSetting(byte[] bData, int count) {
        // Splits bData into 74-byte blocks and sends block number count. For 200 bytes: count 0
        // sends bytes 0-73 and returns 1, count 1 sends 74-147 and returns 1, count 2 sends the
        // last 52 and returns 0, and count 3 sends nothing and also returns 0.
        byte[] bdatatmp;
        LogDsp.d("BluetoothRegDataDeal", "*** << sendDealSetting(" + String.valueOf(count) + ") START >> ***");

        int iPacketLength = 74;
        int iTransferNum = 0;

        // A count past the end of the data gives a size of zero or less. The method then returns 0
        // before anything is sent.
        int iTmpNum = count * iPacketLength;
        int iTransferSize = bData.length - iTmpNum;
        if (iTransferSize >= (iPacketLength)) {
            iTransferSize = iPacketLength;
        }
        if (iTransferSize <= 0) {
            return 0;
        }
        LogDsp.d("BluetoothRegDataDeal", "count=" + String.valueOf(count) + ",st=" + String.valueOf(iTmpNum)
                + ",size=" + String.valueOf(iTransferSize)
                + ",bDataSize=" + String.valueOf(bData.length));

        bdatatmp = new byte[iTransferSize];
        System.arraycopy(bData, iTmpNum, bdatatmp, 0, iTransferSize);

        bytedataLogDsp2("BluetoothRegDataDeal(sendDealSetting)", bdatatmp, bdatatmp.length);

        // mReceivedDataSEQ
        mReceivedDataSEQ = (byte) (count % 256);

        int iSeqNumOfSendLength = (count + 1) * iPacketLength;
        int iRestOfDataSize = bData.length - iSeqNumOfSendLength;
        if (iRestOfDataSize >= iPacketLength) {
            iRestOfDataSize = iPacketLength;
        }
        // TEXT marks the block's place in the sequence. 0x01 is the first of several, 0x00 a
        // middle block, 0x80 the last of several, and 0x81 a single block that is both first and
        // last. A length that is an exact multiple of 74 ends on a full block, since the remainder
        // is then 0.
        if (iRestOfDataSize <= 0) { // last

            // mReceivedDataTEXT
            if (count == 0) {
                mReceivedDataTEXT = (byte) (0x81 & 0x0ff);
            } else {
                mReceivedDataTEXT = (byte) (0x80 & 0x0ff);
            }
            iTransferNum = 0;

        } else { // more data follows

            // mReceivedDataTEXT
            if (count == 0) {
                mReceivedDataTEXT = (byte) (0x01 & 0x0ff);
            } else {
                mReceivedDataTEXT = (byte) (0x00 & 0x0ff);
            }
            iTransferNum = 1;
        }
        LogDsp.d("BluetoothRegDataDeal", "mReceivedDataSEQ=" + String.format("[%02X]", mReceivedDataSEQ));
        LogDsp.d("BluetoothRegDataDeal", "mReceivedDataTEXT=" + String.format("[%02X]", mReceivedDataTEXT));

        // -1 means the write failed, so it cannot be confused with the 0 and 1 results above.
        boolean bResult = writePacket(makeJobPacket3(bdatatmp));
        if (bResult == false) {
            return -1;
        }

        LogDsp.d("BluetoothRegDataDeal", "*** << sendDealSetting(" + String.valueOf(count) + ") END >> ***");
        return iTransferNum;
    }

    /**
     * Remote command send for a dealer
     * 
     * @param cfDealer control flag
     * @param command command
     * @return true:success, false:failure
     */
    private boolean sendDealRemote(byte cfDealer, String command) {
        LogDsp.d("BluetoothRegDataDeal", "*** << sendDealRemote START >> ***");
        byte[] bDeal = null;
        byte[] bCommand = null;
        try {
            bCommand = "0013".getBytes("US-ASCII");
            bDeal = command.getBytes();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ByteBuffer buffer1 = ByteBuffer.allocate(bDeal.length + 2 + 1);
        buffer1.put(cfDealer);
        buffer1.put((byte) 0x3a);
        // Only the first character of command is used, turned from an ASCII digit into its value,
        // so "3" becomes 0x03. command must therefore be non-empty.
        buffer1.put((byte) ((bDeal[0] - 0x30) & 0x0ff));
        buffer1.put((byte) 0x3a);
        bytedataLogDsp("BluetoothRegDataDeal", buffer1.array());
        // Packet generation and sending
        boolean bResult = writePacket(makeJobPacket(bCommand, buffer1.array()));

        LogDsp.d("BluetoothRegDataDeal", "*** << sendDealRemote END >> ***");
        return bResult;
    }

    /**
     * Request send of unsent data acquisition
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeJobUnSentData() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobUnSentData START >> ***");
        boolean bResult = true;
        byte[] bCommand = null;
        try {
            bCommand = "0009".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, null));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobUnSentData END >> ***");
        return bResult;
    }

    /**
     * Job command transmitting of checking sales of present circumstances
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeJobSalesConfirm() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobSalesConfirm START >> ***");
        boolean bResult = true;
        byte[] bCommand = null;
        try {
            bCommand = "0014".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, null));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobSalesConfirm END >> ***");
        return bResult;
    }

    /**
     * Job command transmitting of BLE disconnect
     * 
     * @return Result(true:success/false:fail)
     */
    private boolean writeJobBleDisconnect() {
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobBleDisconnect START >> ***");
        boolean bResult = true;
        byte[] bCommand = null;
        try {
            bCommand = "0016".getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Packet generation and sending
        bResult = writePacket(makeJobPacket(bCommand, null));
        LogDsp.d("BluetoothRegDataDeal", "*** << writeJobBleDisconnect END >> ***");
        return bResult;
    }

    /**
     * The method for time check start processing
     */
    private void startTimeOut() {
        if (mTimeOutTask == null) {
            mTimeOutTask = new TimeOut();
        }
        // An AsyncTask runs only once. Calling this again without stopTimeOut in between throws
        // IllegalStateException, because the same task object is reused.
        mTimeOutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The method for time check stop processing
     */
    private void stopTimeOut() {
        if (mTimeOutTask == null)
            return;
        mTimeOutTask.cancel(true);
        // Clearing the field makes the next startTimeOut create a fresh task.
        mTimeOutTask = null;
    }

}
