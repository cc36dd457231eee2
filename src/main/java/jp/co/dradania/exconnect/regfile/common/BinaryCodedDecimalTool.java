/*
 * Reads and writes big-endian integers and packed BCD for a binary record format accessed through
 * RandomAccessFile. Packed BCD stores two decimal digits per byte, high nibble first. The read
 * methods pull a fixed byte count with readFully and pass it to the matching convert method. The
 * string-to-BCD encoders pad odd lengths, treat F/f as nibble 15 and, in the OBR variant, e as
 * nibble 14. convertLongToBCD uses the F nibble as a minus sign, which subBCD turns back into '-'.
 * subBCD, convertBCDtoInt/Long, subBytes and convertBCDtoStringtoInt take 1-based digit or byte
 * positions. All methods are static and share no state.
 */
package jp.co.dradania.exconnect.regfile.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryCodedDecimalTool {

    /**
     * ファイルから2バイト引き出して、short型で返します。
     *
     * @param file ファイル指定
     * @return short型の値
     */
    public static short readShort(RandomAccessFile file) throws IOException {

        byte[] bytes = new byte[2];
        // End of file or an I/O error is thrown to the caller instead of giving a value.
        file.readFully(bytes);

        return convertBytesToShort(bytes);
    }

    /**
     * バイト配列をショート型に変換します。
     *
     * @param bytes バイトバッファ(サイズ2バイト以上配列要求)
     * @return short変換値
     */
    public static short convertBytesToShort(byte[] bytes) {
        //入力値のエラーチェック入れる。
        //nullの場合、処理中断、
        if (null == bytes) {
            // Null or a too-short array gives 0, which looks the same as a genuine zero; bytes
            // beyond the first two are ignored.
            return 0;
        }
        //配列サイズ2バイト未満の場合、処理中断
        if (bytes.length < 2) {
            return 0;
        }
        ByteBuffer buff = ByteBuffer.allocate(2);
        buff.order(ByteOrder.BIG_ENDIAN);
        buff.put(bytes[0]);
        buff.put(bytes[1]);

        // Example: {0x01, 0x02} becomes 258.
        return buff.getShort(0);
    }

    /**
     * ショート型を2バイト配列に引き出します。
     *
     * @param val 引き出したいshort型
     * @return バイト配列　配列数2
     */
    public static byte[] convertShortToBytes(short val) {

        ByteBuffer buff = ByteBuffer.allocate(2);
        buff.order(ByteOrder.BIG_ENDIAN);
        buff.putShort(val);

        // Example: 258 becomes {0x01, 0x02}.
        return buff.array();
    }

    /**
     * Fileのcurrentバイトから始まる4バイトを抜き出してint型に変換します。
     *
     * @param file ファイル指定
     * @return int値
     */
    public static int readInt(RandomAccessFile file) throws IOException {

        byte[] bytes = new byte[4];
        file.readFully(bytes);

        return convertBytesToInt(bytes);
    }

    /**
     * バイト配列をint型に変換します。
     *
     * @param bytes バイトバッファ(サイズ4バイト配列要求)
     * @return int型値
     */
    public static int convertBytesToInt(byte[] bytes) {

        if (null == bytes) {
            return 0;
        }

        // Unlike the short conversion, exactly four bytes are required; a longer array also gives
        // 0.
        if (bytes.length != 4) {
            return 0;
        }
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.BIG_ENDIAN);
        buff.put(bytes[0]);
        buff.put(bytes[1]);
        buff.put(bytes[2]);
        buff.put(bytes[3]);

        // Example: {0x00, 0x00, 0x01, 0x00} becomes 256.
        return buff.getInt(0);
    }

    /**
     * int型を4バイト配列値に引き出します。
     *
     * @param val 引き出したいint型値
     * @return バイト配列　4バイト数の配列を返す
     */
    public static byte[] convertIntToBytes(int val) {

        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(ByteOrder.BIG_ENDIAN);
        buff.putInt(val);

        return buff.array();
    }

    /**
     * ファイルから日時を5バイト引き出して、BCD変換して返す。
     * 内部でstring型に変換して返す。
     *
     * @param file ファイル指定
     * @return BCD変換した日付時刻
     */
    public static String readDateTime(RandomAccessFile file) throws IOException {

        byte[] bytes = new byte[5];
        file.readFully(bytes);

        // The five bytes come back as ten hex characters.
        return convertBCDtoString(bytes);
    }

    /**
     * バイト配列をbcdとして、文字列に変換します。
     *
     * @param bytes 奇数バイト配列含めて文字列変換
     * @return bcd連結後string
     */
    public static String convertBCDtoString(byte[] bytes) {

        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // A byte is printed as two lowercase hex digits of its unsigned value, so nibbles 10
            // to 15 appear as a to f; {0x12, (byte) 0xF5} gives "12f5".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 文字列をBCDに変換します。
     *
     * @param str 数字文字列（F, fは15として扱う）
     * @return BCD
     */
    public static byte[] convertStringToBCD(String str) {

        if (str == null) {
            return null;
        }

        if (str.length() == 0) {
            return null;
        }

        // 奇数長の場合、先頭に0を補う
        if (str.length() % 2 != 0) {
            String head = "0";
            // Example: "123" becomes "0123" and then {0x01, 0x23}.
            str = head + str;
        }

        ByteBuffer buff = ByteBuffer.allocate(str.length() / 2);
        buff.order(ByteOrder.BIG_ENDIAN);
        int data;
        int newData = 0;
        for (int i = 0; i < str.length(); i++) {
            // F, fだったら　15に変換
            if (str.charAt(i) == 'F' || str.charAt(i) == 'f') {
                data = 15;

            } else {
                // Any character other than a decimal digit or F/f makes parseInt throw
                // NumberFormatException.
                data = Integer.parseInt(String.valueOf(str.charAt(i)));
            }

            if (i % 2 == 0) {
                // 上位4ビット
                newData = data << 4;
            } else {
                // 下位4ビットと合わせて1バイトにする
                data += newData;
                buff.put((byte) data); // 35 -> 0011 0101 0x35
            }
        }
        return buff.array();
    }

    /**
     * OBR用の文字列をBCDに変換します。
     * eは14として扱い、奇数長の場合は末尾にeを補います。
     *
     * @param str 変換する文字列
     * @return BCD
     */
    public static byte[] convertStringOBRToBCD(String str) {

        if (str == null) {
            // Null or empty input becomes "e", which is then padded to "ee" and encodes as the
            // single byte 0xEE.
            str = "e";
        }

        if (str.length() == 0) {
            str = "e";
        }
        // 奇数の場合、末尾にeを追加する
        if (str.length() % 2 != 0) {
            // Example: "123" becomes "123e" and then {0x12, 0x3E}; only lowercase e is accepted,
            // so 'E' reaches parseInt and throws.
            str = str + "e";
        }

        ByteBuffer buff = ByteBuffer.allocate(str.length() / 2);
        buff.order(ByteOrder.BIG_ENDIAN);
        int data;
        int newData = 0;
        for (int i = 0; i < str.length(); i++) {
            // eだったら　14に変換
            if (str.charAt(i) == 'e') {
                data = 14;
            } else {
                data = Integer.parseInt(String.valueOf(str.charAt(i)));
            }

            if (i % 2 == 0) {
                newData = data << 4;
            } else {
                data += newData;
                buff.put((byte) data); // 35 -> 0011 0101 0x35
            }
        }
        return buff.array();
    }

    /**
     * intValueをbcd変換します。
     *
     * @param intValue 変換する値
     * @param byteSize 桁数
     * @return BCD
     */
    public static byte[] convertIntToBCD(int intValue, int byteSize) {

        // byteSize is a digit count, not a byte count; the returned array has (byteSize + 1) / 2
        // bytes.
        return convertLongToBCD(intValue, byteSize);
    }

    public static byte[] convertLongToBCD(long longValue, int byteSize) {

        boolean isMine = false;
        if (longValue < 0) {
            // 負数の場合は先頭桁をFで表す
            isMine = true;
            longValue = -1 * longValue;
        }
        String str = String.valueOf(longValue);
        // 桁数を超える場合
        int diff = byteSize - str.length();
        if (0 > diff) {
            return null;
        }
        String head = "";
        // Left-pads with zeros to byteSize digits; 42 with byteSize 4 becomes "0042" and then
        // {0x00, 0x42}.
        for (int i = 0; i < diff; i++) {
            head += "0";
        }
        str = head + str;

        StringBuilder strBuil = new StringBuilder(str);
        if (isMine) {
            // 先頭桁が0でない場合は符号を置けない

            if (strBuil.length() < 2) {
                return null;
            }

            // The sign replaces a leading zero: -42 with byteSize 4 becomes "F042" and then {0xF0,
            // 0x42}. -1234 with byteSize 4 has no spare zero, so the result is null.
            if (strBuil.charAt(0) != '0') {
                return null;
            }
            strBuil.setCharAt(0, 'F');
        }

        return convertStringToBCD(strBuil.toString());
    }

    /**
     * bcdデータをintにする。
     *
     * @param bcdBytePost BCDのバイト配列
     * @param start       1から始まる。
     * @param byteSize    桁数
     * @return int値
     */
    public static int convertBCDtoInt(byte[] bcdBytePost, int start, int byteSize) {
        if (null == bcdBytePost) {
            return 0;
        }

        // A leading F nibble comes back as '-', so {0xF0, 0x42} with start 1 and size 4 gives
        // "-042", which parses to -42; start or size below 1 gives 0.
        String value = subBCD(bcdBytePost, start, byteSize);
        if (null == value) {
            return 0;
        }

        // parseInt throws NumberFormatException if the extracted digits exceed the int range.
        return Integer.parseInt(value);
    }

    /**
     * bcdデータをlongにする。
     *
     * @param bcdBytePost BCDのバイト配列
     * @param start       1から始まる
     * @param byteSize    桁数
     * @return long値
     */
    public static long convertBCDtoLong(byte[] bcdBytePost, int start, int byteSize) {

        if (null == bcdBytePost) {
            return 0L;
        }

        String value = subBCD(bcdBytePost, start, byteSize);
        if (null == value) {
            return 0;
        }
        return Long.parseLong(value);
    }

    /**
     * startまでbcdだと思ってシークして、カレントから指定桁数分読み進める。
     *
     * @param bytes  BCDのバイト配列
     * @param start  1から始まる桁位置
     * @param length 対象の桁数
     * @return 指定dataをstringにして返す。バイナリ値でなく、数値のstringが返る。
     */
    public static String subBCD(byte[] bytes, int start, int length) {
        if (start <= 0) {
            return null;
        }

        if (length <= 0) {
            return null;
        }
        boolean isOddOriginal = false;
        boolean isOddEnd = false;
        // A start at an even digit position begins in the low nibble of its byte, so that byte's
        // high nibble is skipped.
        if ((start - 1) % 2 != 0) {
            isOddOriginal = true;
        }

        // When the last wanted digit is a high nibble, the low nibble of the final byte is
        // skipped.
        if (((start - 1) + length) % 2 != 0) {
            isOddEnd = true;
        }

        int offsetByteCount = (start - 1) / 2;
        // 読むバイト数（切り上げ）
        int lengthByteCount = (length + 1) / 2;

        // One past the index of the last byte touched. Example: {0x12, 0x34, 0x56} with start 2
        // and length 3 gives offset byte 0 and a bound of 2. The low nibble of byte 0 and both
        // nibbles of byte 1 yield "234". start 1 with length 3 yields "123".
        int matchByteCount = ((start - 1) + length + 1) / 2;

        StringBuffer sb = new StringBuffer();

        for (int bcdPos = offsetByteCount; bcdPos < matchByteCount; bcdPos++) {
            // toUnsignedInt keeps the shift from carrying the sign bit, so 0xF5 gives high nibble
            // 15 rather than a negative value.
            int eachHeader = toUnsignedInt(bytes[bcdPos]) >> 4;
            if (bcdPos != offsetByteCount || isOddOriginal == false) {
                // 上位4ビットがFの場合は負号
                if (eachHeader == 0xF) {
                    sb.append('-');
                } else {
                    sb.append(eachHeader);
                }
            }

            // Positions past the end of the array throw ArrayIndexOutOfBoundsException; no bounds
            // check is made here.
            if (bcdPos + 1 != matchByteCount || isOddEnd == false) {
                sb.append(bytes[bcdPos] & 15);
            }
        }
        if (0 == sb.length()) {
            return null;
        }
        return sb.toString();

    }

    /**
     * バイト配列の一部を切り出す。
     *
     * @param src        元のバイト配列
     * @param startIndex 1から始まる開始位置
     * @param length     切り出すバイト数
     * @return 切り出したバイト配列
     */
    public static byte[] subBytes(byte[] src, int startIndex, int length) {
        if (src == null) {
            return null;
        }

        // The caller must also keep startIndex - 1 + length within src.length; only length is
        // checked against the array size, so a later start makes the copy loop throw.
        if (src.length < length) {
            return null;
        }

        if (length <= 0) {
            return null;
        }
        byte[] dst = new byte[length];

        if (startIndex < 1) {
            return null;
        }

        int junkShift = startIndex - 1;

        for (int i = 0; i < dst.length; i++) {

            // Example: {10, 20, 30, 40} with startIndex 2 and length 2 gives {20, 30}.
            dst[i] = src[junkShift];
            ++junkShift;
        }

        return dst;
    }    // ----- END subBytes() -----

    public static int convertBCDtoStringtoInt(byte[] bytes, int start, int length) {
        // The whole array becomes hex text first, then length characters from the 1-based start
        // are parsed. {0x12, 0x34} with start 2 and length 2 gives "23", which is 23. A hex letter
        // in that range makes Integer.valueOf throw.
        String strData = BinaryCodedDecimalTool.convertBCDtoString(bytes);
        int index = start - 1;
        return Integer.valueOf(strData.substring(index, index + length));
    }

    /**
     * Byte値を符号なしのint値にする。
     *
     * @param b バイト値
     * @return 0〜255の値
     */
    public static int toUnsignedInt(byte b) {
        // Example: (byte) 0xF5 is -11 as a byte and becomes 245.
        return b & 0xff;
    }
}
