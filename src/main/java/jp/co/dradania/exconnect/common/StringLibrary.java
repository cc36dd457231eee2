/*
 * Provides static string helpers: lenient number parsing that yields 0 on bad input,
 * bounds-tolerant substring, left padding, a text dump of the current call stack, and three
 * routines that treat single-byte characters as width 1 and all others as width 2. The routines
 * share no state, and they can be called in any order.
 */
package jp.co.dradania.exconnect.common;

/**
 * 文字列処理共通クラス.
 */
public class StringLibrary {
	/**
	 * コンストラクタ.
	 */
    public StringLibrary() {
    }
   
    /**
     * Integerオブジェクト取得.
     * 
     * @param strValue 数字文字列
     * @return intObj
     */
    public static Integer getInteger(String strValue) {
        // Gives 0 for null, empty or non-numeric text, or for values outside int range, because
        // Integer.valueOf throws NumberFormatException for these and the catch replaces it; so the
        // result is never null.
        Integer intObj = 0;
        try {
            intObj = Integer.valueOf(strValue).intValue();
        } catch (Exception e) {
           	//エラーの場合は0を設定する.
            intObj = 0;
        }
        return  intObj;
    }
    
    /**
     * Longオブジェクト取得.
     * 
     * @param strValue 数字文字列
     * @return longObj
     */
    public static Long getLong(String strValue) {
        Long longObj = (long) 0;
        try {
            // Long.parseLong does not allow surrounding spaces, so " 12" gives 0, the same as text
            // that cannot be read as a number.
            longObj = (long)Long.parseLong(strValue);
        } catch (Exception e) {
           	//エラーの場合は0を設定する.
            longObj = (long) 0;
        }
        return  longObj;
    }
   
    /**
     * 文字列切り取り.
     * 
     * @param strInput 入力文字列
     * @param beginIndex 切り取り開始文字位置
     * @param endIndex 切り取り終了文字位置
     * @return retStr
     */
    public static String substring(String strInput, int beginIndex, int endIndex) {
        String retStr = "";
        // strInput must not be null, because length() runs outside the try. An endIndex beyond the
        // text is clamped, so substring("abc", 1, 10) returns "bc".
        int leng = strInput.length();
        if (endIndex > leng) {
            endIndex = leng;
        }
        
        // An empty or reversed range returns "" before substring is called. A negative beginIndex
        // makes substring throw, and the catch then returns "".
        if (beginIndex >= endIndex) {
        	return retStr;
        }
        try {
	        retStr = strInput.substring(beginIndex, endIndex);
        } catch (Exception ex) {
	       	//エラーの場合は空白を返す.
	        retStr = "";
        }
        return retStr;
    }
   
    /**
     * 文字列切り取り.
     * 
     * @param strInput 入力文字列
     * @param endIndex 切り取り終了文字位置
     * @return retStr
     */
    public static String substring(String strInput, int endIndex) {
    	return StringLibrary.substring(strInput, 0, endIndex);
    }

    /**
     * 有効データ判定.
     * 
     * @param strData 判定データ
     * @return 判定結果
     */
    public static boolean isValidData(String strData) {
        // Only null and "" are invalid; a string of spaces counts as valid.
        if (strData == null) {
        	return false;
        }
        if (strData.length() == 0) {
        	return false;
        }
        return true;
    }
    
    /**
     * 左からの文字埋め編集
     * 
     * @param str 編集対象文字
     * @param n 文字数
     * @param ch 文字
     */
    public static String fillCharLeft(String str, int n, char ch)  {
    	// With n <= 0 the input is returned as is, even when it is null.
    	if (n <= 0) {
    		return str;
    	}
    	int peddingSize;
    	// Text at least n long keeps its rightmost n characters: fillCharLeft("12345", 3, '0')
    	// gives "345". Shorter text is padded on the left: ("42", 5, '0') gives "00042".
    	if (n <= str.length()) {
        	return str.substring(str.length() - n);
    	} else {
    		peddingSize = n - str.length();
    	}
        char[] charArr = new char[peddingSize];
        for (int i = 0; i < peddingSize; i++) {
            charArr[i] = ch;
        }
        return (new String(charArr)).concat(str);
    }

