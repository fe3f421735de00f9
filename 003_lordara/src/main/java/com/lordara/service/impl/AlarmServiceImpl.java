/*
 * Reads alarm records for counts, pages and breakdowns, and marks alarms as read. Most methods
 * pass straight through to the AlarmMapper queries. Some reshape the rows in memory: paging a full
 * result list, grouping by degree name or event type, ranking areas by alarm count, and tallying
 * classification and type columns. The area-statistics path runs in a fixed order. The day and
 * week wrappers build a time window and format it as text, alarmTypeNumByArea counts the rows, and
 * alarmInfoByArea parses the text back with the same pattern before querying.
 */
package com.lordara.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.entity.AlarmInfoDetailParamVo;
import com.lordara.entity.AlarmVo;
import com.lordara.entity.Area;
import com.lordara.entity.DeviceLoop;
import com.lordara.entity.PageRequest;
import com.lordara.entity.PageResultInfo;
import com.lordara.mapper.AlarmMapper;
import com.lordara.service.AlarmService;
import com.lordara.service.AreaService;
import com.lordara.service.DeviceLoopService;
import com.lordara.util.CalendarUtils;
import com.lordara.util.PageResult;
import com.lordara.util.PageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.Min;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 报警记录 服务实现类
 * </p>
 *
 */
@Service
public class AlarmServiceImpl extends ServiceImpl<AlarmMapper, Alarm> implements AlarmService {

    /**
     * Supplies the device's loops, whose loop URLs alarmNumberByDevice passes to the mapper.
     */
    @Resource
    private DeviceLoopService deviceLoopService;

    /**
     * Supplies the enabled areas of a project for alarmRankingByArea.
     */
    @Resource
    private AreaService areaService;


    @Override
    public int getAlarmDayNumber(int d, Integer projectId) {
        return baseMapper.alarmDayNum(d, projectId);
    }

    @Override
    public int getAlarmMonthNumber(int m, Integer projectId) {
        return baseMapper.alarmMonthNum(m, projectId);
    }

    @Override
    public int getAlarmWeekNumber(int w, Integer projectId) {
        return baseMapper.alarmWeekNum(w, projectId);
    }

    @Override
    public PageResult pageQueryAlarm(Integer projectId, PageRequest pageRequest) {
        // Newest alarms come first because rows are ordered by start_time descending.
        IPage<Alarm> page = baseMapper.selectPage(pageRequest.getPage(Alarm.class), new QueryWrapper<Alarm>()
                .eq("project_id", projectId)
                .orderByDesc("start_time"));
        return PageUtils.getPageResult(page);
    }

    /**
     * 分页查询报警详情
     *
     * @return List
     */
    @Override
    public List<Map<String, Object>> pageQueryAlarmDetails(AlarmInfoDetailParamVo alarmInfoDetailParamVo) {
        @Min(1)
		Integer size = alarmInfoDetailParamVo.getSize();
        @Min(1)
		Integer page = alarmInfoDetailParamVo.getPage();
        // The offset is written back into the parameter object so the mapper query can use it with
        // size. For example, page 3 with size 10 gives offset 20.
        int offset = (page - 1) * size;
        alarmInfoDetailParamVo.setOffset(offset);
        List<Map<String, Object>> alarmDetails = baseMapper.getAlarmDetails(alarmInfoDetailParamVo);
        return alarmDetails;
    }

    @Override
    public PageResultInfo<Map<String, Object>> pageQueryAlarmDetailsByArea(AlarmInfoDetailParamVo alarmInfoDetailParamVo) {
        // 查询全部结果后在内存中分页
        List<Map<String, Object>> dataList = baseMapper.getAlarmDetailsByArea(alarmInfoDetailParamVo);
        @Min(1)
		Integer size = alarmInfoDetailParamVo.getSize();
        @Min(1)
		Integer page = alarmInfoDetailParamVo.getPage();
        int offset = (page - 1) * size;
        // The offset is also written back here, but this method slices in memory below rather than
        // in the query.
        alarmInfoDetailParamVo.setOffset(offset);
        //总数
        int total = dataList.size();
        //offset表示起始位置，也就是分页当前页的起始索引位置
        int endIdx = Math.min(offset + size, total);
        //- offset + size 表示分页每页的长度，endIdx表示避免越界的问题
        List<Map<String, Object>> resultList = dataList.subList(Math.min(offset, endIdx), endIdx);
        // This is ceiling division: 23 rows with size 10 gives (23+9)/10 = 3 pages. A size of 0
        // would divide by zero.
        int pages = (total + size - 1) / size;
        PageResultInfo<Map<String, Object>> pageResultInfo = new PageResultInfo<>();
        pageResultInfo.setPageNum(page)
                .setPageSize(size)
                .setTotal(total)
                .setPages(pages)
                .setList(resultList);
        return pageResultInfo;
    }

