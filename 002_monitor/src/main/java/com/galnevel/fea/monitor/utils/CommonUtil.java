package com.galnevel.fea.monitor.utils;

import com.galnevel.fea.monitor.GatewayMonitorConstant;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.quartz.CronExpression;

/**
 * @Description: 一些通用工具方法类
 */
public class CommonUtil {
    private static final Logger LOGGER = LogManager.getLogger(CommonUtil.class);
    private static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_DAY_FORMAT = "yyyyMMdd";
    private static final String COMMA = ",";
    private static final String UNDERLINE = "_";
    /**
     * Gson is thread-safe, so one shared instance serves every call.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private CommonUtil() {
        throw new UnsupportedOperationException("static class");
    }

    /**
     * 格式化当前时间
     * @return String 当前时间格式化之后的结果 yyyy-MM-dd HH:mm:ss
     */
    public static String formatNowTime() {
        // A new SimpleDateFormat per call, because the class is not thread-safe and must not be
        // cached in a static field.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
        return sdf.format(new Date());
    }

    /**
     * @return String 当前日期格式化之后的结果 yyyyMMdd
     */
    public static String formatNowDay() {
        // Goes through the format-taking overload, so the day string is only date digits, e.g.
        // "20240131"-shaped with no separators.
        return formatNowTime(DEFAULT_DAY_FORMAT);
    }

    /**
     * 按照指定的时间格式化日期
     * @param dateTime 要被格式化的日期
     * @param format 指定的格式
     * @return String 格式化后的结果
     */
    public static String formatDate(Date dateTime, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(dateTime);
    }

