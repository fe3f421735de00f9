package com.lordara.entity;

import lombok.Data;

/**
 * 模糊查询条件: column 查询标志, val 查询值
 */
@Data
public class AlarmVo {

    private String column;

    private String val;
}
