/*
 * Holds per-model lookup tables for register file data: each nested enum has one constant per
 * supported model (EY240, EY240JP, EY220JP, and in some tables EY200JP and EY201) whose
 * constructor values say where an item sits, as record numbers, field ids, start digits, lengths
 * and bit masks, or how many lines it spans. Callers choose the constant for the current model and
 * read these values through getters. Several tables add a flag saying whether the model supports
 * the item at all. Two tables override fixBitMeaning per constant to invert a stored bit where a
 * model gives it the opposite sense, and RegReadPop supplies a default line count when the caller
 * passes zero.
 */
package jp.co.dradania.exconnect.regfile.logical;

/**
 * 論理ファイルからアクセスする各種データのFI情報を保持するクラス。
 */
public class RegFileEnum {
    /**
     * POPデータ読み込みの開始レコードと行数を保持するEnum。
     */
    public static enum RegReadPop {

        /**
         * EY240 reads POP data from record 1 with a default of 392 lines; the JP models start at
         * the same record but default to 0 lines, so for them the count comes only from what the
         * caller passes to getNumOfLines.
         */
        EY240(1, 392),
        EY240JP(1, 0),
        EY220JP(1, 0);

        /**
         * These two fields are package-visible and not final, unlike the private final fields of
         * the other tables, so code in this package can change them at run time for every user of
         * the constant.
         */
        int startRecord; // 開始レコード番号
        int numOfLines;  // 既定の行数

        RegReadPop(int startRecord,
                   int numOfLines) {
            this.startRecord = startRecord;
            this.numOfLines = numOfLines;
        }

        public int getStartRecord() {
            return startRecord;
        }

        /**
         * 行数を返す。指定値が0以外ならそれを、0なら既定の行数を返す。
         *
         * @param lines 指定行数
         * @return 行数
         */
        public int getNumOfLines(int lines) {
            // Only zero selects the default; any other value, negative included, is returned
            // unchanged. Example: EY240.getNumOfLines(0) gives 392, EY240.getNumOfLines(10) gives
            // 10, and EY240JP.getNumOfLines(0) gives 0.
            if (lines != 0) {
                return lines;
            }
            return numOfLines;
        }
    }

    ;

    /**
     * 領収書ロゴイメージの有効/無効 を保持するEnum。
     */
    public static enum RegReceiptLogo {

        /**
         * All three models keep this flag in record 21 with length 1, but EY240 reads it at digit
         * 1 through mask 2 and keeps its sense, while the JP models read digit 9 through mask 1
         * and invert it. Example: fixBitMeaning(true) returns true for EY240 and false for
         * EY240JP.
         */
        EY240(21, 1, 1, 2) {
            @Override
            public boolean fixBitMeaning(boolean logicalExistBit) {
                // 最下位ビットON(1)なら、true で 領収書ロゴイメージの有効
                return logicalExistBit;
            }
        }, EY240JP(21, 9, 1, 1) {
            @Override
            public boolean fixBitMeaning(boolean logicalExistBit) {
                // 最下位ビットOFF(0)なら、true で 領収書ロゴイメージの有効
                return !logicalExistBit;
            }
        }, EY220JP(21, 9, 1, 1) {
            @Override
            public boolean fixBitMeaning(boolean logicalExistBit) {
                // 最下位ビットOFF(0)なら、true で 領収書ロゴイメージの有効
                return !logicalExistBit;
            }
        };
        // FCのレコード情報
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        /**
         * Mask values here are single bits, 2 for EY240 and 1 for the JP models. On the JP models
         * RegReceiptAddressImage uses the same record 21 and digit 9 with mask 2, so the two flags
         * share one digit and must keep distinct masks.
         */
        private final int mask;      // バイト配列からビット取得するマスク

        RegReceiptLogo(int recordnumber, int digit, int len, int mask) {
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
            this.mask = mask;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public int getMask() {
            return mask;
        }

        /**
         * 領収書ロゴイメージの有無ビットは機種によって有効/無効の意味が逆なので
         * 必要に応じてこのメソッド内で変換する。
         *
         * @param logicalExistBit 論理上の有効/無効ビット（ONなら有効）
         * @return 修正されたビット
         */
        public boolean fixBitMeaning(boolean logicalExistBit) {
            // Every constant of this enum overrides this method, so a model's conversion is
            // changed in that constant's own body rather than here.
            return logicalExistBit;
        }
    }

