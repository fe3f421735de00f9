package com.lordara.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.entity.AlarmInfoDetailParamVo;
import com.lordara.entity.AlarmVo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

/**
 * <p>
 * 告警表 Mapper 接口
 * </p>
 *
 */
public interface AlarmMapper extends BaseMapper<Alarm> {

    /**
     * @Description 告警天数
     * @params projectId
     * @return int
     */
    int alarmDayNum(int d, Integer projectId);

    /**
     * @Description 告警月
     * @params projectId
     * @return int
     */
    int alarmMonthNum(int m, Integer projectId);

    /**
     * @Description 告警周
     * @params projectId
     * @return int
     */
    int alarmWeekNum(int w, Integer projectId);

    /**
     * This is a single bean parameter, so the XML refers to its properties directly.
     */
    List<Map<String, Object>> getAlarmDetails(AlarmInfoDetailParamVo vo);

    List<Map<String, Object>> getAlarmDetailsByDevice(Integer deviceId, Integer offset, Integer size);

    /**
     * The same naming rule applies. The vo is not the sole parameter, so the XML reaches its
     * fields through its parameter name, not directly.
     */
    List<Map<String, Object>> getAlarmDetailsByVo(AlarmVo vo, Integer offset, Integer size);

    /**
     *
     * @Description 告警数量饼图
     * @param projectId
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
     */
    List<Map<String, Object>> numberTotal(Integer projectId);

    /**
     * 根据条件统计告警数量
     * @param loopUrls 回路 url
     * @param period y 本年, m 本月, d 本日
     */
    int alarmNumberByLoops(@Param("loopUrls") List<String> loopUrls, @Param("period") String period);

    /**
     *
     * @Description 工程在指定时间内的告警数据
     * @param projectId
     * @param startTime
     * @param endTime
     * @return java.util.List<com.lordara.entity.Alarm>
     */
    List<Alarm> listByPeriodAndProject(@Param("projectId") Integer projectId, @Param("startTime") Date startTime, @Param("endTime") Date endTime);

    /**
     *
     * @Description 区域在指定时间内的告警数据
     * @param areaId
     * @param startTime
     * @param endTime
     * @return java.util.List<com.lordara.entity.Alarm>
     */
    List<Alarm> listByPeriodAndArea(@Param("areaId") Integer areaId, @Param("startTime") Date startTime, @Param("endTime") Date endTime);

    /**
     *
     * @Description 告警事件详情
     * @param eventId
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> alarmEventDetails(Integer eventId);

    int areaAlarmNum(@Param("areaId") Integer areaId, @Param("startTime") Date startTime, @Param("endTime") Date endTime);

    /**
     * 根据id查询详情
     * @param alarmId
     */
    Map<String, Object> detailsById(Integer alarmId);

    List<Map> detailsByDateRange(@Param("projectId") Integer projectId, @Param("startTime") Date startTime, @Param("endTime") Date endTime);

    IPage<Map> detailsByDateRangeAndType(IPage page, @Param("projectId") Integer projectId, @Param("eventTypeId") AlarmEventType eventType, @Param("readCheck") Alarm.AlarmReadType readType);

    /**
     * Paged the same way. Here the event type is bound under its own name, eventType.
     */
    IPage<Map> alarmDetailsByCondition(IPage page, @Param("eventType") AlarmEventType eventType, @Param("addr") String addr,@Param("startTime") Date startTime,@Param("endTime") Date endTime, @Param("areaId") Integer areaId);

    /**
     * 将工程内的所有告警标为已读
     * @param projectId
     */
    @Update("update alarm a set a.read_check = 1 where a.project_id = #{projectId}")
    boolean readAll(Integer projectId);

    List<Map<String, Object>> getAlarmDayDetails(Integer projectId, Date startTime, Date endTime);

    /**
     * @Description 区域及子区域统计告警详情
     * @param areaId
     * @param startTime
     * @param endTime
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
     */
    List<Map<String, Object>> selectAlarmInfosByArea(@Param("areaId") Integer areaId,
                                                     @Param("startTime") Date startTime,
                                                     @Param("endTime") Date endTime);

    List<Map<String, Object>> getAlarmDetailsByArea(AlarmInfoDetailParamVo param);
}
