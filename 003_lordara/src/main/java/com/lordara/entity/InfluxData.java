/*
 * Holds one point read from an InfluxDB query result: a time, a code and a value. Each static
 * parser finds a column's index by name in the series and reads the same index from one row. It
 * then converts the time text with InfluxUtil.strToDate. getVal exposes the value as a string.
 */
package com.lordara.entity;

import com.lordara.util.InfluxUtil;

import java.util.Date;
import java.util.List;

import org.influxdb.dto.QueryResult;

public class InfluxData {
    private Date time;
    private String code;
    private Object val;

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns null only when val was never set or parsed as null. parseLast and the typed parse
     * store an empty string instead.
     */
    public String getVal() {
        return val == null ? null : val.toString();
    }

    public void setVal(Object val) {
        this.val = val;
    }

    /**
     * Expects val, code and time columns. A missing column gives index -1, which get rejects, and
     * a null code or time throws NullPointerException.
     */
    public static InfluxData parse(QueryResult.Series series, List<Object> values) {
        List<String> columns = series.getColumns();

        Object val = values.get(columns.indexOf("val"));
        Object code = values.get(columns.indexOf("code"));
        Object time = values.get(columns.indexOf("time"));

        InfluxData influxData = new InfluxData();
        influxData.time = InfluxUtil.strToDate(time.toString());
        influxData.code = code.toString();
        influxData.val = val;

        return influxData;
    }

    /**
     * Reads the column named last and leaves code null.
     */
    public static InfluxData parseLast(QueryResult.Series series, List<Object> values) {
        List<String> columns = series.getColumns();

        Object val = values.get(columns.indexOf("last"));
        Object time = values.get(columns.indexOf("time"));

        InfluxData influxData = new InfluxData();
        influxData.time = InfluxUtil.strToDate(time.toString());

        // A null value becomes an empty string, so getVal returns "" rather than null.
        if (val == null) {
            influxData.val = "";
        } else {
            influxData.val = val;
        }

        return influxData;
    }

    /**
     * Works like parseLast, but the value column is named by type. For example, type "mean" reads
     * the mean column.
     */
    public static InfluxData parse(QueryResult.Series series, List<Object> values, String type) {
        List<String> columns = series.getColumns();

        Object val = values.get(columns.indexOf(type));
        Object time = values.get(columns.indexOf("time"));

        InfluxData influxData = new InfluxData();
        influxData.time = InfluxUtil.strToDate(time.toString());

        if (val == null) {
            influxData.val = "";
        } else {
            influxData.val = val;
        }

        return influxData;
    }
}
