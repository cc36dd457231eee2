/*
 * Checks RunLengthEncoding in both directions, with both flags set and with only the first. The
 * expected bytes show the format: 0xFE and then a count for a run of zero bytes, 0xFD and then a
 * count for a run of spaces, and a literal 0xFE or 0xFD written with a count of 0. unCompress
 * returns null when the input does not decode to exactly the stated length.
 */
package jp.co.dradania.exconnect.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RunLengthEncodingTest {

    /**
     * Lets byte arrays be written as ints, so values above 0x7F need no cast at each use.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    @Test
    public void runsOfNullsAndSpacesAndMarkersRoundTrip() {
        byte[] data = bytes(0x41, 0, 0, 0, 0x20, 0x20, 0xFE, 0xFD, 0, 0x42);
        byte[] packed = RunLengthEncoding.compress(true, true, data);
        // Trace: 0x41 stays as it is; three zeros become FE 03; two spaces become FD 02; the
        // literal FE and FD become FE 00 and FD 00. A single zero is kept literal, and 0x42 ends
        // the output.
        assertArrayEquals(bytes(0x41, 0xFE, 3, 0xFD, 2, 0xFE, 0, 0xFD, 0, 0, 0x42), packed);
        assertArrayEquals(data, RunLengthEncoding.unCompress(true, true, packed, data.length));
    }

    @Test
    public void longRunsSplitAt255AndBadLengthsAreRefused() {
        byte[] zeros = new byte[300];
        // 300 zeros exceed what one count byte holds, so they become a run of 255 (0xFF) followed
        // by a run of 45.
        assertArrayEquals(bytes(0xFE, 0xFF, 0xFE, 45), RunLengthEncoding.compress(true, false, zeros));
        assertArrayEquals(zeros, RunLengthEncoding.unCompress(true, false, bytes(0xFE, 0xFF, 0xFE, 45), 300));
        // a run past the stated length, and input that ends early, are both rejected
        assertNull(RunLengthEncoding.unCompress(true, false, bytes(0xFE, 5), 4));
        // The marker has no count byte after it.
        assertNull(RunLengthEncoding.unCompress(true, false, bytes(0x41, 0xFE), 3));
    }
}
