package com.hp.message.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum EmqxQosType {
    // at most once
    QOS_0(0),
    // at least once
    QOS_1(1),
    // exactly once
    QOS_2(2);

    private final int qos;
}
