/*
 * Drives linked output loops from sensor readings received over MQTT. For a smoke or Water_logging
 * reading, process finds the reporting loop and its enabled alarm linkages, then calls ctrlLan to
 * switch each linked loop on when the reading is an alarm and off when it clears. ctrlLan posts
 * the command to a local HTTP control endpoint and returns its JsonResult. alarmStatusMap records
 * per reporting loop whether its linkages were switched on, so repeated readings send nothing and
 * a shared target stays on while another detector linked to it is still in alarm.
 */
package com.lordara.mqtt;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.lordara.entity.Alarm;
import com.lordara.entity.AlarmEventType;
import com.lordara.entity.AlarmLinkage;
import com.lordara.entity.DeviceLoop;
import com.lordara.service.AlarmLinkageService;
import com.lordara.service.DeviceLoopService;
import com.lordara.util.JsonResult;
import com.lordara.util.MqttUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * 传感器联动警报
 */
public class SensorAlarmProcess extends AbsTopicMessageProcess {

    private static final Logger log = LoggerFactory.getLogger(SensorAlarmProcess.class);
    private DeviceLoopService deviceLoopService;
    private AlarmLinkageService alarmLinkageService;
    /**
     * Keyed by the reporting loop's sub-URL taken from the topic. It is TRUE after a successful
     * switch-on, FALSE after a switch-off or when another detector holds the target on, and absent
     * before the first switch-on. The smoke and Water_logging branches share it, and the
     * concurrent map lets messages on different threads read and write it.
     */
    private Map<String, Boolean> alarmStatusMap = new ConcurrentHashMap<>();


    public SensorAlarmProcess(String topic, AlarmEventType alarmEventType) {
        super(topic, alarmEventType);
    }

    public SensorAlarmProcess(String topic, AlarmEventType alarmEventType, DeviceLoopService deviceLoopService, AlarmLinkageService alarmLinkageService) {
        super(topic, alarmEventType);
        this.deviceLoopService = deviceLoopService;
        this.alarmLinkageService = alarmLinkageService;
    }

