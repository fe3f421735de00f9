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
    public static List addAll(List first, List second) {
        // Mutates and returns first itself; raw types skip element checks.
        first.addAll(second);
        return first;
    }
}
