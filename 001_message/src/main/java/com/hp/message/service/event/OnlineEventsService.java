/*
 * Reacts to each MqttSubscribedEvent by scheduling, 200 ms later through AsyncCallService, the
 * publication of a SendEmqxEvent via InnerEventService. The event carries an EmqxDataMsg whose
 * only field set is the SDK_ONLINE message type, addressed to the app push topic built from the
 * configured app id. SendMsgEventService listens for SendEmqxEvent.
 */
package com.hp.message.service.event;

import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.enums.MsgType;
import com.hp.message.event.SendEmqxEvent;
import com.hp.message.property.AppProperty;
import com.hp.message.service.common.AsyncCallService;
import com.hp.message.service.common.InnerEventService;
import com.hp.message.utils.MsgTopicUtil;

import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.integration.mqtt.event.MqttSubscribedEvent;
import org.springframework.stereotype.Service;

/**
 * 系统登录上线事件
 **/
@Slf4j
@Service
public class OnlineEventsService implements ApplicationListener<MqttSubscribedEvent> {

    @Lazy
    @Autowired
    private AppProperty appProperty;

    @Lazy
    @Autowired
    private InnerEventService eventService;

    @Lazy
    @Autowired
    private AsyncCallService asyncCallService;

    @Override
    public void onApplicationEvent(MqttSubscribedEvent event) {
        log.debug("client login success {}", event.getMessage());
        // Scheduled rather than published inline, so this listener returns at once. The returned
        // future is discarded, so nothing can cancel the task later.
        asyncCallService.addDelayTask(() -> {
            eventService.publishEvent(getEmqxLoginEvent());
        }, 200L, TimeUnit.MILLISECONDS);
    }

    /**
     * A new message and event are built on every run. No msgId is set on the message.
     */
    private SendEmqxEvent getEmqxLoginEvent() {
        String topic = MsgTopicUtil.getAppPushTopic(appProperty.getAppId());
        EmqxDataMsg emqxDataMsg = new EmqxDataMsg();
        emqxDataMsg.setMsgType(MsgType.SDK_ONLINE.getMsgTypeId());
        return new SendEmqxEvent(this, emqxDataMsg, topic);
    }
}
