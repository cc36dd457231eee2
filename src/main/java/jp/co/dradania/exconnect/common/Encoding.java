/*
 * Converts Java strings into byte arrays for a chosen target code page. An Encoding instance holds
 * one charset name and one active conversion mode. getBytes first rewrites characters through that
 * mode's replacement table and then encodes with the charset, except in CP864 mode, where the
 * nested ArabicEncoder builds the bytes itself. ArabicEncoder picks each Arabic letter's isolated,
 * final, medial or initial form from its neighbours and merges lam pairs into ligatures. It then
 * reorders the byte stream so right-to-left and left-to-right runs land in display order. Static
 * helpers reuse these pieces to convert with a per-call charset, count bytes, and search one
 * string's CP864 bytes inside another's.
 */
package jp.co.dradania.exconnect.common;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * <code>String</code>からバイトコードを取得する機能を提供する
 */
public class Encoding {
    /**
     * Selects the character pre-pass that getBytes runs before encoding. NON skips any pre-pass,
     * and CP864 hands the whole conversion to ArabicEncoder instead of the charset.
     */
    private static enum ChangeCode {NON, PC858, GB2312, BIG5, TIS620, SJIS, CP864}
    /**
     * Character-for-character replacements applied by UTF8toPC858. Each value is a single char
     * below U+0100, so with an ISO-8859-1 charset each replaced char becomes the one byte of the
     * same value. The first two entries fold the no-break space and the minus sign to ASCII space
     * and hyphen, as all four other tables also do. Characters without an entry pass through
     * unchanged.
     */
    private static final HashMap<Character,Character> PC858TBL = new HashMap<Character,Character>() {{
		put('\u00A0', '\u0020');
		put('\u2212', '\u002D');
		put('\u00C7', '\u0080');
		put('\u00FC', '\u0081');
		put('\u00E9', '\u0082');
		put('\u00E2', '\u0083');
		put('\u00E4', '\u0084');
		put('\u00E0', '\u0085');
		put('\u00E5', '\u0086');
		put('\u00E7', '\u0087');
		put('\u00EA', '\u0088');
		put('\u00EB', '\u0089');
		put('\u00E8', '\u008A');
		put('\u00EF', '\u008B');
		put('\u00EE', '\u008C');
		put('\u00EC', '\u008D');
		put('\u00C4', '\u008E');
		put('\u00C5', '\u008F');
		put('\u00C9', '\u0090');
		put('\u00E6', '\u0091');
		put('\u00C6', '\u0092');
		put('\u00F4', '\u0093');
		put('\u00F6', '\u0094');
		put('\u00F2', '\u0095');
		put('\u00FB', '\u0096');
		put('\u00F9', '\u0097');
		put('\u00FF', '\u0098');
		put('\u00D6', '\u0099');
		put('\u00DC', '\u009A');
		put('\u00F8', '\u009B');
		put('\u00A3', '\u009C');
		put('\u00D8', '\u009D');
		put('\u00D7', '\u009E');
		put('\u0192', '\u009F');
		put('\u00E1', '\u00A0');
		put('\u00ED', '\u00A1');
		put('\u00F3', '\u00A2');
		put('\u00FA', '\u00A3');
		put('\u00F1', '\u00A4');
		put('\u00D1', '\u00A5');
		put('\u00AA', '\u00A6');
		put('\u00BA', '\u00A7');
		put('\u00BF', '\u00A8');
		put('\u00AE', '\u00A9');
		put('\u00AC', '\u00AA');
		put('\u00BD', '\u00AB');
		put('\u00BC', '\u00AC');
		put('\u00A1', '\u00AD');
		put('\u00AB', '\u00AE');
		put('\u00BB', '\u00AF');
		put('\u00C1', '\u00B5');
		put('\u00C2', '\u00B6');
		put('\u00C0', '\u00B7');
		put('\u00A9', '\u00B8');
		put('\u00A2', '\u00BD');
		put('\u00A5', '\u00BE');
		put('\u00E3', '\u00C6');
		put('\u00C3', '\u00C7');
		put('\u00A4', '\u00CF');
		put('\u00F0', '\u00D0');
		put('\u00D0', '\u00D1');
		put('\u00CA', '\u00D2');
		put('\u00CB', '\u00D3');
		put('\u00C8', '\u00D4');
		put('\u20AC', '\u00D5');
		put('\u00CD', '\u00D6');
		put('\u00CE', '\u00D7');
		put('\u00CF', '\u00D8');
		put('\u00A6', '\u00DD');
		put('\u00CC', '\u00DE');
		put('\u00D3', '\u00E0');
		put('\u00DF', '\u00E1');
		put('\u00D4', '\u00E2');
		put('\u00D2', '\u00E3');
		put('\u00F5', '\u00E4');
		put('\u00D5', '\u00E5');
		put('\u00B5', '\u00E6');
		put('\u00DE', '\u00E7');
		put('\u00FE', '\u00E8');
		put('\u00DA', '\u00E9');
		put('\u00DB', '\u00EA');
		put('\u00D9', '\u00EB');
		put('\u00FD', '\u00EC');
		put('\u00DD', '\u00ED');
		put('\u00AF', '\u00EE');
		put('\u00B4', '\u00EF');
		put('\u00B1', '\u00F1');
		put('\u00BE', '\u00F3');
		put('\u00B6', '\u00F4');
		put('\u00A7', '\u00F5');
		put('\u00F7', '\u00F6');
		put('\u00B8', '\u00F7');
		put('\u00B0', '\u00F8');
		put('\u00A8', '\u00F9');
		put('\u00B7', '\u00FA');
		put('\u00B9', '\u00FB');
		put('\u00B2', '\u00FC');
		put('\u00B3', '\u00FD');
		put('\u2502', '\u00B3');
		put('\u2524', '\u00B4');
		put('\u2510', '\u00BF');
		put('\u2514', '\u00C0');
		put('\u2534', '\u00C1');
		put('\u252C', '\u00C2');
		put('\u251C', '\u00C3');
		put('\u2500', '\u00C4');
		put('\u253C', '\u00C5');
		put('\u2518', '\u00D9');
		put('\u250C', '\u00DA');
		put('\u2588', '\u00DB');
		put('\u2551', '\u00BA');
		put('\u2563', '\u00B9');
		put('\u2557', '\u00BB');
		put('\u255A', '\u00C8');
		put('\u2569', '\u00CA');
		put('\u2566', '\u00CB');
		put('\u2560', '\u00CC');
		put('\u2550', '\u00CD');
		put('\u256C', '\u00CE');
		put('\u255D', '\u00BC');
		put('\u2554', '\u00C9');
    }};
    /**
     * Holds only the two shared folds, so every other character reaches the charset unchanged.
     */
    private static final HashMap<Character,Character>  GB2312TBL = new HashMap<Character,Character>() {{
		put('\u00A0','\u0020');
		put('\u2212','\u002D');
    }};
    /**
     * Same two folds as GB2312TBL, read by UTF8toBIG5.
     */
    private static final HashMap<Character,Character> BIG5TBL = new HashMap<Character,Character>() {{
		put('\u00A0','\u0020');
		put('\u2212','\u002D');
    }};
    /**
     * Same two folds again, read by UTF8toTIS620.
     */
    private static final HashMap<Character,Character>  TIS620TBL = new HashMap<Character,Character>() {{
		put('\u00A0','\u0020');
		put('\u2212','\u002D');
    }};
    /**
     * Adds a third entry that turns the yen sign into a backslash before the text is encoded.
     */
    private static final HashMap<Character,Character>  SJISTBL = new HashMap<Character,Character>() {{
		put('\u00A0','\u0020');
		put('\u2212','\u002D');
		put('\u00A5','\\');
    }};

