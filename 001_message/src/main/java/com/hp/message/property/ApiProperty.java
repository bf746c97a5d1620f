package com.hp.message.property;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "hp.iot.api")
public class ApiProperty {

    /**
     * base URL of the platform API, ending with "/"
     */
    private String apiHost;
}
