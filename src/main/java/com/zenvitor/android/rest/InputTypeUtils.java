/*
 * Classifies a login string as email (1), phone (2), nickname (3) or invalid (0) using regex
 * checks.
 */
package com.zenvitor.android.rest;

import com.zenvitor.android.common.help_classes.StringHelper;

public class InputTypeUtils {


    /**
     * 1, 邮箱
     * 2, 手机号
     * 3, 昵称
     * 0, 无效
     *
     * @param inputTypeStr
     * @return
     */
    public static int detectInputType(String inputTypeStr) {
        int result = 0;

        if (StringHelper.matches("^[-A-Za-z0-9-]+$", inputTypeStr)) {
            result = 3;
        }
        if (StringHelper.matches(".+@.+\\..+", inputTypeStr)) {//邮箱
            result = 1;
        }
        if (StringHelper.matches("^\\d{3,}$", inputTypeStr)) {//手机
            result = 2;
        }
        return result;
    }

    /**
     * 检查合法性
     *
     * @param username
     * @param isGetPassword
     * @return
     */
    public static boolean isValidInput(String username, boolean isGetPassword) {
            // True for any recognised type, that is, any non-zero result.
            int inputType = detectInputType(username);
            return inputType == 1 || inputType == 2 || inputType == 3;
    }

    public static boolean isUsernameOrPhone(String s) {
        int inputType = detectInputType(s);
        return inputType == 3 || inputType == 2;

    }

}