    /**
     * 
     * UTF8をPC858に変換
     * @param str 変換したいテキスト
     * @return 変換済みテキスト
     */
    public static String UTF8toPC858(String str) {
        // Copies the input into a builder and swaps each mapped char in place. Every replacement
        // is one char for one char, so the length never changes and index i addresses the same
        // character in str and result. A null input throws at the builder constructor. Example: an
        // E with acute accent followed by 1 becomes U+0090 followed by 1, which ISO-8859-1 turns
        // into the bytes 0x90 0x31.
        StringBuilder result = new StringBuilder(str);
        for (int i = 0; i < str.length(); i++) {
            char ch = result.charAt(i);
            Character val = PC858TBL.get(ch);
            if (val != null) result.setCharAt(i, val);
        }
        return result.toString();
    }
   /**
     * 
     * UTF8をGB2312に変換
     * @param str 変換したいテキスト
     * @return 変換済みテキスト
     */
    public static String UTF8toGB2312(String str) {
        // Same in-place walk as UTF8toPC858, using GB2312TBL, so only the no-break space and the
        // minus sign change.
        StringBuilder result = new StringBuilder(str);
        for (int i = 0; i < str.length(); i++) {
            char ch = result.charAt(i);
            Character val = GB2312TBL.get(ch);
            if (val != null) result.setCharAt(i, val);
        }
        return result.toString();
    }
   /**
     * 
     * UTF8をBIG5に変換
     * @param str 変換したいテキスト
     * @return 変換済みテキスト
     */
    public static String UTF8toBIG5(String str) {
        // Same in-place walk, using BIG5TBL.
        StringBuilder result = new StringBuilder(str);
        for (int i = 0; i < str.length(); i++) {
            char ch = result.charAt(i);
            Character val = BIG5TBL.get(ch);
            if (val != null) result.setCharAt(i, val);
        }
        return result.toString();
    }
   /**
     * 
     * UTF8をTIS620に変換
     * @param str 変換したいテキスト
     * @return 変換済みテキスト
     */
    public static String UTF8toTIS620(String str) {
        // Same in-place walk, using TIS620TBL.
        StringBuilder result = new StringBuilder(str);
        for (int i = 0; i < str.length(); i++) {
            char ch = result.charAt(i);
            Character val = TIS620TBL.get(ch);
            if (val != null) result.setCharAt(i, val);
        }
        return result.toString();
    }
    /**
     * 
     * UTF8をSJISに変換
     * @param str 変換したいテキスト
     * @return 変換済みテキスト
     */
    public static String UTF8toSJIS(String str) {
        // Same in-place walk with SJISTBL, which also rewrites the yen sign: a yen sign followed
        // by 100 leaves here as a backslash followed by 100.
        StringBuilder result = new StringBuilder(str);
        for (int i = 0; i < str.length(); i++) {
            char ch = result.charAt(i);
            Character val = SJISTBL.get(ch);
            if (val != null) result.setCharAt(i, val);
        }
        return result.toString();
    }
    
    /**
     * Exactly one mode is active per instance. Each setter overwrites it, and passing false to any
     * setter resets it to NON even when a different mode was active: setPC858(true) followed by
     * setSJIS(false) leaves NON, not PC858.
     */
    private ChangeCode mChangeCode = ChangeCode.NON;
    /**
     * The constructor overwrites this value with its argument. Every mode except CP864 passes it
     * to String.getBytes, so an unknown name only surfaces there.
     */
    private String mCharsetName = "ISO-8859-1";

    /**
     * 
     * コンストラクタ
     * @param charsetname 追加コードページ名
     */
    public Encoding(String charsetname) {
        // Stores the name without checking it; an unsupported name later makes getBytes log and
        // return an empty array instead of throwing.
        mCharsetName = charsetname;
    }

    /**
     * 
     * コード変更(PC858)
     * @param flag true == 有効 / false == 無効
     */
    public void setPC858(boolean flag) {
        // Enabling replaces any earlier mode; disabling clears whatever mode is set, not just
        // PC858. The four setters that follow behave the same way for their own mode.
        if (flag)
            mChangeCode = ChangeCode.PC858;
        else
            mChangeCode = ChangeCode.NON;
    }

    /**
     * 
     * コード変更(GB2312)
     * @param flag true == 有効 / false == 無効
     */
    public void setGB2312(boolean flag) {
        if (flag)
            mChangeCode = ChangeCode.GB2312;
        else
            mChangeCode = ChangeCode.NON;
    }

    /**
     * 
     * コード変更(BIG5)
     * @param flag true == 有効 / false == 無効
     */
    public void setBIG5(boolean flag) {
        if (flag)
            mChangeCode = ChangeCode.BIG5;
        else
            mChangeCode = ChangeCode.NON;
    }

    /**
     * 
     * コード変更(SJIS)
     * @param flag true == 有効 / false == 無効
     */
    public void setSJIS(boolean flag) {
        if (flag)
            mChangeCode = ChangeCode.SJIS;
        else
            mChangeCode = ChangeCode.NON;
    }

    /**
     * 
     * コード変更(TIS620)
     * @param flag true == 有効 / false == 無効
     */
    public void setTIS620(boolean flag) {
        if (flag)
            mChangeCode = ChangeCode.TIS620;
        else
            mChangeCode = ChangeCode.NON;
    }

    /**
     * 
     * コード変更(CP864)
     * @param flag true == 有効 / false == 無効
     */
    public void setCP864(boolean flag) {
        // In CP864 mode the stored charset name is not consulted; ArabicEncoder produces the bytes
        // directly and already reorders them for right-to-left display.
        if (flag)
            mChangeCode = ChangeCode.CP864;
        else
            mChangeCode = ChangeCode.NON;
    }
    
    /**
     * <code>String</code> コードから <code>byte</code> コードに変換する。<br />
     * @param inValue 変換したい<code>String</code>
     * @return 変換済み<code>byte</code>コード
     */
    public byte[] getBytes(String inValue) {
        // Starts as an empty array so that a failed encode returns zero bytes rather than null;
        // callers cannot tell that apart from empty input except through the log. The chain tests
        // the mode top to bottom and runs exactly one pre-pass before encoding; CP864 bypasses the
        // charset, and NON encodes the input as given.
        byte[] rawData = new byte[0];
        try {
            rawData = (mChangeCode == ChangeCode.PC858) ? UTF8toPC858(inValue).getBytes(mCharsetName) 
                    : (mChangeCode == ChangeCode.GB2312) ? UTF8toGB2312(inValue).getBytes(mCharsetName)
                    : (mChangeCode == ChangeCode.BIG5) ? UTF8toBIG5(inValue).getBytes(mCharsetName)
                    : (mChangeCode == ChangeCode.TIS620) ?  UTF8toTIS620(inValue).getBytes(mCharsetName)
                    : (mChangeCode == ChangeCode.SJIS) ? UTF8toSJIS(inValue).getBytes(mCharsetName)
                    : (mChangeCode == ChangeCode.CP864) ? ArabicEncoder.UTF8toCP864Bytes(inValue)
                    : inValue.getBytes(mCharsetName);
        } catch (UnsupportedEncodingException e) {
            // Only the exception type is logged; neither the charset name nor the input appears in
            // the message.
            Log.e(this.getClass().getSimpleName(), "UnsupportedEncodingException");
        }
        return rawData;
    }
    
    /**
     * 並び順の変換処理(右から左へ)する。
     * @param input 並びを変えたいテキスト
     * @return 変換済み<code>byte</code>コード
     */
    public static byte[] convertArabicFormat(byte[] input) {
        // Public entry to ArabicEncoder's run reordering for bytes the caller already holds in
        // CP864 form; convertRTLArabic describes how the runs are placed.
        return ArabicEncoder.convertRTLArabic(input);
    }
    
    /**
     * 変換コード名称を取得する。
     * @return 変換コード文字列
     */
    public String getCharsetName() {
        return mCharsetName;
    }
    

    
    /**
     * Static form of getBytes in which the charset name itself picks the pre-pass. Branches are
     * tested top to bottom and the first match wins: ISO-8859-1 gets the PC858TBL replacements, an
     * empty name reaches the GB2312 branch, and any other name is encoded unchanged. An
     * unsupported name is logged and yields an empty array.
     */
    public static byte[] getConvertedBytes(String inValue, String charsetName) {
        byte[] result = new byte[0];
        
        try {
	        result = ("ISO-8859-1".equals(charsetName)) ? UTF8toPC858(inValue).getBytes(charsetName)
	                : ("".equals(charsetName)) ? UTF8toGB2312(inValue).getBytes(charsetName)
	                : ("".equals(charsetName)) ? UTF8toBIG5(inValue).getBytes(charsetName)
	                : ("".equals(charsetName)) ?  UTF8toTIS620(inValue).getBytes(charsetName)
	                : ("".equals(charsetName)) ? UTF8toSJIS(inValue).getBytes(charsetName)
	                : ("".equals(charsetName)) ? ArabicEncoder.UTF8toCP864Bytes(inValue)
	                : inValue.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            Log.e("Encoding", "UnsupportedEncodingException");
        }
        
        return result;
    }
    
