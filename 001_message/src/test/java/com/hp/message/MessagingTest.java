/*
 * Exercises sending and receiving over the embedded broker. SdkTestBase's platform client captures
 * pushes into the shared pushed list, and awaitPushed searches that list. Messages to the SDK are
 * published on the default topic and checked on the mocked receiver or on mocked callbacks. Each
 * test uses its own equipment ids because pushed is shared across tests. The broker-down test is
 * ordered last because it stops the shared broker.
 */
package com.hp.message;

import com.alibaba.fastjson.JSON;
import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.enums.LogoutType;
import com.hp.message.enums.MsgResultType;
import com.hp.message.enums.MsgType;
import com.hp.message.interfaces.IFuncCallBack;
import com.hp.message.interfaces.ISdkSendMsgService;
import com.hp.message.utils.MsgTopicUtil;

import java.util.function.Predicate;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

/**
 * The test client in the platform's place hears what the SDK pushes and publishes on the app's
 * default topic.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MessagingTest extends SdkTestBase {

    @Autowired
    ISdkSendMsgService sendMsgService;

    @Test
    void announcesTheSdkOnline() {
        // Passes once any captured push has msgType SDK_ONLINE.
        awaitPushed(msg -> msg.getMsgType() == MsgType.SDK_ONLINE.getMsgTypeId());
    }

    @Test
    void sendsDataToEquipment() {
        // The plain send returns true once published, and the pushed message asks no result.
        assertThat(sendMsgService.sendMsgToEqui("plain", new byte[]{0x0A, 0x1B})).isTrue();
        EmqxDataMsg msg = awaitPushed(m -> "plain".equals(m.getEquiId()));
        assertThat(msg.getMsgType()).isEqualTo(MsgType.SDK_SEND_DATA.getMsgTypeId());
        assertThat(msg.getData()).containsExactly(0x0A, 0x1B);
        assertThat(msg.getRespConfig()).isNull();
    }

    @Test
    void confirmedSendSucceedsOnThePlatformsResult() throws Exception {
        IFuncCallBack<String, String> callBack = sendConfirmed("online", MsgResultType.SUCCESS);
        // timeout(5000) waits up to five seconds for the call instead of checking at once.
        verify(callBack, timeout(5000)).success("online");
        // the result removed the timer: no timeout follows
        verify(callBack, after(2500).never()).fail(any(), any());
    }

    @Test
    void confirmedSendFailsWithThePlatformsResultType() throws Exception {
        IFuncCallBack<String, String> callBack = sendConfirmed("offline", MsgResultType.EQUI_OFFLINE);
        // fail carries the platform's result type and the sent message's equipment id.
        verify(callBack, timeout(5000)).fail(MsgResultType.EQUI_OFFLINE, "offline");
        verify(callBack, never()).success(any());
    }

    @Test
    void confirmedSendTimesOutWithoutAnswer() throws Exception {
        IFuncCallBack<String, String> callBack = sendConfirmed("mute", null);
        // With resp-timeout at 1 second, TIMEOUT should arrive well within the 5 second wait.
        verify(callBack, timeout(5000)).fail(MsgResultType.TIMEOUT, "mute");
        verify(callBack, never()).success(any());
    }

    @Test
    void hearsEquipmentLoginLogoutAndUpload() throws Exception {
        publish(equiMsg(MsgType.EQUI_LOGIN, "e1"));
        verify(receMsgService, timeout(5000)).receEquiLoginMsg("e1");
        EmqxDataMsg logout = equiMsg(MsgType.EQUI_LOGOUT, "e1");
        logout.setLogoutType(LogoutType.TIMEOUT);
        publish(logout);
        verify(receMsgService, timeout(5000)).receEquiLogoutMsg("e1", LogoutType.TIMEOUT);
        EmqxDataMsg upload = equiMsg(MsgType.EQUI_UPLOAD_DATA, "e1");
        upload.setData(new byte[]{(byte) 0xCA, (byte) 0xFE});
        publish(upload);
        verify(receMsgService, timeout(5000)).receEquiUploadDataMsg("e1", new byte[]{(byte) 0xCA, (byte) 0xFE});
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void sendFailsWhileTheBrokerIsDown() {
        // Stopping the shared broker would break any later test; Order(Integer.MAX_VALUE) keeps
        // this one last.
        broker.stopServer();
        // Sends are retried until one returns false, since the client may not notice the lost
        // connection at once.
        await().until(() -> !sendMsgService.sendMsgToEqui("down", new byte[]{1}));
        IFuncCallBack<String, String> callBack = mock(IFuncCallBack.class);
        sendMsgService.sendMsgToEqui("down", new byte[]{1}, callBack);
        // Checked without a timeout: SEND_FAIL is reported on the caller's thread before
        // sendMsgToEqui returns.
        verify(callBack).fail(MsgResultType.SEND_FAIL, "down");
        // the failed send's waiting callback is gone with its timer
        verify(callBack, after(2500).never()).fail(MsgResultType.TIMEOUT, "down");
    }

    /**
     * Sends with a callback; the platform answers with the result type, or not at all when null.
     */
    private IFuncCallBack<String, String> sendConfirmed(String equiId, MsgResultType result) throws Exception {
        IFuncCallBack<String, String> callBack = mock(IFuncCallBack.class);
        sendMsgService.sendMsgToEqui(equiId, new byte[]{1}, callBack);
        EmqxDataMsg sent = awaitPushed(m -> equiId.equals(m.getEquiId()));
        // Matches hp.iot.msg.resp-timeout=1 set in SdkTestBase.
        assertThat(sent.getRespConfig().getRespTimeout()).isEqualTo(1);
        if (result != null) {
            EmqxDataMsg answer = equiMsg(MsgType.SDK_SEND_RESULT, equiId);
            // The answer carries the sent msgId and equipment id, as a platform result would.
            answer.setMsgId(sent.getMsgId());
            answer.setResultType(result);
            publish(answer);
        }
        return callBack;
    }

    private static EmqxDataMsg equiMsg(MsgType type, String equiId) {
        EmqxDataMsg msg = new EmqxDataMsg();
        msg.setMsgType(type.getMsgTypeId());
        msg.setEquiId(equiId);
        return msg;
    }

    private static void publish(EmqxDataMsg msg) throws Exception {
        // QoS 0 and not retained, so only a subscriber connected now gets it.
        platform.publish(MsgTopicUtil.getAppDefaultSubTopic(APP_ID), JSON.toJSONBytes(msg), 0, false);
    }

    private static EmqxDataMsg awaitPushed(Predicate<EmqxDataMsg> match) {
        // Polls pushed until a message matches and returns the first match; it fails after
        // awaitility's default wait.
        return await().until(() -> pushed.stream().filter(match).findFirst().orElse(null), m -> m != null);
    }
}
