package com.hp.message.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Types of the messages between the SDK and the platform.
 */
@Getter
@AllArgsConstructor
public enum MsgType {
    // SDK -> platform
    SDK_ONLINE(1),
    SDK_OFFLINE(2),
    SDK_SEND_DATA(3),
    // platform -> SDK
    SDK_SEND_RESULT(4),
    EQUI_LOGIN(5),
    EQUI_LOGOUT(6),
    EQUI_UPLOAD_DATA(7);

    private final int msgTypeId;
}
