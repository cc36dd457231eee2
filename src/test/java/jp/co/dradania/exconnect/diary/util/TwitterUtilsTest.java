/*
 * Checks TwitterUtils' weighted count: 280 ASCII letters or 140 '日' pass, 141 '日' fail, and
 * trimming 150 '日' leaves exactly 140.
 */
package jp.co.dradania.exconnect.diary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The message counter's limit: Twitter's weighted length, where a Japanese character counts twice. */
public class TwitterUtilsTest {

    private static String repeat(char c, int n) {
        // A new char array is all '\0', so replacing '\0' gives n copies of c.
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void japaneseCountsDoubleAndTheTweetIsCutToFit() {
        assertTrue(TwitterUtils.isValidCount(repeat('a', 280)));
        assertTrue(TwitterUtils.isValidCount(repeat('日', 140)));
        assertFalse(TwitterUtils.isValidCount(repeat('日', 141)));
        assertEquals(repeat('日', 140), TwitterUtils.getTrimMessage(repeat('日', 150)));
    }
}
