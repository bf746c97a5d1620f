/*
 * Holds a message callback together with its scheduled timeout task and the message it belongs to;
 * @Data adds getters, equals, hashCode and toString, but no setters for the final fields.
 */
package com.hp.message.domain;

import com.hp.message.interfaces.ISdkMsgCallBack;

import java.util.concurrent.ScheduledFuture;

import lombok.Data;

@Data
public class MsgCallBackWrapper {

    private final ISdkMsgCallBack msgCallback;
    private final ScheduledFuture timeoutTask;
    private final EmqxDataMsg emqxDataMsg;


    public MsgCallBackWrapper(final ISdkMsgCallBack msgCallback, final ScheduledFuture timeoutTask, final EmqxDataMsg emqxDataMsg) {
        this.msgCallback = msgCallback;
        this.timeoutTask = timeoutTask;
        this.emqxDataMsg = emqxDataMsg;
    }
}
