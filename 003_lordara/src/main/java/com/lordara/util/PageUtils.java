/*
 * Copies the paging numbers and records of an IPage into a PageResult. For example, 9 rows with
 * size 4 at page 3 give totalPages 3 and one record.
 */
package com.lordara.util;

import com.baomidou.mybatisplus.core.metadata.IPage;

public class PageUtils {

    public static PageResult getPageResult(IPage<?> page) {
        PageResult pageResult = new PageResult();
        pageResult.setPageNum(page.getCurrent());
        pageResult.setPageSize(page.getSize());
        pageResult.setTotalSize(page.getTotal());
        pageResult.setTotalPages(page.getPages());
        pageResult.setContent(page.getRecords());
        return pageResult;
    }
}
