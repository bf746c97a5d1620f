package com.hp.message.domain;

import lombok.Data;

/**
 * Asks the platform for a send result.
 */
@Data
public class RespConfig {

    private int respTimeout;
}
