/*
 * Wires the app's MQTT link in both directions. Connection options built from the app id, app key
 * and broker settings go into one shared Paho client factory. Inbound, an adapter subscribes to
 * the app's default topic and feeds byte payloads to ReceMessageHandler through a flow registered
 * at runtime. Outbound, messages on mqttOutboundChannel reach a SendMessageHandler whose
 * connection carries an offline will. The SDK receive and send services are registered unless the
 * application supplies its own.
 */
package com.hp.message.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.enums.EmqxQosType;
import com.hp.message.enums.MsgType;
import com.hp.message.handler.ReceMessageHandler;
import com.hp.message.handler.SendMessageHandler;
import com.hp.message.interfaces.ISdkReceMsgService;
import com.hp.message.interfaces.ISdkSendMsgService;
import com.hp.message.property.AppProperty;
import com.hp.message.property.MsgProperty;
import com.hp.message.service.SdkReceMsgService;
import com.hp.message.service.SdkSendMsgService;
import com.hp.message.utils.MsgTopicUtil;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.annotation.IntegrationComponentScan;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.core.MessageProducer;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.dsl.IntegrationFlows;
import org.springframework.integration.dsl.context.IntegrationFlowContext;
import org.springframework.integration.mqtt.core.DefaultMqttPahoClientFactory;
import org.springframework.integration.mqtt.core.MqttPahoClientFactory;
import org.springframework.integration.mqtt.inbound.MqttPahoMessageDrivenChannelAdapter;
import org.springframework.integration.mqtt.support.DefaultPahoMessageConverter;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

@Configuration
@AutoConfigureAfter(AppAutoConfigure.class)
@IntegrationComponentScan("com.hp.message")
@EnableConfigurationProperties(
        MsgProperty.class
)
public class MsgAutoConfigure {
    private final static Logger log = LoggerFactory.getLogger(MsgAutoConfigure.class);
    /**
     * Must match the mqttOutboundChannel bean method name, because both the ServiceActivator and
     * the ISendMsgService gateway look the channel up by this bean name.
     */
    public static final String outboundChannelName = "mqttOutboundChannel";

    private AppProperty appProperty;
    private final MsgProperty msgProperty;

    @Autowired
    private IntegrationFlowContext flowContext;

    /**
     * Null properties are only logged here, but getMqttConnectOptions dereferences both, so a null
     * fails with an exception when that bean is built.
     */
    public MsgAutoConfigure(MsgProperty msgProperty, AppProperty appProperty) {
        if (msgProperty == null) {
            log.error("{} config lost", "hp.iot.msg");
        }
        this.msgProperty = msgProperty;
        if (appProperty == null) {
            log.error("{} config lost", "hp.iot.app");
        }
        this.appProperty = appProperty;
    }

    @Bean
    @ConditionalOnMissingBean
    public MqttConnectOptions getMqttConnectOptions() {
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // 清除会话
        mqttConnectOptions.setCleanSession(true);
        // 配置账号
        mqttConnectOptions.setUserName(appProperty.getAppId());
        // 配置密码
        mqttConnectOptions.setPassword(appProperty.getAppKey().toCharArray());
        // 服务器地址（协议+地址+端口号）
        mqttConnectOptions.setServerURIs(new String[]{msgProperty.getMsgHost()});
        // 设置连接超时时长（每次）
        mqttConnectOptions.setConnectionTimeout(msgProperty.getConnectTimeout());
        // 心跳时间间隔
        mqttConnectOptions.setKeepAliveInterval(msgProperty.getKeepAliveInterval());
        // 开启重连
        mqttConnectOptions.setAutomaticReconnect(true);
        return mqttConnectOptions;
    }

    @Bean
    @ConditionalOnMissingBean
    public MqttPahoClientFactory getMqttClientFactory() {
        DefaultMqttPahoClientFactory factory = new DefaultMqttPahoClientFactory();
        // Inside a @Configuration class this call goes through the container, so the factory
        // receives the singleton MqttConnectOptions bean rather than a fresh object.
        factory.setConnectionOptions(getMqttConnectOptions());
        return factory;
    }

