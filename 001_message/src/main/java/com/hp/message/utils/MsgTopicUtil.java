package com.hp.message.utils;

/**
 * MQTT topics of an app.
 */
public class MsgTopicUtil {

    /**
     * SDK -> platform
     */
    public static String getAppPushTopic(String appId) {
        return "hp/app/" + appId + "/push";
    }

    /**
     * platform -> SDK
     */
    public static String getAppDefaultSubTopic(String appId) {
        return "hp/app/" + appId + "/sub";
    }
}
