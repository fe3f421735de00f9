package com.lordara.ws;

import com.lordara.message.MessageProcess;
import com.lordara.util.MessageUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

@Component
public class EboxStatus {
    private static final Logger log = LoggerFactory.getLogger(EboxStatus.class);
    public static  final Integer INIT_DELAY=5;
    public static final Integer DELAY=10;
    public static final Integer OUT_LINE_TIME_INTERVAL=30;

    public static final TimeUnit UNIT=TimeUnit.SECONDS;
    /**
     * 所有的 eboxInfo
     */
    private Map<String, Message.EBoxInfo> eBoxInfoMap = new ConcurrentHashMap<>();
    /**
     * eBoxId 到 最后一次连接的 时间
     */
    private Map<String, Long> idTimeMap = new ConcurrentHashMap<>();

    private ScheduledExecutorService scheduledExecutorService =
            new ScheduledThreadPoolExecutor(1, new CustomizableThreadFactory("ebox-status-listener"));

    @Resource
    private MessageProcess messageProcess;

    public void add(Message.EBoxInfo eBoxInfo) {
        // Writes both maps, the time first, so every device the offline scan finds listed here
        // already has a last-seen time.
        idTimeMap.put(eBoxInfo.getDeviceId(), System.currentTimeMillis());
        eBoxInfoMap.put(eBoxInfo.getDeviceId(), eBoxInfo);
    }

    public void add(Message.Heartbeat heartbeat) {
        // A heartbeat from a device never announced records a time but creates no info entry.
        idTimeMap.put(heartbeat.getDeviceId(), System.currentTimeMillis());
        // 修改 在线 状态
        setInfoStatus(heartbeat.getDeviceId(), true);
    }

    private void setInfoStatus(String id, boolean online) {
        // Protobuf messages are immutable, so the entry is rebuilt and replaced, in one step of
        // the map so that an EBoxInfo added meanwhile is not overwritten.
        eBoxInfoMap.computeIfPresent(id, (key, eBoxInfo) -> {
            Message.EBoxInfo.Builder builder = eBoxInfo.toBuilder();
            builder.setOnline(online);
            return builder.build();
        });
    }

    /**
     * 监听 所有已知 ebox 的连接情况, 如果超过一定时间就不刷新,则认为这个 eBox 已经离线了
     */
    @PostConstruct
    public void listening() {
        // Scans every 10 seconds, starting after 5 seconds. A device silent for 30 seconds is
        // marked offline, so detection takes up to about 40 seconds. Any later heartbeat marks it
        // online again.
        scheduledExecutorService.scheduleWithFixedDelay(() -> {
            for (String id : eBoxInfoMap.keySet()) {
                long diff = System.currentTimeMillis() - idTimeMap.get(id);
                if (diff>=UNIT.toMillis(OUT_LINE_TIME_INTERVAL)) {
                    // An e-box that turns offline opens its e-box alarm; its next EBoxInfo closes it.
                    Message.EBoxInfo info = eBoxInfoMap.get(id);
                    if (info.getOnline()) {
                        messageProcess.process(MessageUtil.getTopic(info), MessageUtil.getMsg(false));
                    }
                    setInfoStatus(id,false);
                    log.debug("{} out_line",id);
                }
            }
        }, INIT_DELAY, DELAY, UNIT);
    }

    @PreDestroy
    public void destroy() {
        scheduledExecutorService.shutdownNow();
    }

    public Message.EBoxInfoList getInfoList() {
        // 创建 builder
        List<Message.EBoxInfo> list = eBoxInfoMap.keySet().stream().map(eBoxInfoMap::get).collect(Collectors.toList());

        Message.EBoxInfoList.Builder builder = Message.EBoxInfoList.newBuilder();

        builder.addAllEBoxInfos(list);

        return builder.build();
    }


}
