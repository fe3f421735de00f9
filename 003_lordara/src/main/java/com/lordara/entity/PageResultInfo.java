/*
 * Chainable page holder: total counts all rows, pages counts all pages, and list holds only the
 * requested page.
 */
package com.lordara.entity;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 内存分页结果
 */
@Data
@Accessors(chain = true)
public class PageResultInfo<T> {

    private Integer pageNum;

    private Integer pageSize;

    private Integer total;

    private Integer pages;

    private List<T> list;
}
