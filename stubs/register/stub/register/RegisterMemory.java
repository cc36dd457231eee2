/* Stand-in for a cash register (Bluetooth LE device and its memory), on Robolectric's shadows: see the class comment below. */
package stub.register;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import jp.co.dradania.exconnect.regfile.common.BinaryCodedDecimalTool;
import jp.co.dradania.exconnect.regfile.common.PhysicalFileTool;
import jp.co.dradania.exconnect.regfile.physical.FileAll;
import jp.co.dradania.exconnect.regfile.physical.SectionFData;

/**
 * Stands in for a cash register's memory: its settings file and its sales totals, kept as
 * register files in the app's regfile/ format (section H, then per file a section I and one
 * section F), written from a readable seed (stubs/register/register-seed.txt). The app's own
 * FileAll classes compress (RunLengthEncoding) and expand them for transfer.
 */
final class RegisterMemory {
    private record Field(int fid, int len, boolean text) {}

    /** The time card's file (attendance, FILENO_SALES_TIMEATTENDANCE). */
    static final int ATTEND = 19;

    private static final class Schema {
        int fno, pgm;
        final List<Field> fields = new ArrayList<>();
        final List<String[]> records = new ArrayList<>();
    }

    final Path dir, settings, totals;
    final Deque<Path> unsent = new ArrayDeque<>();
    private final List<Schema> schemas = new ArrayList<>();
    private final Charset charset;

    RegisterMemory(Path seed, Charset charset, LocalDateTime clock) {
        this.charset = charset;
        try {
            dir = Files.createTempDirectory("register");
            settings = dir.resolve("SETTING.092");
            totals = dir.resolve("TOTAL.001");
            int count = 0;
            Schema s = null;
            for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] part = line.split("\\|", -1);
                if (line.startsWith("unsent")) {
                    count = Integer.parseInt(line.split("=")[1].strip());
                } else if (line.startsWith("file ")) {
                    String[] head = part[0].strip().split("\\s+");
                    schemas.add(s = new Schema());
                    s.fno = Integer.parseInt(head[1]);
                    for (int i = 3; i < head.length; i++) s.fields.add(field(head[i]));
                    s.pgm = s.fields.size();
                    if (part.length > 1 && !part[1].isBlank())
                        for (String f : part[1].strip().split("\\s+")) s.fields.add(field(f));
                } else {
                    int times = line.matches(".*\\s\\*\\s*\\d+") ? Integer.parseInt(line.replaceAll(".*\\*\\s*", "")) : 1;
                    if (times > 1) part = line.replaceAll("\\s\\*\\s*\\d+$", "").split("\\|", -1);
                    List<String> v = new ArrayList<>();
                    for (String p : part) if (!p.isBlank()) for (String x : p.split(",")) v.add(x.strip());
                    for (int i = 0; i < times; i++) s.records.add(v.toArray(new String[0]));
                }
            }
            write(settings, false, clock);
            for (int i = 1; i <= count; i++) {
                Path p = dir.resolve("UNSENT" + i + ".001");
                write(p, true, clock.minusDays(count + 1 - i));
                unsent.add(p);
            }
            write(totals, true, clock);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Field field(String spec) {
        String[] f = spec.split(":");
        return new Field(Integer.parseInt(f[0]), Integer.parseInt(f[1]), f[2].equals("c"));
    }

    /** Writes the settings (settings fields of every file) or a sales file (files with totals, all fields). */
    private void write(Path path, boolean sales, LocalDateTime date) throws IOException {
        try (DataOutputStream o = new DataOutputStream(Files.newOutputStream(path))) {
            o.write(new byte[] {0x68, 1, 0, 0, 0});
            o.write(BinaryCodedDecimalTool.convertStringToBCD(date.format(DateTimeFormatter.ofPattern("yyMMddHHmm"))));
            o.write(new byte[22]);
            for (Schema s : schemas) {
                int n = sales ? s.fields.size() : s.pgm;
                if (n == 0 || s.records.isEmpty() || (sales && s.pgm == n)) continue;
                o.write('i');
                o.writeShort(7 + 3 * n);
                o.writeShort(s.fno);
                o.write(new byte[] {0, (byte) s.fields.size(), (byte) s.pgm, 0, 0});
                int len = 0;
                for (Field f : s.fields.subList(0, n)) {
                    o.writeShort(f.fid);
                    o.write(f.len);
                    len += f.len;
                }
                o.write('f');
                o.writeShort(s.fno);
                o.write(new byte[3]);
                o.writeInt(len);
                o.writeInt(1);
                o.writeInt(s.records.size());
                for (String[] r : s.records)
                    for (int i = 0; i < n; i++) o.write(encode(s.fields.get(i), i < r.length ? r[i] : ""));
            }
        }
    }

