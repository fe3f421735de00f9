/*
 * Body of the paged alarm detail routes, which post page, size and a project or area id.
 */
package com.lordara.entity;

import lombok.Data;

/**
 * 报警详情分页查询条件
 */
@Data
public class AlarmInfoDetailParamVo {

    private Integer page;

    private Integer size;

    private Integer offset;

    private Integer projectId;

    private Integer areaId;
}
