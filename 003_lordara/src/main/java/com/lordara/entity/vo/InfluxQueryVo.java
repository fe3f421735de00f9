/*
 * Carries InfluxDB query parameters for a project, time range, loop ids, point names and grouping,
 * with Lombok supplying accessors and constructors and Bean Validation rejecting blank or empty
 * values. Each read of start or end runs the stored string through InfluxUtil.dateStrToStr, while
 * setters and constructors keep the raw input.
 */
package com.lordara.entity.vo;

import com.lordara.util.InfluxUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName InfluxQueryVo
 * @Description InfluxDB 查询条件类
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@ApiModel
public class InfluxQueryVo {

    @NotNull
    @ApiModelProperty(value = "项目id")
    private Integer projectId;

    @NotBlank
    @ApiModelProperty(value = "开始时间 TZ格式")
    private String start;

    @ApiModelProperty(value = "结束时间 TZ格式")
    @NotBlank
    private String end;

    @ApiModelProperty(value = "回路列表，数组格式")
    @NotEmpty
    private List<Integer> deviceLoopIdList;

    @ApiModelProperty(value = "点位列表，数组格式")
    @NotEmpty
    private List<String> nodes;

    /**
     * Only non-blank is checked here, so unsupported grouping values pass validation.
     */
    @ApiModelProperty(value = "分组聚合，支持 1h:小时，1d:天，1w:周，不支持月！")
    @NotBlank
    private String group;

    /**
     * Declared by hand, so Lombok skips generating it; field constraints still check the raw
     * field, not this converted value.
     */
    public String getStart() {
        return InfluxUtil.dateStrToStr(start);
    }

    /**
     * Converted on each call, exactly like getStart.
     */
    public String getEnd() {
        return InfluxUtil.dateStrToStr(end);
    }
}
