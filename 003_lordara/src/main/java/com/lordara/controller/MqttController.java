/*
 * Publishes an MQTT message on the injected shared client from the two query parameters of a POST
 * request. Spring checks both values first, the value string becomes the message body, and a
 * success result comes back once publish returns.
 */
package com.lordara.controller;

import com.lordara.util.JsonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.validation.constraints.NotBlank;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "MQTT 控制")
@Validated
@RestController
@RequestMapping("/mqtt")
public class MqttController {

    @Resource
    private MqttClient mqttClient;

    @ApiOperation("Mqtt 控制通用接口")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "topic",value = "mqtt 主题",paramType ="query", dataType = "java.lang.String"),
            @ApiImplicitParam(name = "val",value = "值",paramType ="query", dataType = "java.lang.String")
    })
    @PostMapping("/publish")
    public JsonResult control(@NotBlank String topic, @NotBlank String val) throws MqttException {
        MqttMessage mqttMessage = new MqttMessage();
        // The bytes use the platform default charset.
        mqttMessage.setPayload(val.getBytes());
        mqttClient.publish(topic,mqttMessage);
        return  JsonResult.success("消息发送成功");
    }
}
