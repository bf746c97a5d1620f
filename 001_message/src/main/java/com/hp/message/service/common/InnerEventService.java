package com.hp.message.service.common;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * Publishes the SDK's events to their listeners, on the caller's thread.
 */
@Service
public class InnerEventService {

    @Autowired
    private ApplicationEventPublisher publisher;

    public void publishEvent(ApplicationEvent event) {
        publisher.publishEvent(event);
    }
}
