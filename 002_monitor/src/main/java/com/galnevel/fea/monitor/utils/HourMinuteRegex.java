package com.galnevel.fea.monitor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description: 小时分钟常用正则校验
 */
public class HourMinuteRegex {
    /**
     * 小时正则
     * 00-23
     */
    private static final String HOUR_REGEX = "^([0-9]|[0-1][0-9]|2[0-3])$";

    /**
     * 分钟正则
     * 00-59
     */
    private static final String MINUTE_REGEX = "^([0-9]|[0-5][0-9])$";


    private static final Pattern HOUR_PATTERN = Pattern.compile(HOUR_REGEX);

    private static final Pattern MINUTE_PATTERN = Pattern.compile(MINUTE_REGEX);

    private HourMinuteRegex() {
        throw new UnsupportedOperationException("static class");
    }

    /**
     * 合法小时校验
     * @param hour 待校验的小时
     * @return true 合法 false 不合法
     */
    public static boolean legalHour(String hour) {
        // Blank input is rejected before matching; surrounding whitespace is trimmed, so " 9 " is
        // valid.
        if (CommonUtil.emptyCheck(hour)) {
            return false;
        }

        Matcher hourMatcher = HOUR_PATTERN.matcher(hour.trim());
        // With the anchors, find requires the whole trimmed string to match.
        return hourMatcher.find();
    }

    /**
     * 合法小时对校验
     * @param hour1 待校验的小时1
     * @param hour2 待校验的小时2
     * @return true 合法 false 不合法
     */
    public static boolean legalHour(String hour1, String hour2) {
        // Either value being blank makes the pair invalid.
        if (CommonUtil.emptyCheck(hour1, hour2)) {
            return false;
        }

        Matcher hourMatcher1 = HOUR_PATTERN.matcher(hour1.trim());
        Matcher hourMatcher2 = HOUR_PATTERN.matcher(hour2.trim());

        return hourMatcher1.find()
                && hourMatcher2.find();
    }

    /**
     * 分钟校验
     * 00-59
     * @param minute 待校验的分钟
     * @return true 合法 false 不合法
     */
    public static boolean legalMinute(String minute) {
        if (CommonUtil.emptyCheck(minute)) {
            return false;
        }

        Matcher minuteMatcher = MINUTE_PATTERN.matcher(minute.trim());
        return minuteMatcher.find();
    }

    /**
     * 合法分钟对校验
     * @param minute1 待校验的分钟1
     * @param minute2 待校验的分钟2
     * @return true 合法 false 不合法
     */
    public static boolean legalMinute(String minute1, String minute2) {
        if (CommonUtil.emptyCheck(minute1, minute2)) {
            return false;
        }

        Matcher minuteMatcher1 = MINUTE_PATTERN.matcher(minute1.trim());
        Matcher minuteMatcher2 = MINUTE_PATTERN.matcher(minute2.trim());

        return minuteMatcher1.find()
                && minuteMatcher2.find();
    }
}
