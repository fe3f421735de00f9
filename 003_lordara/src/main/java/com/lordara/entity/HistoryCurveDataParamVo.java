package com.lordara.entity;

import lombok.Data;

/**
 * 极值分析查询条件; start and end are time strings read as Asia/Shanghai wall time (InfluxUtil.strToDate), db is filled in by the service
 */
@Data
public class HistoryCurveDataParamVo {

    private Integer areaId;

    private String start;

    private String end;

    private String db;

    /**
     * Ia, P, PF; any other value orders by loop id
     */
    private String orderField;

    private Boolean reverse;

    private Integer page;

    private Integer size;
}
