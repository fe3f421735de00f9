/*
 * Validated paging input; getPage builds a MyBatis-Plus Page, and clazz only sets its element
 * type.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 分页请求, pageNum starts at 1
 */
@Data
public class PageRequest {

    @NotNull
    @Min(1)
    private Integer pageNum;

    @NotNull
    @Min(1)
    private Integer pageSize;

    public <T> Page<T> getPage(Class<T> clazz) {
        return new Page<>(pageNum, pageSize);
    }
}
