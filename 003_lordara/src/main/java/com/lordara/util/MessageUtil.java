/*
 * Builds the MQTT topic and payload for an e-box alarm. The payload is either the alarm value
 * three times, joined by slashes, or "0/0/0".
 */
package com.lordara.util;

import com.lordara.entity.Alarm;
import com.lordara.ws.Message;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MessageUtil {
    public static final String ALARM_STR= Alarm.SPECIAL_VAL+"/"+Alarm.SPECIAL_VAL+"/"+Alarm.SPECIAL_VAL;

    public static final String NOT_ALARM_STR="0/0/0";

    public static final String E_BOX_ALARM_NODE="e_box";

    public static String getTopic(Message.EBoxInfo eBoxInfo) {
        String mac = eBoxInfo.getDeviceId();
        String project=eBoxInfo.getProjectName();
        // Yields LordaRa/<project>/<deviceId>/PUBLISH/ebox/ebox/alarm/e_box.
        return String.format("LordaRa/%s/%s/PUBLISH/ebox/ebox/alarm/%s",project,mac,E_BOX_ALARM_NODE);
    }
    /**
     * true gives "0/0/0" and false gives the alarm string. The bytes use the platform's default
     * charset.
     */
    public static MqttMessage getMsg(boolean notAlarm) {
        return  new MqttMessage(
                (notAlarm ? NOT_ALARM_STR : ALARM_STR).getBytes()
        );
    }
}
