/*
 * Turns a Java string into a byte array for one target charset. Before that charset encoding,
 * characters may be swapped one-for-one through a mode-specific lookup table. In the CP864 mode,
 * the nested ArabicEncoder instead picks each letter's joining form and reorders the bytes by
 * writing direction. An instance holds a charset name, set by its constructor, and one conversion
 * mode chosen by the setters; getBytes dispatches on that mode. Static helpers convert by charset
 * name without an instance, count converted bytes and search one string's CP864 bytes inside
 * another's. An unsupported charset is logged, and an empty array is returned.
 */
package com.evrencoskun.tableview.handler;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Instance state is just the charset name and the mode. The lookup tables are static, are filled
 * when their class initializes, and are only read afterwards, so every instance and every static
 * helper shares them.
 */
public class Encoding {
    /**
     * Works in two passes. UTF8toCP864Bytes maps each char to bytes, choosing a table row by the
     * letter's joining form, and convertRTLArabic then rearranges those bytes into runs by
     * direction. Every member is static, and nothing is kept between calls.
     */
    private static class ArabicEncoder {
        private static final int ARABIC_FORM_INDEX_NONARABIC = -1;
        /**
         * The split-table branch uses ISOLATED and FINAL by name, while getArabicLetterFormIndex
         * returns the same numbers as literals; the two must stay in step, because both index the
         * same table rows.
         */
        private static final int ARABIC_FORM_INDEX_ISOLATED = 0;
        private static final int ARABIC_FORM_INDEX_FINAL = 1;
        private static final int ARABIC_FORM_INDEX_MEDIAL = 2;
        private static final int ARABIC_FORM_INDEX_INITIAL = 3;

        /**
         * Classifies an output byte for convertRTLArabic. ARAB marks a right-to-left byte, and ENG
         * and NUM mark left-to-right ones. MARK borrows its direction from the bytes around it,
         * and CNTL, also given to any byte missing from CP864TypeTable, falls to the default case
         * and counts as left-to-right.
         */
        private enum CP864Type {
            CNTL, ARAB, ENG, NUM, MARK
        }

        /**
         * Pairs a byte type with the direction it was given. convertRTLArabic keeps four instances
         * and moves values between them with copy rather than by sharing references, so changing
         * one never changes another.
         */
        private static class CP864CodeStatus implements Cloneable {
            public CP864Type type = CP864Type.CNTL;
            public boolean treatAsArabic = false;
            /**
             * Afterwards this object holds the same direction flag and, for any non-null type, the
             * same type as original; the loop only ever assigns the matching enum constant, and a
             * null type leaves this.type unchanged.
             */
            public void copy( CP864CodeStatus original ) {
                for( CP864Type type : CP864Type.values() ) {
                    if( original.type == type ) {
                        this.type = type;
                    }
                }
                if( original.treatAsArabic ) {
                    this.treatAsArabic = true;
                } else {
                    this.treatAsArabic = false;
                }
            }
        }

        /**
         * Main per-character table. The encoder reads entry[idx], where idx is the joining form
         * from getArabicLetterFormIndex (0 to 3), so an entry must hold a byte for every form it
         * can be asked for. Being a key also makes a char eligible for conversion in
         * isCasioArabicConvertCode.
         */
        private static final HashMap<Character, byte[]> CP864BaseTbl = new HashMap<Character, byte[]>() {{
            put('\u0621', new byte[]{});
            put('\u0622', new byte[]{});
            put('\u0623', new byte[]{});
            put('\u0624', new byte[]{});
            put('\u0625', new byte[]{});
            put('\u0626', new byte[]{});
            put('\u0627', new byte[]{});
            put('\u0628', new byte[]{});
            put('\u0629', new byte[]{});
            put('\u062a', new byte[]{});
            put('\u062b', new byte[]{});
            put('\u062c', new byte[]{});
            put('\u062d', new byte[]{});
            put('\u062e', new byte[]{});
            put('\u062f', new byte[]{});
            put('\u0630', new byte[]{});
            put('\u0631', new byte[]{});
            put('\u0632', new byte[]{});
            put('\u0633', new byte[]{});
            put('\u0634', new byte[]{});
            put('\u0635', new byte[]{});
            put('\u0636', new byte[]{});
            put('\u0637', new byte[]{});
            put('\u0638', new byte[]{});
            put('\u0639', new byte[]{});
            put('\u063a', new byte[]{});
            put('\u0640', new byte[]{});
            put('\u0641', new byte[]{});
            put('\u0642', new byte[]{});
            put('\u0643', new byte[]{});
            put('\u0644', new byte[]{});
            put('\u0645', new byte[]{});
            put('\u0646', new byte[]{});
            put('\u0647', new byte[]{});
            put('\u0648', new byte[]{});
            put('\u0649', new byte[]{});
            put('\u064a', new byte[]{});
            put('\u0651', new byte[]{});
            // U+0660 to U+0669 lie inside 0621–06FF, so isArabicFormCode counts them as joining
            // characters when working out their neighbours' form index.
            put('\u0660', new byte[]{});
            put('\u0661', new byte[]{});
            put('\u0662', new byte[]{});
            put('\u0663', new byte[]{});
            put('\u0664', new byte[]{});
            put('\u0665', new byte[]{});
            put('\u0666', new byte[]{});
            put('\u0667', new byte[]{});
            put('\u0668', new byte[]{});
            put('\u0669', new byte[]{});
            // The keys from here through U+FE73 lie outside 0621–06FF, so isArabicFormCode rejects
            // them. They are converted only because the convert-code check accepts any base-table
            // key; they then take the non-form branch and never count as Arabic for their
            // neighbours.
            put('\ufe87', new byte[]{});
            put('\ufe88', new byte[]{});
            put('\ufef9', new byte[]{});
            put('\ufefa', new byte[]{});
            put('\u2592', new byte[]{});
            put('\u25a0', new byte[]{});
            put('\u200b', new byte[]{});
            put('\ufe73', new byte[]{});
            put('\u06be', new byte[]{});
        }};

        /**
         * Keyed by two-element lists whose first char is U+0644. ArrayList equality and hashing go
         * by elements, so the freshly built lists in the encoder find these entries. The value is
         * indexed by the form worked out at the second char's position.
         */
        private static final HashMap<List<Character>, byte[]> CP864LigTbl = new HashMap<List<Character>, byte[]>() {{
            put(new ArrayList<Character>(Arrays.asList('\u0644', '\u0622')),
                    new byte[]{});
            put(new ArrayList<Character>(Arrays.asList('\u0644', '\u0623')),
                    new byte[]{});
            put(new ArrayList<Character>(Arrays.asList('\u0644', '\u0625')),
                    new byte[]{});
            put(new ArrayList<Character>(Arrays.asList('\u0644', '\u0627')),
                    new byte[]{});
        }};

        /**
         * Each value is an array of byte arrays. The encoder puts a whole row with bb.put(byte[]),
         * so one form can yield several bytes, and only rows 0 (isolated) and 1 (final) are read.
         * U+FE8A is outside the Arabic range, and isCasioArabicConvertCode names it explicitly,
         * since it is not a base-table key.
         */
        private static final HashMap<Character, byte[][]> CP864SplitTbl = new HashMap<Character, byte[][]>() {{
            put('\u0626', new byte[][]{});
            put('\ufe8a', new byte[][]{});

        }};