    ;

    /**
     * 領収書住所イメージ/TEL/メッセージの有効/無効 を保持するEnum。
     */
    public static enum RegReceiptAddressImage {

        /**
         * EY240 has zero in every position value and a false flag, so check
         * hasReceiptAddressImage() before using the record, digit or mask.
         */
        EY240(0, 0, 0, 0, false),
        EY240JP(21, 9, 1, 2, true), EY220JP(21, 9, 1, 2, true), ;
        // FCのレコード情報
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        private final int mask;      // バイト配列からビット取得するマスク
        // アドレスイメージ.TEL.メッセージがサポートされた機種は true
        private final boolean hasReceiptAddressImage;

        RegReceiptAddressImage(int recordnumber,
                               int digit,
                               int len,
                               int mask,
                               boolean hasReceiptAddressImage) {
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
            this.mask = mask;
            this.hasReceiptAddressImage = hasReceiptAddressImage;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public int getMask() {
            return mask;
        }

        public boolean hasReceiptAddressImage() {
            return hasReceiptAddressImage;
        }

    }

    ;

    /**
     * ・請求書住所イメージの開始レコードと行数
     */
    public static enum RegInvoiceAddressImage {

        /**
         * EY240's flag is false and its start and count are 0; the JP models span 448 lines from
         * record 1, the same range RegInvoiceLogoImage gives them.
         */
        EY240(0, 0, false),
        EY240JP(1, 448, true),
        EY220JP(1, 448, true);

        private final int startRec; // 開始レコード番号
        private final int numOfLines;   // 行数
        // 請求書住所イメージがサポートされた機種は true
        private final boolean hasInvoiceAddressImage;

        RegInvoiceAddressImage(int startRec,
                               int numOfLines,
                               boolean hasInvoiceAddressImage) {
            this.startRec = startRec;
            this.numOfLines = numOfLines;
            this.hasInvoiceAddressImage = hasInvoiceAddressImage;
        }

        public int getStartRec() {
            return startRec;
        }

        /**
         * Unlike RegReadPop.getNumOfLines, this takes no argument and applies no default; it
         * returns the stored count as is, 0 for EY240.
         */
        public int getNumofLines() {
            return numOfLines;
        }

        public boolean hasInvoiceAddressImage() {
            return hasInvoiceAddressImage;
        }
    }

    ;

    /**
     * ・請求書ロゴイメージの開始レコードと行数
     */
    public static enum RegInvoiceLogoImage {

        /**
         * Same numbers as RegInvoiceAddressImage: 448 lines from record 1 on the JP models, while
         * EY240 has zeros and a false flag, so check hasInvoiceLogoImage() first.
         */
        EY240(0, 0, false),
        EY240JP(1, 448, true),
        EY220JP(1, 448, true);

        private final int startrec; // 開始レコード番号
        private final int numoflines;   // 行数
        // 請求書ロゴイメージがサポートされた機種は true
        private final boolean hasInvoiceLogoImage;

        RegInvoiceLogoImage(int startrec,
                            int numoflines,
                            boolean hasInvoiceLogoImage) {
            this.startrec = startrec;
            this.numoflines = numoflines;
            this.hasInvoiceLogoImage = hasInvoiceLogoImage;
        }

        public int getStartRec() {
            return startrec;
        }

        public int getNumofLines() {
            return numoflines;
        }

        public boolean hasInvoiceLogoImage() {
            return hasInvoiceLogoImage;
        }
    }

    ;

    /**
     * ・領収書住所/TELイメージの開始レコードと行数
     */
    public static enum RegReceiptAddressTelImage {

        EY240(0, 0, false),
        /**
         * The JP models take 84 lines from record 1 for this image; EY240 has zero start and count
         * and a false flag.
         */
        EY240JP(1, 84, true),
        EY220JP(1, 84, true);

        private final int startrec; // 開始レコード番号
        private final int numoflines;   // 行数
        // 領収書住所/TELイメージがサポートされた機種は true
        private final boolean hasReceiptAddressTelImage;

        RegReceiptAddressTelImage(int startrec,
                                  int numoflines,
                                  boolean hasReceiptAddressTelImage) {
            this.startrec = startrec;
            this.numoflines = numoflines;
            this.hasReceiptAddressTelImage = hasReceiptAddressTelImage;
        }

        public int getStartRec() {
            return startrec;
        }

        public int getNumofLines() {
            return numoflines;
        }