    /**
     * スタックトレース編集
     */
    public static String stackTrace()  {
	    StringBuilder stringBuilder = new StringBuilder();
	    StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
	
	    boolean startDump = false;
	
	    // Frames are appended only after the frame for this method has been seen, so the dump
	    // starts at the caller.
	    for (StackTraceElement element : stackElements) {
	        if (startDump) {
	            if (stringBuilder.length() > 0) {
	                stringBuilder.append("\n");
	            }
	            stringBuilder.append(element.toString());
	        }
	
	        String clazz = element.getClassName();
	        String method = element.getMethodName();
	
	        // A matched framework frame is itself appended before the loop breaks, because the
	        // append runs ahead of this check.
	        if (clazz.equals("jp.co.dradania.exconnect.common.StringLibrary") && method.equals("stackTrace")) {
	            startDump = true;
	        } else if (clazz.equals("android.app.ActivityThread") && method.equals("main")
	                || clazz.equals("android.os.Looper") && method.equals("loop")) {
	            break;  // システムのフレームに達したら終了
	        }
	    }
	
	    return stringBuilder.toString();
    }

    /**
     * 半角文字列を書き出し先サイズにカットする.(半角文字、半角記号、半角カナは 1 文字)
     * @param data 文字列
     * @param limit サイズ
     * @return 変換後の文字列
     */
    public static String getCharZenkakuHankaku(String data, int limit)
    {
        if (data == null)
        {
            return null;
        }
        char[] charData = data.toCharArray();
        if (charData == null)
        {
            return null;
        }
        char[] newData = new char[charData.length];
        int count = 0;
        int total = 0;
        for (int i = 0; i < charData.length; i++)
        {
            // Width 1 covers every char up to '~' (control characters included), U+00A5, U+203E
            // and the halfwidth katakana block U+FF61 to U+FF9F. Every other char has width 2.
            if ((charData[i] <= '~') || (charData[i] == '\u00a5') || (charData[i] == '\u203e')
                || ((charData[i] >= '\uff61') && (charData[i] <= '\uff9f')))
            {
                total += 1;
            } else
            {
                total += 2;
            }
            // Input is cut before the first character that would push the total over limit: "aあb"
            // with limit 2 gives "a". A limit of 0 or less gives "".
            if (total > limit)
            {
                break;
            }
            newData[i] = charData[i];
            count++;
        }
        return String.valueOf(newData, 0, count);
    }
    
    /**
     * 半角文字列の長さを取得する.(半角文字、半角記号、半角カナは 1 文字)
     * @param data 文字列
     * @return 半角文字数
     */
    public static int getCharZenkakuHankakuSize(String data)
    {
        if (data == null)
        {
            return 0;
        }
        char[] charData = data.toCharArray();
        if (charData == null)
        {
            return 0;
        }
        char[] newData = new char[charData.length];
        int total = 0;
        for (int i = 0; i < charData.length; i++)
        {
            // Uses the same width rule as getCharZenkakuHankaku, so "aあb" measures 4.
            if ((charData[i] <= '~') || (charData[i] == '\u00a5') || (charData[i] == '\u203e')
                || ((charData[i] >= '\uff61') && (charData[i] <= '\uff9f')))
            {
                total += 1;
            } else
            {
                total += 2;
            }
        }
        return total;
    }

    
    /**
     * 半角文字列を書き出し先サイズに変換する.(半角文字、半角カナ以外の文字は半角空白文字２文字に置き換え)
     * @param data 文字列
     * @param limit サイズ
     * @return 変換後の文字列
     */
    public static String convertCharacter(String data,int limit) {
		if (data == null) {
			return null;
		}
		
        char[] charData = data.toCharArray();
        if (charData==null)
        {
            return null;
        }		
		
        StringBuffer result = new StringBuffer();
        
        int cnt= 0;
        for (int i=0; i < charData.length; i++) {
        	char c = charData[i];
        	
        	// Unlike the width rule above, control characters and U+00A5 are not kept; they are
        	// replaced by two spaces.
        	if(' ' <= c && c <= '~'
        	|| '\uff61' <= c && c <= '\uff9f') {
        		result.append(c);
        		cnt++;
        	} else {
        	    cnt = cnt+2;
        	    result.append(' ');
        	    result.append(' ');
        	 }
        	// When a two-space replacement crosses the limit, only part of it is kept: "abあ" with
        	// limit 3 gives "ab " (cnt goes from 4 down to 3). A negative limit gives "".
        	if(limit < cnt) {
        		cnt = Math.max(limit, 0);
        		break;
        	}
        }
	
        // cnt equals the length of result, since each step appends as many chars as it counts,
        // and is cut back to the limit when the limit is crossed.
        return String.valueOf(result.toString().toCharArray(), 0, cnt);
    }    
    
}
