/*
 * Keeps, per message id, the callback waiting on a reply to a sent EmqxDataMsg, paired with a
 * delayed timeout task scheduled through AsyncCallService. addMsgCallbackWrapper registers both. A
 * reply handler finds the entry with getMsgCallbackWrapper and drops it with removeMsgCallBack,
 * which by default also cancels the timeout. If no removal comes first, the timeout task removes
 * the entry itself and calls onTimeout. On shutdown, pending timeout tasks are cancelled and the
 * map is cleared.
 */
package com.hp.message.service.common;

import com.alibaba.fastjson.JSON;
import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.domain.MsgCallBackWrapper;
import com.hp.message.interfaces.ISdkMsgCallBack;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * msg send callback service
 */
@Slf4j
@Service
public class SendMsgCallBackService {

    @Lazy
    @Autowired
    private AsyncCallService asyncCallService;

    /**
     * Keyed by msgId. It is a concurrent map because removeMsgCallBack and the timeout tasks
     * change it without holding this object's lock.
     */
    private Map<String, MsgCallBackWrapper> callbackMap;

    /**
     * constructor
     */
    public SendMsgCallBackService() {
        try {
            if (callbackMap == null) {
                callbackMap = new ConcurrentHashMap<>();
            }
        } catch (Exception ex) {
            log.error("init MmsgCallbackMap exception", ex);
        }
    }

    /**
     * destory DestorySdkMsgCallbackMap
     */
    @PreDestroy
    private void destorySdkMsgCallbackMap() {
        try {
            // Timeouts are cancelled while the map still lists them; clearing first would leave
            // those tasks scheduled, and a later remove would then run against a map set to null.
            destoryCallbackTask();
            if (callbackMap != null) {
                callbackMap.clear();
                callbackMap = null;
            }
        } catch (Exception ex) {
            log.error("destory SdkMsgCallbackMap exception", ex);
        }
    }

    /**
     * destoryCallbackTask
     */
    private void destoryCallbackTask() {
        Iterator<Map.Entry<String, MsgCallBackWrapper>> entries = callbackMap.entrySet().iterator();
        MsgCallBackWrapper callbackWrapper = null;
        while (entries.hasNext()) {
            Map.Entry<String, MsgCallBackWrapper> entry = entries.next();
            callbackWrapper = entry.getValue();
            log.debug("cannecl wait msg callback wrapper {}", JSON.toJSONString(callbackWrapper.getEmqxDataMsg()));
            // cancel(true) also interrupts a task that is already running. Entries are not removed
            // here; the caller clears the whole map afterwards.
            callbackWrapper.getTimeoutTask().cancel(true);
        }
    }

    /**
     * addMsgCallbackWrapper
     */
    public synchronized boolean addMsgCallbackWrapper(EmqxDataMsg msg, ISdkMsgCallBack msgCallBack) {
        String msgId = msg.getMsgId();
        // A duplicate msgId is rejected with false, and the callback and timeout already
        // registered for it stay untouched.
        if (callbackMap.containsKey(msgId)) {
            log.error("add msg callback fail, new msg {}", JSON.toJSONString(msg));
            return false;
        }
        //timeout task fires 1 second after the response timeout
        ScheduledFuture timeoutTask = enqueueTimeout(msgId, msg.getRespConfig().getRespTimeout() + 1);
        callbackMap.put(msgId, new MsgCallBackWrapper(msgCallBack, timeoutTask, msg));
        log.debug("add msg callback success, msgId {}", msgId);
        log.debug("wait callback msg count {}", callbackMap.size());
        return true;
    }

    /**
     * getMsgCallbackWrapper
     */
    public synchronized MsgCallBackWrapper getMsgCallbackWrapper(EmqxDataMsg msg) {
        String msgId = msg.getMsgId();
        // Returns the wrapper but leaves it in the map, so its timeout stays armed until the
        // caller invokes removeMsgCallBack.
        if (callbackMap.containsKey(msgId)) {
            return callbackMap.get(msgId);
        }
        log.debug("not find wait msg callback, msgId {}", msgId);
        return null;
    }

    /**
     * enqueueTimeout
     */
    private ScheduledFuture enqueueTimeout(final String msgId, long timeout) {
        return asyncCallService.addDelayTask(() -> {
            // remove rather than get, so that a reply and the timeout cannot both claim the entry
            // and onTimeout runs at most once per registration. The error is still logged when the
            // entry was already gone.
            MsgCallBackWrapper wrapper = callbackMap.remove(msgId);
            log.error("send msg callback timeout, msgId {}", msgId);
            if (wrapper != null) {
                wrapper.getMsgCallback().onTimeout(wrapper.getEmqxDataMsg());
            }
        }, timeout,TimeUnit.SECONDS);
    }

    /**
     * cancel callback and timeout task
     * @param msg msg
     */
    public void removeMsgCallBack(EmqxDataMsg msg) {
        removeMsgCallBack(msg, true);
    }

    /**
     * cancel callback
     * @param msg msg
     * @param stopTimeoutTask stop timeout task
     */
    public void removeMsgCallBack(EmqxDataMsg msg, boolean stopTimeoutTask) {
        // With stopTimeoutTask false the timeout task stays scheduled. When it fires it finds no
        // entry and skips onTimeout, but it still logs the timeout error.
        MsgCallBackWrapper callbackWrapper = callbackMap.remove(msg.getMsgId());
        if (callbackWrapper != null && stopTimeoutTask) {
            callbackWrapper.getTimeoutTask().cancel(true);
        }
    }
}
