package com.hp.message.event;

import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.enums.EmqxQosType;

import lombok.Getter;
import org.springframework.context.ApplicationEvent;

/**
 * A message to send on an MQTT topic; a null qosType sends at QoS 0.
 */
@Getter
public class SendEmqxEvent extends ApplicationEvent {

    private final EmqxDataMsg eventData;
    private final String emqxTopic;
    private EmqxQosType qosType;

    public SendEmqxEvent(Object source, EmqxDataMsg eventData, String emqxTopic) {
        super(source);
        this.eventData = eventData;
        this.emqxTopic = emqxTopic;
    }
}
