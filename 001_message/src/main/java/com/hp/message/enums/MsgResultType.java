/*
 * Each constant carries resultDesc, a readable description; ReceMessageHandler treats SUCCESS
 * apart from all other results.
 */
package com.hp.message.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Results of a send to equipment.
 */
@Getter
@AllArgsConstructor
public enum MsgResultType {
    SUCCESS("发送成功"),
    EQUI_UNKNOWN("设备不存在"),
    EQUI_OFFLINE("设备离线"),
    SEND_FAIL("发送失败"),
    TIMEOUT("响应超时");

    private final String resultDesc;
}
