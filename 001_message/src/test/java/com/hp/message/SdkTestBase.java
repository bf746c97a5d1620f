/*
 * Sets up shared infrastructure once in a static block, before any Spring context. That covers an
 * in-memory Moquette broker on a free port and a MockWebServer for the API. It also starts a Paho
 * client in the platform's place that records every push to the app's push topic into pushed.
 * DynamicPropertySource then points the SDK at the broker's actual port and the mock server's URL,
 * which only exist once the static block has run.
 */
package com.hp.message;

import com.alibaba.fastjson.JSON;
import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.interfaces.ISdkReceMsgService;
import com.hp.message.utils.MsgTopicUtil;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * One application with the SDK auto-configured, against an embedded MQTT broker with a test
 * client in the platform's place and a mock platform API; the application declares its own
 * ISdkReceMsgService.
 */
@SpringBootTest(classes = SdkTestBase.App.class, properties = {
        "hp.iot.app.app-id=" + SdkTestBase.APP_ID, "hp.iot.app.app-key=" + SdkTestBase.APP_KEY,
        "hp.iot.msg.connect-timeout=5", "hp.iot.msg.keep-alive-interval=60", "hp.iot.msg.resp-timeout=1"})
public abstract class SdkTestBase {

    // Also used by the tests to build topics and the expected sign.
    static final String APP_ID = "testApp";
    static final String APP_KEY = "testKey";
    static final Server broker = new Server();
    static final MockWebServer platformApi = new MockWebServer();
    // Written on the Paho callback thread and read on test threads, hence a copy-on-write list.
    static final List<EmqxDataMsg> pushed = new CopyOnWriteArrayList<>();
    static final MqttClient platform;

    static {
        try {
            Properties props = new Properties();
            props.setProperty("host", "localhost");
            // Port 0 lets the broker pick a free port, read back later with getPort.
            props.setProperty("port", "0");
            // Nothing is stored on disk, so no state carries over between runs.
            props.setProperty("persistence_enabled", "false");
            props.setProperty("telemetry_enabled", "false");
            broker.startServer(new MemoryConfig(props), List.of());
            platformApi.start();
            // the test client in the platform's place, there before the SDK connects
            platform = new MqttClient("tcp://localhost:" + broker.getPort(), "platform", new MemoryPersistence());
            // Default options, with no user name or password.
            platform.connect(new MqttConnectOptions());
            // Each push payload is parsed as an EmqxDataMsg and appended on Paho's callback
            // thread.
            platform.subscribe(MsgTopicUtil.getAppPushTopic(APP_ID),
                    (topic, message) -> pushed.add(JSON.parseObject(message.getPayload(), EmqxDataMsg.class)));
        } catch (Exception ex) {
            // A startup failure aborts class initialisation, so every test of the class fails.
            throw new IllegalStateException(ex);
        }
    }

    // Replaces the application's receiver with a Mockito mock so the tests can verify its calls.
    @MockBean
    ISdkReceMsgService receMsgService;

    @DynamicPropertySource
    static void platform(DynamicPropertyRegistry registry) {
        // The suppliers are read when the context resolves the properties, after the static block
        // has started both servers.
        registry.add("hp.iot.msg.msg-host", () -> "tcp://localhost:" + broker.getPort());
        // url("/") ends with "/", as ApiProperty expects of apiHost.
        registry.add("hp.iot.api.api-host", () -> platformApi.url("/").toString());
    }

    // An empty application; everything under test comes from auto-configuration.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }
}
