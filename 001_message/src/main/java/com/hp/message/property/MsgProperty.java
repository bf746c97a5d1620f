package com.hp.message.property;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "hp.iot.msg")
public class MsgProperty {

    /**
     * MQTT server, protocol + host + port, e.g. tcp://host:1883
     */
    private String msgHost;

    /**
     * seconds
     */
    private int connectTimeout;

    /**
     * seconds
     */
    private int keepAliveInterval;

    /**
     * seconds a confirmed send waits for the platform's result
     */
    private int respTimeout;
}