    @Override
    public boolean checkRead(List<Integer> ids) {
        // Sets read_check to 1 on every row whose id is in the list, in one update.
        return this.update(new UpdateWrapper<Alarm>().in("id", ids).set("read_check", 1));
    }

    /**
     * 报警数量统计
     *
     * @param projectId projectId
     * @return Map
     */
    @Override
    public Map<String, Integer> numberTotal(Integer projectId) {
        Map<String, Integer> map = new HashMap<>(10);
        List<Map<String, Object>> list = baseMapper.numberTotal(projectId);
        // Counts rows per alarm_degree_name and skips rows where that column is null. Two rows
        // sharing a name produce that name mapped to 2.
        Map<String, List<Object>> listMap = list.parallelStream()
                .filter(m -> m.get("alarm_degree_name") != null)
                .map(m -> m.get("alarm_degree_name"))
                .collect(Collectors.groupingBy(Object::toString));
        listMap.forEach((k, v) -> map.put(k, v.size()));
        return map;
    }

    @Override
    public List<Map<String, Object>> pageQueryAlarmDetailsByVo(AlarmVo alarmVo, Integer offset, Integer size) {
        return baseMapper.getAlarmDetailsByVo(alarmVo, offset, size);
    }

    @Override
    public Map<String, Integer> alarmNumberByDevice(Integer deviceId) {
        List<DeviceLoop> deviceLoops = deviceLoopService.listByDevice(deviceId);
        List<String> loops = deviceLoops.stream().map(DeviceLoop::getLoopUrl).collect(Collectors.toList());

        Map<String, Integer> res = new HashMap<>(3);
        // Runs one mapper count per key "y", "m" and "d" over the same loop URLs. The result map
        // uses those same keys.
        String[] strings = {"y", "m", "d"};
        for (String s : strings) {
            res.put(s, baseMapper.alarmNumberByLoops(loops, s));
        }
        return res;
    }

    @Override
    public List<Map<String, Object>> getAlarmDetailsByDevice(Integer deviceId, Integer offset, Integer size) {
        return baseMapper.getAlarmDetailsByDevice(deviceId, offset, size);
    }

    @Override
    public List<Map<String, Object>> alarmEventNumberGroupByProject(Integer projectId, Date start, Date end) {
        return this.alarmGroupByEventType(baseMapper.listByPeriodAndProject(projectId, start, end));
    }

    @Override
    public List<Map<String, Object>> alarmEventNumberGroupByArea(Integer areaId, Date start, Date end) {
        return this.alarmGroupByEventType(baseMapper.listByPeriodAndArea(areaId, start, end));
    }

    private List<Map<String, Object>> alarmGroupByEventType(Collection<Alarm> collection) {
        List<Map<String, Object>> list = new ArrayList<>(5);
        // Collectors.groupingBy throws NullPointerException if any alarm has a null event type.
        // The output order follows HashMap iteration, so callers should not rely on it.
        collection.stream()
                .collect(Collectors.groupingBy(Alarm::getAlarmEventType))
                .entrySet().forEach(entry -> {
            Map<String, Object> map = new HashMap<>(5);
            map.put("name", entry.getKey().getName());
            map.put("num", entry.getValue().size());

            list.add(map);
        });
        return list;
    }

