/*
 * Part of the cloud service stand-in (see CloudServer): the service's reader of the register files
 * the app uploads (SetSalesData, SetSettingData). They are compressed FileAll files as the
 * register sends them (the phone reads them with regfile/physical/FileAll and
 * common/RunLengthEncoding): a 32-byte Section H ('h', its date and time in BCD at bytes 5-9),
 * then per file a Section I ('i', the file number at bytes 3-4, the field count at byte 6 in a
 * sales file or 7 in a setting file, then from byte 10 three bytes a field: a 2-byte ID and a
 * 1-byte length) and Section F blocks ('f', the record length at bytes 6-9, the first and last
 * record number at 10-13 and 14-17, then the records, run-length coded). Numbers are big-endian.
 * It is read here without FileAll, whose scan logs through android.util.Log and so needs an
 * Android runtime.
 */
package stub.cloud;

import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;

final class RegFile {
    /** The Base64 text as uploaded (the same file twice is refused). */
    final String data;
    /** SetSalesData mode: 0 X (running totals, no reset), 1 Z/G (final totals); -1 for a setting file. */
    final int mode;
    final String charset;
    /** Section H date and time, yyMMddHHmm. */
    final String stamp;
    /** FNO -> record number -> field ID -> field bytes (uncompressed). */
    private final Map<Integer, TreeMap<Integer, Map<Integer, byte[]>>> files = new HashMap<>();

    RegFile(String base64, boolean sales, int mode, String charset) {
        this.data = base64;
        this.mode = mode;
        this.charset = charset;
        byte[] b = Base64.getMimeDecoder().decode(base64);
        if (b.length < 32 || b[0] != 'h') {
            throw new IllegalArgumentException("no section H");
        }
        stamp = BinaryCodedDecimalTool.convertBCDtoString(Arrays.copyOfRange(b, 5, 10));
        int p = 32;
        while (p < b.length) {
            if (b[p] != 'i') {
                throw new IllegalArgumentException("no section I at " + p);
            }
            int fno = u16(b, p + 3);
            // Sales files list ALL fields, setting files PGM fields (SectionI.getNumOfFields).
            int n = b[p + (sales ? 6 : 7)] & 0xff;
            int[] fid = new int[n];
            int[] len = new int[n];
            for (int i = 0; i < n; i++) {
                fid[i] = u16(b, p + 10 + 3 * i);
                len[i] = b[p + 12 + 3 * i] & 0xff;
            }
            p += 10 + 3 * n;
            TreeMap<Integer, Map<Integer, byte[]>> records = files.computeIfAbsent(fno, k -> new TreeMap<>());
            while (p < b.length && b[p] == 'f') {
                int recLen = u32(b, p + 6);
                int start = u32(b, p + 10);
                int end = u32(b, p + 14);
                p += 18;
                for (int r = start; r <= end; r++) {
                    // FE n = n x 00, FD n = n x 20, FE 00 / FD 00 = a literal FE / FD.
                    byte[] rec = new byte[recLen];
                    int o = 0;
                    while (o < recLen) {
                        int c = b[p++] & 0xff;
                        if (c != 0xFE && c != 0xFD) {
                            rec[o++] = (byte) c;
                            continue;
                        }
                        int run = b[p++] & 0xff;
                        if (run == 0) {
                            rec[o++] = (byte) c;
                            continue;
                        }
                        if (o + run > recLen) {
                            throw new IllegalArgumentException("run past the record end");
                        }
                        if (c == 0xFD) {
                            Arrays.fill(rec, o, o + run, (byte) ' ');
                        }
                        o += run;
                    }
                    Map<Integer, byte[]> fields = new HashMap<>();
                    for (int i = 0, off = 0; i < n; off += len[i++]) {
                        fields.put(fid[i], Arrays.copyOfRange(rec, off, off + len[i]));
                    }
                    records.put(r, fields);
                }
            }
        }
    }

    TreeMap<Integer, Map<Integer, byte[]>> records(int fno) {
        return files.getOrDefault(fno, new TreeMap<>());
    }

    byte[] field(int fno, int record, int fid) {
        Map<Integer, byte[]> rec = records(fno).get(record);
        return rec == null ? null : rec.get(fid);
    }

    /** The business day of this file: its time less the account's day spanning time (HHmm). */
    String day(String span) {
        LocalDateTime t = LocalDateTime.parse("20" + stamp, DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
        int s = Integer.parseInt(span);
        return t.minusHours(s / 100).minusMinutes(s % 100).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** A packed BCD number field (QTY, AMT, ...) as the app reads it: its first 10 digits, F = minus. */
    static long num(byte[] f) {
        return num(f, 10);
    }

    static long num(byte[] f, int digits) {
        if (f == null || f.length == 0) {
            return 0;
        }
        try {
            return BinaryCodedDecimalTool.convertBCDtoLong(f, 1, Math.min(digits, f.length * 2));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A BCD field as its digit string (times, PLU and department codes). */
    static String bcd(byte[] f) {
        return BinaryCodedDecimalTool.convertBCDtoString(f);
    }

    /** A character field in the register's character set; FF reads as '_', 00 as a space. */
    static String text(byte[] f, String charset) {
        if (f == null) {
            return null;
        }
        byte[] b = f.clone();
        for (int i = 0; i < b.length; i++) {
            b[i] = b[i] == (byte) 0xFF ? (byte) '_' : b[i] == 0 ? (byte) ' ' : b[i];
        }
        return new String(b, Charset.forName(charset)).stripTrailing();
    }

    private static int u16(byte[] b, int p) {
        return (b[p] & 0xff) << 8 | b[p + 1] & 0xff;
    }

    private static int u32(byte[] b, int p) {
        return u16(b, p) << 16 | u16(b, p + 2);
    }
}