    /**
     * Not a bean: getMqttClientFactory() returns the shared factory, so the will set here lands on
     * the same options object the inbound adapter's factory holds.
     */
    public MqttPahoClientFactory getMqttClientFactoryWithWill() {
        MqttPahoClientFactory mqttPahoClientFactory = getMqttClientFactory();
        String topic = MsgTopicUtil.getAppPushTopic(appProperty.getAppId());
        // If this client drops without a clean disconnect, the broker publishes the offline
        // payload to the app push topic at QoS 0 and does not retain it for later subscribers.
        mqttPahoClientFactory.getConnectionOptions().setWill(topic, getWillMesssage(), EmqxQosType.QOS_0.getQos(), false);
        return mqttPahoClientFactory;
    }

    @Bean
    public MessageProducer mqttInbound() {
        // The adapter starts with no topics and gets its single subscription on the next line.
        MqttPahoMessageDrivenChannelAdapter adapter =
                new MqttPahoMessageDrivenChannelAdapter(getReceiverClientId(), getMqttClientFactory(),
                        new String[0]);
        adapter.addTopic(MsgTopicUtil.getAppDefaultSubTopic(appProperty.getAppId()), EmqxQosType.QOS_0.getQos());

        // After a failed connection the adapter tries again every 1000 ms.
        adapter.setRecoveryInterval(1000);

        DefaultPahoMessageConverter pahoMessageConverter = new DefaultPahoMessageConverter();
        // Payloads stay raw byte[] instead of being decoded to String, so ReceMessageHandler sees
        // the exact bytes sent.
        pahoMessageConverter.setPayloadAsBytes(true);
        adapter.setConverter(pahoMessageConverter);
        IntegrationFlow integrationFlow =
                IntegrationFlows.from(adapter)
                        .handle(new ReceMessageHandler()).get();

        //动态注册一个消息流
        // Started with the application's lifecycle, after the send path, so that the online
        // message sent on subscription finds it running.
        flowContext.registration(integrationFlow).autoStartup(false).register();

        return adapter;
    }

    @Bean
    public MessageChannel mqttOutboundChannel() {

        // DirectChannel runs the subscribed handler on the sender's thread, so an ISendMsgService
        // call returns once mqttOutbound has handled the message.
        return new DirectChannel();
    }

    /**
     * The handler is bound to the channel by the constant name, and it connects with an "AS_"
     * client id through the factory that carries the will.
     */
    @Bean
    @ServiceActivator(inputChannel = MsgAutoConfigure.outboundChannelName, autoStartup = "true")
    public MessageHandler mqttOutbound() {

        SendMessageHandler messageHandler =
                new SendMessageHandler(getSenderClientId(), getMqttClientFactoryWithWill());

        messageHandler.setAsync(true);
        DefaultPahoMessageConverter pahoMessageConverter = new DefaultPahoMessageConverter();
        pahoMessageConverter.setPayloadAsBytes(true);
        messageHandler.setDefaultRetained(false);
        messageHandler.setConverter(pahoMessageConverter);
        messageHandler.onInit();
        return messageHandler;
    }

    @Bean
    @ConditionalOnMissingBean
    public ISdkReceMsgService createSdkReceMsService() {
        return new SdkReceMsgService();
    }

    @Bean
    @ConditionalOnMissingBean
    public ISdkSendMsgService createSdkSendMsService() {

        return new SdkSendMsgService();
    }

    /**
     * The id is "AR_" followed by the current epoch milliseconds as 13 digits. Two calls in the
     * same millisecond produce the same id, and an MQTT broker keeps only one connection per
     * client id.
     */
    private String getReceiverClientId() {
        //ar 标识app接收端
        //clientId保持唯一
        String clientId = "AR_";
        clientId += System.currentTimeMillis();
        return clientId;
    }

    /**
     * Same scheme with an "AS_" prefix, so the sender's id never equals the receiver's, even when
     * both are built in the same millisecond.
     */
    private String getSenderClientId() {
        //as 标识app发送端
        //clientId保持唯一
        String clientId = "AS_";
        clientId += System.currentTimeMillis();
        return clientId;
    }

    /**
     * The will body is the JSON of an EmqxDataMsg with only its type set to SDK_OFFLINE.
     * SerializerFeature.EMPTY adds no features, so fastjson's default of leaving out null fields
     * applies.
     */
    private byte[] getWillMesssage() {
        EmqxDataMsg equiDataMsg = new EmqxDataMsg();
        equiDataMsg.setMsgType(MsgType.SDK_OFFLINE.getMsgTypeId());
        return JSON.toJSONBytes(equiDataMsg, SerializerFeature.EMPTY);
    }

}
