/*
 * True for null or zero length; a string of spaces is not empty.
 */
package kd.di.aiqia.common.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 判断字符串是否为 null 或空串
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