    @Override
    public List<Map<String, Object>> alarmRankingByArea(Integer projectId, Date start, Date end) {
        List<Area> projectAllArea = areaService.getProjectAllArea(projectId);

        List<Map<String, Object>> list = projectAllArea.parallelStream().map(area -> {
            Map<String, Object> map = new HashMap<>(5);
            map.put("areaId", area.getAreaId());
            map.put("name", area.getAreaName());
            // Each area triggers its own count query, and the parallel stream may run these
            // concurrently.
            map.put("num", baseMapper.areaAlarmNum(area.getAreaId(), start, end));
            return map;
        }).sorted(Comparator.comparingInt(m -> Integer.parseInt(m.get("num").toString()))).collect(Collectors.toList());

        // The sort above is ascending by num, so reversing gives the highest count first. Areas
        // with equal counts also end up in reversed order.
        Collections.reverse(list);
        return list;
    }

    @Override
    public Map<String, Object> detailsById(Integer alarmId) {
        return baseMapper.detailsById(alarmId);
    }

    @Override
    public List<Map> alarmDetailsByDateRange(Integer projectId, Date start, Date end) {
        return baseMapper.detailsByDateRange(projectId, start, end);
    }

    @Override
    public IPage<Map> alarmDetailsByType(Integer projectId, AlarmEventType alarmEventType, Integer page, Integer size, Alarm.AlarmReadType readType) {
        // MyBatis-Plus fills this Page with the query's rows and total.
        IPage<HashMap<String, Object>> mapPage = new Page<>(page, size);
        return baseMapper.detailsByDateRangeAndType(mapPage, projectId, alarmEventType, readType);
    }

    @Override
    public IPage<Map> alarmDetailsByCondition(AlarmEventType eventClass, String type, Date start, Date end, Integer areaId, Integer page, Integer size) {
        return baseMapper.alarmDetailsByCondition(new Page<>(page, size), eventClass, type, start, end, areaId);
    }

    @Override
    public boolean allRead(Integer projectId) {
        return baseMapper.readAll(projectId);
    }

    @Override
    public List<Map<String, Object>> pageQueryAlarmDetailsThreeDay(Integer projectId) throws ParseException {
        List<Map<String, Object>> days = new ArrayList<>();
        Date current = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        // Runs for i = 2, 1 and 0, which gives the day before yesterday, yesterday and today, in
        // that order.
        for (int i = 2; i >= 0; i--) {
            Map<String, Object> day = new HashMap<>();
            // The label is now minus i×24h, formatted as MM/dd. The largest shift, 2 days =
            // 172,800,000 ms, fits in int arithmetic.
            day.put("name", simpleDateFormat.format(current.getTime() - i * 1000 * 60 * 60 * 24));
            // Formatting and re-parsing with yyyy-MM-dd drops the time of day and yields local
            // midnight. The window runs from that midnight minus i days to midnight minus (i−1)
            // days. When i=0 it is today's midnight to tomorrow's.
            day.put("devices", baseMapper.getAlarmDayDetails(projectId, new Date(simpleDateFormat1.parse(simpleDateFormat1.format(current)).getTime() - i * 1000 * 60 * 60 * 24),
                    new Date(simpleDateFormat1.parse(simpleDateFormat1.format(current)).getTime() - (i - 1) * 1000 * 60 * 60 * 24)));
            days.add(day);

        }
        return days;
    }

    @Override
    public List<Map<String, Object>> alarmInfoByArea(Integer areaId, String start, String end) {
        try {
            // The 'Z' is a quoted literal, not a zone. Times are therefore read in the JVM default
            // time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            return baseMapper.selectAlarmInfosByArea(areaId, simpleDateFormat.parse(start), simpleDateFormat.parse(end));
        } catch (Exception e) {
            // Any parse or query failure becomes this message, and the original exception is not
            // attached as the cause.
            throw new RuntimeException("报警查询失败");
        }
    }

