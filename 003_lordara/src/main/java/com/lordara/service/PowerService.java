package com.lordara.service;

import com.lordara.entity.HistoryCurveDataParamVo;
import com.lordara.entity.HistoryCurveDataResultVo;
import com.lordara.entity.InfluxData;
import com.lordara.entity.PageResultInfo;
import com.lordara.util.JsonResult;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 电能
 */
public interface PowerService {

    /**
     * 回路电能曲线
     *
     * @param loopId 回路ID
     * @param point 测点名称
     * @param start 起始时间
     * @param end 结束时间
     * @param interval 时间间隔
     * @return 测点平均值
     */
    JsonResult pointsByLoop(Integer loopId, String point, Date start, Date end, String interval);

    /**
     * 节点电流
     *
     * @param loopId 回路ID
     * @param point 测点名称
     * @param start 起始时间
     * @param end 结束时间
     * @param interval 时间间隔
     * @return 测点平均值
     */
    JsonResult nodesPointsByLoop(Integer loopId, String point, Date start, Date end, String interval);

    /**
     * 项目各方案下所有回路有功电量排名(最新数据)
     *
     * @param projectId 项目ID
     * @param date 时间点
     * @return 所有回路有功电量排名
     */
    Map<String, List<Map<String, Object>>> loopsPowerRankingsByProject(Integer projectId, Date date);

    /**
     * 组织下所有回路有功电量排名(最新数据)
     *
     * @param areaId 组织层
     * @param date 时间点
     *
     * @return 所有回路有功电量排名
     */
    Map<String, List<Map<String, Object>>> loopsPowerRankingsByArea(Integer areaId, Date date);

    /**
     * 组织下同类型所有回路有功电量排名(最新数据)
     *
     * @param areaId   组织层
     * @param date     时间点
     * @param loopType 回路类型
     * @return 所有回路有功电量排名
     */
    Map<String, List<Map<String, Object>>> loopsPowerRankingsByArea(Integer areaId, Date date, String loopType);

    /**
     * 多回路历史数据拉取
     *
     * @param loopIds   回路id
     * @param fieldName 字段名
     * @return 测点统计数组
     */
    Map<String, List<InfluxData>> powerHistoryCurvePointsByLoops(List<Integer> loopIds, String fieldName);

    /**
     * 获取极值分析数据信息
     *
     * @param histParamVo 条件
     * @return 统计数据信息
     */
    PageResultInfo<HistoryCurveDataResultVo> getExtremumAnalyseInfoPage(HistoryCurveDataParamVo histParamVo);

    /**
     * Returns a plain list, while getExtremumAnalyseInfoPage wraps its results in PageResultInfo;
     * both take HistoryCurveDataParamVo.
     */
    List<HistoryCurveDataResultVo> getExtremumAnalyseInfo(HistoryCurveDataParamVo paramVo);

    /**
     * Shares its parameter and result types with getExtremumAnalyseInfo, so the signature does not
     * tell the two apart.
     */
    List<HistoryCurveDataResultVo> getExtremumAnalyseInfoByArea(HistoryCurveDataParamVo paramVo);
}