        /**
         * Used instead of CP864BaseTbl only when the previous char was in CP864ExceptionKeySet and
         * the current char has an entry here. Values are indexed by form index, like the base
         * table.
         */
        private static final HashMap<Character, byte[]> CP864ExceptionTbl = new HashMap<Character, byte[]>() {{
            put('\u0623', new byte[]{});
            put('\u0625', new byte[]{});
            put('\u0627', new byte[]{});
            put('\u0639', new byte[]{});
            put('\u063a', new byte[]{});
            put('\u0647', new byte[]{});
            put('\u06be', new byte[]{});
        }};

        /**
         * Characters after which the following letter is looked up in CP864ExceptionTbl. The
         * encoder records membership at the end of each iteration, so it affects only the next
         * char.
         */
        private static final HashSet<Character> CP864ExceptionKeySet = new HashSet<Character>() {{
            add('\u0621');
            add('\u0622');
            add('\u0623');
            add('\u0624');
            add('\u0625');
            add('\u0627');

            add('\u0629');
            add('\u062f');
            add('\u0630');
            add('\u0631');
            add('\u0632');

            add('\u0648');
        }};

        /**
         * Covers bytes 0x20 to 0xFF. Bytes below 0x20 are absent, so getCP864Type maps them to
         * CNTL. The keys above 0x7F become negative bytes after the cast, but boxed Byte lookups
         * match them exactly.
         */
        private static final HashMap<Byte, CP864Type> CP864TypeTable = new HashMap<Byte, CP864Type>() {{
            put((byte) 0x20, CP864Type.MARK);
            put((byte) 0x21, CP864Type.MARK);
            put((byte) 0x22, CP864Type.MARK);
            put((byte) 0x23, CP864Type.MARK);
            put((byte) 0x24, CP864Type.MARK);
            put((byte) 0x25, CP864Type.MARK);
            put((byte) 0x26, CP864Type.MARK);
            put((byte) 0x27, CP864Type.MARK);
            put((byte) 0x28, CP864Type.MARK);
            put((byte) 0x29, CP864Type.MARK);
            put((byte) 0x2A, CP864Type.MARK);
            put((byte) 0x2B, CP864Type.MARK);
            put((byte) 0x2C, CP864Type.MARK);
            put((byte) 0x2D, CP864Type.MARK);
            put((byte) 0x2E, CP864Type.MARK);
            put((byte) 0x2F, CP864Type.MARK);
            put((byte) 0x30, CP864Type.NUM);
            put((byte) 0x31, CP864Type.NUM);
            put((byte) 0x32, CP864Type.NUM);
            put((byte) 0x33, CP864Type.NUM);
            put((byte) 0x34, CP864Type.NUM);
            put((byte) 0x35, CP864Type.NUM);
            put((byte) 0x36, CP864Type.NUM);
            put((byte) 0x37, CP864Type.NUM);
            put((byte) 0x38, CP864Type.NUM);
            put((byte) 0x39, CP864Type.NUM);
            put((byte) 0x3A, CP864Type.MARK);
            put((byte) 0x3B, CP864Type.MARK);
            put((byte) 0x3C, CP864Type.MARK);
            put((byte) 0x3D, CP864Type.MARK);
            put((byte) 0x3E, CP864Type.MARK);
            put((byte) 0x3F, CP864Type.MARK);
            put((byte) 0x40, CP864Type.MARK);
            put((byte) 0x41, CP864Type.ENG);
            put((byte) 0x42, CP864Type.ENG);
            put((byte) 0x43, CP864Type.ENG);
            put((byte) 0x44, CP864Type.ENG);
            put((byte) 0x45, CP864Type.ENG);
            put((byte) 0x46, CP864Type.ENG);
            put((byte) 0x47, CP864Type.ENG);
            put((byte) 0x48, CP864Type.ENG);
            put((byte) 0x49, CP864Type.ENG);
            put((byte) 0x4A, CP864Type.ENG);
            put((byte) 0x4B, CP864Type.ENG);
            put((byte) 0x4C, CP864Type.ENG);
            put((byte) 0x4D, CP864Type.ENG);
            put((byte) 0x4E, CP864Type.ENG);
            put((byte) 0x4F, CP864Type.ENG);
            put((byte) 0x50, CP864Type.ENG);
            put((byte) 0x51, CP864Type.ENG);
            put((byte) 0x52, CP864Type.ENG);
            put((byte) 0x53, CP864Type.ENG);
            put((byte) 0x54, CP864Type.ENG);
            put((byte) 0x55, CP864Type.ENG);
            put((byte) 0x56, CP864Type.ENG);
            put((byte) 0x57, CP864Type.ENG);
            put((byte) 0x58, CP864Type.ENG);
            put((byte) 0x59, CP864Type.ENG);
            put((byte) 0x5A, CP864Type.ENG);
            put((byte) 0x5B, CP864Type.MARK);
            put((byte) 0x5C, CP864Type.MARK);
            put((byte) 0x5D, CP864Type.MARK);
            put((byte) 0x5E, CP864Type.MARK);
            put((byte) 0x5F, CP864Type.MARK);
            put((byte) 0x60, CP864Type.MARK);
            put((byte) 0x61, CP864Type.ENG);
            put((byte) 0x62, CP864Type.ENG);
            put((byte) 0x63, CP864Type.ENG);
            put((byte) 0x64, CP864Type.ENG);
            put((byte) 0x65, CP864Type.ENG);
            put((byte) 0x66, CP864Type.ENG);
            put((byte) 0x67, CP864Type.ENG);
            put((byte) 0x68, CP864Type.ENG);
            put((byte) 0x69, CP864Type.ENG);
            put((byte) 0x6A, CP864Type.ENG);
            put((byte) 0x6B, CP864Type.ENG);
            put((byte) 0x6C, CP864Type.ENG);
            put((byte) 0x6D, CP864Type.ENG);
            put((byte) 0x6E, CP864Type.ENG);
            put((byte) 0x6F, CP864Type.ENG);
            put((byte) 0x70, CP864Type.ENG);
            put((byte) 0x71, CP864Type.ENG);
            put((byte) 0x72, CP864Type.ENG);
            put((byte) 0x73, CP864Type.ENG);
            put((byte) 0x74, CP864Type.ENG);
            put((byte) 0x75, CP864Type.ENG);
            put((byte) 0x76, CP864Type.ENG);
            put((byte) 0x77, CP864Type.ENG);
            put((byte) 0x78, CP864Type.ENG);
            put((byte) 0x79, CP864Type.ENG);
            put((byte) 0x7A, CP864Type.ENG);
            put((byte) 0x7B, CP864Type.MARK);
            put((byte) 0x7C, CP864Type.MARK);
            put((byte) 0x7D, CP864Type.MARK);
            put((byte) 0x7E, CP864Type.MARK);
            put((byte) 0x7F, CP864Type.CNTL);
            put((byte) 0x80, CP864Type.MARK);
            put((byte) 0x81, CP864Type.MARK);
            put((byte) 0x82, CP864Type.MARK);
            put((byte) 0x83, CP864Type.MARK);
            put((byte) 0x84, CP864Type.MARK);
            put((byte) 0x85, CP864Type.MARK);
            put((byte) 0x86, CP864Type.MARK);
            put((byte) 0x87, CP864Type.MARK);
            put((byte) 0x88, CP864Type.MARK);
            put((byte) 0x89, CP864Type.MARK);
            put((byte) 0x8A, CP864Type.MARK);
            put((byte) 0x8B, CP864Type.MARK);
            put((byte) 0x8C, CP864Type.MARK);
            put((byte) 0x8D, CP864Type.MARK);
            put((byte) 0x8E, CP864Type.MARK);
            put((byte) 0x8F, CP864Type.MARK);
            put((byte) 0x90, CP864Type.ENG);
            put((byte) 0x91, CP864Type.MARK);
            put((byte) 0x92, CP864Type.ENG);
            put((byte) 0x93, CP864Type.MARK);
            put((byte) 0x94, CP864Type.MARK);
            put((byte) 0x95, CP864Type.MARK);
            put((byte) 0x96, CP864Type.MARK);
            put((byte) 0x97, CP864Type.MARK);
            put((byte) 0x98, CP864Type.MARK);
            put((byte) 0x99, CP864Type.ARAB);
            put((byte) 0x9A, CP864Type.ARAB);
            put((byte) 0x9B, CP864Type.ARAB);
            put((byte) 0x9C, CP864Type.ARAB);
            put((byte) 0x9D, CP864Type.ARAB);
            put((byte) 0x9E, CP864Type.ARAB);
            put((byte) 0x9F, CP864Type.MARK);
            put((byte) 0xA0, CP864Type.MARK);
            put((byte) 0xA1, CP864Type.MARK);
            put((byte) 0xA2, CP864Type.ARAB);
            put((byte) 0xA3, CP864Type.MARK);
            put((byte) 0xA4, CP864Type.MARK);
            put((byte) 0xA5, CP864Type.ARAB);
            put((byte) 0xA6, CP864Type.ARAB);
            put((byte) 0xA7, CP864Type.ARAB);
            put((byte) 0xA8, CP864Type.ARAB);
            put((byte) 0xA9, CP864Type.ARAB);
            put((byte) 0xAA, CP864Type.ARAB);
            put((byte) 0xAB, CP864Type.ARAB);
            put((byte) 0xAC, CP864Type.MARK);
            put((byte) 0xAD, CP864Type.ARAB);
            put((byte) 0xAE, CP864Type.ARAB);
            put((byte) 0xAF, CP864Type.ARAB);
            put((byte) 0xB0, CP864Type.NUM);
            put((byte) 0xB1, CP864Type.NUM);
            put((byte) 0xB2, CP864Type.NUM);
            put((byte) 0xB3, CP864Type.NUM);
            put((byte) 0xB4, CP864Type.NUM);
            put((byte) 0xB5, CP864Type.NUM);
            put((byte) 0xB6, CP864Type.NUM);
            put((byte) 0xB7, CP864Type.NUM);
            put((byte) 0xB8, CP864Type.NUM);
            put((byte) 0xB9, CP864Type.NUM);
            put((byte) 0xBA, CP864Type.ARAB);
            put((byte) 0xBB, CP864Type.ARAB);
            put((byte) 0xBC, CP864Type.ARAB);
            put((byte) 0xBD, CP864Type.ARAB);
            put((byte) 0xBE, CP864Type.ARAB);
            put((byte) 0xBF, CP864Type.ARAB);
            put((byte) 0xC0, CP864Type.MARK);
            put((byte) 0xC1, CP864Type.ARAB);
            put((byte) 0xC2, CP864Type.ARAB);
            put((byte) 0xC3, CP864Type.ARAB);
            put((byte) 0xC4, CP864Type.ARAB);
            put((byte) 0xC5, CP864Type.ARAB);
            put((byte) 0xC6, CP864Type.ARAB);
            put((byte) 0xC7, CP864Type.ARAB);
            put((byte) 0xC8, CP864Type.ARAB);
            put((byte) 0xC9, CP864Type.ARAB);
            put((byte) 0xCA, CP864Type.ARAB);
            put((byte) 0xCB, CP864Type.ARAB);
            put((byte) 0xCC, CP864Type.ARAB);
            put((byte) 0xCD, CP864Type.ARAB);
            put((byte) 0xCE, CP864Type.ARAB);
            put((byte) 0xCF, CP864Type.ARAB);
            put((byte) 0xD0, CP864Type.ARAB);
            put((byte) 0xD1, CP864Type.ARAB);
            put((byte) 0xD2, CP864Type.ARAB);
            put((byte) 0xD3, CP864Type.ARAB);
            put((byte) 0xD4, CP864Type.ARAB);
            put((byte) 0xD5, CP864Type.ARAB);
            put((byte) 0xD6, CP864Type.ARAB);
            put((byte) 0xD7, CP864Type.ARAB);
            put((byte) 0xD8, CP864Type.ARAB);
            put((byte) 0xD9, CP864Type.ARAB);
            put((byte) 0xDA, CP864Type.ARAB);
            put((byte) 0xDB, CP864Type.MARK);
            put((byte) 0xDC, CP864Type.MARK);
            put((byte) 0xDD, CP864Type.MARK);
            put((byte) 0xDE, CP864Type.MARK);
            put((byte) 0xDF, CP864Type.ARAB);
            put((byte) 0xE0, CP864Type.ARAB);
            put((byte) 0xE1, CP864Type.ARAB);
            put((byte) 0xE2, CP864Type.ARAB);
            put((byte) 0xE3, CP864Type.ARAB);
            put((byte) 0xE4, CP864Type.ARAB);
            put((byte) 0xE5, CP864Type.ARAB);
            put((byte) 0xE6, CP864Type.ARAB);
            put((byte) 0xE7, CP864Type.ARAB);
            put((byte) 0xE8, CP864Type.ARAB);
            put((byte) 0xE9, CP864Type.ARAB);
            put((byte) 0xEA, CP864Type.ARAB);
            put((byte) 0xEB, CP864Type.ARAB);
            put((byte) 0xEC, CP864Type.ARAB);
            put((byte) 0xED, CP864Type.ARAB);
            put((byte) 0xEE, CP864Type.ARAB);
            put((byte) 0xEF, CP864Type.ARAB);
            put((byte) 0xF0, CP864Type.ARAB);
            put((byte) 0xF1, CP864Type.ARAB);
            put((byte) 0xF2, CP864Type.ARAB);
            put((byte) 0xF3, CP864Type.ARAB);
            put((byte) 0xF4, CP864Type.ARAB);
            put((byte) 0xF5, CP864Type.ARAB);
            put((byte) 0xF6, CP864Type.ARAB);
            put((byte) 0xF7, CP864Type.ARAB);
            put((byte) 0xF8, CP864Type.ARAB);
            put((byte) 0xF9, CP864Type.ARAB);
            put((byte) 0xFA, CP864Type.ARAB);
            put((byte) 0xFB, CP864Type.ARAB);
            put((byte) 0xFC, CP864Type.ARAB);
            put((byte) 0xFD, CP864Type.ARAB);
            put((byte) 0xFE, CP864Type.MARK);
            put((byte) 0xFF, CP864Type.MARK);
        }};

