/*
 * String helpers that capitalise a word, compare dotted version strings and strip one literal HTML
 * tag pair.
 */
package com.alvemex.Helpers;

import java.util.regex.Pattern;

public class StringUtils {

    public static String capitalize(String word) {
        // word must be non-empty; substring(0, 1) throws on an empty string.
        return word.substring(0, 1).toUpperCase() + word.substring(1);
    }

    /**
     * Each part is left-padded with spaces to width 4 and the results are compared as text, so
     * 1.10 against 1.9 compares "  10" with "   9" and 1.10 is greater. Only the sign of the
     * result matters.
     */
    public static Integer compareVersions(String str1, String str2) {
        String s1 = normalisedVersion(str1);
        String s2 = normalisedVersion(str2);
        return s1.compareTo(s2);
    }

    public static String normalisedVersion(String version) {
        return normalisedVersion(version, ".", 4);
    }

    public static String normalisedVersion(String version, String sep, int maxWidth) {
        // LITERAL makes the separator match as plain text, so "." matches only a dot.
        String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
        StringBuilder sb = new StringBuilder();
        for (String s : split) {
            sb.append(String.format("%" + maxWidth + 's', s));
        }
        return sb.toString();
    }

    public static String removeHTMLTag(String message, String tag) {
        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";

        return message.replace(startTag, "").replace(endTag, "");
    }
}
