package com.lordara.entity;

import lombok.Data;

/**
 * 接线图, listed per area in ascending orders
 */
@Data
public class Wiring {

    private Integer areaId;

    private String diagramDesc;

    private Integer fileId;

    private Integer orders;
}
