/*
 * Builds the Paho MQTT beans from bound configuration properties: a client from the URL and client
 * id, connect options from the credentials, timeouts and the reconnect and session flags, and a
 * callback that passes each arriving message to the injected MessageProcess. These methods only
 * construct objects. MqttContext.start later attaches the callback, connects and subscribes, so
 * the properties must be bound before any bean here is created.
 */
package com.lordara.config;

import com.lordara.message.MessageProcess;

import javax.annotation.Resource;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

@ComponentScan(basePackages = "com.lordara.*")
@EnableConfigurationProperties(MqttConfigurationProperties.class)
public class MqttAutoConfiguration {

    private static final Logger log = LoggerFactory.getLogger(MqttAutoConfiguration.class);

    @Resource
    private MqttConfigurationProperties properties;

    @Bean
    public MqttCallback mqttCallback(MessageProcess messageProcess) {
        return new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // Only logs the loss; whether Paho reconnects on its own depends on the
                // automaticReconnect flag set in the options below.
                cause.printStackTrace();
                log.warn("connectionLost。。。");
            }
            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // Exceptions from the processor are swallowed here, because Paho disconnects the
                // client when messageArrived throws.
                try {
                    messageProcess.process(topic, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Left empty because delivery tokens only matter for messages this client publishes.
            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        };
    }


    @Bean
    public MqttClient mqttClient() throws MqttException {
        String url = properties.getUrl();
        String clientId = properties.getClientId();

        // The two-argument constructor uses Paho's default file persistence.
        return new MqttClient(url, clientId);
    }


    @Bean
    public MqttConnectOptions mqttConnectOptions() {
        String username = properties.getUsername();
        String password = properties.getPassword();
        int connectionTimeout = properties.getConnectionTimeout();
        int keepAliveInterval = properties.getKeepAliveInterval();
        boolean automaticReconnect = properties.isAutomaticReconnect();
        boolean cleanSession = properties.isCleanSession();

        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(automaticReconnect);
        // Paho reads both the connection timeout and the keep-alive interval as seconds.
        options.setConnectionTimeout(connectionTimeout);
        options.setKeepAliveInterval(keepAliveInterval);
        options.setUserName(username);
        // A password property is required, since a null value makes toCharArray fail and the bean
        // cannot be created.
        options.setPassword(password.toCharArray());
        options.setCleanSession(cleanSession);
        return options;
    }

}