        public boolean hasReceiptAddressTelImage() {
            return hasReceiptAddressTelImage;
        }
    }

    ;

    /**
     * ・領収書住所/TELメッセージの開始レコードと行数
     */
    public static enum RegReceiptAddressTelMessage {

        EY240(0, 0, false),
        /**
         * The JP models use 3 lines from record 17, that is records 17 to 19; EY240 has zeros and
         * a false flag.
         */
        EY240JP(17, 3, true),
        EY220JP(17, 3, true);

        private final int startrec; // 開始レコード番号
        private final int numoflines;   // 行数
        // 領収書住所/TELメッセージがサポートされた機種は true
        private final boolean hasReceiptAddressTel;

        RegReceiptAddressTelMessage(int startrec,
                                    int numoflines,
                                    boolean hasReceiptAddressTel) {
            this.startrec = startrec;
            this.numoflines = numoflines;
            this.hasReceiptAddressTel = hasReceiptAddressTel;
        }

        public int getStartRec() {
            return startrec;
        }

        public int getNumofLines() {
            return numoflines;
        }

        public boolean hasReceiptAdressTelMessage() {
            return hasReceiptAddressTel;
        }
    }

    ;

    /**
     * ・コマーシャルメッセージの開始レコードと行数
     */
    public static enum RegReceiptCommercialMessage {

        /**
         * Commercial and bottom message ranges are adjacent: EY240 uses records 5-8 then 9-12, the
         * JP models 7-11 then 12-16. Raising a line count without moving the next start makes the
         * ranges overlap. EY200JP and EY201 have no commercial message, so theirs are zero.
         */
        EY240(5, 4),
        EY240JP(7, 5), EY220JP(7, 5), EY200JP(0, 0), EY201(0, 0), ;
        // FCのレコード情報
        private final int startrec; // 開始レコード番号
        private final int numoflines;   // 行数

        RegReceiptCommercialMessage(int startrec,
                                    int numoflines) {
            this.startrec = startrec;
            this.numoflines = numoflines;
        }

        public int getStartRec() {
            return startrec;
        }

        public int getNumofLines() {
            return numoflines;
        }
    }

    ;

    /**
     * ・ボトムメッセージの開始レコードと行数
     */
    public static enum RegReceiptBottomMessage {

        EY240(9, 4),
        /**
         * EY200JP and EY201 use records 6 to 8, after their 5 store name lines.
         */
        EY240JP(12, 5), EY220JP(12, 5), EY200JP(6, 3), EY201(6, 3), ;
        // FCのレコード情報
        private final int startrec; // 開始レコード番号
        private final int numoflines;   // 行数

        RegReceiptBottomMessage(int startrec,
                                int numoflines) {
            this.startrec = startrec;
            this.numoflines = numoflines;
        }

        public int getStartRec() {
            return startrec;
        }

        public int getNumofLines() {
            return numoflines;
        }
    }

    ;

    /**
     * Store name lines start at record 1 in field 13 and end just before the next message block:
     * EY240 uses records 1-4 and its commercial message starts at 5, the JP models use 1-6 with
     * the commercial message at 7, and EY200JP and EY201 use 1-5 with their bottom message at 6.
     * Changing a count here needs the matching start in RegReceiptCommercialMessage or
     * RegReceiptBottomMessage to move as well.
     */
    public static enum RegStoreNameMessage {

        EY240(13, 1, 4),
        EY240JP(13, 1, 6),
        EY220JP(13, 1, 6), EY200JP(13, 1, 5), EY201(13, 1, 5), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int startrec; // 開始レコード番号
        private final int numoflines;   // 行数

        RegStoreNameMessage(int fieldid,
                            int startrec,
                            int numoflines) {
            this.fieldid = fieldid;
            this.startrec = startrec;
            this.numoflines = numoflines;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getStartRec() {
            return startrec;
        }

        public int getNumofLines() {
            return numoflines;
        }
    }

    /**
     * On the JP models this flag and RegInvoiceLogo share record 21 and digit 10, told apart by
     * mask 2 versus mask 1; EY240 has zero position values and a false flag, so check
     * hasInvoiceAddressSet() first.
     */
    public static enum RegInvoiceAddressSet {

