/*
 * Listens for SendEmqxEvent, serializes the event's EmqxDataMsg to JSON bytes with fastjson and
 * passes topic, bytes and QoS level to ISendMsgService.sendToMqtt. An event without a QoS type is
 * sent at QoS 0.
 */
package com.hp.message.service.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.enums.EmqxQosType;
import com.hp.message.event.SendEmqxEvent;
import com.hp.message.interfaces.ISendMsgService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 发送消息给EMQX
 **/
@Slf4j
@Service
public class SendMsgEventService implements ApplicationListener<SendEmqxEvent> {

    @Lazy
    @Autowired
    private ISendMsgService sendMsgService;

    @Override
    public void onApplicationEvent(SendEmqxEvent event) {
        if (event.getQosType() != null) {
            sendMessageToMqtt(event.getEmqxTopic(), event.getEventData(), event.getQosType().getQos());
        } else {
            sendMessageToMqtt(event.getEmqxTopic(), event.getEventData());
        }
    }

    private void sendMessageToMqtt(String topic, EmqxDataMsg emqxDataMsg) {
        // Default used when the event carries no QoS type.
        sendMessageToMqtt(topic, emqxDataMsg, EmqxQosType.QOS_0.getQos());
    }

    private void sendMessageToMqtt(String topic, EmqxDataMsg emqxDataMsg, Integer qos) {
        // JSON.toJSONString runs as an argument, so the message is serialized here even when debug
        // logging is off.
        log.debug("send msg topic {} data {} qos {}", topic, JSON.toJSONString(emqxDataMsg), qos);
        // DisableCircularReferenceDetect makes fastjson write repeated object references in full
        // instead of $ref markers, so the payload is plain JSON.
        sendMsgService.sendToMqtt(topic,
                JSON.toJSONBytes(emqxDataMsg, SerializerFeature.DisableCircularReferenceDetect), qos);
    }
}
