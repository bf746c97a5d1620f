package com.hp.message.property;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The app's account on the platform: the MQTT user name and password, and the API credentials.
 */
@Data
@ConfigurationProperties(prefix = "hp.iot.app")
public class AppProperty {

    private String appId;

    private String appKey;
}
