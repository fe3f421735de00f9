/*
 * Alarm row built either from request values or from an MQTT message. getInstance reads the three
 * numeric payload fields, takes the loop code and node from the topic through MqttUtil, and stamps
 * the start as now. New alarms start as ALARMING and UNREAD. maxVal starts at the reading and is
 * raised by updateMaxVal.
 */
package com.lordara.entity;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.lordara.util.MqttUtil;

import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 告警; an MQTT payload has three '/'-separated fields: alarm flag (0 normal), reading, type status
 */
@Data
@NoArgsConstructor
public class Alarm {

    /**
     * Fills all three payload fields when there is no reading (e-box offline)
     */
    public static final String SPECIAL_VAL = "-9999";

    public enum AlarmStatus {
        ALARMING, AUTO_RECOVERY
    }

    public enum AlarmReadType {
        UNREAD(0), READ(1);

        /**
         * Makes MyBatis-Plus store the code, 0 or 1, rather than the constant name.
         */
        @EnumValue
        private final int code;

        AlarmReadType(int code) {
            this.code = code;
        }
    }

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer projectId;

    /**
     * 区域id
     */
    private Integer aid;

    /**
     * 回路 code, eg: AABBCCDDEEFF/ebox/ebox/master
     */
    private String code;

    private String node;

    private Date startTime;

    private Date endTime;

    private AlarmEventType alarmEventType;

    /**
     * 类型状态(1分闸 2合闸)
     */
    private Integer alarmTypeStatus;

    private AlarmStatus status = AlarmStatus.ALARMING;

    private AlarmReadType readCheck = AlarmReadType.UNREAD;

    /**
     * 报警标志, 0 为正常
     */
    private Integer alarmType;

    private Double val;

    private Double maxVal;

    /**
     * startTime and endTime are timestamps in milliseconds
     */
    public Alarm(Integer projectId, Integer aid, String code, String node, String startTime, String endTime,
                 AlarmEventType alarmEventType, Integer alarmTypeStatus, AlarmStatus status) {
        this.projectId = projectId;
        this.aid = aid;
        this.code = code;
        this.node = node;
        // A null stays null; any other text must be a whole number of milliseconds, or parsing
        // throws.
        this.startTime = startTime == null ? null : new Date(Long.parseLong(startTime));
        this.endTime = endTime == null ? null : new Date(Long.parseLong(endTime));
        this.alarmEventType = alarmEventType;
        this.alarmTypeStatus = alarmTypeStatus;
        this.status = status;
    }

    /**
     * Returns null when the payload is not three numeric fields.
     */
    public static Alarm getInstance(String topic, MqttMessage message, Integer projectId, AlarmEventType event, Integer areaId) {
        // Trimming drops a trailing newline. split discards trailing empty fields, so "1/2/" has
        // two fields and gives null.
        String[] fields = new String(message.getPayload()).trim().split("/");
        if (fields.length != 3) {
            return null;
        }
        Alarm alarm = new Alarm();
        try {
            // Each field is parsed as a double and truncated, so "1.0" and "1.9" both give 1.
            alarm.alarmType = (int) Double.parseDouble(fields[0]);
            alarm.val = Double.parseDouble(fields[1]);
            alarm.alarmTypeStatus = (int) Double.parseDouble(fields[2]);
        } catch (NumberFormatException e) {
            return null;
        }
        // The first reading is also the highest so far.
        alarm.maxVal = alarm.val;
        alarm.projectId = projectId;
        alarm.aid = areaId;
        alarm.code = MqttUtil.getLoopCode(topic);
        alarm.node = MqttUtil.getNode(topic);
        alarm.alarmEventType = event;
        alarm.startTime = new Date();
        return alarm;
    }

    public boolean warningAlarm() {
        // Null or 0 means normal; any other flag counts as a warning.
        return alarmType != null && alarmType != 0;
    }

    public void updateMaxVal(Alarm other) {
        // A null reading is ignored. For example, maxVal 5.0 and other.val 7.2 give 7.2, while 4.0
        // leaves 5.0.
        if (other.val != null && (maxVal == null || other.val > maxVal)) {
            maxVal = other.val;
        }
    }
}
