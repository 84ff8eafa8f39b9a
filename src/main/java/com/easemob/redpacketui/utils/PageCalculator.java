/*
 * Ceiling division of an item count by a page size of 12; all three public methods return the same
 * value.
 */
package com.easemob.redpacketui.utils;

/**
 * 按每页 12 条计算页数
 */
public class PageCalculator {
    private static final PageCalculator instance = new PageCalculator();

    public static PageCalculator getInstance() {
        return instance;
    }

    public int calculatePageCount(int total) {
        // Adding 11 rounds up: 0 gives 0, 12 gives 1, 13 gives 2.
        return (total + 11) / 12;
    }

    public int getPageCount(int total) {
        return calculatePageCount(total);
    }

    public int calculatePages(int total) {
        return calculatePageCount(total);
    }
}