    private byte[] encode(Field f, String v) {
        if (!f.text) return BinaryCodedDecimalTool.convertLongToBCD(v.isEmpty() ? 0 : Long.parseLong(v), 2 * f.len);
        if (v.startsWith("#")) return BinaryCodedDecimalTool.convertStringToBCD(String.format("%-" + 2 * f.len + "s", v.substring(1)).replace(' ', '0'));
        byte[] t = v.getBytes(charset), b = new byte[f.len];
        Arrays.fill(b, (byte) ' ');
        System.arraycopy(t, 0, b, 0, Math.min(t.length, f.len));
        return b;
    }

    /** The settings file compressed for 9001: all files (0092) or those listed. */
    byte[] settings(int[] fnos) throws IOException {
        return compress(settings, new FileAll(settings.toString(), false), Arrays.stream(fnos).anyMatch(n -> n == 92) ? null : fnos, true);
    }

    /**
     * The totals files a report sends (and its Z clears): the time card (kind 6) its attendance
     * file 19, the daily report (kind 1) all the others.
     */
    int[] report(int kind) {
        return schemas.stream().filter(s -> s.pgm < s.fields.size() && (s.fno == ATTEND) == (kind == 6)).mapToInt(s -> s.fno).toArray();
    }

    /** Some files (fnos) of a sales file dated with the register clock, compressed for 9005/9007 or plain for 9003. */
    byte[] sales(Path file, LocalDateTime clock, boolean compressed, int[] fnos) throws IOException {
        FileAll f = new FileAll(file.toString(), FileAll.FILE_TYPE.SALES);
        f.scan(false);
        if (file == totals) f.sectionH.writeSectionHDateTime(clock.format(DateTimeFormatter.ofPattern("yyMMddHHmm")));
        return compress(file, new FileAll(file.toString(), FileAll.FILE_TYPE.SALES), fnos, compressed);
    }

    private byte[] compress(Path file, FileAll f, int[] fnos, boolean compressed) throws IOException {
        Path out = dir.resolve("send.tmp");
        Files.deleteIfExists(out);
        f.scan(false);
        f.compressSelectedFiles(out.toString(), fnos, compressed);
        return Files.readAllBytes(out);
    }

    /** 9002: each file of a compressed settings file received from the app (all or some) replaces the register's own. */
    void replaceSettings(byte[] data) throws IOException {
        Path in = dir.resolve("received.tmp"), plain = dir.resolve("received.092");
        Files.deleteIfExists(in);
        Files.deleteIfExists(plain);
        Files.write(in, data);
        FileAll f = new FileAll(in.toString(), false);
        f.scan(true);
        f.unCompressAll(plain.toString());
        FileAll received = new FileAll(plain.toString(), false), own = new FileAll(settings.toString(), false);
        received.scan(false);
        own.scan(false);
        own.overwriteWith(received);
    }

    /** Z report: every totals field of the report's files (fnos) back to zero (text totals to spaces). */
    void clearTotals(int[] fnos) {
        FileAll f = new FileAll(totals.toString(), FileAll.FILE_TYPE.SALES);
        f.scan(false);
        for (Schema s : schemas)
            if (Arrays.stream(fnos).anyMatch(n -> n == s.fno)) for (int rec = 1; rec <= s.records.size(); rec++) {
                SectionFData d = PhysicalFileTool.getSectionFData(f, s.fno, rec);
                for (Field fl : s.fields.subList(s.pgm, s.fields.size())) if (d != null) d.write(fl.fid, encode(fl, ""));
            }
    }

    /** 0014: nine FIXTTL records, each a 12-byte label, a 5-byte BCD count (first two only) and amount. */
    byte[] confirm() {
        byte[] out = new byte[163];
        int at = 0;
        for (int rec = 1; rec <= 9; rec++) {
            byte[] label = field(totals, 1, rec, 13);
            byte[] text = label == null ? new byte[0] : label;
            for (int i = 0; i < 12; i++) out[at + i] = i < text.length ? text[i] : (byte) ' ';
            at += 12;
            for (int fid = rec <= 2 ? 1 : 2; fid <= 2; fid++, at += 5)
                System.arraycopy(BinaryCodedDecimalTool.convertLongToBCD(number(totals, 1, rec, fid), 10), 0, out, at, 5);
        }
        return out;
    }

    /** Raw bytes of one field of one record, or null. */
    static byte[] field(Path file, int fno, int rec, int fid) {
        FileAll f = new FileAll(file.toString(), file.getFileName().toString().endsWith(".092") ? FileAll.FILE_TYPE.SETTING : FileAll.FILE_TYPE.SALES);
        f.scan(false);
        SectionFData d = PhysicalFileTool.getSectionFData(f, fno, rec);
        return d == null ? null : d.read(fid);
    }

    static long number(Path file, int fno, int rec, int fid) {
        byte[] b = field(file, fno, rec, fid);
        return b == null ? 0 : BinaryCodedDecimalTool.convertBCDtoLong(b, 1, 2 * b.length);
    }
}
