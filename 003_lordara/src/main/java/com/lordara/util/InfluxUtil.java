/*
 * Helpers for meter readings stored in InfluxDB. exeSql runs a query against the InfluxDB bean
 * named after the database, and hasVal checks whether the query returned any series. strToDate and
 * getTimeStr convert between timestamp text and Date. The list helpers take InfluxData readings
 * and sum them or group them by time-of-day band or by one calendar field. powerNumFilter and
 * setPowerNum compare each reading with its predecessor, so they need the list sorted ascending by
 * time and rewrite the values in place.
 */
package com.lordara.util;

import com.lordara.entity.InfluxData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.influxdb.InfluxDB;
import org.influxdb.dto.Query;
import org.influxdb.dto.QueryResult;

public class InfluxUtil {

    /**
     * 是不是有数据
     *
     * @param queryResult
     * @return
     */
    public static boolean hasVal(QueryResult queryResult) {
        // Only the first statement's result is checked. A result list with no entries throws, and
        // a result with no series (nothing matched) gives false.
        return queryResult.getResults().get(0).getSeries() != null;
    }

    /**
     * UTC时间 转本地日期
     *
     * @param timeStr
     * @return
     */
    public static Date strToDate(String timeStr) {
        // The text before and after 'T' becomes the date and the time, and any fraction after the
        // first '.' is dropped, so "2021-01-01T08:30:00.123Z" becomes "2021-01-01 08:30:00". Input
        // without a 'T' throws an index error.
        String[] strs = timeStr.split("T");

        String[] split = strs[1].split("\\.");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The wall-clock text is read as Shanghai time (UTC+8). The trailing 'Z' is left over,
        // because parse stops after the seconds.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

        try {
            return sdf.parse(strs[0] + " " + split[0]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing failed, after its stack trace has been printed.
        throw new RuntimeException("时间格式有误");
    }

    /**
     * 本地日期 转 UTC时间
     *
     * @param date
     * @return
     */
    public static String getTimeStr(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        //时区（UTC）
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(date);
    }

    /**
     * 按照时间排序
     *
     * @param influxDataList
     */
    public static void sortByTime(List<InfluxData> influxDataList) {
        // Sorts the caller's list in place, ascending by epoch millis, which is the order that the
        // pairwise helpers need.
        influxDataList.sort(Comparator.comparingLong(data -> data.getTime().getTime()));
    }

    /**
     * 基于库名 执行 sql
     *
     * @param db
     * @param sql
     * @return
     */
    public static QueryResult exeSql(String db, String sql) {
        // The database name is also the bean name, so each database needs an InfluxDB bean
        // registered under that name.
        InfluxDB influxDB = ApplicationContextUtil.getApp().getBean(db, InfluxDB.class);

        influxDB.setDatabase(db);
        Query query = new Query(sql);
        return influxDB.query(query);
    }

    /**
     * 电量表特殊过滤器, 比上一个时间点小的值 用上一个时间点的值替代
     *
     * @param influxDataList
     */
    public static void powerNumFilter(List<InfluxData> influxDataList) {
        // The reduce result is discarded; it only walks adjacent pairs in order. curr is returned
        // after it has been raised, so each value is compared with the already-raised value before
        // it, which gives a running maximum: 5, 3, 4 becomes 5, "5.0", "5.0".
        influxDataList.stream().reduce((prev, curr) -> {
            double av = Double.parseDouble(prev.getVal());
            double bv = Double.parseDouble(curr.getVal());
            if (bv < av) {
                curr.setVal(av + "");
            }
            return curr;
        });
    }

    /**
     * 求总和
     *
     * @param dataList
     * @return
     */
    public static double sum(List<InfluxData> dataList) {
        // Empty input returns 0 here, because reduce would give an empty Optional and get() would
        // throw.
        if (dataList.size() == 0) {
            return 0;
        }
        return dataList.stream().map((d) -> Double.parseDouble(d.getVal())).reduce(Double::sum).get();
    }

    /**
     * 按照尖峰平谷分时计算和，以及百分比
     *
     * @param list
     * @param res
     */
    public static void computeByTime(List<InfluxData> list, Map<String, Object> res, double parentSum) {
        // 分组
        Map<String, List<InfluxData>> timeMap = groupByTime(list);
        for (String time : timeMap.keySet()) {
            List<InfluxData> dataList = timeMap.get(time);
            double sum = InfluxUtil.sum(dataList);
            // Only bands that have readings get keys. A tip sum of 30 with parentSum 120 gives
            // percentage_tip 0.25. A parentSum of 0 gives Infinity or NaN, not an exception.
            res.put("sum_" + time, sum);
            res.put("percentage_" + time, sum / parentSum);
        }
    }

    /**
     * 按照尖峰平谷分时 分组
     *
     * @param list
     * @return
     */
    public static Map<String, List<InfluxData>> groupByTime(List<InfluxData> list) {
        return list.stream().collect(Collectors.groupingBy(data -> partition(data.getTime())));

    }

    /**
     * 获取 用电时段的简写
     *
     * @param date
     * @return
     */
    private static String partition(Date date) {
        // The hour is read in the JVM's default time zone.
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        int hour = instance.get(Calendar.HOUR_OF_DAY);
        // The checks run in order, so a shared boundary hour goes to the first match: 9 and 15 are
        // peak, 20 to 22 are tip, 7, 8, 16 to 19 and 23 are level, and 0 to 6 are valley.
        if (hour >= 20 && hour <= 22) {
            return "tip";
        } else if (hour >= 9 && hour <= 15) {
            return "peak";
        } else if ((hour >= 7 && hour <= 9) || (hour >= 15 && hour <= 20) || (hour >= 22)) {
            return "level";
        } else {
            return "valley";
        }
    }

    /**
     * 设置电量
     *
     * @param list
     */
    public static void setPowerNum(List<InfluxData> list) {
        if (list.size() == 0){
            return;
        }
        // Each reading takes the difference to the next reading, and then the last reading, which
        // has no successor, is removed: 10, 12, 15 becomes "2.0", "3.0". A single reading leaves
        // an empty list. The list must support remove.
        list.stream().reduce((prev, curr) -> {
            double diff = Double.parseDouble(curr.getVal()) - Double.parseDouble(prev.getVal());
            prev.setVal(diff + "");
            return curr;
        });
        int last = list.size() - 1;
        // Removes by index, because last is an int.
        list.remove(last);

    }

    /**
     * 按照 年 分组
     *
     * @param list
     * @return
     */
    public static Map<String, List<InfluxData>> groupByYear(List<InfluxData> list) {
        return group(list, "year_", Calendar.YEAR);
    }

    /**
     * 按照 月 分组
     *
     * @param list
     * @return
     */
    public static Map<String, List<InfluxData>> groupByMonth(List<InfluxData> list) {
        return group(list, "month_", Calendar.MONTH);

    }

    /**
     * 按照 日 分组
     *
     * @param list
     * @return
     */
    public static Map<String, List<InfluxData>> groupByDay(List<InfluxData> list) {
        // Only that one field is used, so the 5th of January and the 5th of February both land in
        // day_5. The year, month and week helpers group the same way.
        return group(list, "day_", Calendar.DATE);
    }

    /**
     * 按照 周 分组
     *
     * @param list
     * @return
     */
    public static Map<String, List<InfluxData>> groupByWeek(List<InfluxData> list) {
        // WEEK_OF_MONTH depends on the first day of the week in the default locale.
        return group(list, "week_", Calendar.WEEK_OF_MONTH);
    }

    /**
     * 按照时间中的某个字段分组
     *
     * @param list
     * @param prefix
     * @param calendarField
     * @return
     */
    private static Map<String, List<InfluxData>> group(List<InfluxData> list, String prefix, int calendarField) {
        // Each element gets its own Calendar, so the parallel threads never share one, and
        // groupingBy merges the partial maps.
        return list.parallelStream().collect(Collectors.groupingBy(data -> {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(data.getTime());
            int value = calendar.get(calendarField);
            //月份从0开始, 实际比值小1
            if (Calendar.MONTH == calendarField) {
                // Calendar.MONTH counts from 0, so March yields month_3.
                value += 1;
            }
            return prefix + value;
        }));
    }


    /**
     * Round-trips through strToDate and getTimeStr: "2021-01-01T08:00:00Z" comes back as
     * "2021-01-01T00:00:00Z", eight hours earlier.
     */
    public static String dateStrToStr(String timeStr) {
        return getTimeStr(strToDate(timeStr));
    }

    /**
     * A manual check that prints a parsed sample and its formatted form. "2021-1-1" parses because
     * the numeric fields accept single digits.
     */
    public static void main(String[] args) {
        String timeStr = "2021-1-1T00:00:00Z";

        Date date = strToDate(timeStr);
        System.out.println(date);
        System.out.println(getTimeStr(date));

    }
}