    /**
     * Counts the bytes of the converted string. For an empty charset name, every byte found in the
     * set below is skipped; for any other name the count is simply the byte length. Example:
     * converted bytes 0x41 0xD8 0x42 count as 2 under an empty name and as 3 otherwise.
     */
    public static int getConvertedLength(String inValue, String charsetName) {
        int result = 0;
        
        byte[] convertedBytes = getConvertedBytes(inValue, charsetName);
        if(charsetName.equals("")) {
            // Rebuilt on each call. The casts store the values as signed Byte keys, so contains
            // matches elements of the converted array, which are signed bytes too.
            final HashSet<Byte> tisExceptionKeySet = new HashSet<Byte>() {{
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
            
            for(int loop = 0; loop < convertedBytes.length; loop++) {
                // The empty branch is what leaves a listed byte out of the count.
                if(tisExceptionKeySet.contains(convertedBytes[loop])) {
                    
                } else {
                    result++;
                }
            }
            
        } else {
            result = convertedBytes.length;
        }
        
        return result;
    }
    
    /**
     * CP864用の文字列検索（UTF-8）
     * @param source 探したい文字列
     * @param original 検索対象のバイトコード
     * @return true : 含まれる / false : 含まれない
     */
    public static boolean isArabicStringContain(String source, byte[] original) {
        // Naive substring search over CP864 bytes. currentLoop is the candidate start in original,
        // and insertIndex counts how many needle bytes already matched there; on a mismatch the
        // search restarts one position later. Example: with original 1 2 1 2 3 and needle 1 2 3,
        // start 0 fails after two matches, start 1 fails at once, and start 2 succeeds.
        boolean result = false;
        // The needle goes through the same encoding and reordering as UTF8toCP864Bytes output, so
        // original must hold bytes produced the same way for matches to line up.
        byte[] bytes = ArabicEncoder.UTF8toCP864Bytes(source);
        
        int currentLoop = 0;
        int insertIndex = 0;
        int nextIndex = 0;
        
        while(currentLoop < original.length) {
            // This check comes before any read, so a full match is reported on the next pass even
            // when it ends at the last byte of original. An empty needle is found at once whenever
            // original is non-empty; an empty original returns false because the loop body never
            // runs.
            if(insertIndex >= bytes.length) {
                result = true;
                break;
            }

            nextIndex = currentLoop + insertIndex;
            // Running off the end mid-match ends the search early. Every later start leaves even
            // fewer bytes than this one, and this one was already too short for the needle.
            if(nextIndex >= original.length) {
                result = false;
                break;
            }
            
            if(bytes[insertIndex] == original[nextIndex]) {
                insertIndex++;
            } else {
                currentLoop++;
                insertIndex = 0;
            }
        }
        
        return result;
    }
    
    /**
     * Encodes the searched string with the same routine as the needle, so both sides are in the
     * same reordered form before they are compared.
     */
    public static boolean isArabicStringContain(String source, String original) {
        return isArabicStringContain(source, ArabicEncoder.UTF8toCP864Bytes(original));
    }
    
    /**
     * CP864用の文字列検索（UTF-8）
     * @param source 探したい文字列
     * @param original 検索対象の文字列
     * @return 見つかった位置 / 見つからない場合は-1
     */
    public static int getStartIndex(String source, String original) {
        // Same search as isArabicStringContain, but both strings are encoded without right-to-left
        // reordering, so the result is a byte offset in the text's logical order. It counts bytes,
        // not characters: a lam pair written as one ligature byte, or a split-table row longer
        // than one byte, moves it away from the string index. Returns -1 when there is no match or
        // original encodes to nothing, and 0 for an empty needle inside non-empty text.
        int result = -1;
        
        byte[] bytes = ArabicEncoder.UTF8toCP864BytesRTL(source);
        byte[] rtlOriginal = ArabicEncoder.UTF8toCP864BytesRTL(original);
        
        //アラビア語RTL閲覧用のインデックス取得用
        int currentLoop = 0;
        int insertIndex = 0;
        int nextIndex = 0;
        
        while(currentLoop < rtlOriginal.length) {
            if(insertIndex >= bytes.length) {
                // currentLoop is the start offset of the completed match.
                result = currentLoop;
                break;
            }

            nextIndex = currentLoop + insertIndex;
            if(nextIndex >= rtlOriginal.length) {
                result = -1;
                break;
            }
            
            if(bytes[insertIndex] == rtlOriginal[nextIndex]) {
                insertIndex++;
            } else {
                currentLoop++;
                insertIndex = 0;
            }
        }
        
        return result;
    }
    

    
    
    /**
     * Builds CP864 bytes from text. For each character it picks a table and a contextual form and
     * writes one or more bytes into a buffer; the non-RTL variant then reorders the result through
     * convertRTLArabic. All working state lives in locals, so nothing is kept between calls.
     */
    private static class ArabicEncoder {
    	/**
    	 * Slot numbers used to pick an entry out of each table row; getArabicLetterFormIndex
    	 * chooses the slot from the letter's neighbours.
    	 */
    	private static final int ARABIC_FORM_INDEX_ISOLATED = 0;
    	private static final int ARABIC_FORM_INDEX_FINAL    = 1;
    	private static final int ARABIC_FORM_INDEX_MEDIAL   = 2;
    	private static final int ARABIC_FORM_INDEX_INITIAL  = 3;

    	private static final int ARABIC_FORM_INDEX_NONARABIC  = -1;
    	
        /**
         * Direction classes for already-encoded bytes. ARAB bytes join right-to-left runs, ENG and
         * NUM join left-to-right runs, MARK takes its direction from the surroundings, and CNTL
         * covers control bytes and any byte missing from CP864TypeTable.
         */
        private static enum CP864Type {CNTL, ARAB, ENG, NUM, MARK};
    	
        //例外の一文字キーを持つ場合に保持
    	private static final HashSet<Character> CP864ExceptionKeySet = new HashSet<Character>() {{
            // After one of these characters, the next character is looked up in CP864ExceptionTbl
            // first, when that table has it, instead of CP864BaseTbl. The flag carrying this is
            // set from the current character at the end of each loop pass.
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
    	 * Main per-character table. Each value is a row indexed by the form slots, and one byte is
    	 * written from the chosen slot. Having a row here also makes a character eligible for
    	 * Arabic handling even outside U+0621 to U+06FF.
    	 */
    	private static final HashMap<Character,byte[]> CP864BaseTbl = new HashMap<Character,byte[]>() {{
    		put('\u0621',new byte[]  {});
    		put('\u0622',new byte[]  {});
    		put('\u0623',new byte[]  {});
    		put('\u0624',new byte[]  {});
    		put('\u0625',new byte[]  {});
    		put('\u0626',new byte[]  {});
    		put('\u0627',new byte[]  {});
    		put('\u0628',new byte[]  {});
    		put('\u0629',new byte[]  {});
    		put('\u062a',new byte[]  {});
    		put('\u062b',new byte[]  {});
    		put('\u062c',new byte[]  {});
    		put('\u062d',new byte[]  {});
    		put('\u062e',new byte[]  {});
    		put('\u062f',new byte[]  {});
    		put('\u0630',new byte[]  {});
    		put('\u0631',new byte[]  {});
    		put('\u0632',new byte[]  {});
    		put('\u0633',new byte[]  {});
    		put('\u0634',new byte[]  {});
    		put('\u0635',new byte[]  {});
    		put('\u0636',new byte[]  {});
    		put('\u0637',new byte[]  {});
    		put('\u0638',new byte[]  {});
    		put('\u0639',new byte[]  {});
    		put('\u063a',new byte[]  {});
    		put('\u0640',new byte[]  {});
    		put('\u0641',new byte[]  {});
    		put('\u0642',new byte[]  {});
    		put('\u0643',new byte[]  {});
    		put('\u0644',new byte[]  {});
    		put('\u0645',new byte[]  {});
    		put('\u0646',new byte[]  {});
    		put('\u0647',new byte[]  {});
    		put('\u0648',new byte[]  {});
    		put('\u0649',new byte[]  {});
    		put('\u064a',new byte[]  {});
    		put('\u0651',new byte[]  {});
    		put('\u0660',new byte[]  {});
    		put('\u0661',new byte[]  {});
    		put('\u0662',new byte[]  {});
    		put('\u0663',new byte[]  {});
    		put('\u0664',new byte[]  {});
    		put('\u0665',new byte[]  {});
    		put('\u0666',new byte[]  {});
    		put('\u0667',new byte[]  {});
    		put('\u0668',new byte[]  {});
    		put('\u0669',new byte[]  {});
    		put('\ufe87',new byte[]  {});
    		put('\ufe88',new byte[]  {});
    		put('\ufef9',new byte[]  {});
    		put('\ufefa',new byte[]  {});
    		put('\u2592',new byte[]  {});
    		put('\u25a0',new byte[]  {});
    		put('\u200b',new byte[]  {});
    		put('\ufe73',new byte[]  {});
    		put('\u06be',new byte[]  {});
    	}};
    	/**
    	 * Keys are two-character lists: lam followed by a second letter. List equality and hash
    	 * code follow the elements, so the fresh ArrayList built at lookup time finds these
    	 * entries. Rows are indexed by form like CP864BaseTbl, and each pair produces one byte.
    	 */
    	private static final HashMap<java.util.List<Character>,byte[]> CP864LigTbl = new HashMap<List<Character>,byte[]>() {{
    		put(new ArrayList<Character>(Arrays.asList('\u0644', '\u0622')), new byte[] {});
    		put(new ArrayList<Character>(Arrays.asList('\u0644', '\u0623')), new byte[] {});
    		put(new ArrayList<Character>(Arrays.asList('\u0644', '\u0625')), new byte[] {});
    		put(new ArrayList<Character>(Arrays.asList('\u0644', '\u0627')), new byte[] {});
    	}};
    	/**
    	 * Each value holds one byte array per form, and the whole selected array is written, so
    	 * these characters can emit more than one byte. Only the isolated and final slots are read
    	 * from here; the other forms come from CP864BaseTbl.
    	 */
    	private static final HashMap<Character,byte[][]> CP864SplitTbl = new HashMap<Character,byte[][]>() {{
    		put('\u0626', new byte[][] {});
    		put('\ufe8a', new byte[][] {});
    	}};
    	/**
    	 * Alternative rows used in place of CP864BaseTbl for a character that directly follows a
    	 * member of CP864ExceptionKeySet; indexed by form in the same way.
    	 */
    	private static final HashMap<Character,byte[]> CP864ExceptionTbl = new HashMap<Character,byte[]>() {{
    		put('\u0623', new byte[] {});
    		put('\u0625', new byte[] {});
    		put('\u0627', new byte[] {});
    		put('\u0639', new byte[] {});
    		put('\u063a', new byte[] {});
    		put('\u0647', new byte[] {});
    		put('\u06be', new byte[] {});
    	}};
    	
        /**
         * Direction class for each encoded byte, read through getCP864Type during reordering. The
         * (byte) casts make keys above 0x7F negative, matching the signed bytes being classified.
         * Bytes with no entry, 0x00 to 0x1F, default to CNTL.
         */
        private static final HashMap<Byte, CP864Type> CP864TypeTable = new HashMap<Byte, CP864Type>() {{
        	put((byte)0x20,  CP864Type.MARK);
        	put((byte)0x21,  CP864Type.MARK);
        	put((byte)0x22,  CP864Type.MARK);
        	put((byte)0x23,  CP864Type.MARK);
        	put((byte)0x24,  CP864Type.MARK);
        	put((byte)0x25,  CP864Type.MARK);
        	put((byte)0x26,  CP864Type.MARK);
        	put((byte)0x27,  CP864Type.MARK);
        	put((byte)0x28,  CP864Type.MARK);
        	put((byte)0x29,  CP864Type.MARK);
        	put((byte)0x2A,  CP864Type.MARK);
        	put((byte)0x2B,  CP864Type.MARK);
        	put((byte)0x2C,  CP864Type.MARK);
        	put((byte)0x2D,  CP864Type.MARK);
        	put((byte)0x2E,  CP864Type.MARK);
        	put((byte)0x2F,  CP864Type.MARK);
        	put((byte)0x30,  CP864Type.NUM);
        	put((byte)0x31,  CP864Type.NUM);
        	put((byte)0x32,  CP864Type.NUM);
        	put((byte)0x33,  CP864Type.NUM);
        	put((byte)0x34,  CP864Type.NUM);
        	put((byte)0x35,  CP864Type.NUM);
        	put((byte)0x36,  CP864Type.NUM);
        	put((byte)0x37,  CP864Type.NUM);
        	put((byte)0x38,  CP864Type.NUM);
        	put((byte)0x39,  CP864Type.NUM);
        	put((byte)0x3A,  CP864Type.MARK);
        	put((byte)0x3B,  CP864Type.MARK);
        	put((byte)0x3C,  CP864Type.MARK);
        	put((byte)0x3D,  CP864Type.MARK);
        	put((byte)0x3E,  CP864Type.MARK);
        	put((byte)0x3F,  CP864Type.MARK);
        	put((byte)0x40,  CP864Type.MARK);
        	put((byte)0x41,  CP864Type.ENG);
        	put((byte)0x42,  CP864Type.ENG);
        	put((byte)0x43,  CP864Type.ENG);
        	put((byte)0x44,  CP864Type.ENG);
        	put((byte)0x45,  CP864Type.ENG);
        	put((byte)0x46,  CP864Type.ENG);
        	put((byte)0x47,  CP864Type.ENG);
        	put((byte)0x48,  CP864Type.ENG);
        	put((byte)0x49,  CP864Type.ENG);
        	put((byte)0x4A,  CP864Type.ENG);
        	put((byte)0x4B,  CP864Type.ENG);
        	put((byte)0x4C,  CP864Type.ENG);
        	put((byte)0x4D,  CP864Type.ENG);
        	put((byte)0x4E,  CP864Type.ENG);
        	put((byte)0x4F,  CP864Type.ENG);
        	put((byte)0x50,  CP864Type.ENG);
        	put((byte)0x51,  CP864Type.ENG);
        	put((byte)0x52,  CP864Type.ENG);
        	put((byte)0x53,  CP864Type.ENG);
        	put((byte)0x54,  CP864Type.ENG);
        	put((byte)0x55,  CP864Type.ENG);
        	put((byte)0x56,  CP864Type.ENG);
        	put((byte)0x57,  CP864Type.ENG);
        	put((byte)0x58,  CP864Type.ENG);
        	put((byte)0x59,  CP864Type.ENG);
        	put((byte)0x5A,  CP864Type.ENG);
        	put((byte)0x5B,  CP864Type.MARK);
        	put((byte)0x5C,  CP864Type.MARK);
        	put((byte)0x5D,  CP864Type.MARK);
        	put((byte)0x5E,  CP864Type.MARK);
        	put((byte)0x5F,  CP864Type.MARK);
        	put((byte)0x60,  CP864Type.MARK);
        	put((byte)0x61,  CP864Type.ENG);
        	put((byte)0x62,  CP864Type.ENG);
        	put((byte)0x63,  CP864Type.ENG);
        	put((byte)0x64,  CP864Type.ENG);
        	put((byte)0x65,  CP864Type.ENG);
        	put((byte)0x66,  CP864Type.ENG);
        	put((byte)0x67,  CP864Type.ENG);
        	put((byte)0x68,  CP864Type.ENG);
        	put((byte)0x69,  CP864Type.ENG);
        	put((byte)0x6A,  CP864Type.ENG);
        	put((byte)0x6B,  CP864Type.ENG);
        	put((byte)0x6C,  CP864Type.ENG);
        	put((byte)0x6D,  CP864Type.ENG);
        	put((byte)0x6E,  CP864Type.ENG);
        	put((byte)0x6F,  CP864Type.ENG);
        	put((byte)0x70,  CP864Type.ENG);
        	put((byte)0x71,  CP864Type.ENG);
        	put((byte)0x72,  CP864Type.ENG);
        	put((byte)0x73,  CP864Type.ENG);
        	put((byte)0x74,  CP864Type.ENG);
        	put((byte)0x75,  CP864Type.ENG);
        	put((byte)0x76,  CP864Type.ENG);
        	put((byte)0x77,  CP864Type.ENG);
        	put((byte)0x78,  CP864Type.ENG);
        	put((byte)0x79,  CP864Type.ENG);
        	put((byte)0x7A,  CP864Type.ENG);
        	put((byte)0x7B,  CP864Type.MARK);
        	put((byte)0x7C,  CP864Type.MARK);
        	put((byte)0x7D,  CP864Type.MARK);
        	put((byte)0x7E,  CP864Type.MARK);
        	put((byte)0x7F,  CP864Type.CNTL);
        	put((byte)0x80,  CP864Type.MARK);
        	put((byte)0x81,  CP864Type.MARK);
        	put((byte)0x82,  CP864Type.MARK);
        	put((byte)0x83,  CP864Type.MARK);
        	put((byte)0x84,  CP864Type.MARK);
        	put((byte)0x85,  CP864Type.MARK);
        	put((byte)0x86,  CP864Type.MARK);
        	put((byte)0x87,  CP864Type.MARK);
        	put((byte)0x88,  CP864Type.MARK);
        	put((byte)0x89,  CP864Type.MARK);
        	put((byte)0x8A,  CP864Type.MARK);
        	put((byte)0x8B,  CP864Type.MARK);
        	put((byte)0x8C,  CP864Type.MARK);
        	put((byte)0x8D,  CP864Type.MARK);
        	put((byte)0x8E,  CP864Type.MARK);
        	put((byte)0x8F,  CP864Type.MARK);
        	put((byte)0x90,  CP864Type.ENG);
        	put((byte)0x91,  CP864Type.MARK);
        	put((byte)0x92,  CP864Type.ENG);
        	put((byte)0x93,  CP864Type.MARK);
        	put((byte)0x94,  CP864Type.MARK);
        	put((byte)0x95,  CP864Type.MARK);
        	put((byte)0x96,  CP864Type.MARK);
        	put((byte)0x97,  CP864Type.MARK);
        	put((byte)0x98,  CP864Type.MARK);
        	put((byte)0x99,  CP864Type.ARAB);
        	put((byte)0x9A,  CP864Type.ARAB);
        	put((byte)0x9B,  CP864Type.ARAB);
        	put((byte)0x9C,  CP864Type.ARAB);
        	put((byte)0x9D,  CP864Type.ARAB);
        	put((byte)0x9E,  CP864Type.ARAB);
        	put((byte)0x9F,  CP864Type.MARK);
        	put((byte)0xA0,  CP864Type.MARK);
        	put((byte)0xA1,  CP864Type.MARK);
        	put((byte)0xA2,  CP864Type.ARAB);
        	put((byte)0xA3,  CP864Type.MARK);
        	put((byte)0xA4,  CP864Type.MARK);
        	put((byte)0xA5,  CP864Type.ARAB);
        	put((byte)0xA6,  CP864Type.ARAB);
        	put((byte)0xA7,  CP864Type.ARAB);
        	put((byte)0xA8,  CP864Type.ARAB);
        	put((byte)0xA9,  CP864Type.ARAB);
        	put((byte)0xAA,  CP864Type.ARAB);
        	put((byte)0xAB,  CP864Type.ARAB);
        	put((byte)0xAC,  CP864Type.MARK);
        	put((byte)0xAD,  CP864Type.ARAB);
        	put((byte)0xAE,  CP864Type.ARAB);
        	put((byte)0xAF,  CP864Type.ARAB);
        	put((byte)0xB0,  CP864Type.NUM);
        	put((byte)0xB1,  CP864Type.NUM);
        	put((byte)0xB2,  CP864Type.NUM);
        	put((byte)0xB3,  CP864Type.NUM);
        	put((byte)0xB4,  CP864Type.NUM);
        	put((byte)0xB5,  CP864Type.NUM);
        	put((byte)0xB6,  CP864Type.NUM);
        	put((byte)0xB7,  CP864Type.NUM);
        	put((byte)0xB8,  CP864Type.NUM);
        	put((byte)0xB9,  CP864Type.NUM);
        	put((byte)0xBA,  CP864Type.ARAB);
        	put((byte)0xBB,  CP864Type.ARAB);
        	put((byte)0xBC,  CP864Type.ARAB);
        	put((byte)0xBD,  CP864Type.ARAB);
        	put((byte)0xBE,  CP864Type.ARAB);
        	put((byte)0xBF,  CP864Type.ARAB);
        	put((byte)0xC0,  CP864Type.MARK);
        	put((byte)0xC1,  CP864Type.ARAB);
        	put((byte)0xC2,  CP864Type.ARAB);
        	put((byte)0xC3,  CP864Type.ARAB);
        	put((byte)0xC4,  CP864Type.ARAB);
        	put((byte)0xC5,  CP864Type.ARAB);
        	put((byte)0xC6,  CP864Type.ARAB);
        	put((byte)0xC7,  CP864Type.ARAB);
        	put((byte)0xC8,  CP864Type.ARAB);
        	put((byte)0xC9,  CP864Type.ARAB);
        	put((byte)0xCA,  CP864Type.ARAB);
        	put((byte)0xCB,  CP864Type.ARAB);
        	put((byte)0xCC,  CP864Type.ARAB);
        	put((byte)0xCD,  CP864Type.ARAB);
        	put((byte)0xCE,  CP864Type.ARAB);
        	put((byte)0xCF,  CP864Type.ARAB);
        	put((byte)0xD0,  CP864Type.ARAB);
        	put((byte)0xD1,  CP864Type.ARAB);
        	put((byte)0xD2,  CP864Type.ARAB);
        	put((byte)0xD3,  CP864Type.ARAB);
        	put((byte)0xD4,  CP864Type.ARAB);
        	put((byte)0xD5,  CP864Type.ARAB);
        	put((byte)0xD6,  CP864Type.ARAB);
        	put((byte)0xD7,  CP864Type.ARAB);
        	put((byte)0xD8,  CP864Type.ARAB);
        	put((byte)0xD9,  CP864Type.ARAB);
        	put((byte)0xDA,  CP864Type.ARAB);
        	put((byte)0xDB,  CP864Type.MARK);
        	put((byte)0xDC,  CP864Type.MARK);
        	put((byte)0xDD,  CP864Type.MARK);
        	put((byte)0xDE,  CP864Type.MARK);
        	put((byte)0xDF,  CP864Type.ARAB);
        	put((byte)0xE0,  CP864Type.ARAB);
        	put((byte)0xE1,  CP864Type.ARAB);
        	put((byte)0xE2,  CP864Type.ARAB);
        	put((byte)0xE3,  CP864Type.ARAB);
        	put((byte)0xE4,  CP864Type.ARAB);
        	put((byte)0xE5,  CP864Type.ARAB);
        	put((byte)0xE6,  CP864Type.ARAB);
        	put((byte)0xE7,  CP864Type.ARAB);
        	put((byte)0xE8,  CP864Type.ARAB);
        	put((byte)0xE9,  CP864Type.ARAB);
        	put((byte)0xEA,  CP864Type.ARAB);
        	put((byte)0xEB,  CP864Type.ARAB);
        	put((byte)0xEC,  CP864Type.ARAB);
        	put((byte)0xED,  CP864Type.ARAB);
        	put((byte)0xEE,  CP864Type.ARAB);
        	put((byte)0xEF,  CP864Type.ARAB);
        	put((byte)0xF0,  CP864Type.ARAB);
        	put((byte)0xF1,  CP864Type.ARAB);
        	put((byte)0xF2,  CP864Type.ARAB);
        	put((byte)0xF3,  CP864Type.ARAB);
        	put((byte)0xF4,  CP864Type.ARAB);
        	put((byte)0xF5,  CP864Type.ARAB);
        	put((byte)0xF6,  CP864Type.ARAB);
        	put((byte)0xF7,  CP864Type.ARAB);
        	put((byte)0xF8,  CP864Type.ARAB);
        	put((byte)0xF9,  CP864Type.ARAB);
        	put((byte)0xFA,  CP864Type.ARAB);
        	put((byte)0xFB,  CP864Type.ARAB);
        	put((byte)0xFC,  CP864Type.ARAB);
        	put((byte)0xFD,  CP864Type.ARAB);
        	put((byte)0xFE,  CP864Type.MARK);
        	put((byte)0xFF,  CP864Type.MARK);
        }};
        
        /**
         * 
         * CP864のコード変換
         * @param str 変換したいテキスト
         * @return 変換済みバイトコード(右から左へ並び替え済み)
         */
    	public static byte[] UTF8toCP864Bytes(String str) {
			// Encodes the string one character at a time into a buffer sized at two bytes per
			// input character. Two flags carry over from the previous character: whether it was in
			// the Arabic form range and whether it was in CP864ExceptionKeySet. A write beyond the
			// buffer's capacity throws BufferOverflowException. The collected bytes are reordered
			// for display at the end.
			byte[] result = new byte[0];
			ByteBuffer bb = ByteBuffer.allocate(str.length() * 2);
			
			boolean preArabFlg = false;
			boolean preExceptionFlg = false;
			byte[] buffer = null;
			
			for(int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				char nextCh = 0;

				// True for characters in U+0621 to U+06FF, characters with a CP864BaseTbl row, and
				// U+FE8A. Inside, a form-range character is tried in order against the ligature,
				// split, exception and base tables.
				if(isCasioArabicConvertCode(ch)) {
                    //文字の形態変化(前・中・後・単)対応の文字の場合
    				if(isArabicFormCode(ch)) {
                        //次の文字を取得(末尾の場合は半角スペース)
                        nextCh = getNextChar(str, i);
                        
                        //リガチャ確認
                        if(isArabicLigatureCode(ch, nextCh)) {
                            // Consumes the pair's second letter, so the form comes from the
                            // character after the pair while preArabFlg still describes the
                            // character before it. Example: space, lam, alef, space picks the
                            // isolated slot; the same pair between two Arabic letters picks the
                            // medial slot.
                            i++;
                            int index = getArabicLetterFormIndex(str, i, preArabFlg);
                            java.util.List<Character> ligName = new ArrayList<Character>();
                            ligName.add(ch);
                            ligName.add(nextCh);
                            
                            // A rebuilt list is needed because the table is keyed by content;
                            // isArabicLigatureCode has already confirmed that the entry exists.
                            buffer = CP864LigTbl.get(ligName);
                            bb.put(buffer[index]);
                            
                        //通常の文字コードの場合に処理
                        } else if(CP864SplitTbl.containsKey(ch)){
                        	//語尾形・独立形は分割テーブル、それ以外は基本テーブルを使用
                        	int index = getArabicLetterFormIndex(str, i, preArabFlg);
                        	if(index == ARABIC_FORM_INDEX_FINAL || index == ARABIC_FORM_INDEX_ISOLATED) {
                                // The whole row for the chosen form is written, unlike the single
                                // byte taken from the other tables.
                                buffer = CP864SplitTbl.get(ch)[index];
                        		bb.put(buffer);
                        	} else {
                            	index = getArabicLetterFormIndex(str, i, preArabFlg);
                        		buffer = CP864BaseTbl.get(ch);
                        		bb.put(buffer[index]);
                        	}
    					
                    	} else if(preExceptionFlg && CP864ExceptionTbl.containsKey(ch)) {
                			// Reached only when the character just before was in
                			// CP864ExceptionKeySet and this character has an alternative row;
                			// otherwise the base table decides.
                			int index = getArabicLetterFormIndex(str, i, preArabFlg);
                            buffer = CP864ExceptionTbl.get(ch);
                            bb.put(buffer[index]);
                        	
                        } else if(CP864BaseTbl.containsKey(ch)) {
							// A form-range character with no row in any table falls to the else
							// below and becomes a single space byte, so it still occupies one
							// output position.
							int index = getArabicLetterFormIndex(str, i, preArabFlg);
							buffer = CP864BaseTbl.get(ch);
							bb.put(buffer[index]);
							
                    	} else {
                			// 未定義は半角スペース
							bb.put((byte)0x20);
                    	}
                        
    				//文字の形態変化が必要ないもの
    				} else {
    					//分割テーブルに存在する文字
    					if(CP864SplitTbl.containsKey(ch)) {
                        	// The split table holds the isolated and final forms alone, so the
                        	// form follows the previous letter only.
                        	int index = (preArabFlg) ? ARABIC_FORM_INDEX_FINAL : ARABIC_FORM_INDEX_ISOLATED;
                            // U+FE8A reaches this branch because it lies outside the form range
                            // and has no CP864BaseTbl row.
                            buffer = CP864SplitTbl.get(ch)[index];
                            bb.put(buffer);

                            //前文字が例外の場合に処理
                        } else if(preExceptionFlg && CP864ExceptionTbl.containsKey(ch)) {
                            // The form still depends on the following character, through
                            // getArabicLetterFormIndex, even though this character is outside the
                            // form range.
                            int index = getArabicLetterFormIndex(str, i, preArabFlg);
                            buffer = CP864ExceptionTbl.get(ch);
                            bb.put(buffer[index]);

                        //例外以外の通常処理
                        } else if(CP864BaseTbl.containsKey(ch)) {
                            int index = getArabicLetterFormIndex(str, i, preArabFlg);
                            buffer = CP864BaseTbl.get(ch);
                            bb.put(buffer[index]);

                        //以上の通過の場合、変換無しで処理
                        } else {
							String orgIndex = str.substring(i, i);
							try {
								bb.put(orgIndex.getBytes(""));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
    					}
    				}
					
                //変換対象外の文字はそのままバイトコードに変換
                } else {
                	String orgIndex = String.valueOf(ch);
                	try {
						bb.put(orgIndex.getBytes(""));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }
				
				// Flags are refreshed after every character, including pass-through ones, so a
				// non-Arabic character between two letters resets the joining context. After a
				// ligature they come from the pair's first letter, because ch was not advanced
				// along with i.
				preArabFlg = isArabicFormCode(ch);
				preExceptionFlg = CP864ExceptionKeySet.contains(ch);
			}
			// Copies exactly the written bytes out of the larger buffer before reordering, with
			// the same effect as bb.get(result).
			bb.flip();
			result = new byte[bb.limit()];
			int index = 0;
			while(bb.hasRemaining()) {
				result[index] = bb.get();
				index++;
			}
			
			// Reordering happens here, so callers of this method receive bytes in display order.
			return convertRTLArabic(result);
    	}
    	
    	/**
    	 * Matches UTF8toCP864Bytes step for step up to the copy-out, but returns the bytes in
    	 * input order with no reordering; getStartIndex relies on this so its offsets follow the
    	 * text.
    	 */
    	public static byte[] UTF8toCP864BytesRTL(String str) {
			byte[] result = new byte[0];
			ByteBuffer bb = ByteBuffer.allocate(str.length() * 2);
			
			boolean preArabFlg = false;
			boolean preExceptionFlg = false;
			byte[] buffer = null;
			
			for(int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				char nextCh = 0;

				if(isCasioArabicConvertCode(ch)) {
                    //文字の形態変化(前・中・後・単)対応の文字の場合
    				if(isArabicFormCode(ch)) {
                        //次の文字を取得(末尾の場合は半角スペース)
                        nextCh = getNextChar(str, i);
                        
                        //リガチャ確認
                        if(isArabicLigatureCode(ch, nextCh)) {
                            i++;
                            int index = getArabicLetterFormIndex(str, i, preArabFlg);
                            java.util.List<Character> ligName = new ArrayList<Character>();
                            ligName.add(ch);
                            ligName.add(nextCh);
                            
                            buffer = CP864LigTbl.get(ligName);
                            bb.put(buffer[index]);
                            
                        //通常の文字コードの場合に処理
                        } else if(CP864SplitTbl.containsKey(ch)){
                        	//語尾形・独立形は分割テーブル、それ以外は基本テーブルを使用
                        	int index = getArabicLetterFormIndex(str, i, preArabFlg);
                        	if(index == ARABIC_FORM_INDEX_FINAL || index == ARABIC_FORM_INDEX_ISOLATED) {
                                buffer = CP864SplitTbl.get(ch)[index];
                        		bb.put(buffer);
                        	} else {
                            	index = getArabicLetterFormIndex(str, i, preArabFlg);
                        		buffer = CP864BaseTbl.get(ch);
                        		bb.put(buffer[index]);
                        	}
    					
                    	} else if(preExceptionFlg && CP864ExceptionTbl.containsKey(ch)) {
                			int index = getArabicLetterFormIndex(str, i, preArabFlg);
                            buffer = CP864ExceptionTbl.get(ch);
                            bb.put(buffer[index]);
                        	
                        } else if(CP864BaseTbl.containsKey(ch)) {
							int index = getArabicLetterFormIndex(str, i, preArabFlg);
							buffer = CP864BaseTbl.get(ch);
							bb.put(buffer[index]);
							
                    	} else {
                			// 未定義は半角スペース
							bb.put((byte)0x20);
                    	}
                        
    				//文字の形態変化が必要ないもの
    				} else {
    					//分割テーブルに存在する文字
    					if(CP864SplitTbl.containsKey(ch)) {
                        	// The split table holds the isolated and final forms alone, so the
                        	// form follows the previous letter only.
                        	int index = (preArabFlg) ? ARABIC_FORM_INDEX_FINAL : ARABIC_FORM_INDEX_ISOLATED;
                            buffer = CP864SplitTbl.get(ch)[index];
                            bb.put(buffer);

                            //前文字が例外の場合に処理
                        } else if(preExceptionFlg && CP864ExceptionTbl.containsKey(ch)) {
                            int index = getArabicLetterFormIndex(str, i, preArabFlg);
                            buffer = CP864ExceptionTbl.get(ch);
                            bb.put(buffer[index]);

                        //例外以外の通常処理
                        } else if(CP864BaseTbl.containsKey(ch)) {
                            int index = getArabicLetterFormIndex(str, i, preArabFlg);
                            buffer = CP864BaseTbl.get(ch);
                            bb.put(buffer[index]);

                        //以上の通過の場合、変換無しで処理
                        } else {
							String orgIndex = str.substring(i, i);
							try {
								bb.put(orgIndex.getBytes(""));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
    					}
    				}
					
                //変換対象外の文字はそのままバイトコードに変換
                } else {
                	String orgIndex = String.valueOf(ch);
                	try {
						bb.put(orgIndex.getBytes(""));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                }
				
				preArabFlg = isArabicFormCode(ch);
				preExceptionFlg = CP864ExceptionKeySet.contains(ch);
			}
			bb.flip();
			result = new byte[bb.limit()];
			int index = 0;
			while(bb.hasRemaining()) {
				result[index] = bb.get();
				index++;
			}
			
			// No convertRTLArabic call, which is the only difference from UTF8toCP864Bytes.
			return result;
    	}

    	/**
    	 * 
    	 * 現在参照しているUTF-8コードをチェックして、アラビア文字かどうか判定
    	 *
    	 * @param ch 文字の形態変化(前・中・後・単)対応の文字か判定したい文字コード
    	 * @return true : 対応形式の文字 / false : それ以外の文字
    	 */
    	private static boolean isArabicFormCode(char ch) {
    		// Both bounds are inclusive, so the range covers U+0621 through U+06FF; characters
    		// below U+0621 fall outside it.
    		return containsCode(ch, '\u0621', '\u06ff');
    	}
    	
    	/**
    	 * 
    	 * 現在参照しているUTF-8コードと次のコードを参照して、アラビア文字のリガチャ対応コードかどうか判定
    	 *
    	 * @param ch 対応アラビア文字
    	 * @param nextCh 次の文字
    	 * @return true : リガチャ対応 / false : リガチャ不適用
    	 */
    	private static boolean isArabicLigatureCode(char ch, char nextCh) {
    		//リガチャ変換確認
            if (ch == '\u0644') {
                // Only lam can start a ligature, and the pair counts only if CP864LigTbl has that
                // exact two-character key; lam before any other letter is encoded alone.
                java.util.List<Character> ligName = new ArrayList<Character>();
                ligName.add(ch);
                ligName.add(nextCh);
                if(CP864LigTbl.containsKey(ligName)) {
                	return true;
                }
             }
    		
    		return false;
    	}
    	
    	private static char getNextChar(String str, int index) {
    		// At the last index it returns a space, which lies outside the Arabic range, so a
    		// final letter counts as having no joining neighbour after it.
    		return (index < str.length() - 1) ? str.charAt(index + 1) : ' ';
    	}

    	/**
    	 * curIsArabic describes the character after postion, not the one at it. Previous and next
    	 * both Arabic gives MEDIAL, previous only gives FINAL, next only gives INITIAL, and
    	 * neither gives ISOLATED. For three Arabic letters ending a string, the first is INITIAL,
    	 * the second MEDIAL, and the third FINAL because getNextChar returns a space.
    	 */
    	private static int getArabicLetterFormIndex(String str, int postion, boolean preIswArabic) {
    		boolean curIsArabic = isArabicFormCode(getNextChar(str, postion));
    		return (preIswArabic) ? (curIsArabic) ? ARABIC_FORM_INDEX_MEDIAL : ARABIC_FORM_INDEX_FINAL : (curIsArabic) ? ARABIC_FORM_INDEX_INITIAL : ARABIC_FORM_INDEX_ISOLATED;
    	}
    	
        /**
         * Any byte missing from CP864TypeTable counts as CNTL, which convertRTLArabic treats as
         * left-to-right.
         */
        private static CP864Type getCP864Type(byte code) {
        	CP864Type result = CP864TypeTable.get(code);
        	return (result == null) ? CP864Type.CNTL : result;
        }
    	
        /**
         * Reorders encoded bytes into display order by splitting them into runs of equal
         * direction. The direction of the first byte, with a leading MARK resolved by lookahead,
         * fixes the base direction in arabInfo for the whole call. With an Arabic base, each
         * finished run is placed just left of what is already written, working from the end of
         * result; Arabic runs come out reversed and others keep their order. With a left-to-right
         * base, runs fill result from the front and only Arabic runs are reversed. Empty input
         * gives an empty array.
         */
        private static byte[] convertRTLArabic(byte[] inValue) {
        	byte[] result = new byte[inValue.length];
        	
        	CP864CodeStatus curCodeInfo = new CP864CodeStatus();
        	CP864CodeStatus preCodeInfo = new CP864CodeStatus();
        	CP864CodeStatus romInfo = new CP864CodeStatus();
        	CP864CodeStatus arabInfo = new CP864CodeStatus();
        	
        	// Only one cursor moves in a call: arabWriteIndex when the base is Arabic,
        	// engWriteIndex otherwise. Each input byte is flushed exactly once, so the output has
        	// the input's length.
        	int arabWriteIndex = inValue.length;
        	int engWriteIndex = 0;

        	// Holds the current run, which can never be longer than the whole input.
        	ByteBuffer bb = ByteBuffer.allocate(inValue.length);
        	for(int i = 0; i < inValue.length; i++) {
        		
        		// The type decides whether this byte joins a right-to-left run.
        		curCodeInfo.type = getCP864Type(inValue[i]);
        		switch(curCodeInfo.type) {
        			case ENG:
        			// Digits are grouped with Latin letters, so a number inside Arabic text keeps
        			// its left-to-right order.
        			case NUM:
        				curCodeInfo.treatAsArabic = false;
        				break;
        			case ARAB:
        				curCodeInfo.treatAsArabic = true;
        				break;
        			case MARK:
        				//後続のアラビア文字・英字を探す
        				romInfo.treatAsArabic = false;
        				// Scans ahead for the next ARAB or ENG byte. romInfo is reused across
        				// bytes: if the scan finds neither, its type is that of the last byte
        				// scanned, and if this MARK is the final byte the scan does not run and
        				// whatever an earlier scan left remains.
        				for(int j = (i + 1); j < inValue.length; j++) {
        					romInfo.type = getCP864Type(inValue[j]);
        					if((romInfo.type == CP864Type.ARAB) || (romInfo.type == CP864Type.ENG)) {
        						break;
        					}
        				}
        				
        				//最初の文字は次のコードを割り当て
        				if(i == 0) {
        					// A leading mark takes the direction of the next strong byte and
        					// therefore also sets the base direction. Example: an opening
        					// parenthesis followed by Arabic makes the whole call Arabic-based.
        					romInfo.treatAsArabic = (romInfo.type == CP864Type.ARAB);
        					curCodeInfo.copy(romInfo);
        					curCodeInfo.type = CP864Type.MARK;
        				} else {
	        				// An ENG or ARAB lookahead sets the mark's provisional direction; any
	        				// other type left by the scan falls back to the base direction.
	        				switch(romInfo.type) {
				    			case ENG:
				    				romInfo.treatAsArabic = false;
				    				break;
				    			case ARAB:
				    				romInfo.treatAsArabic = true;
				    				break;
				    			default:
				    				romInfo.treatAsArabic = arabInfo.treatAsArabic;
				    				break;
				    		}
				    		// If the provisional direction agrees with the previous byte, the mark
				    		// continues the current run; otherwise it takes the base direction.
				    		// Example: with an Arabic base, a period between an Arabic byte and a
				    		// Latin byte looks ahead to left-to-right, disagrees with the Arabic
				    		// byte before it, takes the base, and so stays in the Arabic run.
				    		if(romInfo.treatAsArabic == preCodeInfo.treatAsArabic) {
				    			curCodeInfo.copy(preCodeInfo);
				    			curCodeInfo.type = CP864Type.MARK;
				    		} else {
				    			curCodeInfo.copy(arabInfo);
				    			curCodeInfo.type = CP864Type.MARK;
				    		}
        				}
        				break;
    				// Control bytes join left-to-right runs.
    				default:
    					curCodeInfo.treatAsArabic = false;
    					break; //Control Codes
    			}

        		// The first byte fixes the base direction and seeds the previous-byte state, so it
        		// always lands in the same-direction branch below.
        		if(i == 0) {
        			//初期化できるのはここだけ
        			arabInfo.copy(curCodeInfo);
        			preCodeInfo.copy(curCodeInfo);
        			// An Arabic base writes from the end of result backward; with a left-to-right
        			// base this cursor stays unused.
        			arabWriteIndex = arabInfo.treatAsArabic ? inValue.length : 0;
        		}
        		// prev と cur のフラグ状態が同じ場合
        		if(curCodeInfo.treatAsArabic == preCodeInfo.treatAsArabic) {
        			// Same direction as the previous byte extends the current run. Bytes added to
        			// a right-to-left run here pass through swapParen, so paired brackets face the
        			// other way once the run is reversed.
        			if(curCodeInfo.treatAsArabic) {
            			bb.put(swapParen(inValue[i]));
        			} else {
            			bb.put(inValue[i]);
        			}
        			
    			// prev と cur のフラグ状態が異なる場合
        		} else {
        			// On a change of direction the finished run is flushed and a new run starts
        			// with this byte, which is put without swapParen.
        			if(preCodeInfo.treatAsArabic) {
        				// byteBufferから書き出しテーブルへ反転して退避
        				bb.flip();
        				
        				// Arabic run on an Arabic base: each byte goes one slot further left,
        				// which reverses the run. Example: input A1 A2 e1 e2 puts A2 A1 at the
        				// right end and then e1 e2 to their left, giving e1 e2 A2 A1.
        				if(arabInfo.treatAsArabic) {
        					while(bb.hasRemaining()) {
        						arabWriteIndex--;
        						result[arabWriteIndex] = bb.get();
        					}
        					
        				// 左から右の並び
        				} else {
        					
        					// Arabic run on a left-to-right base: the run is reversed into
        					// engOrgBuf and copied forward, so e1 A1 A2 e2 comes out as e1 A2 A1
        					// e2.
        					byte[] engOrgBuf = new byte[bb.limit()];
    						for(int j = (bb.limit() - 1); (bb.hasRemaining() && (j >= 0)); j--) {
    							engOrgBuf[j] = bb.get();
    						}
        					for(int k = 0; k < engOrgBuf.length; k++) {
        						result[engWriteIndex] = engOrgBuf[k];
        						engWriteIndex++;
        					}
        				}
        				bb.clear();
        				bb.put(inValue[i]);
        				
    				} else {
    					//byteBufferからそのまま書き出しテーブルへ退避
    					bb.flip();
        				// Left-to-right run on an Arabic base: it is reversed into engOrgBuf and
        				// then written leftward from the cursor. The two reversals cancel, so the
        				// run keeps its order while sitting left of everything written so far.
        				if(arabInfo.treatAsArabic) {
        					byte[] engOrgBuf = new byte[bb.limit()];
    						for(int j = (bb.limit() - 1); (bb.hasRemaining() && (j >= 0)); j--) {
    							engOrgBuf[j] = bb.get();
    						}
    						
    						for(int k = 0; k < engOrgBuf.length; k++) {
        						arabWriteIndex--;
        						result[arabWriteIndex] = engOrgBuf[k];
        					}
        				} else {
        					// Left-to-right run on a left-to-right base is copied as is.
        					while(bb.hasRemaining()) {
        						result[engWriteIndex] = bb.get();
        						engWriteIndex++;
        					}
        				}
        				bb.clear();
        				bb.put(inValue[i]);
    				}
    			}
        		// copy fills the existing record rather than sharing a reference, so curCodeInfo
        		// can be overwritten for the next byte without changing preCodeInfo.
        		preCodeInfo.copy(curCodeInfo);
    		}

        	//残りのバッファを書き出し
    		bb.flip();
    		// The last run is still in the buffer after the loop. It is flushed by the same four
    		// cases, chosen by the direction of the final byte and the base.
    		if(bb.hasRemaining()) {
    			if(preCodeInfo.treatAsArabic) {
        			if(arabInfo.treatAsArabic) {
    					while(bb.hasRemaining()) {
    						arabWriteIndex--;
    						result[arabWriteIndex] = bb.get();
    					}
    				} else {
    					byte[] engOrgBuf = new byte[bb.limit()];
						for(int j = (bb.limit() - 1); (bb.hasRemaining() && (j >= 0)); j--) {
							engOrgBuf[j] = bb.get();
						}
						
						for(int k = 0; k < engOrgBuf.length; k++) {
    						result[engWriteIndex] = engOrgBuf[k];
    						engWriteIndex++;
    					}
					}
        			
					bb.clear();
				} else {
					if(arabInfo.treatAsArabic) {
						byte[] engOrgBuf = new byte[bb.limit()];
						for(int j = (bb.limit() - 1); (bb.hasRemaining() && (j >= 0)); j--) {
							engOrgBuf[j] = bb.get();
						}
						
						for(int k = 0; k < engOrgBuf.length; k++) {
    						arabWriteIndex--;
    						result[arabWriteIndex] = engOrgBuf[k];
    					}
        			} else {
						while(bb.hasRemaining()) {
    						result[engWriteIndex] = bb.get();
    						engWriteIndex++;
    					}
					}
        			bb.clear();
				}
    		}
        	
    		
        	return result;
        }
        
        /**
         * A character qualifies if it is in the Arabic form range, has a CP864BaseTbl row, or is
         * U+FE8A, which has only a split-table row.
         */
        private static boolean isCasioArabicConvertCode(char ch) {
        	return (isArabicFormCode(ch)) ? true : (CP864BaseTbl.containsKey(ch) || ch == 0xfe8a);
        }
        
    	/**
    	 * 
    	 * 指定された文字が範囲内の文字かどうか判定
    	 *
    	 * @param ch 判定したい文字コード
    	 * @param startCode 範囲開始文字コード
    	 * @param endCode 範囲終了文字コード
    	 * @return true : 範囲内の文字 / false : 範囲外の文字
    	 */
		private static boolean containsCode(char ch, char startCode, char endCode) {
	    	// Both bounds are inclusive.
	    	return ((startCode <= ch) && (ch <= endCode));
	    }
		
		/**
		 * Swaps each opening bracket with its closing partner, and the bytes 0x97 and 0x98 with
		 * each other, so pairs still face each other after a right-to-left run is reversed; all
		 * other bytes pass through. The character case labels are constants that fit in a byte, so
		 * they compare directly against the signed input.
		 */
		private static byte swapParen(byte inCode) {
			switch(inCode) {
				case '(':
					inCode = 0x29;
					break;
				case ')':
					inCode = 0x28;
					break;
				case '>':
					inCode = 0x3C;
					break;
				case '<':
					inCode = 0x3E;
					break;
				case '[':
					inCode = 0x5D;
					break;
				case ']':
					inCode = 0x5B;
					break;
				case '{':
					inCode = 0x7D;
					break;
				case '}':
					inCode = 0x7B;
					break;
				case (byte)0x97:
					inCode = (byte)0x98;
					break;
				case (byte)0x98:
					inCode = (byte)0x97;
					break;
				default: break;
			}
			return inCode;
		}
		
    	/**
    	 * Mutable direction record reused for every byte in convertRTLArabic; copy moves the
    	 * fields into an existing instance instead of creating a new one.
    	 */
    	private static class CP864CodeStatus implements Cloneable {
    		public CP864Type type = CP864Type.CNTL;
    		public boolean treatAsArabic = false;
    		
    		public CP864CodeStatus() {};
    		
    		public void copy(CP864CodeStatus source) {
    			// Sets this.type to source.type whenever source.type is one of the enum values; a
    			// null source type would leave this.type unchanged.
    			for(CP864Type type : CP864Type.values()) {
    				if(source.type == type) {
    					this.type = type;
    				}
    			}
    			
    			// Same effect as assigning source.treatAsArabic directly.
    			if(source.treatAsArabic) {
    				this.treatAsArabic = true;
    			} else {
    				this.treatAsArabic = false;
    			}
    		}
    	}
    }

}