    /**
     * 格式化当前时间
     * @param format 时间格式
     * @return String 当前时间格式化之后的结果
     */
    public static String formatNowTime(String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    /**
     * 字符串是否为空检查
     * 1. str == null
     * 2. str.trim().isEmpty()
     * @param str 待检测的字符串
     * @return true 为空 false 非空
     */
    public static boolean emptyCheck(String str) {
        // Whitespace-only strings count as empty, so "  " returns true.
        return null == str || str.trim().isEmpty();
    }

    /**
     * 多个字符串是否存在为空的检查
     * 1. str == null
     * 2. str.trim().isEmpty()
     * @param strList 待检测的字符串
     * @return true 存在空字符串 false 不存在空字符串
     */
    public static boolean emptyCheck(String ... strList) {
        // Short-circuits on the first null or blank element; an empty varargs array yields false.
        // Passing a null array itself throws on the loop.
        for (String str : strList) {
            if (CommonUtil.emptyCheck(str)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 空list检查
     * @param list 待检测的list
     * @return true 为空 false 非空
     */
    public static boolean emptyCheck(List<?> list) {
        return null == list || list.isEmpty();
    }

    /**
     * 字符串去除首尾空格后是否相等
     * @param str1 字符串1
     * @param str2 字符串2
     * @return true 相等 false 不相等
     */
    public static boolean equalsAfterTrim(String str1, String str2) {
        // Two nulls are equal, one null is never equal to a non-null string; only leading and
        // trailing whitespace is ignored.
        return (str1 == null && str2 == null)
                || (str1 != null && str2 != null && str1.trim().equals(str2.trim()));
    }

    /**
     * 字符串去除首尾空格后忽略大小写是否相等
     * @param str1 字符串1
     * @param str2 字符串2
     * @return true 相等 false 不相等
     */
    public static boolean equalsIgnoreCaseAfterTrim(String str1, String str2) {
        return (str1 == null && str2 == null)
                || (str1 != null && str2 != null && str1.trim().equalsIgnoreCase(str2.trim()));
    }

    /**
     * 字符串反转
     * @param str 待反转的字符串
     * @return 反转之后的字符串
     */
    public static String reverseStr(String str) {
        // Null and blank strings are returned unchanged, so reversing "  " gives "  ".
        if (emptyCheck(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str);
        // Reverses by UTF-16 char order, with surrogate pairs kept intact by
        // StringBuilder.reverse.
        return sb.reverse().toString();
    }

    /**
     * 转换为json格式的字符串
     * @param json 需要被转为字符串的payload
     * @return json字符串
     */
    public static String toJson(Object json) {
        return GSON.toJson(json);
    }

    /**
     * json字符串解析为对象
     * @param jsonStr json字符串
     * @param typeOfT 目标对象class type
     * @return json解析之后的对象
     */
    public static <T> T fromJson(String jsonStr, Type typeOfT) {
        return GSON.fromJson(jsonStr, typeOfT);
    }

    /**
     * 生成随机int
     * @param origin 最小值，包含
     * @param bound 最大值，包含
     * @return 随机int值
     */
    public static int randomInt(int origin, int bound) {
        // Both ends are inclusive: randomInt(1, 3) returns 1, 2 or 3. bound equal to
        // Integer.MAX_VALUE overflows the +1 and makes nextInt throw.
        return ThreadLocalRandom.current().nextInt(origin, bound + 1);
    }

    /**
     * 字符串list以逗号作为连接符的拼接
     * @param elements 待合并的字符串list
     * @return 以逗号连接之后的字符串
     */
    public static String joinStrWithComma(List<String> elements) {
        // Null and empty lists both give "", so the output cannot tell them apart.
        if (CommonUtil.emptyCheck(elements)) {
            return "";
        }

        return String.join(COMMA, elements);
    }

    /**
     * 以逗号为分隔符的字符串拆分为list
     * @param str 待拆分的字符串
     * @return 拆分之后的字符串list
     */
    public static List<String> splitStrWithComma(String str) {
        if (CommonUtil.emptyCheck(str)) {
            return new ArrayList<>();
        }

        // The returned list is fixed-size, so add or remove on it throws. Parts are not trimmed,
        // and trailing empty parts are dropped by split, so "a,b," gives [a, b].
        return Arrays.asList(str.split(COMMA));
    }

    /**
     * 字符串以下划线作为连接符的拼接
     * @param elements 待合并的字符串
     * @return 以下划线连接之后的字符串
     */
    public static String joinStrWithUnderline(String ... elements) {
        // A null element inside the array is joined as the text "null".
        if (null == elements || 0 == elements.length) {
            return "";
        }

        return String.join(UNDERLINE, elements);
    }

    /**
     * 有效cron表达式判定
     * @param cron 待判定的字符串
     * @return true cron不为空且有效
     *         false cron为空或非法
     */
    public static boolean legalCron(String cron) {
        // The blank check runs first so the cron parser never sees null or whitespace-only input.
        return !emptyCheck(cron) && CronExpression.isValidExpression(cron);
    }

    /**
     * 合法时间区间校验.
     * 当天的时间范围
     * @param beginHour 开始小时
     * @param beginMinute 开始分钟
     * @param endHour 结束小时
     * @param endMinute 结束分钟
     * @return false 不合法
     */
    public static boolean validTimeRegion(String beginHour, String beginMinute, String endHour, String endMinute) {
        // Regex checks come before parseInt, so the parse calls below cannot throw for input that
        // reaches them.
        if (!(HourMinuteRegex.legalHour(beginHour)
                && HourMinuteRegex.legalHour(endHour)
                && HourMinuteRegex.legalMinute(beginMinute)
                && HourMinuteRegex.legalMinute(endMinute))) {
            LOGGER.warn("invalid param. {}:{} {}:{}", beginHour, beginMinute, endHour, endMinute);
            return false;
        }

        // The strings may carry surrounding spaces that the regex check trimmed away; parseInt
        // fails on those and throws.
        int bHour = Integer.parseInt(beginHour);
        int bMinute = Integer.parseInt(beginMinute);
        int eHour = Integer.parseInt(endHour);
        int eMinute = Integer.parseInt(endMinute);
        // Begin must be strictly earlier than end on the same day, so 10:00-10:00 and ranges
        // crossing midnight such as 23:00-01:00 are rejected.
        if (!(bHour < eHour)
                && !(bHour == eHour && bMinute < eMinute)) {
            LOGGER.warn("invalid region. begin {}:{} end {}:{}", beginHour, beginMinute, endHour, endMinute);
            return false;
        }

        return true;
    }

    /**
     * 指定区间判定，判定当前时间在这个区间内
     * 当天的时间范围
     * @param beginHour 开始小时
     * @param beginMinute 开始分钟
     * @param endHour 结束小时
     * @param endMinute 结束分钟
     * @return 是否在区间内
     */
    public static boolean inTimeRegion(String beginHour, String beginMinute, String endHour, String endMinute) {
        // An invalid or reversed region is treated as "not in region" rather than an error.
        if (!validTimeRegion(beginHour, beginMinute, endHour, endMinute)) {
            return false;
        }

        int bHour = Integer.parseInt(beginHour);
        int bMinute = Integer.parseInt(beginMinute);
        int eHour = Integer.parseInt(endHour);
        int eMinute = Integer.parseInt(endMinute);

        LocalTime dt = LocalTime.now();
        int currentHour = dt.getHour();
        int currentMinute = dt.getMinute();
        // Minutes since midnight: 14:05 becomes 14*60+5 = 845. Seconds are ignored, so the whole
        // end minute still counts.
        int sumMinute = currentHour * GatewayMonitorConstant.HOUR_TO_MINUTE + currentMinute;

        // Both bounds are inclusive; for 09:30-11:00 the range is 570 to 660.
        return bHour * GatewayMonitorConstant.HOUR_TO_MINUTE + bMinute <= sumMinute
                && sumMinute <= eHour * GatewayMonitorConstant.HOUR_TO_MINUTE + eMinute;
    }
}
