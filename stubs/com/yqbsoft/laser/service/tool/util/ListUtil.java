package com.yqbsoft.laser.service.tool.util;

import java.util.List;

/**
 * Stand-in for the platform's list helper.
 */
public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return null == list || list.isEmpty();
    }
}
