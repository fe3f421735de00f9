package com.lordara.mqtt;

import com.lordara.entity.Alarm;
import com.lordara.service.AlarmService;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Resource;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 时间窗口
 */
@Scope("prototype")
@Component
@Data
@ConfigurationProperties(prefix = "alarm.policy")
public class TimeWindow extends Thread {

    /**
     * 时间戳
     */
    private Date date;
    /**
     * 时间差窗口长度
     */
    private int delay;
    /**
     * 窗口内警报
     */
    private Alarm alarm;
    /**
     * 锁
     */
    private Lock lock = new ReentrantLock();
    /**
     * 窗口条件
     */
    private Condition condition = lock.newCondition();
    /**
     * 窗口服务
     */
    @Resource
    private AlarmService alarmService;

    /**
     * 时间窗口状态
     */
    private TimeWindowStatus status = TimeWindowStatus.IDLE;

    /**
     * 加入报警信息
     *
     * @param alarm
     */
    public void joinWarningAlarm(Alarm alarm) {
        // IDLE opens and saves a new alarm record. WARNING folds the reading into the stored
        // alarm. RECOVER_DELAY, and RECOVERED while its close has not been saved, return to
        // WARNING on the same record, so a relapse inside the delay does not close the alarm.
        // The lock keeps run() from closing the alarm while the status changes here.
        lock.lock();
        try {
            switch (this.status) {
                case IDLE:
                    warning();
                    this.alarm = alarm;
                    this.alarm.setStartTime(new Date());

                    alarmService.save(this.alarm);
                    break;

                case WARNING:
                    this.alarm.updateMaxVal(alarm);
                    break;

                case RECOVER_DELAY:
                case RECOVERED:
                    warning();
                    break;
            }
        } finally {
            lock.unlock();
        }

    }

    /**
     * 加入恢复信息
     *
     * @param alarm
     */
    public void joinRecoverAlarm(Alarm alarm) {
        // Recovery counts only while warning; in any other state it is ignored. The status is
        // read under the lock that run() changes it under.
        lock.lock();
        try {
            if (status == TimeWindowStatus.WARNING)
                recovering();
        } finally {
            lock.unlock();
        }
    }


    /**
     * 正在恢复
     */
    public void recovering() {
        lock.lock();
        try {
            status = TimeWindowStatus.RECOVER_DELAY;
            // Marks the start of the recovery delay that run() measures.
            date = new Date();
            // Wakes run(), which otherwise waits in condition.await().
            condition.signal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 告警
     */
    public void warning() {
        status = TimeWindowStatus.WARNING;
    }

    /**
     * 已恢复
     */
    public void recovered() {
        System.out.println("recovered");
        // The window ends in IDLE, ready for a new alarm. If the update throws, it stays
        // RECOVERED and run() tries the close again.
        status = TimeWindowStatus.RECOVERED;
        alarm.setStatus(Alarm.AlarmStatus.AUTO_RECOVERY);
        alarm.setEndTime(new Date());
        alarmService.updateById(alarm);
        status = TimeWindowStatus.IDLE;
    }

    @Override
    public void run() {
        while (true) {
            lock.lock();
            try {
                if (status != TimeWindowStatus.RECOVER_DELAY && status != TimeWindowStatus.RECOVERED) {
                    condition.await();
                } else {
                    // For example, delay 30 closes the alarm 30 000 ms after date, or up to 500 ms
                    // later because of the polling sleep.
                    if (System.currentTimeMillis() >= date.getTime() + TimeUnit.SECONDS.toMillis(delay)) {
                        recovered();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
            try {
                // Sleeps outside the lock so recovering() can take it between checks.
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public enum TimeWindowStatus {
        IDLE, WARNING, RECOVER_DELAY, RECOVERED
    }
}
