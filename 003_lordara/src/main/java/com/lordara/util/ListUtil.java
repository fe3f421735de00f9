package com.lordara.util;

import java.util.List;

/**
 * 用于list
 */
public class ListUtil {
    /**
     * !!!注意是改变了 first
     *
     * @param first
     * @param second
     */
    public static <T> List<T> addAll(List<T> first, List<T> second) {
        // Mutates and returns first itself.
        first.addAll(second);
        return first;
    }
}
