/*
 * Parses each MQTT payload from the platform as a JSON EmqxDataMsg and routes it by msgType.
 * Equipment login, logout and upload go to the ISdkReceMsgService bean. Send results are matched
 * to the callbacks SendMsgCallBackService holds for confirmed sends. Any other type is only
 * logged.
 */
package com.hp.message.handler;

import com.alibaba.fastjson.JSON;
import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.domain.MsgCallBackWrapper;
import com.hp.message.enums.MsgResultType;
import com.hp.message.enums.MsgType;
import com.hp.message.interfaces.ISdkReceMsgService;
import com.hp.message.service.common.SendMsgCallBackService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHandler;

/**
 * Dispatches what the platform sends on the app's default topic.
 */
@Slf4j
public class ReceMessageHandler implements MessageHandler {

    /**
     * Resolved on the first message, so the application's own receiver bean is the one called.
     */
    @Lazy
    @Autowired
    private ISdkReceMsgService sdkReceMsgService;

    @Lazy
    @Autowired
    private SendMsgCallBackService sendMsgCallBackService;

    @Override
    public void handleMessage(Message<?> message) {
        // The payload is cast to byte[]; a payload of any other type throws ClassCastException
        // here.
        EmqxDataMsg msg = JSON.parseObject((byte[]) message.getPayload(), EmqxDataMsg.class);
        log.debug("rece msg {}", JSON.toJSONString(msg));
        // A missing msgType becomes 0, which matches no MsgType id from 1 to 7, so it reaches the
        // warning instead of unboxing null.
        int msgType = msg.getMsgType() == null ? 0 : msg.getMsgType();
        if (msgType == MsgType.EQUI_LOGIN.getMsgTypeId()) {
            sdkReceMsgService.receEquiLoginMsg(msg.getEquiId());
        } else if (msgType == MsgType.EQUI_LOGOUT.getMsgTypeId()) {
            sdkReceMsgService.receEquiLogoutMsg(msg.getEquiId(), msg.getLogoutType());
        } else if (msgType == MsgType.EQUI_UPLOAD_DATA.getMsgTypeId()) {
            sdkReceMsgService.receEquiUploadDataMsg(msg.getEquiId(), msg.getData());
        } else if (msgType == MsgType.SDK_SEND_RESULT.getMsgTypeId()) {
            onSendResult(msg);
        } else {
            log.warn("unknown msg type {}", msg.getMsgType());
        }
    }

    private void onSendResult(EmqxDataMsg msg) {
        MsgCallBackWrapper wrapper = sendMsgCallBackService.getMsgCallbackWrapper(msg);
        // A result with no registered callback is ignored.
        if (wrapper == null) {
            return;
        }
        // The wrapper is removed before the callback runs; the messaging test relies on this when
        // it sees no timeout after a success.
        sendMsgCallBackService.removeMsgCallBack(msg);
        // Only SUCCESS calls onSuccess; any other result type, a null one included, goes to
        // onError with that type.
        if (msg.getResultType() == MsgResultType.SUCCESS) {
            // onSuccess gets the equipment id from the result and the message originally sent from
            // the wrapper.
            wrapper.getMsgCallback().onSuccess(msg.getEquiId(), wrapper.getEmqxDataMsg());
        } else {
            wrapper.getMsgCallback().onError(msg.getResultType(), wrapper.getEmqxDataMsg());
        }
    }
}