    /**
     * 指定区域指定时间段内的报警类型统计
     *
     * @param areaId 区域ID
     * @param start  开始时间
     * @param end    结束时间
     * @return Map
     */
    @Override
    public Map<String, Integer> alarmTypeNumByArea(Integer areaId, String start, String end) {
        // Every row must carry non-null incident_classification and incident_type values.
        // Otherwise toString throws.
        List<Map<String, Object>> list = this.alarmInfoByArea(areaId, start, end);
        int sum = 0;
        int urgent = 0;
        int hiddenDanger = 0;
        int notice = 0;
        int messageNotice = 0;

        int protections = 0;
        int fault = 0;
        int switchDisplacement = 0;
        int overrun = 0;


        int operation = 0;
        int other = 0;
        for (int i = 0; i < list.size(); i++) {
            // Only urgent, hiddenDanger and notice add to sum. Rows with any other classification
            // are left out of sum but are still counted by type below.
            switch (list.get(i).get("incident_classification").toString()) {
                case "urgent":
                    urgent++;
                    sum++;
                    break;
                case "hiddenDanger":
                    hiddenDanger++;
                    sum++;
                    break;
                case "notice":
                    notice++;
                    sum++;
                    break;
                default:
                    break;
            }
            // messageNotice is counted from incident_type, not from classification. Any type not
            // listed here falls into other.
            switch (list.get(i).get("incident_type").toString()) {
                case "protections":
                    protections++;
                    break;
                case "fault":
                    fault++;
                    break;
                case "switchDisplacement":
                    switchDisplacement++;
                    break;
                case "overrun":
                    overrun++;
                    break;
                case "messageNotice":
                    messageNotice++;
                    break;
                case "operation":
                    operation++;
                    break;
                default:
                    other++;
                    break;
            }
        }
        Map<String, Integer> state = new HashMap<>(16);

        state.put("sum", sum);
        state.put("urgent", urgent);
        state.put("hiddenDanger", hiddenDanger);
        state.put("notice", notice);
        state.put("protections", protections);
        state.put("fault", fault);
        state.put("switchDisplacement", switchDisplacement);
        state.put("overrun", overrun);
        state.put("messageNotice", messageNotice);
        state.put("operation", operation);
        state.put("other", other);
        return state;
    }

    /**
     * 查询指定区域当天的报警统计
     *
     * @param areaId 区域ID
     * @return Map
     */
    @Override
    public Map<String, Integer> alarmTypeNumByAreaOnDay(Integer areaId) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The window starts at the calendar CalendarUtils.currentDay returns and ends one day
        // later.
        Calendar calendar = CalendarUtils.currentDay();
        Date start = calendar.getTime();
        calendar.add(Calendar.DATE, 1);
        Date end = calendar.getTime();

        // Both bounds are formatted with the same pattern alarmInfoByArea parses, so the text
        // round-trips back to these Dates.
        return this.alarmTypeNumByArea(areaId, simpleDateFormat.format(start), simpleDateFormat.format(end));
    }

    /**
     * 查询指定区域本周的报警统计
     *
     * @param areaId 区域ID
     * @return Map
     */
    @Override
    public Map<String, Integer> alarmTypeNumByAreaOnWeek(Integer areaId) {
        //本周一到当前时间汇总信息
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The window's end is the current moment, not the end of the week.
        Calendar calendar = Calendar.getInstance();
        // 当前时间
        Date end = calendar.getTime();

        calendar = CalendarUtils.currentDay();
        /* 获取当前日期是星期几 */
        int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 当天为周日时向前调整一天，以便定位到本周一
        if (Calendar.SUNDAY == dayWeek) {
            // DAY_OF_WEEK numbers Sunday 1 through Saturday 7, and setFirstDayOfWeek does not
            // change that. Without this step, a Sunday would give 2−1 = +1, which is the next
            // Monday. Stepping back to Saturday (7) gives 2−7 = −5, which is the Monday of the
            // week just ending.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        /* 获得当前日期是一个星期的第几天 */
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // On a Wednesday, day is 4, so the add below moves 2−4 = −2 days to Monday.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        /* 根据日历的规则, 给当前日期减去星期几与一个星期第一天的差值, 找到星期一的日期 */
        calendar.add(Calendar.DATE, calendar.getFirstDayOfWeek() - day);
        // 本周一
        Date start = calendar.getTime();
        // The start is Monday at the time of day held by the currentDay calendar.
        return this.alarmTypeNumByArea(areaId, simpleDateFormat.format(start), simpleDateFormat.format(end));
    }
}
