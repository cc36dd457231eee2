/*
 * Checks DiaryUtils: which hashtags it pulls from a message, and how it keeps the history of saved
 * tags. The history is stored through the Robolectric application context, so it persists across
 * saves within a test.
 */
package jp.co.dradania.exconnect.diary.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hashtag rules of a diary message and of the '#' button's history. */
@RunWith(RobolectricTestRunner.class)
public class DiaryUtilsTest {

    @Test
    public void hashtagsEndAtSpaceOrPunctuationAndTakeFullWidthSigns() {
        // A tag ends at a comma, period or space. The full-width ＃ counts as a sign, the body may
        // start with a digit, and a "#" followed by a space yields nothing.
        assertEquals(Arrays.asList("#sale", "＃セール", "#2for1"), DiaryUtils.extractHashtag("Busy! #sale, ＃セール today #2for1. # alone"));
    }

    @Test
    public void historyKeepsTheTwentyNewestWithoutRepeats() {
        Context context = RuntimeEnvironment.getApplication();
        // Twenty-one single-tag saves push the history past its limit of twenty.
        for (int i = 1; i <= 21; i++) {
            DiaryUtils.saveHashTagHistoryList(context, Arrays.asList("#t" + i));
        }
        // Saving tags it already holds adds no copies. The size stays 20, with #t2 oldest and #t21
        // newest, so #t1 is the tag that was dropped.
        DiaryUtils.saveHashTagHistoryList(context, Arrays.asList("#t5", "#t21"));
        assertEquals(20, DiaryUtils.getHashTagHistoryList(context).size());
        assertEquals("#t2", DiaryUtils.getHashTagHistoryList(context).get(0));
        assertEquals("#t21", DiaryUtils.getHashTagHistoryList(context).get(19));
    }
}
