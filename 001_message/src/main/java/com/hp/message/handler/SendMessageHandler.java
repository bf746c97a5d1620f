package com.hp.message.handler;

import org.springframework.integration.mqtt.core.MqttPahoClientFactory;
import org.springframework.integration.mqtt.outbound.MqttPahoMessageHandler;

/**
 * Sends to the MQTT server; onInit is public so the configuration can initialise it.
 */
public class SendMessageHandler extends MqttPahoMessageHandler {

    public SendMessageHandler(String clientId, MqttPahoClientFactory clientFactory) {
        super(clientId, clientFactory);
    }

    @Override
    public void onInit() {
        super.onInit();
    }
}
