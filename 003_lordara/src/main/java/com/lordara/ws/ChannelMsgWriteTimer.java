/*
 * Every 5 seconds, starting 5 seconds after init, wraps the current e-box snapshot from EboxStatus
 * in a MessageBody of type EBoxInfoList and broadcasts it through ClientsManager to every
 * registered channel. One named thread runs the task, and destroy stops it.
 */
package com.lordara.ws;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

@Component
public class ChannelMsgWriteTimer {
    @Resource
    private ClientsManager clientsManager;
    @Resource
    private EboxStatus eboxStatus;
    /**
     * 写入间隔时间,单位: 毫秒
     */
    protected long interval = 5000;
    /**
     * 延迟指定时间后进行定时任务,单位: 毫秒
     */
    protected long delay = 5000;

    /**
     * 定时任务线程池
     */
    private ScheduledExecutorService scheduledExecutorService = new ScheduledThreadPoolExecutor(1, new CustomizableThreadFactory("eBox-info-writer-"));

    @PostConstruct
    public void init() {
        // 定时向 channel 写入 eBox 状态信息
        scheduledExecutorService.scheduleAtFixedRate(() -> {
            Message.EBoxInfoList infoList = eboxStatus.getInfoList();
            Message.MessageBody.Builder builder = Message.MessageBody.newBuilder();
            builder.setDataType(Message.MessageBody.DataType.EBoxInfoList);

            builder.setEBoxInfoList(infoList);
            clientsManager.writeAndFlush(builder.build());
        }, delay, interval, TimeUnit.MILLISECONDS);
    }

    @PreDestroy
    public void destroy() {
        // Interrupts a broadcast that is in progress instead of waiting for it to finish.
        scheduledExecutorService.shutdownNow();
    }
}
