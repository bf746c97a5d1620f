/*
 * Builds SDK_SEND_DATA messages for equipment and sends each by publishing a SendEmqxEvent for the
 * app's push topic through InnerEventService. The plain send reports only whether publishing
 * threw. The confirmed send also asks the platform for a result within respTimeout. It registers a
 * callback with SendMsgCallBackService that turns success, error or timeout into calls on the
 * caller's IFuncCallBack.
 */
package com.hp.message.service;

import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.domain.RespConfig;
import com.hp.message.enums.MsgResultType;
import com.hp.message.enums.MsgType;
import com.hp.message.event.SendEmqxEvent;
import com.hp.message.interfaces.IFuncCallBack;
import com.hp.message.interfaces.ISdkMsgCallBack;
import com.hp.message.interfaces.ISdkSendMsgService;
import com.hp.message.property.AppProperty;
import com.hp.message.property.MsgProperty;
import com.hp.message.service.common.InnerEventService;
import com.hp.message.service.common.SendMsgCallBackService;
import com.hp.message.utils.MsgTopicUtil;

import java.util.UUID;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * Sends data to equipment on the app's push topic.
 */
@Slf4j
public class SdkSendMsgService implements ISdkSendMsgService {

    /**
     * Each of the four dependencies is a lazy proxy, resolved on the first send.
     */
    @Lazy
    @Autowired
    private AppProperty appProperty;

    @Lazy
    @Autowired
    private MsgProperty msgProperty;

    @Lazy
    @Autowired
    private InnerEventService eventService;

    @Lazy
    @Autowired
    private SendMsgCallBackService sendMsgCallBackService;

    @Override
    public boolean sendMsgToEqui(String equiId, byte[] msg) {
        // True only means the event was published without an exception; respConfig stays null, so
        // no result is asked of the platform.
        return sendMsg(getSendDataMsg(equiId, msg));
    }

    @Override
    public void sendMsgToEqui(String equiId, byte[] msg, IFuncCallBack<String, String> callBack) {
        EmqxDataMsg emqxDataMsg = getSendDataMsg(equiId, msg);
        RespConfig respConfig = new RespConfig();
        // The value from MsgProperty is in seconds; with hp.iot.msg.resp-timeout=1 the pushed
        // message carries 1.
        respConfig.setRespTimeout(msgProperty.getRespTimeout());
        emqxDataMsg.setRespConfig(respConfig);
        // registered before the send, so that a quick result finds it
        sendMsgCallBackService.addMsgCallbackWrapper(emqxDataMsg, new ISdkMsgCallBack<String, EmqxDataMsg>() {
            @Override
            public void onSuccess(String data, EmqxDataMsg msg) {
                // Reports the equipment id of the sent message; the data argument is not used.
                callBack.success(msg.getEquiId());
            }

            @Override
            public void onError(MsgResultType failType, EmqxDataMsg msg) {
                callBack.fail(failType, msg.getEquiId());
            }

            @Override
            public void onTimeout(EmqxDataMsg msg) {
                // A timeout is reported through fail with TIMEOUT, so the caller handles it on the
                // same path as any other failure.
                callBack.fail(MsgResultType.TIMEOUT, msg.getEquiId());
            }
        });
        // On a failed publish the waiting callback is removed before SEND_FAIL is reported, so the
        // caller gets this failure on its own thread and, as the broker-down test checks, no later
        // TIMEOUT.
        if (!sendMsg(emqxDataMsg)) {
            sendMsgCallBackService.removeMsgCallBack(emqxDataMsg);
            callBack.fail(MsgResultType.SEND_FAIL, equiId);
        }
    }

    private EmqxDataMsg getSendDataMsg(String equiId, byte[] msg) {
        EmqxDataMsg emqxDataMsg = new EmqxDataMsg();
        // A fresh random UUID per message; the messaging test's platform answers a confirmed send
        // with this same msgId.
        emqxDataMsg.setMsgId(UUID.randomUUID().toString());
        emqxDataMsg.setMsgType(MsgType.SDK_SEND_DATA.getMsgTypeId());
        emqxDataMsg.setEquiId(equiId);
        emqxDataMsg.setData(msg);
        return emqxDataMsg;
    }

    private boolean sendMsg(EmqxDataMsg emqxDataMsg) {
        try {
            // The topic is hp/app/<appId>/push, e.g. hp/app/testApp/push in the tests.
            String topic = MsgTopicUtil.getAppPushTopic(appProperty.getAppId());
            // Listeners run on this thread, so an exception from the MQTT send surfaces here and
            // turns into false; the broker-down test depends on that.
            eventService.publishEvent(new SendEmqxEvent(this, emqxDataMsg, topic));
            return true;
        } catch (Exception ex) {
            log.error("send msg to equi {} fail", emqxDataMsg.getEquiId(), ex);
            return false;
        }
    }
}
