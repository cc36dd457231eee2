/*
 * Validates a message with the twitter-text parser and shortens an invalid one from the end, one
 * char at a time, reparsing after each cut until it is valid or empty.
 */
package jp.co.dradania.exconnect.diary.util;

import com.twitter.twittertext.TwitterTextParser;

public class TwitterUtils {

    private TwitterUtils() {
    }

    public static boolean isValidCount(String message) {

        return TwitterTextParser.parseTweet(message).isValid;
    }

    public static String getTrimMessage(String message) {

        // 有効な長さになるまで末尾から1文字ずつ削る
        while (!message.isEmpty() && !isValidCount(message)) {
            StringBuilder builder = new StringBuilder(message);
            builder.deleteCharAt(message.length() - 1);
            message = builder.toString();
        }

        return message;
    }
}
