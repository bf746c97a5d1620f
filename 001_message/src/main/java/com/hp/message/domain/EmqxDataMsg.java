package com.hp.message.domain;

import com.hp.message.enums.LogoutType;
import com.hp.message.enums.MsgResultType;

import lombok.Data;

/**
 * The JSON message the SDK and the platform exchange over MQTT.
 */
@Data
public class EmqxDataMsg {

    private String msgId;

    /**
     * MsgType id
     */
    private Integer msgType;

    /**
     * the equipment's serial number
     */
    private String equiId;

    private byte[] data;

    /**
     * set when a send waits for the platform's result
     */
    private RespConfig respConfig;

    private MsgResultType resultType;

    private LogoutType logoutType;
}
