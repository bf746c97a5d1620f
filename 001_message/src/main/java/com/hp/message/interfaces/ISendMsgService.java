/*
 * Spring Integration generates this gateway. Each call builds a message from the payload with
 * topic and QoS headers and sends it to mqttOutboundChannel, a DirectChannel, so mqttOutbound
 * handles it on the caller's thread.
 */
package com.hp.message.interfaces;

import org.springframework.integration.annotation.MessagingGateway;
import org.springframework.integration.mqtt.support.MqttHeaders;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.stereotype.Service;

@Service
@MessagingGateway(defaultRequestChannel = "mqttOutboundChannel")
public interface ISendMsgService {

    void sendToMqtt(@Header(MqttHeaders.TOPIC) String topic,
                    byte[] payload,
                    @Header(MqttHeaders.QOS) Integer qos);

    void sendToMqtt(@Header(MqttHeaders.TOPIC) String topic,
                    String payload,
                    @Header(MqttHeaders.QOS) Integer qos);

}
