package com.hp.message.domain;

import lombok.Data;

/**
 * The platform's answer: code 200 is success, any other code comes with its msg.
 */
@Data
public class ApiResp<T> {

    private int code;

    private String msg;

    private T data;
}
