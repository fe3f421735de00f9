/*
 * Page envelope filled by PageUtils from an IPage; content holds only the current page's records.
 */
package com.lordara.util;

import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PageResult {

    private long pageNum;

    private long pageSize;

    private long totalSize;

    private long totalPages;

    private List<?> content;
}