        EY240(0, 0, 0, 0, false),
        EY240JP(21, 10, 1, 2, true), EY220JP(21, 10, 1, 2, true), ;
        // FCのレコード情報
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        private final int mask;      // バイト配列からビット取得するマスク
        // アドレスセットがサポートされた機種は true
        private final boolean hasInvoiceAddressSet;

        RegInvoiceAddressSet(int recordnumber,
                             int digit,
                             int len,
                             int mask,
                             boolean hasInvoiceAddressSet) {
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
            this.mask = mask;
            this.hasInvoiceAddressSet = hasInvoiceAddressSet;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public int getMask() {
            return mask;
        }

        public boolean hasInvoiceAddressSet() {
            return hasInvoiceAddressSet;
        }

    }

    ;

    public static enum RegInvoiceLogo {

        EY240(0, 0, 0, 0, false),
        /**
         * Mask 1 here pairs with mask 2 in RegInvoiceAddressSet at the same record and digit, so
         * the two masks must stay distinct.
         */
        EY240JP(21, 10, 1, 1, true),
        EY220JP(21, 10, 1, 1, true);
        // FCのレコード情報
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        private final int mask;      // バイト配列からビット取得するマスク
        // インボイスロゴがサポートされた機種は true
        private final boolean hasInvoiceLogo;

        RegInvoiceLogo(int recordnumber,
                       int digit,
                       int len,
                       int mask,
                       boolean hasInvoiceLogo) {
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
            this.mask = mask;
            this.hasInvoiceLogo = hasInvoiceLogo;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public int getMask() {
            return mask;
        }

        public boolean hasInvoiceLogo() {
            return hasInvoiceLogo;
        }

    }

    ;

    /**
     * ・ボトムメッセージの有効/無効
     */
    public static enum RegBottomMessage {

        /**
         * Bottom and commercial message flags share record 21 and a digit per model (5 for EY240,
         * 3 for the JP models) and differ only by mask, 2 here and 1 in RegCommercialMessage.
         * Neither enum defines EY200JP or EY201, so valueOf with those names throws
         * IllegalArgumentException.
         */
        EY240(21, 5, 1, 2), EY240JP(21, 3, 1, 2),
        EY220JP(21, 3, 1, 2);

        // FCのレコード情報
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        private final int mask;        // バイト配列からビット取得するマスク

        RegBottomMessage(int recordnumber,
                         int digit,
                         int len,
                         int mask) {
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
            this.mask = mask;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public int getMask() {
            return mask;
        }

    }

    ;

    /**
     * ・コマーシャルメッセージの有効/無効
     */
    public static enum RegCommercialMessage {

        /**
         * Mask 1 pairs with mask 2 in RegBottomMessage at the same record and digit.
         */
        EY240(21, 5, 1, 1),
        EY240JP(21, 3, 1, 1),
        EY220JP(21, 3, 1, 1);

        // FCのレコード情報
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        private final int mask;      // バイト配列からビット取得するマスク

        RegCommercialMessage(int recordnumber,
                             int digit,
                             int len,
                             int mask) {
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
            this.mask = mask;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public int getMask() {
            return mask;
        }

    }

    ;

    /**
     * ・トレーナー許可
     */
    public static enum RegClerkPermission {

        /**
         * Only EY240 and EY240JP are defined here, so a lookup by name for EY220JP, EY200JP or
         * EY201 fails with IllegalArgumentException.
         */
        EY240(14, 10, 1), EY240JP(14, 2, 1), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FCの先頭の桁数（Fieldがbit群の場合、無視されるはず）
        private final int len;   // FCのトータルFI数/バイト数

        RegClerkPermission(int fieldid,
                           int digit,
                           int len) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・単価/入力桁数
     */
    public static enum RegPrice {

        /**
         * Price entries sit in field 15 from digit 1; EY240 has length 8, every other model 6.
         */
        EY240(15, 1, 8),
        EY240JP(15, 1, 6),
        EY220JP(15, 1, 6), EY200JP(15, 1, 6), EY201(15, 1, 6), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FCの先頭の桁数（Fieldがbit群の場合、無視されるはず）
        private final int len;   // FCのトータルFI数/バイト数

        RegPrice(int fieldid,
                 int digit,
                 int len) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・部門リンク
     */
    public static enum RegDeptLink {

        /**
         * Department and group links share field 16. On the JP models the group link takes digit 1
         * with length 2 and the department link starts at digit 3, right after it (1 + 2 = 3);
         * EY240 places them at digits 3 and 6. EY201 appears here but not in RegGroupLink, and
         * EY200JP appears in neither.
         */
        EY240(16, 6, 3),
        EY240JP(16, 3, 2),
        EY220JP(16, 3, 2), EY201(16, 1, 2), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数

