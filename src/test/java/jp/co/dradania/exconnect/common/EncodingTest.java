package jp.co.dradania.exconnect.common;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EncodingTest {

    @Test
    public void aCharsetNameReadAtRunTimeStillGoesThroughItsTable() {
        // Ç is 0x80 in the register's PC858 table, 0xC7 in plain ISO-8859-1
        String name = new StringBuilder("ISO-").append("8859-1").toString();
        assertArrayEquals(new byte[] {(byte) 0x80}, Encoding.getConvertedBytes("\u00C7", name));
    }

    @Test
    public void aLineStartingWithAMarkBeforeArabicIsRightToLeft() {
        // "!" then two Arabic letters: the whole line is laid out right to left, the mark last
        byte[] line = {0x21, (byte) 0x99, (byte) 0x9A};
        assertArrayEquals(new byte[] {(byte) 0x9A, (byte) 0x99, 0x21}, Encoding.convertArabicFormat(line));
        // the same line starting with an English letter stays left to right
        byte[] english = {0x21, 0x41, (byte) 0x99};
        assertArrayEquals(new byte[] {0x21, 0x41, (byte) 0x99}, Encoding.convertArabicFormat(english));
    }
}
