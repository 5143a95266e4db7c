package com.yqbsoft.laser.service.tool.util;

/**
 * Stand-in for the platform's string helper.
 */
public class StringUtils {

    public static boolean isBlank(Object value) {
        return null == value || value.toString().trim().isEmpty();
    }
}