        RegDeptLink(int fieldid,
                    int digit,
                    int len) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・グループリンク
     */
    public static enum RegGroupLink {

        EY240(16, 3, 2),
        EY240JP(16, 1, 2),
        EY220JP(16, 1, 2), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数

        RegGroupLink(int fieldid,
                     int digit,
                     int len) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・POP条件
     */
    public static enum RegPopImageCondition {

        /**
         * Constants here list EY240JP after EY201, so ordinal() and values() positions differ from
         * tables that list EY240JP second; match models across tables by name(). The condition
         * sits one digit after the POP image entry of RegPopImage on EY240 (6 after 5) and on the
         * JP models (7 after 6).
         */
        EY240(14, 30, 6, 1),
        EY220JP(14, 29, 7, 1),
        EY200JP(14, 3, 2, 1),
        EY201(14, 3, 2, 1),
        EY240JP(14, 29, 7, 1), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数

        RegPopImageCondition(int fieldid,
                             int recordnumber,
                             int digit,
                             int len) {
            this.fieldid = fieldid;
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・POPイメージ
     */
    public static enum RegPopImage {

        /**
         * EY200JP and EY201 keep the POP image entry at record 2, digit 2, one record before the
         * condition's record 3 in RegPopImageCondition; EY240 and the JP models keep both in the
         * same record.
         */
        EY240(14, 30, 5, 1), EY200JP(14, 2, 2, 1), EY201(14, 2, 2, 1), EY240JP(14, 29, 6, 1), EY220JP(14, 29, 6, 1), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数

        RegPopImage(int fieldid,
                    int recordnumber,
                    int digit,
                    int len) {
            this.fieldid = fieldid;
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・POPイメージリンク
     */
    public static enum RegPopImageLink {

        /**
         * EY240JP and EY220JP carry a position but a false flag, so check isPopImageLinkExist()
         * before reading field 14 at digit 6.
         */
        EY240(14, 10, 1, true),
        EY240JP(14, 6, 1, false),
        EY220JP(14, 6, 1, false);

        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        // POPイメージリンクがある機種
        private final boolean isPopImageLinkExist;

        RegPopImageLink(int fieldid,
                        int digit,
                        int len,
                        boolean isPopImageLinkExist) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
            this.isPopImageLinkExist = isPopImageLinkExist;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public boolean isPopImageLinkExist() {
            return isPopImageLinkExist;
        }

    }

    ;

    /**
     * ・課税
     */
    public static enum RegTaxable {

        /**
         * Field numbers do not keep one meaning across models: field 71 holds the taxable entry
         * for EY200JP and EY201 but the tax type for EY220JP and EY240JP, and field 14 holds the
         * taxable entry on EY240 and the JP models but tax rate, rounding and tax type on EY200JP
         * and EY201.
         */
        EY240(14, 7, 2),
        EY220JP(14, 5, 1),
        EY200JP(71, 1, 2),
        EY240JP(14, 5, 1),
        EY201(71, 1, 2), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数

        RegTaxable(int fieldid,
                   int digit,
                   int len) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・消費税率/入力桁数
     */
    public static enum RegTaxRate {

        EY240(68, 1, 8),
        EY220JP(68, 1, 6),
        /**
         * For EY200JP and EY201 the tax rate starts at digit 1 of field 14 with length 6, the
         * rounding entry in RegRound starts at digit 7 (1 + 6) and the tax type at digit 10; EY240
         * again has length 8 where the others use 6.
         */
        EY200JP(14, 1, 6),
        EY201(14, 1, 6),
        EY240JP(68, 1, 6), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FCの先頭の桁数（Fieldがbit群の場合、無視されるはず）
        private final int len;   // FCのトータルFI数/バイト数

        RegTaxRate(int fieldid,
                   int digit,
                   int len) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・端数処理
     */
    public static enum RegRound {

        /**
         * EY240 uses field 73 and the JP models 70; with RegTaxType at 74 and 71, each of these
         * models keeps its tax type field one after its rounding field.
         */
        EY240(73, 1, 2),
        EY220JP(70, 1, 2),
        EY200JP(14, 7, 2),
        EY201(14, 7, 2),
        EY240JP(70, 1, 2), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FCの先頭の桁数（Fieldがbit群の場合、無視されるはず）
        private final int len;   // FCのトータルFI数/バイト数

        RegRound(int fieldid,
                 int digit,
                 int len) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・課税種別
     */
    public static enum RegTaxType {
        EY240(74, 1, 2),
        EY220JP(71, 1, 2),
        EY200JP(14, 10, 1),
        EY201(14, 10, 1),
        EY240JP(71, 1, 2), ;
        // FCのレコード情報
        private final int fieldid; // FCの先頭FIのFI番号
        private final int digit;   // FCの先頭の桁数（Fieldがbit群の場合、無視されるはず）
        private final int len;   // FCのトータルFI数/バイト数

        RegTaxType(int fieldid,
                   int digit,
                   int len) {
            this.fieldid = fieldid;
            this.digit = digit;
            this.len = len;
        }

        public int getFieldId() {
            return fieldid;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

    }

    ;

    /**
     * ・SD保存の有効/無効
     */
    public static enum RegSaveSD {

        /**
         * The braces make each constant an anonymous subclass, so getClass() on a constant is not
         * RegSaveSD.class; use getDeclaringClass() when the enum type is needed. EY240 reads
         * record 17, digit 10 with mask 4, the JP models record 6, digit 9 with mask 3.
         */
        EY240(17, 10, 1, 4) {
        },
        EY240JP(6, 9, 1, 3) {
        },
        EY220JP(6, 9, 1, 3) {
        },
        ;

        // FCのレコード情報
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        private final int mask;        // バイト配列からビット取得するマスク

        RegSaveSD(int recordnumber,
                  int digit,
                  int len,
                  int mask) {
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
            this.mask = mask;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public int getMask() {
            return mask;
        }
    }

    ;

    /**
     * Z時、領収書通番を0クリアするか
     */
    public static enum RegResetConsecNoOnZ {

        /**
         * Only EY240 inverts the stored bit here; EY220JP, EY240JP, EY200JP and EY201 return it
         * unchanged. Example: fixBitMeaning(true) gives false on EY240 and true on EY220JP. EY240
         * and the JP models read record 3, digit 3, while EY200JP and EY201 read record 6, digit
         * 4.
         */
        EY240(3, 3, 1, 1) {
            @Override
            public boolean fixBitMeaning(boolean logicalExistBit) {
                // 最下位ビットだけ、意味が逆なので補正
                return !logicalExistBit;
            }
        },
        EY220JP(3, 3, 1, 1) {
            @Override
            public boolean fixBitMeaning(boolean logicalExistBit) {
                // 最下位ビットは同じ意味なので補正不要
                return logicalExistBit;
            }
        },
        EY200JP(6, 4, 1, 1) {
            @Override
            public boolean fixBitMeaning(boolean logicalExistBit) {
                // 最下位ビットは同じ意味
                return logicalExistBit;
            }
        },
        EY201(6, 4, 1, 1) {
            @Override
            public boolean fixBitMeaning(boolean logicalExistBit) {
                // 最下位ビットは同じ意味
                return logicalExistBit;
            }
        },
        EY240JP(3, 3, 1, 1) {
            @Override
            public boolean fixBitMeaning(boolean logicalExistBit) {
                // 最下位ビットは同じ意味
                return logicalExistBit;
            }
        };

        // FCのレコード情報
        private final int recordnumber; // レコード番号
        private final int digit;   // FC先頭のFIのdigit
        private final int len;   // FCのトータルFI数
        private final int mask;        // バイト配列からビット取得するマスク

        RegResetConsecNoOnZ(int recordnumber,
                            int digit,
                            int len,
                            int mask) {
            this.recordnumber = recordnumber;
            this.digit = digit;
            this.len = len;
            this.mask = mask;
        }

        public int getRecordNumber() {
            return recordnumber;
        }

        public int getDigit() {
            return digit;
        }

        public int getLen() {
            return len;
        }

        public int getMask() {
            return mask;
        }

        /**
         * 通番クリアのビットは機種によって意味が逆になるので
         * 必要に応じてこのメソッド内で変換する。
         *
         * @param logicalExistBit 論理上のビット
         * @return 修正されたビット
         */
        public boolean fixBitMeaning(boolean logicalExistBit) {
            // All five constants override this, so each model's conversion lives in its own
            // constant body.
            return logicalExistBit;
        }
    }

    ;

}