        /**
         * Walks the string once, carrying two flags from the previous char: whether it was in the
         * Arabic range and whether it was an exception key. Each char emits bytes into a buffer,
         * which is then trimmed to its written length and passed to convertRTLArabic. A null
         * string throws at length(); an empty string yields an empty array.
         */
        public static byte[] UTF8toCP864Bytes( String utf8ArabicStr ) {

            // Capacity is two bytes per input char. A ligature writes one byte for two chars, and
            // a single-form lookup writes one byte, but a split row or a charset-encoded char can
            // write more, and overrunning the capacity throws BufferOverflowException.
            ByteBuffer bb = ByteBuffer.allocate( utf8ArabicStr.length() * 2 );
            boolean isExceptionKey = false;
            boolean prevCharIsArabic = false;
            for( int ii = 0; ii < utf8ArabicStr.length(); ii++ ) {
                char baseCode = utf8ArabicStr.charAt( ii );
                // Chars outside the convert set, such as Latin letters and ASCII digits, go to the
                // final else and are encoded one at a time.
                if( isCasioArabicConvertCode( baseCode ) ) {
                    if( isArabicFormCode( baseCode ) ) {
                        // At the end of the string this returns a space, which is not Arabic, so
                        // the last letter takes the final or isolated form.
                        char nextCode = getNextChar( utf8ArabicStr, ii );

                        // The ligature test must come first: lam followed by one of the four alef
                        // chars in CP864LigTbl becomes one byte, and the pair must not be split
                        // into two separate letters.
                        if( isArabicLigatureCode( baseCode, nextCode ) ) {
                            // Consumes the second char of the pair, so the form index is worked
                            // out at its position and its own next neighbour decides joining. For
                            // example, a lam-alef pair alone: ii moves to 1, the next char is the
                            // end-of-string space and prevCharIsArabic is false, so idx is 0, the
                            // isolated form.
                            ii++;
                            int idx = getArabicLetterFormIndex( utf8ArabicStr, ii, prevCharIsArabic );
                            List<Character> lig = new ArrayList<>();
                            lig.add( baseCode );
                            lig.add( nextCode );
                            byte[] bytes = CP864LigTbl.get( lig );
                            bb.put( bytes[idx] );
                        } else if( CP864SplitTbl.containsKey( baseCode ) ) {
                            int idx = getArabicLetterFormIndex( utf8ArabicStr, ii, prevCharIsArabic );
                            // Only the isolated and final forms have split rows; a medial or
                            // initial form falls back to the single byte in CP864BaseTbl.
                            if( idx == 0 || idx == 1 ) {
                                byte[][] bytes = CP864SplitTbl.get( baseCode );
                                bb.put( bytes[idx] );
                            } else {
                                idx = getArabicLetterFormIndex( utf8ArabicStr, ii, prevCharIsArabic );
                                byte[] bytes = CP864BaseTbl.get( baseCode );
                                bb.put( bytes[idx] );
                            }
                        } else if( isExceptionKey && CP864ExceptionTbl.containsKey( baseCode ) ) {
                            int idx = getArabicLetterFormIndex( utf8ArabicStr, ii, prevCharIsArabic );
                            byte[] bytes = CP864ExceptionTbl.get( baseCode );
                            bb.put( bytes[idx] );
                        } else if( CP864BaseTbl.containsKey( baseCode ) ) {
                            int idx = getArabicLetterFormIndex( utf8ArabicStr, ii, prevCharIsArabic );
                            byte[] bytes = CP864BaseTbl.get( baseCode );
                            bb.put( bytes[idx] );
                        } else {
                            // A char in 0621–06FF with no entry in any table is written as one
                            // space byte, so the output stays one byte per such char.
                            bb.put( (byte) 0x20 );
                        }
                    } else {
                        if( CP864SplitTbl.containsKey( baseCode ) ) {
                            // The split table holds the isolated and final forms alone, so the
                            // form follows the previous letter only.
                            int idx = prevCharIsArabic ? ARABIC_FORM_INDEX_FINAL : ARABIC_FORM_INDEX_ISOLATED;
                            byte[][] bytes = CP864SplitTbl.get( baseCode );
                            bb.put( bytes[idx] );
                        } else if( isExceptionKey && CP864ExceptionTbl.containsKey( baseCode ) ) {
                            int idx = getArabicLetterFormIndex( utf8ArabicStr, ii, prevCharIsArabic );
                            byte[] bytes = CP864ExceptionTbl.get( baseCode );
                            bb.put( bytes[idx] );
                        } else if( CP864BaseTbl.containsKey( baseCode ) ) {
                            int idx = getArabicLetterFormIndex( utf8ArabicStr, ii, prevCharIsArabic );
                            byte[] bytes = CP864BaseTbl.get( baseCode );
                            bb.put( bytes[idx] );
                        } else {
                            String str = utf8ArabicStr.substring( ii, ii );
                            try {
                                bb.put( str.getBytes( "" ) );
                            } catch( UnsupportedEncodingException e ) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // Encodes the char on its own with String.getBytes. If the charset is
                    // rejected, the stack trace is printed and the char adds no bytes, so the
                    // output gets shorter rather than the call failing.
                    String str = String.valueOf( baseCode );
                    try {
                        bb.put( str.getBytes( "" ) );
                    } catch( UnsupportedEncodingException e ) {
                        e.printStackTrace();
                    }
                }

                // Updated after the bytes are written, so the next iteration sees this char as its
                // predecessor. After a ligature, baseCode is still the lam, which is in the Arabic
                // range, so the char after the pair joins to it.
                prevCharIsArabic = isArabicFormCode( baseCode );
                // Also keyed on baseCode: after a ligature this reflects the lam, and U+0644 is
                // not in the key set, so the flag is cleared.
                isExceptionKey = CP864ExceptionKeySet.contains( baseCode );

            }
            // The buffer's capacity is usually larger than what was written. Flipping and copying
            // exactly limit() bytes keeps unused zero bytes out of the reordering.
            bb.flip();
            byte[] swapRTLByteArrays = new byte[bb.limit()];
            int tmpi = 0;
            while( bb.hasRemaining() ) {
                swapRTLByteArrays[tmpi] = bb.get();
                tmpi++;
            }
            return convertRTLArabic( swapRTLByteArrays );
        }

        /**
         * Inclusive range test: 0x0621 and 0x06FF return true, while 0x0620 and any char from
         * another block return false.
         */
        private static boolean isArabicFormCode( char baseCode ) {
            if( containsCode( baseCode, (char) 0x0621, (char) 0x06FF ) ) {
                return true;
            }
            return false;
        }

        /**
         * Only U+0644 can start a ligature. The pair is looked up as a list so that it matches
         * CP864LigTbl's keys by element equality.
         */
        private static boolean isArabicLigatureCode( char baseCode, char nextCode ) {
            if( baseCode == (char) 0x0644 ) {
                List<Character> lig = new ArrayList<>();
                lig.add( baseCode );
                lig.add( nextCode );
                if( CP864LigTbl.containsKey( lig ) ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the char after ii, or a space (0x20) when ii is the last index, so callers never
         * read past the end.
         */
        private static char getNextChar( String utf8ArabicStr, int ii ) {
            if( ii < (utf8ArabicStr.length() - 1) ) {
                return utf8ArabicStr.charAt( ii + 1 );
            } else {
                return (char) 0x20;
            }
        }

        // Picks the isolated (0), final (1), medial (2) or initial (3) form from the neighbouring characters
        private static int getArabicLetterFormIndex( String utf8ArabicStr, int ii, boolean prevCharIsArabic ) {
            // Only the following char is inspected here; the caller supplies the previous char's
            // status. For two Arabic letters alone, the first gets prev false and next Arabic,
            // giving 3 (initial), and the second gets prev true and next space, giving 1 (final).
            boolean nextCharIsArabic = isArabicFormCode( getNextChar( utf8ArabicStr, ii ) );

            if( prevCharIsArabic ) {
                if( nextCharIsArabic ) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                if( nextCharIsArabic ) {
                    return 3;
                } else {
                    return 0;
                }
            }
        }

        /**
         * A byte absent from the table, meaning 0x00 to 0x1F, is reported as CNTL rather than
         * null, so the switch in convertRTLArabic always has a case to take.
         */
        private static CP864Type getCP864Type( byte cc ) {
            CP864Type ct = CP864TypeTable.get( cc );
            if( ct == null ) {
                ct = CP864Type.CNTL;
            }
            return ct;
        }

        // Reorders runs of Arabic and non-Arabic bytes for right-to-left output, mirroring brackets inside Arabic runs
        private static byte[] convertRTLArabic( final byte[] baseBytes ) {

            // Bytes are placed straight into their final slots in outputBytes; bb only gathers the
            // current run of same-direction bytes until the direction changes. The output has the
            // same length as the input, and an empty input gives an empty array.
            byte[] outputBytes = new byte[baseBytes.length];
            ByteBuffer bb = ByteBuffer.allocate( baseBytes.length );
            // last is the previous byte's status, current the byte being placed, next the result
            // of the look-ahead scan for marks, and base the first byte's status, which fixes the
            // paragraph direction.
            CP864CodeStatus last = new CP864CodeStatus();
            CP864CodeStatus current = new CP864CodeStatus();
            CP864CodeStatus next = new CP864CodeStatus();
            CP864CodeStatus base = new CP864CodeStatus();
            // With a right-to-left base, slots fill downward from the end; otherwise they fill
            // upward from 0. The value is set again when ii is 0, so this start only matters for
            // empty input, where nothing is written.
            int currentIdx = baseBytes.length;

            for( int ii = 0; ii < baseBytes.length; ii++ ) {
                CP864Type ct = getCP864Type( baseBytes[ii] );
                current.type = ct;
                switch( current.type ) {
                    case ARAB:
                        current.treatAsArabic = true;
                        break;
                    case ENG:
                    case NUM:
                        current.treatAsArabic = false;
                        break;
                    // A mark has no direction of its own; it looks ahead to the first ARAB or ENG
                    // byte, skipping numbers, other marks and controls. If none is found,
                    // next.type is the type of the last byte scanned.
                    case MARK:
                        next.treatAsArabic = false;
                        for( int jj = ii + 1; jj < baseBytes.length; jj++ ) {
                            next.type = getCP864Type( baseBytes[jj] );
                            if( next.type == CP864Type.ARAB || next.type == CP864Type.ENG ) {
                                break;
                            }
                        }
                        // A leading mark is right-to-left only if the first strong byte after it
                        // is ARAB. Its direction then sets the base, so text that opens with
                        // punctuation still takes the direction of the first letter.
                        if( ii == 0 ) {
                            next.treatAsArabic = ( next.type == CP864Type.ARAB );
                            current.copy( next );
                        } else {
                            // If no ARAB or ENG byte follows, the mark takes the base direction.
                            switch( next.type ) {
                                case ARAB:
                                    next.treatAsArabic = true;
                                    break;
                                case ENG:
                                    next.treatAsArabic = false;
                                    break;
                                default:
                                    next.treatAsArabic = base.treatAsArabic;
                                    break;
                            }
                            // A mark whose next strong direction matches the previous byte's stays
                            // in the current run. Otherwise it takes the base direction. With a
                            // right-to-left base, a space between two Arabic words joins their
                            // run; with a left-to-right base, a bracket between an ENG byte and an
                            // ARAB byte stays with the English side.
                            if( next.treatAsArabic == last.treatAsArabic ) {
                                current.copy( last );
                            } else {
                                current.copy( base );
                            }
                        }
                        // copy also overwrote the type; restoring it keeps the byte's real class,
                        // so only the direction is borrowed.
                        current.type = ct;
                        break;
                    default:
                        current.treatAsArabic = false;
                        break;
                }

                // The first byte fixes the base direction and the write position; last starts
                // equal to current, so the first byte always opens a run without a flush.
                if( ii == 0 ) {
                    base.copy( current );
                    last.copy( current );
                    if( base.treatAsArabic ) {
                        currentIdx = baseBytes.length;
                    } else {
                        currentIdx = 0;
                    }
                }

                // The direction is unchanged, so the byte extends the run. Inside a right-to-left
                // run, brackets are mirrored so that, once the run is reversed, each one still
                // faces its partner.
                if( current.treatAsArabic == last.treatAsArabic ) {
                    if( current.treatAsArabic ) {
                        bb.put( swapParen( baseBytes[ii] ) );
                    } else {
                        bb.put( baseBytes[ii] );
                    }
                } else if( last.treatAsArabic ) {
                    bb.flip();
                    if( base.treatAsArabic ) {
                        // With a right-to-left base the run is written downward in reading order,
                        // so its bytes come out reversed.
                        while( bb.hasRemaining() ) {
                            currentIdx--;
                            outputBytes[currentIdx] = bb.get();
                        }
                    } else {
                        byte[] tmpAry = new byte[bb.limit()];
                        // Reads the run front to back while filling tmpAry back to front, so
                        // tmpAry holds the run reversed; written forward, a right-to-left run
                        // appears reversed inside a left-to-right line.
                        for( int jj = bb.limit() - 1; bb.hasRemaining() && jj >= 0; jj-- ) {
                            tmpAry[jj] = bb.get();
                        }
                        for( int jj = 0; jj < tmpAry.length; jj++ ) {
                            outputBytes[currentIdx] = tmpAry[jj];
                            currentIdx++;
                        }
                    }
                    bb.clear();
                    bb.put( baseBytes[ii] );
                } else {
                    bb.flip();
                    if( base.treatAsArabic ) {
                        // Reversing into tmpAry and then writing downward cancels out. For run
                        // a,b,c with currentIdx at 5, tmpAry is c,b,a, so out[4]=c, out[3]=b and
                        // out[2]=a, and reading from index 2 gives a,b,c.
                        byte[] tmpAry = new byte[bb.limit()];

                        for( int jj = bb.limit() - 1; bb.hasRemaining() && jj >= 0; jj-- ) {
                            tmpAry[jj] = bb.get();
                        }

                        for( int jj = 0; jj < tmpAry.length; jj++ ) {
                            currentIdx--;
                            outputBytes[currentIdx] = tmpAry[jj];
                        }
                    } else {
                        while( bb.hasRemaining() ) {
                            outputBytes[currentIdx] = bb.get();
                            currentIdx++;
                        }
                    }
                    bb.clear();
                    bb.put( baseBytes[ii] );
                }
                // Saved only after placement, so the next byte compares against this byte's final
                // direction, including one a mark borrowed.
                last.copy( current );

            }

            // The loop flushes a run only when the direction changes, so the last run is still in
            // bb here and is placed by the same four rules. Together with the flushes, this fills
            // every slot exactly once: the bytes placed always add up to the input length.
            bb.flip();
            if( bb.hasRemaining() ) {
                if( last.treatAsArabic ) {
                    if( base.treatAsArabic ) {
                        while( bb.hasRemaining() ) {
                            currentIdx--;
                            outputBytes[currentIdx] = bb.get();
                        }
                    } else {
                        byte[] tmpAry = new byte[bb.limit()];
                        for( int jj = bb.limit() - 1; bb.hasRemaining() && jj >= 0; jj-- ) {
                            tmpAry[jj] = bb.get();
                        }
                        for( int jj = 0; jj < tmpAry.length; jj++ ) {
                            outputBytes[currentIdx] = tmpAry[jj];
                            currentIdx++;
                        }
                    }
                    bb.clear();
                } else {
                    if( base.treatAsArabic ) {
                        byte[] tmpAry = new byte[bb.limit()];
                        for( int jj = bb.limit() - 1; bb.hasRemaining() && jj >= 0; jj-- ) {
                            tmpAry[jj] = bb.get();
                        }
                        for( int jj = 0; jj < tmpAry.length; jj++ ) {
                            currentIdx--;
                            outputBytes[currentIdx] = tmpAry[jj];
                        }
                    } else {
                        while( bb.hasRemaining() ) {
                            outputBytes[currentIdx] = bb.get();
                            currentIdx++;
                        }
                    }
                    bb.clear();
                }
            }
            return outputBytes;
        }

        /**
         * A char goes through the Arabic conversion when it is in 0621–06FF, when it is any
         * CP864BaseTbl key (which adds some chars outside that range), or when it is U+FE8A, a
         * split-table key missing from the base table.
         */
        private static boolean isCasioArabicConvertCode( char baseCode ) {
            if( isArabicFormCode( baseCode ) ) {
                return true;
            } else if( CP864BaseTbl.containsKey( baseCode ) ) {
                return true;
            } else if( baseCode == (char) 0xfe8a ) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Both bounds are inclusive.
         */
        private static boolean containsCode( char baseCode, char startCode, char endCode ) {
            if( startCode <= baseCode && baseCode <= endCode ) {
                return true;
            }
            return false;
        }

        /**
         * Swaps each ASCII bracket pair ( ) < > [ ] { } and the pair 0x97/0x98. Every other byte
         * is returned unchanged.
         */
        private static byte swapParen( byte baseCode ) {
            switch( baseCode ) {
                case (byte) 0x28:
                    baseCode = 0x29;
                    break;
                case (byte) 0x29:
                    baseCode = 0x28;
                    break;
                case (byte) 0x3C:
                    baseCode = 0x3E;
                    break;
                case (byte) 0x3E:
                    baseCode = 0x3C;
                    break;
                case (byte) 0x5B:
                    baseCode = 0x5D;
                    break;
                case (byte) 0x5D:
                    baseCode = 0x5B;
                    break;
                case (byte) 0x7B:
                    baseCode = 0x7D;
                    break;
                case (byte) 0x7D:
                    baseCode = 0x7B;
                    break;
                case (byte) 0x97:
                    baseCode = (byte) 0x98;
                    break;
                case (byte) 0x98:
                    baseCode = (byte) 0x97;
                    break;
                default:
                    break;
            }
            return baseCode;
        }
    }

    /**
     * NON means no table substitution: getBytes just encodes with mCharsetName. Every other value
     * selects one table, or the CP864 encoder.
     */
    private enum ChangeCode {
        NON, PC858, GB2312, BIG5, TIS620, SJIS, CP864
    }


    /**
     * Every value is below 0x100. When the result is encoded as ISO-8859-1, the default charset
     * and the one getConvertedBytes pairs with this table, each mapped char becomes one byte equal
     * to its value; for example é (0xe9) becomes byte 0x82. No-break space and the minus sign
     * become a plain space and a hyphen-minus.
     */
    private static final HashMap<Character, Character> PC858TBL = new HashMap<Character, Character>() {{
        put((char)0xa0, (char)0x20);
        put((char)0x2212, (char)0x2d);
        put((char)0xc7, (char)0x80);
        put((char)0xfc, (char)0x81);
        put((char)0xe9, (char)0x82);
        put((char)0xe2, (char)0x83);
        put((char)0xe4, (char)0x84);
        put((char)0xe0, (char)0x85);
        put((char)0xe5, (char)0x86);
        put((char)0xe7, (char)0x87);
        put((char)0xea, (char)0x88);
        put((char)0xeb, (char)0x89);
        put((char)0xe8, (char)0x8a);
        put((char)0xef, (char)0x8b);
        put((char)0xee, (char)0x8c);
        put((char)0xec, (char)0x8d);
        put((char)0xc4, (char)0x8e);
        put((char)0xc5, (char)0x8f);
        put((char)0xc9, (char)0x90);
        put((char)0xe6, (char)0x91);
        put((char)0xc6, (char)0x92);
        put((char)0xf4, (char)0x93);
        put((char)0xf6, (char)0x94);
        put((char)0xf2, (char)0x95);
        put((char)0xfb, (char)0x96);
        put((char)0xf9, (char)0x97);
        put((char)0xff, (char)0x98);
        put((char)0xd6, (char)0x99);
        put((char)0xdc, (char)0x9a);
        put((char)0xf8, (char)0x9b);
        put((char)0xa3, (char)0x9c);
        put((char)0xd8, (char)0x9d);
        put((char)0xd7, (char)0x9e);
        put((char)0x192, (char)0x9f);

        put((char)0xe1, (char)0xa0);
        put((char)0xed, (char)0xa1);
        put((char)0xf3, (char)0xa2);
        put((char)0xfa, (char)0xa3);
        put((char)0xf1, (char)0xa4);
        put((char)0xd1, (char)0xa5);
        put((char)0xaa, (char)0xa6);
        put((char)0xba, (char)0xa7);
        put((char)0xbf, (char)0xa8);
        put((char)0xae, (char)0xa9);
        put((char)0xac, (char)0xaa);
        put((char)0xbd, (char)0xab);
        put((char)0xbc, (char)0xac);
        put((char)0xa1, (char)0xad);
        put((char)0xab, (char)0xae);
        put((char)0xbb, (char)0xaf);
        put((char)0xc1, (char)0xb5);
        put((char)0xc2, (char)0xb6);
        put((char)0xc0, (char)0xb7);
        put((char)0xa9, (char)0xb8);
        put((char)0xa2, (char)0xbd);
        put((char)0xa5, (char)0xbe);
        put((char)0xe3, (char)0xc6);
        put((char)0xc3, (char)0xc7);
        put((char)0xa4, (char)0xcf);
        put((char)0xf0, (char)0xd0);
        put((char)0xd0, (char)0xd1);
        put((char)0xca, (char)0xd2);
        put((char)0xcb, (char)0xd3);
        put((char)0xc8, (char)0xd4);
        put((char)0x20ac, (char)0xd5);
        put((char)0xcd, (char)0xd6);
        put((char)0xce, (char)0xd7);
        put((char)0xcf, (char)0xd8);
        put((char)0xa6, (char)0xdd);
        put((char)0xcc, (char)0xde);
        put((char)0xd3, (char)0xe0);
        put((char)0xdf, (char)0xe1);
        put((char)0xd4, (char)0xe2);
        put((char)0xd2, (char)0xe3);
        put((char)0xf5, (char)0xe4);
        put((char)0xd5, (char)0xe5);
        put((char)0xb5, (char)0xe6);
        put((char)0xde, (char)0xe7);
        put((char)0xfe, (char)0xe8);
        put((char)0xda, (char)0xe9);
        put((char)0xdb, (char)0xea);
        put((char)0xd9, (char)0xeb);
        put((char)0xfd, (char)0xec);
        put((char)0xdd, (char)0xed);
        put((char)0xaf, (char)0xee);
        put((char)0xb4, (char)0xef);
        put((char)0xb1, (char)0xf1);
        put((char)0xbe, (char)0xf3);
        put((char)0xb6, (char)0xf4);
        put((char)0xa7, (char)0xf5);
        put((char)0xf7, (char)0xf6);
        put((char)0xb8, (char)0xf7);
        put((char)0xb0, (char)0xf8);
        put((char)0xa8, (char)0xf9);
        put((char)0xb7, (char)0xfa);
        put((char)0xb9, (char)0xfb);
        put((char)0xb2, (char)0xfc);
        put((char)0xb3, (char)0xfd);

        put((char)0x2502, (char)0xb3);
        put((char)0x2524, (char)0xb4);
        put((char)0x2510, (char)0xbf);
        put((char)0x2514, (char)0xc0);
        put((char)0x2534, (char)0xc1);
        put((char)0x252c, (char)0xc2);
        put((char)0x251c, (char)0xc3);
        put((char)0x2500, (char)0xc4);
        put((char)0x253c, (char)0xc5);
        put((char)0x2518, (char)0xd9);
        put((char)0x250c, (char)0xda);
        put((char)0x2588, (char)0xdb);

        put((char)0x2551, (char)0xba);
        put((char)0x2563, (char)0xb9);
        put((char)0x2557, (char)0xbb);
        put((char)0x255a, (char)0xc8);
        put((char)0x2569, (char)0xca);
        put((char)0x2566, (char)0xcb);
        put((char)0x2560, (char)0xcc);
        put((char)0x2550, (char)0xcd);
        put((char)0x256c, (char)0xce);
        put((char)0x255d, (char)0xbc);
        put((char)0x2554, (char)0xc9);

    }};

    /**
     * Holds only the no-break-space and minus-sign substitutions; every other char reaches the
     * charset encoder unchanged.
     */
    private static final HashMap<Character, Character> GB2312TBL = new HashMap<Character, Character>() {{
        put((char)0xa0, (char)0x20);
        put((char)0x2212, (char)0x2d);

    }};

    private static final HashMap<Character, Character> BIG5TBL = new HashMap<Character, Character>() {{
        put((char)0xa0, (char)0x20);
        put((char)0x2212, (char)0x2d);

    }};
    
    private static final HashMap<Character, Character> TIS620TBL = new HashMap<Character, Character>() {{
        put((char)0xa0, (char)0x20);
        put((char)0x2212, (char)0x2d);

    }};
    
    /**
     * Like the tables above, plus the yen sign (U+00A5) mapped to 0x5c.
     */
    private static final HashMap<Character, Character> SJISTBL = new HashMap<Character, Character>() {{
        put((char)0xa0, (char)0x20);
        put((char)0x2212, (char)0x2d);
        put((char)0xa5, (char)0x5c);

    }};

    /**
     * The only constructor replaces this default with its argument.
     */
    private String mCharsetName = "ISO-8859-1";
    /**
     * Exactly one mode is active at a time. Passing false to any setter returns to NON, whichever
     * mode was set: setPC858(true) then setSJIS(false) leaves NON.
     */
    private ChangeCode mChangeCode = ChangeCode.NON;


    /**
     * The name is not checked here; an unsupported name shows up only when getBytes encodes, where
     * it is logged and an empty array is returned.
     */
    public Encoding( String ENCODE ) {
        mCharsetName = ENCODE;
    }
    
    /**
     * Replaces each char found in the table in place; all other chars, including those above 0xFF,
     * pass through for the charset encoder to handle. For example, "café" comes back as "caf"
     * followed by the char 0x82.
     */
    public static String UTF8toPC858( String src ){
        
        StringBuilder sb = new StringBuilder( src );
        // setCharAt only replaces chars, so sb keeps src's length and both bounds agree on every
        // pass.
        for( int ii = 0 ; ii < src.length() && sb.length() > ii ; ii++ ){
            Character tmpChr = sb.charAt( ii );
            Character chg_chr = PC858TBL.get( tmpChr );
            if( chg_chr != null ){
                sb.setCharAt( ii, chg_chr );
            }
        }
        return sb.toString();
    }
    
    /**
     * Same in-place substitution as UTF8toPC858, using GB2312TBL.
     */
    public static String UTF8toGB2312( String src ){
        
        StringBuilder sb = new StringBuilder( src );
        for( int ii = 0 ; ii < src.length() && sb.length() > ii ; ii++ ){
            Character tmpChr = sb.charAt( ii );
            Character chg_chr = GB2312TBL.get( tmpChr );
            if( chg_chr != null ){
                sb.setCharAt( ii, chg_chr );
            }
        }
        return sb.toString();
    }
    
    /**
     * Same in-place substitution, using BIG5TBL.
     */
    public static String UTF8toBIG5( String src ){
        
        StringBuilder sb = new StringBuilder( src );
        for( int ii = 0 ; ii < src.length() && sb.length() > ii ; ii++ ){
            Character tmpChr = sb.charAt( ii );
            Character chg_chr = BIG5TBL.get( tmpChr );
            if( chg_chr != null ){
                sb.setCharAt( ii, chg_chr );
            }
        }
        return sb.toString();
    }
    
    /**
     * Same in-place substitution, using TIS620TBL.
     */
    public static String UTF8toTIS620( String src ){
        
        StringBuilder sb = new StringBuilder( src );
        for( int ii = 0 ; ii < src.length() && sb.length() > ii ; ii++ ){
            Character tmpChr = sb.charAt( ii );
            Character chg_chr = TIS620TBL.get( tmpChr );
            if( chg_chr != null ){
                sb.setCharAt( ii, chg_chr );
            }
        }
        return sb.toString();
    }
    
    /**
     * Same in-place substitution, using SJISTBL, so the yen sign becomes 0x5c before encoding.
     */
    public static String UTF8toSJIS( String src ){
        
        StringBuilder sb = new StringBuilder( src );
        for( int ii = 0 ; ii < src.length() && sb.length() > ii ; ii++ ){
            Character tmpChr = sb.charAt( ii );
            Character chg_chr = SJISTBL.get( tmpChr );
            if( chg_chr != null ){
                sb.setCharAt( ii, chg_chr );
            }
        }
        return sb.toString();
    }
    
    
    /**
     * Each setter below writes the same field, so the last call wins; none of them changes
     * mCharsetName.
     */
    public void setPC858( boolean setCode ) {
        if( setCode ) {
            mChangeCode = ChangeCode.PC858;
        } else {
            mChangeCode = ChangeCode.NON;
        }
    }
    
    public void setGB2312( boolean setCode ) {
        if( setCode ) {
            mChangeCode = ChangeCode.GB2312;
        } else {
            mChangeCode = ChangeCode.NON;
        }
    }

    public void setBIG5( boolean setCode ) {
        if( setCode ) {
            mChangeCode = ChangeCode.BIG5;
        } else {
            mChangeCode = ChangeCode.NON;
        }
    }

    public void setSJIS( boolean setCode ) {
        if( setCode ) {
            mChangeCode = ChangeCode.SJIS;
        } else {
            mChangeCode = ChangeCode.NON;
        }
    }

    public void setTIS620( boolean setCode ) {
        if( setCode ) {
            mChangeCode = ChangeCode.TIS620;
        } else {
            mChangeCode = ChangeCode.NON;
        }
    }

    /**
     * In this mode getBytes ignores mCharsetName, since ArabicEncoder produces the bytes itself.
     */
    public void setCP864( boolean setCode ) {
        if( setCode ) {
            mChangeCode = ChangeCode.CP864;
        } else {
            mChangeCode = ChangeCode.NON;
        }
    }

    /**
     * Substitutes characters for the active mode, then encodes with mCharsetName; the CP864 mode
     * skips the charset entirely. A null string throws, since every branch dereferences it.
     */
    public byte[] getBytes( String original_src ) {

        // Stays empty if the charset is rejected, so callers receive zero bytes rather than an
        // exception.
        byte[] new_bytes = new byte[0];
        try {
            if( mChangeCode == ChangeCode.PC858 ) {
                new_bytes = UTF8toPC858( original_src ).getBytes( mCharsetName );
            } else if( mChangeCode == ChangeCode.GB2312 ) {
                new_bytes = UTF8toGB2312( original_src ).getBytes( mCharsetName ); 
            } else if( mChangeCode == ChangeCode.BIG5 ) {
                new_bytes = UTF8toBIG5( original_src ).getBytes( mCharsetName ); 
            } else if( mChangeCode == ChangeCode.TIS620 ) {
                new_bytes = UTF8toTIS620( original_src ).getBytes( mCharsetName ); 
            } else if( mChangeCode == ChangeCode.SJIS ) {
                new_bytes = UTF8toSJIS( original_src ).getBytes( mCharsetName ); 
            } else if( mChangeCode == ChangeCode.CP864 ) {
                new_bytes = ArabicEncoder.UTF8toCP864Bytes( original_src );
            } else {
                // NON mode, or any mode without its own branch: the string is encoded unchanged.
                new_bytes = original_src.getBytes( mCharsetName ); 
            }

        } catch( UnsupportedEncodingException e ) {
            Log.e( getClass().getSimpleName(), "UnsupportedEncodingException" );
        }
        return new_bytes;
    }

    /**
     * Runs only the direction reordering, on bytes already in CP864 form, classifying them with
     * CP864TypeTable; the result has the same length as the input.
     */
    public static byte[] convertArabicFormat( byte[] rtlBaseArray ) {
        return ArabicEncoder.convertRTLArabic( rtlBaseArray );
    }

    public String getCharsetName() {
        return mCharsetName;
    }


    /**
     * Measures the converted byte count rather than the char count. For the charset name tested
     * below, bytes in the skip set are left out of the count. For example, converted bytes 0x41,
     * 0xd8, 0x42 count as 2 there and as 3 for any other name.
     */
    public static int getConvertedLength( final String base_str, final String charset_name ) {
        byte[] bytes = getConvertedBytes( base_str, charset_name );
        int str_len = bytes.length;
        if( charset_name.equals( "" ) ) {
            // Bytes that do not count toward the length
            HashSet<Byte> skipDataSet = new HashSet<Byte>() {{
                add((byte)0xd8);
                add((byte)0xd9);
                add((byte)0xd1);
                add((byte)0xd4);
                add((byte)0xd5);
                add((byte)0xd6);
                add((byte)0xd7);
                add((byte)0xe8);
                add((byte)0xe9);
                add((byte)0xea);
                add((byte)0xeb);
                add((byte)0xe7);
                add((byte)0xec);

            }};

            // Recounts from zero, counting each byte that is not in skipDataSet.
            str_len = 0;
            for( int count = 0; count < bytes.length; count++ ) {
                if( !skipDataSet.contains( bytes[count] ) ) {
                    str_len++;
                }
            }
        }
        return str_len;
    }

    /**
     * Reports whether the CP864 bytes of parsedDataFor appear as a contiguous run inside those of
     * baseData, testing start offsets one at a time.
     */
    public static boolean isArabicStringContain( final String parsedDataFor, final String baseData ) {
        int baseDataIdx = 0;
        int parsedDataForIdx = 0;

        // Both strings go through the full conversion, including reordering, so the match is
        // tested on reordered bytes, not on the original character order.
        byte[] baseDataAry = ArabicEncoder.UTF8toCP864Bytes( parsedDataFor );
        byte[] convertedData = ArabicEncoder.UTF8toCP864Bytes( baseData );

        // baseDataIdx is the candidate start offset in the converted baseData, and
        // parsedDataForIdx counts the bytes matched so far. An empty parsedDataFor returns true as
        // soon as baseData has any bytes, but false when baseData converts to nothing.
        while( baseDataIdx < convertedData.length ) {
            if( parsedDataForIdx >= baseDataAry.length ) {
                return true;
            }
            // The candidate has run past the end of the converted baseData, and no later start can
            // fit, so the search gives up. For search bytes B,C in A,B,C, offset 1 matches both
            // bytes, and the next pass returns true before reaching this check.
            if( baseDataIdx + parsedDataForIdx >= convertedData.length ) {
                break;
            }
            if( baseDataAry[parsedDataForIdx] == convertedData[baseDataIdx + parsedDataForIdx] ) {
                parsedDataForIdx++;
            } else {
                // On a mismatch the start moves on by one and matching begins again from the first
                // byte of parsedDataFor, so a failed partial match is retried from the next
                // offset.
                baseDataIdx++;
                parsedDataForIdx = 0;
            }
        }
        return false;
    }

    /**
     * Picks the substitution from the charset name rather than from an instance's mode, then
     * encodes with that same name. A rejected name is logged and gives an empty array.
     */
    public static byte[] getConvertedBytes( String original_src, String del_charset_name ) {

        byte[] new_bytes = new byte[0];
        try {
            // ISO-8859-1 is paired with the PC858 table, so mapped chars end up as single bytes
            // equal to their table values.
            if( "ISO-8859-1".equals( del_charset_name ) ) {
                new_bytes = UTF8toPC858( original_src ).getBytes( del_charset_name ); 
            } else if( "".equals( del_charset_name ) ) {
                new_bytes = UTF8toGB2312( original_src ).getBytes( del_charset_name ); 
            } else if( "".equals( del_charset_name ) ) {
                new_bytes = UTF8toBIG5( original_src ).getBytes( del_charset_name ); 
            } else if( "".equals( del_charset_name ) ) {
                new_bytes = UTF8toTIS620( original_src ).getBytes( del_charset_name ); 
            } else if( "".equals( del_charset_name ) ) {
                new_bytes = UTF8toSJIS( original_src ).getBytes( del_charset_name ); 
            } else if( "".equals( del_charset_name ) ) {
                new_bytes = ArabicEncoder.UTF8toCP864Bytes( original_src );
            } else {
                // For any other name, the string is encoded unchanged.
                new_bytes = original_src.getBytes( del_charset_name ); 
            }

        } catch( UnsupportedEncodingException e ) {
            Log.e( "Encoding", "UnsupportedEncodingException" );
        }
        return new_bytes;
    }
}
