/*
 * Regex helpers that test a whole-string match and extract one capture group.
 */
package com.talleza.player.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Matches {

    /**
     * The whole string must match; on success the matcher is reset and each find() hit logs every
     * group under the server tag before true is returned.
     */
    public static Boolean testMatches(String original, Pattern pattern, String server) {
        Matcher matcher = pattern.matcher(original);
        if (matcher.matches()) {
            matcher.reset();
            while (matcher.find()) {
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    Utilities.log(server + " MATCH i " + i + " " + matcher.group(i));

                }
            }
            return true;
        } else return false;
    }

    /**
     * Returns the requested group of a whole-string match, or "" when there is no match; a group
     * that took no part gives null.
     */
    public static String returnMatch(String original, Pattern pattern, int group) {
        Matcher matcher = pattern.matcher(original);
        if (matcher.matches())
            return matcher.group(group);
        else return "";
    }

}
