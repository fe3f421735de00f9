/*
 * A MyBatis-Plus row that pairs an alarm loop id with a linkage loop id, plus a publish flag.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.TableId;

import lombok.Data;

@Data
public class AlarmLinkage {
    @TableId
    private int id;
    /**
     * 告警回路
     */

    private int alarmLoopId;
    /**
     * 联动回路
     */

    private int linkageLoopId;
    private Boolean publish;
}
