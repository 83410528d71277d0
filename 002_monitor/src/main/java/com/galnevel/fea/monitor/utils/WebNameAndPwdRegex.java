/*
 * Checks a username and password from a web client and returns an HttpStrResp holding a Chinese
 * message and a pass flag. Rules run in a fixed order and the first failure decides the message:
 * empty username, empty password, length 8 to 128, no character in U+4E00 to U+9FA5, not equal to
 * the username or its reverse after trimming, then at least three of four character classes. Each
 * class helper runs find() on one precompiled pattern.
 */
package com.galnevel.fea.monitor.utils;

import com.galnevel.fea.monitor.vertx.response.HttpStrResp;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @Description: web客户端用户名与密码规则校验类
 */
public class WebNameAndPwdRegex {
    private static final Logger LOGGER = LogManager.getLogger(WebNameAndPwdRegex.class);

    /**
     * 密码最小长度
     */
    private static final int PWD_MIN_LEN = 8;

    /**
     * 密码最大长度
     */
    private static final int PWD_MAX_LEN = 128;

    /**
     * 汉字字符正则
     */
    private static final String CHINESE_REGEX = "[\u4e00-\u9fa5]";

    /**
     * 数字正则
     */
    private static final String NUM_REGEX = "[0-9]";

    /**
     * 小写字母正则
     */
    private static final String LOWER_REGEX = "[a-z]";

    /**
     * 大写字母正则
     */
    private static final String UPPER_REGEX = "[A-Z]";

    /**
     * 特殊字符正则
     */
    private static final String SPECIAL_CHAR_REGEX = "[^0-9A-Za-z]";


    private static final Pattern CHINESE_REGEX_PATTERN = Pattern.compile(CHINESE_REGEX);

    private static final Pattern NUM_REGEX_PATTERN = Pattern.compile(NUM_REGEX);

    private static final Pattern LOWER_REGEX_PATTERN = Pattern.compile(LOWER_REGEX);

    private static final Pattern UPPER_REGEX_PATTERN = Pattern.compile(UPPER_REGEX);

    private static final Pattern SPECIAL_CHAR_REGEX_PATTERN = Pattern.compile(SPECIAL_CHAR_REGEX);


    private WebNameAndPwdRegex() {
        throw new UnsupportedOperationException("static class");
    }

    /**
     * 检查前端输入的用户名和密码是否符合校验规则
     * 密码复杂度检查：包含数字、大写字母、小写字母、特殊字符中至少三种
     * @param userName 用户名
     * @param pwd  密码
     * @return 校验结果及提示信息，不符合规则时为false，符合规则时为true
     */
    public static HttpStrResp validNameAndPwd(String userName, String pwd) {
        // emptyCheck treats whitespace-only input as empty, so a username of "  " fails here.
        if (CommonUtil.emptyCheck(userName)) {
            LOGGER.info("username is empty");
            return new HttpStrResp("用户名或密码为空", false);
        }

        if (CommonUtil.emptyCheck(pwd)) {
            LOGGER.info("pwd is empty");
            return new HttpStrResp("密码为空", false);
        }

        //密码长度8-128
        if (!validPwdLen(pwd)) {
            // Length counts UTF-16 chars of the untrimmed password, so leading and trailing spaces
            // count toward the 8 to 128 range.
            LOGGER.info("pwd len wrong. len={}", pwd.length());
            return new HttpStrResp("密码长度不符合要求", false);
        }

        //密码不能包含中文
        if (hasChinese(pwd)) {
            LOGGER.info("pwd found chinese.");
            return new HttpStrResp("密码含有中文字符", false);
        }

        //密码不能与用户名相同或reverse与用户名相同
        if (CommonUtil.equalsAfterTrim(pwd, userName)
                || CommonUtil.equalsAfterTrim(pwd, CommonUtil.reverseStr(userName))) {
            // Both sides are trimmed before comparing, so " admin " matches username "admin", and
            // reverseStr turns "admin" into "nimda", which is also refused.
            LOGGER.info("pwd equal userName or reverse(userName)");
            return new HttpStrResp("密码不能与用户名或者颠倒的用户名一致", false);
        }

        //密码复杂度检查 包含数字、大写字母、小写字母、特殊字符 其中3种
        int checkResult = 0;
        // Each class present adds 1, e.g. "abcdEF12" has digits, lower and upper for a score of 3
        // and passes, while "abcdefgh1" scores 2 and fails.
        checkResult += hasNum(pwd) ? 1 : 0;
        checkResult += hasLowerChar(pwd) ? 1 : 0;
        checkResult += hasUpperChar(pwd) ? 1 : 0;
        checkResult += hasSpecialChar(pwd) ? 1 : 0;
        if (checkResult < 3) {
            // The four checks run again only to log which classes were found.
            LOGGER.info("pwd not-compliant. {}, {}, {}, {}",
                    hasNum(pwd), hasLowerChar(pwd), hasUpperChar(pwd), hasSpecialChar(pwd));
            return new HttpStrResp("密码至少包含数字、小写字母、大写字母、特殊字符其中三种", false);
        }

        return new HttpStrResp("新密码校验通过", true);
    }

    /**
     * 判定密码长度是否满足要求
     * @param pwd 密码字符串
     * @return true 密码长度满足要求 false 密码长度不符合要求
     */
    static boolean validPwdLen(String pwd) {
        // Both bounds are inclusive, so lengths 8 and 128 pass.
        return pwd.length() >= PWD_MIN_LEN && pwd.length() <= PWD_MAX_LEN;
    }

    /**
     * 密码中是否包含中文
     * @param pwd 密码字符串
     * @return true 包含中文字符 false 不包含中文字符
     */
    static boolean hasChinese(String pwd) {
        // find() succeeds on the first match anywhere in the string, so one character is enough.
        return CHINESE_REGEX_PATTERN.matcher(pwd).find();
    }

    /**
     * 密码中是否包含数字
     * @param pwd 密码字符串
     * @return true 包含数字 false 不包含数字
     */
    static boolean hasNum(String pwd) {
        return NUM_REGEX_PATTERN.matcher(pwd).find();
    }

    /**
     * 密码中是否包含小写字母
     * @param pwd 密码字符串
     * @return true 包含小写字母 false 不包含小写字母
     */
    static boolean hasLowerChar(String pwd) {
        return LOWER_REGEX_PATTERN.matcher(pwd).find();
    }

    /**
     * 密码中是否包含大写字母
     * @param pwd 密码字符串
     * @return true 包含大写字母 false 不包含大写字母
     */
    static boolean hasUpperChar(String pwd) {
        return UPPER_REGEX_PATTERN.matcher(pwd).find();
    }

    /**
     * 密码中是否包含特殊字符
     * @param pwd 密码字符串
     * @return true 包含特殊字符 false 不包含特殊字符
     */
    static boolean hasSpecialChar(String pwd) {
        // Any char outside ASCII digits and letters counts, including a space or an accented
        // letter, e.g. "password 1" scores digit, lower and special.
        return SPECIAL_CHAR_REGEX_PATTERN.matcher(pwd).find();
    }
}
