/*
 * Holds the parts of an InfluxDB continuous query and assembles them into a CREATE CONTINUOUS
 * QUERY statement in toCqSql. Validation requires every field except groupFields.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class InfluxCq {

    /**
     * This is the name of InfluxDB's default retention policy, usable as fromRp or intoRp.
     */
    public static final String AUTO_GEN = "autogen";

    @TableId(type = IdType.AUTO)
    private Integer cqId;

    @NotBlank
    private String cqName;

    @NotBlank
    private String fromDb;

    @NotBlank
    private String fromRp;

    @NotBlank
    private String fromTab;

    @NotBlank
    private String intoDb;

    @NotBlank
    private String intoRp;

    @NotBlank
    private String intoTab;

    @NotBlank
    private String time;

    @NotBlank
    private String val;

    @NotBlank
    private String alias;

    /**
     * Defaults to a condition that matches every point, so the where clause stays valid when no
     * filter is set.
     */
    @NotBlank
    private String whereSql = "true";

    private String groupFields;

    /**
     * Each field is spliced in as-is, and fromDb fills both ON and the source database.
     * groupFields is appended directly after time(...), so it needs a leading comma: time "1h"
     * with groupFields ",code" gives GROUP BY time(1h),code.
     */
    public String toCqSql() {
        String sql = "CREATE CONTINUOUS QUERY %s ON %s BEGIN SELECT %s AS %s INTO %s.%s.%s FROM %s.%s.%s where %s GROUP BY time(%s)%s END";
        // groupFields is optional; without it only the time grouping is emitted
        return String.format(sql, cqName, fromDb, val, alias, intoDb, intoRp, intoTab, fromDb, fromRp, fromTab, whereSql, time, groupFields == null ? "" : groupFields);
    }
}