    @Override
    public Alarm process(String topic, MqttMessage msg) {
        // Only the nodes smoke and Water_logging are handled; any other node skips both blocks and
        // reaches the final return null.
        String node = MqttUtil.getNode(topic);

        if ("smoke".equals(node.intern())) {
            // The payload text must parse as a number; anything else throws NumberFormatException
            // out of process.
            double v = Double.parseDouble(msg.toString());
            String subUrl = MqttUtil.getLoop(topic);
            DeviceLoop deviceLoop = this.deviceLoopService.getByCode(subUrl);
            // Fetches the enabled linkages whose alarm loop is this detector; each names a target
            // loop and a publish flag that picks the on and off status values.
            List<AlarmLinkage> list = this.alarmLinkageService.list(new QueryWrapper<AlarmLinkage>()
                    .eq("alarm_loop_id", deviceLoop.getLoopId()).eq("enable", 1));

            // With no linkage nothing is switched and the status map is left as it was.
            if (list.isEmpty())
                return null;

            // A reading above 500 is an alarm and 500 or below is a clear; commands go out only if
            // this loop is not already flagged on, so repeated alarm readings resend nothing.
            if (v > 500) {
                // The flag is read once, so every linkage of this detector is called for this
                // message.
                Boolean on = alarmStatusMap.get(subUrl);
                for (AlarmLinkage alarmLinkage : list) {
                    if (on == null || !on) {
                        // Switch-on sends type 2 with status 1 when publish is true and 0 when it
                        // is false; the clear path sends the reverse.
                        JsonResult jsonResult = this.ctrlLan(alarmLinkage.getLinkageLoopId(), 2, alarmLinkage.getPublish() ? 1 : 0);
                        if (jsonResult.isStatus()) {
                            log.error("执行风扇启动" + new Date(System.currentTimeMillis()) + "-" +v + "-" + subUrl);
                            // If every call fails the flag stays unset, so the next alarm reading
                            // tries again.
                            alarmStatusMap.put(subUrl, Boolean.TRUE);
                        }
                    }
                }
            } else {
                // Clearing runs only after a switch-on was recorded, so clear readings in steady
                // state send no command.
                if (alarmStatusMap.get(subUrl) != null && alarmStatusMap.get(subUrl)) {
                    linkages:
                    for (AlarmLinkage alarmLinkage : list) {
                        // 风扇与风扇 之间的联动关闭，当多个探测器其中一个未关闭的情况下，风扇不能关闭
                        List<AlarmLinkage> loopLinkages = this.alarmLinkageService.list(new QueryWrapper<AlarmLinkage>()
                                .eq("linkage_loop_id", alarmLinkage.getLinkageLoopId()).eq("enable", 1));
                        // A target driven only by this detector skips the check and is switched
                        // off directly.
                        if (loopLinkages.size() > 1) {
                            for (AlarmLinkage linkage : loopLinkages) {
                                DeviceLoop alarmLoop = this.deviceLoopService.getById(linkage.getAlarmLoopId());
                                synchronized (linkage.toString().intern()) {
                                    // Skips this detector's own linkage, so only other detectors
                                    // can hold the target on. Example: detectors A and B both
                                    // drive fan loop 7; A clears while B is TRUE, so fan 7 stays
                                    // on and A is set FALSE; when B later clears, A is FALSE and
                                    // fan 7 is switched off.
                                    if (!subUrl.equals(alarmLoop.getSubLoopUrl())) {
                                        Boolean alarmOn = alarmStatusMap.get(alarmLoop.getSubLoopUrl());
                                        if (alarmOn != null && alarmOn) {
                                            // Another detector still in alarm keeps the loop on.
                                            // This detector is marked cleared, and its other
                                            // linkages are still switched off.
                                            alarmStatusMap.put(subUrl, Boolean.FALSE);
                                            continue linkages;
                                        }
                                    }
                                }
                            }
                        }
                        // A failed off call leaves the flag TRUE, so the next clear reading
                        // retries.
                        JsonResult jsonResult = this.ctrlLan(alarmLinkage.getLinkageLoopId(), 2, alarmLinkage.getPublish() ? 0 : 1);
                        if (jsonResult.isStatus()) {
                            log.error("执行风扇关停" + new Date(System.currentTimeMillis()) + "-" + v + "-" + subUrl);
                            alarmStatusMap.put(subUrl, Boolean.FALSE);
                        }
                    }

                }
            }
        }

        if ("Water_logging".equals(node.intern())) {
            double v = Double.parseDouble(msg.toString());
            String subUrl = MqttUtil.getLoop(topic);
            DeviceLoop deviceLoop = this.deviceLoopService.getByCode(subUrl);
            List<AlarmLinkage> list = this.alarmLinkageService.list(new QueryWrapper<AlarmLinkage>()
                    .eq("alarm_loop_id", deviceLoop.getLoopId()).eq("enable", 1));

            if (list.isEmpty())
                return null;

            // Only a value of exactly 1 is an alarm here; any other value, such as 0, is treated
            // as a clear.
            if (v == 1) {
                Boolean on = alarmStatusMap.get(subUrl);
                for (AlarmLinkage alarmLinkage : list) {
                    if (on == null || !on) {
                        JsonResult jsonResult = this.ctrlLan(alarmLinkage.getLinkageLoopId(), 2, alarmLinkage.getPublish() ? 1 : 0);
                        if (jsonResult.isStatus()) {
                            alarmStatusMap.put(subUrl, Boolean.TRUE);
                        }
                    }
                }
            } else {
                // The clearing steps below match the smoke branch: another detector still flagged
                // TRUE holds the shared target on.
                if (alarmStatusMap.get(subUrl) != null && alarmStatusMap.get(subUrl)) {
                    linkages:
                    for (AlarmLinkage alarmLinkage : list) {
                        // 风扇与风扇 之间的联动关闭，当多个探测器其中一个未关闭的情况下，风扇不能关闭
                        List<AlarmLinkage> loopLinkages = this.alarmLinkageService.list(new QueryWrapper<AlarmLinkage>()
                                .eq("linkage_loop_id", alarmLinkage.getLinkageLoopId()).eq("enable", 1));
                        if (loopLinkages.size() > 1) {
                            for (AlarmLinkage linkage : loopLinkages) {
                                DeviceLoop alarmLoop = this.deviceLoopService.getById(linkage.getAlarmLoopId());
                                synchronized (linkage.toString().intern()) {
                                    if (!subUrl.equals(alarmLoop.getSubLoopUrl())) {
                                        Boolean alarmOn = alarmStatusMap.get(alarmLoop.getSubLoopUrl());
                                        if (alarmOn != null && alarmOn) {
                                            alarmStatusMap.put(subUrl, Boolean.FALSE);
                                            continue linkages;
                                        }
                                    }
                                }
                            }
                        }
                        JsonResult jsonResult = this.ctrlLan(alarmLinkage.getLinkageLoopId(), 2, alarmLinkage.getPublish() ? 0 : 1);
                        if (jsonResult.isStatus())
                            alarmStatusMap.put(subUrl, Boolean.FALSE);
                    }

                }
            }

        }


        // Both branches act only through ctrlLan and the status map, so process always returns
        // null.
        return null;
    }

    /**
     * Posts a switch command for the DeviceLoop with id loopId to the local control endpoint and
     * returns the response body. The node is always "SwitchOn".
     */
    public JsonResult ctrlLan(Integer loopId, Integer type, Integer status) {
        // Each call builds its own RestTemplate and reads the target loop to fill the request
        // fields.
        RestTemplate restTemplate = new RestTemplate();
        DeviceLoop byId = this.deviceLoopService.getById(loopId);
        HttpHeaders headers = new HttpHeaders();
        MediaType mediaType = MediaType.parseMediaType("application/json;charset=UTF-8");
        headers.setContentType(mediaType);
        // 设置请求体，注意是LinkedMultiValueMap
        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        // The fields identify the target loop by project, area and sub-loop URL; type and status
        // are sent as text.
        param.add("projectId", byId.getProjectId().toString());
        param.add("areaId", byId.getAid().toString());
        param.add("loopUrl", byId.getSubLoopUrl());
        param.add("node", "SwitchOn");
        param.add("type", type.toString());
        param.add("status", status.toString());
        // 用HttpEntity封装整个请求报文
        HttpEntity<MultiValueMap<String, Object>> request = new HttpEntity<>(param, headers);
        // The response body is returned as is; process reads its status to decide whether to set
        // the flag.
        ResponseEntity<JsonResult> jsonResultResponseEntity = restTemplate.postForEntity("http://localhost:28080/ctrl/single/rmi", request, JsonResult.class);
        return jsonResultResponseEntity.getBody();
    }
}
