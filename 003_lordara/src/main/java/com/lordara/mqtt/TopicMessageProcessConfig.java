/*
 * Registers four topic processors as Spring beans, each built from an MQTT topic filter and an
 * alarm event type, with the services passed in by Spring as bean method parameters.
 */
package com.lordara.mqtt;

import com.lordara.entity.AlarmEventType;
import com.lordara.service.AlarmLinkageService;
import com.lordara.service.AlarmService;
import com.lordara.service.DeviceLoopService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * topic consumer config
 */
@Configuration
public class TopicMessageProcessConfig {

    @Bean
    OverrunMessageProcess overrunMessageProcess() {
        // In MQTT filters "+" matches one topic level and "#" any remaining levels; here six
        // levels of any value, then alarm, then anything.
        return new OverrunMessageProcess("LordaRa/+/+/+/+/+/alarm/#", AlarmEventType.TELEMETRY_OVERRUN);
    }


    @Bean
    ChangeSluiceMessageProcess changeSluiceMessageProcess(AlarmService alarmService) {
        // Matches topics of exactly eight levels ending in SwitchOn.
        return new ChangeSluiceMessageProcess("LordaRa/+/+/+/+/+/+/SwitchOn", AlarmEventType.TELEMETRY_DISPLACEMENT, alarmService);
    }

    @Bean
    DeviceFailureProcessImpl deviceFailureMessageProcess(AlarmService alarmService) {
        return new DeviceFailureProcessImpl("LordaRa/+/+/+/+/+/+/SwitchError", AlarmEventType.DEVICE_FAILURE, alarmService);
    }



    @Bean
    SensorAlarmProcess smokeAlarmProcess(DeviceLoopService deviceLoopService,AlarmLinkageService alarmLinkageService) {
        // "LordaRa/#" matches every topic under LordaRa, so this processor receives all of them
        // and selects by node itself.
        return new SensorAlarmProcess("LordaRa/#", AlarmEventType.SENSOR_ALARM,deviceLoopService,alarmLinkageService);
    }

}
