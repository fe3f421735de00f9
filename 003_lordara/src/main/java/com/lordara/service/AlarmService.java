/*
 * Declares the alarm service contract on top of the generic MyBatis-Plus CRUD for Alarm: counts,
 * detail lists, paged queries, grouped statistics and read-marking calls that return a boolean.
 * Methods are scoped by a project, area, device or alarm id, or by a parameter object, and most
 * results come back as string-keyed maps rather than entities. Paging and time ranges are not
 * uniform across methods, so check each signature before reusing a caller's arguments.
 */
package com.lordara.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.entity.AlarmInfoDetailParamVo;
import com.lordara.entity.AlarmVo;
import com.lordara.entity.PageRequest;
import com.lordara.entity.PageResultInfo;
import com.lordara.util.PageResult;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 服务类
 * </p>
 */
public interface AlarmService extends IService<Alarm> {

    /**
     * d, m and w count days, months and weeks back; 0 is the current one. projectId is boxed, so
     * null is allowed by the type.
     */
    int getAlarmDayNumber(int d, Integer projectId);

    int getAlarmMonthNumber(int m, Integer projectId);

    int getAlarmWeekNumber(int w, Integer projectId);

    PageResult pageQueryAlarm(Integer projectId, PageRequest pageRequest);

    List<Map<String, Object>> pageQueryAlarmDetails(AlarmInfoDetailParamVo alarmInfoDetailParamVo);

    PageResultInfo<Map<String, Object>> pageQueryAlarmDetailsByArea(AlarmInfoDetailParamVo alarmInfoDetailParamVo);

    /**
     * Pages by a raw offset and size, whereas alarmDetailsByType and alarmDetailsByCondition take
     * pageNum and pageSize and return an IPage.
     */
    List<Map<String, Object>> pageQueryAlarmDetailsByVo(AlarmVo alarmVo, Integer offset, Integer size);

    boolean checkRead(List<Integer> ids);

    Map<String, Integer> numberTotal(Integer projectId);

    Map<String, Integer> alarmNumberByDevice(Integer deviceId);

    List<Map<String, Object>> getAlarmDetailsByDevice(Integer deviceId, Integer offset, Integer size);

    List<Map<String, Object>> alarmEventNumberGroupByProject(Integer projectId, Date startTime, Date endTime);

    List<Map<String, Object>> alarmEventNumberGroupByArea(Integer areaId, Date startTime, Date endTime);

    List<Map<String, Object>> alarmRankingByArea(Integer projectId, Date startTime, Date endTime);

    Map<String, Object> detailsById(Integer alarmId);

    List<Map> alarmDetailsByDateRange(Integer projectId, Date startTime, Date endTime);

    IPage<Map> alarmDetailsByType(Integer projectId, AlarmEventType alarmEventType, Integer pageNum, Integer pageSize, Alarm.AlarmReadType alarmReadType);

    IPage<Map> alarmDetailsByCondition(AlarmEventType type, String keyword, Date startTime, Date endTime, Integer areaId, Integer pageNum, Integer pageSize);

    boolean allRead(Integer projectId);

    /**
     * The only method here that declares the checked ParseException, so callers must catch or
     * rethrow it.
     */
    List<Map<String, Object>> pageQueryAlarmDetailsThreeDay(Integer projectId) throws ParseException;

    /**
     * Takes start and end as String, unlike the Date ranges of the grouping methods above; the
     * accepted text format is set by the implementation.
     */
    List<Map<String, Object>> alarmInfoByArea(Integer areaId, String startTime, String endTime);

    Map<String, Integer> alarmTypeNumByArea(Integer areaId, String startTime, String endTime);

    Map<String, Integer> alarmTypeNumByAreaOnDay(Integer areaId);

    Map<String, Integer> alarmTypeNumByAreaOnWeek(Integer areaId);
}
