/*
 * Small helpers for strings and float arrays. They trim text, also dropping non-breaking spaces,
 * parse comma-separated floats and copy float arrays. They also turn stored titles into display
 * text through the launcher's string resources. getDisplayTitle needs a running Launcher and falls
 * back to empty strings when resources are missing or formatting fails.
 */
package com.huawei.android.launcher.utils.string;

import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;

import java.util.IllegalFormatException;

public class StringUtils {
    // 去除字符串头尾处的空白字符及不换行空格
    public static String trim(String val) {
        if (val == null) {
            return val;
        }
        char[] value = val.toCharArray();
        int len = value.length - 1;
        int st = 0;
        while ((st <= len) && (value[st] <= ' ' || value[st] == (char) 160)) {
            st++;
        }
        while ((st <= len) && (value[len] <= ' ' || value[len] == (char) 160)) {
            len--;
        }
        // When nothing was removed, the same instance is returned.
        return ((st == 0) && (len == value.length - 1)) ? val : new String(value, st, len - st + 1);
    }
    // 字符串转为数字阵列
    public static float[] stringToFloatArr(String str) {
        float[] floatArr;
        if (TextUtils.isEmpty(str)) {
            Logger.info("StringUtils", "stringToFloatArr -> str is null");
            return new float[0];
        }
        // Example: "1.5,2" gives {1.5f, 2f}. A token that does not parse, such as the empty one in
        // "1,,2", makes the whole result empty.
        String[] strArr = str.split(",");
        floatArr = new float[(strArr.length)];
        try {
            for (int i = 0; i < strArr.length; i++) {
                floatArr[i] = Float.parseFloat(strArr[i]);
            }
        } catch (NumberFormatException e) {
            Logger.warn("StringUtils", "stringToFloatArr -> Para NumberFormatException");
            return new float[0];
        }
        return floatArr;
    }
    // 复制阵列方法
    public static float[] getArrCopies(float[] nums) {
        // Null yields an empty array; otherwise the result is a new array with the same values, so
        // changes to the copy do not reach nums.
        if (nums == null) {
            Logger.info("StringUtils", "getArrCopies -> nums is null");
            return new float[0];
        }
        int len = nums.length;
        float[] values = new float[len];
        System.arraycopy(nums, 0, values, 0, len);
        return values;
    }

    /**
     * 获取真实的字符串
     * 如果字符串为aaa+++bbb+++ccc++++xxx格式，则按资源表中aaa、bbb、ccc对应的字符串格式化文件夹名；
     * 如果字符串以@string/开头，则返回对应的字符串资源。
     *
     * @param str 初始的字符串
     * @return 翻译后的字符串
     */
    public static String getDisplayTitle(String str) {
        // Without a launcher instance, or with an empty input, the title is "".
        Launcher mLauncher = Launcher.getLauncher();
        if (null == mLauncher || TextUtils.isEmpty(str)) {
            Logger.warn("StringUtils", "getDisplayTitle error");
            return "";
        }
        // Only the text before the first "++++" is searched for "+++"; a title with "++++" but no
        // "+++" before it falls through to the @string check.
        if (str.contains("++++")) {
            String type = str.substring(0, str.indexOf("++++"));
            if (type.contains("+++")) {
                return getTypeFolderName(str, mLauncher, type);
            }
        }
        if (!str.startsWith("@string/")) {
            return str;
        }
        // getIdentifier gives 0 for an unknown name, and getStringById then returns "".
        return getStringById(
            // 获取@string/名字所对应的字符串资源id
            mLauncher.getResources().getIdentifier(str.replace("@string/", ""),
                "string", mLauncher.getPackageName()),
            mLauncher);
    }

    /**
     * Example: "a+++b+++c++++Work" splits the type "a+++b+++c" into a, b and c, then formats
     * resource a with b and c as arguments. With fewer than three names, or any name that does not
     * resolve, it returns the text after "++++", here "Work".
     */
    private static String getTypeFolderName(String str, Launcher mLauncher, String type) {
        String[] string = type.split("\\+\\+\\+"); // 按+++分割出各资源名
        String BEGIN_GENDER = "+++";
        if (string.length < 3) {
            // The index of "++++" plus 3 plus 1 skips all four plus signs.
            return str.substring(str.indexOf("++++") + BEGIN_GENDER.length() + 1);
        }
        int origContentResid = mLauncher.getResources().getIdentifier(
            string[0], "string", "com.huawei.android.launcher");
        int firstTopLineTextResid = mLauncher.getResources().getIdentifier(
            string[1], "string", "com.huawei.android.launcher");
        int secondTopLineTextResid = mLauncher.getResources().getIdentifier(
            string[2], "string", "com.huawei.android.launcher");
        if (origContentResid <= 0 || firstTopLineTextResid <= 0 || secondTopLineTextResid <= 0) {
            return str.substring(str.indexOf("++++") + BEGIN_GENDER.length() + 1);
        }
        try {
            // A template that cannot be filled with the two strings, such as one needing a third
            // argument, throws IllegalFormatException and yields "".
            return String.format(getStringById(origContentResid, mLauncher),
                getStringById(firstTopLineTextResid, mLauncher),
                getStringById(secondTopLineTextResid, mLauncher));
        } catch (IllegalFormatException e) {
            return "";
        }
    }

    /**
     * Returns "" when resId resolves to no string, including 0.
     */
    private static String getStringById(int resId, Launcher mLauncher) {
        try {
            return mLauncher.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
