package com.lordara.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * code: 回路 url (regex escaped), node: 点位, db: 库名
 */
@Data
@AllArgsConstructor
public class InfluxQuery {

    private String code;

    private String node;

    private String db;
}
