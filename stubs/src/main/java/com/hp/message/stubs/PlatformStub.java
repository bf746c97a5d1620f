/*
 * Stand-in for the IoT platform, which is not to be had here: serves the SDK's HTTP API from an
 * in-memory store loaded from a data file, runs an embedded MQTT broker (Moquette) for the app,
 * answers confirmed sends, and acts as equipment from console commands.
 */
package com.hp.message.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hp.message.annotation.ApiSignInterceptor;
import com.hp.message.domain.ApiResp;
import com.hp.message.domain.EmqxDataMsg;
import com.hp.message.domain.param.AddEquiParam;
import com.hp.message.domain.result.AddEquiResult;
import com.hp.message.domain.result.EquiResult;
import com.hp.message.domain.result.EquiStatusResult;
import com.hp.message.domain.result.GroupResult;
import com.hp.message.domain.result.ProjectResult;
import com.hp.message.enums.LogoutType;
import com.hp.message.enums.MsgResultType;
import com.hp.message.enums.MsgType;
import com.hp.message.utils.MsgTopicUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class PlatformStub {

    static final int ONLINE = 1;
    static final int OFFLINE = 2;

    static String appId;
    static String appKey;
    static final Map<Integer, ProjectResult> projects = new ConcurrentHashMap<>();
    static final Map<Integer, GroupResult> groups = new ConcurrentHashMap<>();
    static final Map<Integer, EquiResult> equis = new ConcurrentHashMap<>();
    static final AtomicInteger ids = new AtomicInteger(1000);
    static final Server broker = new Server();

    public static void main(String[] args) throws Exception {
        JSONObject conf = JSON.parseObject(Files.readString(Path.of(args.length > 0 ? args[0] : "stubs/platform.json")));
        appId = conf.getString("appId");
        appKey = conf.getString("appKey");
        conf.getJSONArray("projects").toJavaList(ProjectResult.class).forEach(p -> projects.put(p.getProjectId(), p));
        conf.getJSONArray("groups").toJavaList(GroupResult.class).forEach(g -> groups.put(g.getGroupId(), g));
        conf.getJSONArray("equis").toJavaList(EquiResult.class).forEach(e -> equis.put(e.getEquiId(), e));

        Properties props = new Properties();
        props.setProperty("host", "localhost");
        props.setProperty("port", conf.getString("mqttPort"));
        props.setProperty("allow_anonymous", "false");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(props), List.of(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "platform";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    onSdkMsg(msg.getTopicName(), ByteBufUtil.getBytes(msg.getPayload()));
                } catch (Exception ex) {
                    System.out.println("bad msg: " + ex);
                } finally {
                    msg.getPayload().release();
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                System.out.println("broker error: " + error);
            }
        }), null, (clientId, user, password) -> appId.equals(user) && password != null
                && appKey.equals(new String(password, StandardCharsets.UTF_8)), null);

        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", conf.getIntValue("httpPort")), 0);
        http.createContext("/api/sdk/", PlatformStub::onHttp);
        http.start();
        System.out.println("platform stand-in: api on port " + conf.getString("httpPort") + ", mqtt on port "
                + conf.getString("mqttPort") + "; commands: login SNO | logout SNO [TYPE] | upload SNO HEX");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                onCommand(line.trim().split("\\s+"));
            } catch (Exception ex) {
                System.out.println("error: " + ex.getMessage());
            }
        }
    }

    // ---------- MQTT ----------

    static void onSdkMsg(String topic, byte[] payload) {
        EmqxDataMsg msg = JSON.parseObject(payload, EmqxDataMsg.class);
        System.out.println("SDK -> " + topic + " " + new String(payload, StandardCharsets.UTF_8)
                + (msg.getData() == null ? "" : " data " + HexFormat.of().formatHex(msg.getData())));
        if (msg.getMsgType() == MsgType.SDK_SEND_DATA.getMsgTypeId() && msg.getRespConfig() != null) {
            EquiResult equi = findSno(msg.getEquiId());
            EmqxDataMsg result = new EmqxDataMsg();
            result.setMsgId(msg.getMsgId());
            result.setMsgType(MsgType.SDK_SEND_RESULT.getMsgTypeId());
            result.setEquiId(msg.getEquiId());
            result.setResultType(equi == null ? MsgResultType.EQUI_UNKNOWN
                    : equi.getEquiStatus() == ONLINE ? MsgResultType.SUCCESS : MsgResultType.EQUI_OFFLINE);
            publish(result);
        }
    }

    static void publish(EmqxDataMsg msg) {
        byte[] payload = JSON.toJSONBytes(msg);
        System.out.println("-> SDK " + new String(payload, StandardCharsets.UTF_8));
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(MsgTopicUtil.getAppDefaultSubTopic(appId))
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.wrappedBuffer(payload))
                .build(), "platform");
    }

    /**
     * login SNO | logout SNO [NORMAL|TIMEOUT|KICKED] | upload SNO HEX
     */
    static void onCommand(String[] args) {
        if (args.length < 2) {
            System.out.println("commands: login SNO | logout SNO [TYPE] | upload SNO HEX");
            return;
        }
        EquiResult equi = findSno(args[1]);
        if (equi == null) {
            throw new IllegalArgumentException("unknown equipment " + args[1]);
        }
        EmqxDataMsg msg = new EmqxDataMsg();
        msg.setEquiId(equi.getEquiSno());
        switch (args[0]) {
            case "login":
                equi.setEquiStatus(ONLINE);
                msg.setMsgType(MsgType.EQUI_LOGIN.getMsgTypeId());
                break;
            case "logout":
                equi.setEquiStatus(OFFLINE);
                msg.setMsgType(MsgType.EQUI_LOGOUT.getMsgTypeId());
                msg.setLogoutType(args.length > 2 ? LogoutType.valueOf(args[2]) : LogoutType.NORMAL);
                break;
            case "upload":
                if (!projects.get(equi.getProjectId()).isEnableTransfer()) {
                    System.out.println("transfer is off for project " + equi.getProjectId() + ", not sent");
                    return;
                }
                msg.setMsgType(MsgType.EQUI_UPLOAD_DATA.getMsgTypeId());
                msg.setData(HexFormat.of().parseHex(args[2]));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + args[0]);
        }
        publish(msg);
    }

    static EquiResult findSno(String equiSno) {
        return equis.values().stream().filter(e -> e.getEquiSno().equals(equiSno)).findFirst().orElse(null);
    }

    // ---------- HTTP ----------

    static void onHttp(HttpExchange exchange) {
        ApiResp<Object> resp = new ApiResp<>();
        try {
            resp.setData(onApi(exchange));
            resp.setCode(200);
            resp.setMsg("success");
        } catch (SecurityException ex) {
            resp.setCode(401);
            resp.setMsg(ex.getMessage());
        } catch (Exception ex) {
            resp.setCode(400);
            resp.setMsg(String.valueOf(ex.getMessage()));
        }
        try (exchange) {
            byte[] body = JSON.toJSONBytes(resp);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception ex) {
            System.out.println("http error: " + ex);
        }
    }

    static Object onApi(HttpExchange exchange) throws Exception {
        Headers headers = exchange.getRequestHeaders();
        String timestamp = headers.getFirst("timestamp");
        if (!appId.equals(headers.getFirst("appId")) || timestamp == null
                || !ApiSignInterceptor.getSign(appId, appKey, timestamp).equals(headers.getFirst("sign"))) {
            throw new SecurityException("bad sign");
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
        if (String.valueOf(headers.getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded")) {
            p.putAll(params(body));
        }
        String api = exchange.getRequestURI().getPath().substring("/api/sdk/".length());
        System.out.println("api " + api + " " + p + " " + (p.isEmpty() ? body : ""));
        switch (api) {
            case "getAppProjectList":
                return new ArrayList<>(projects.values());
            case "alterProjectTransferStatus":
                find(projects, p, "projectId").setEnableTransfer(Boolean.parseBoolean(p.get("enableTransfer")));
                return null;
            case "getGroupList":
                int projectId = find(projects, p, "projectId").getProjectId();
                return groups.values().stream().filter(g -> g.getProjectId() == projectId
                        && (p.get("groupName") == null || g.getGroupName().equals(p.get("groupName"))))
                        .collect(Collectors.toList());
            case "addGroup":
                GroupResult group = new GroupResult();
                group.setGroupId(ids.incrementAndGet());
                group.setProjectId(find(projects, p, "projectId").getProjectId());
                fillGroup(group, p);
                groups.put(group.getGroupId(), group);
                return group.getGroupId();
            case "alterGroup":
                fillGroup(find(groups, p, "groupId"), p);
                return null;
            case "removeGroupById":
                groups.remove(find(groups, p, "groupId").getGroupId());
                return null;
            case "getEquiInfo":
                return find(equis, p, "equiId");
            case "getEquiList":
                int[] filter = {intParam(p, "projectId"), intParam(p, "groupId"), intParam(p, "equiStatus")};
                return equis.values().stream().filter(e -> (filter[0] == 0 || e.getProjectId() == filter[0])
                        && (filter[1] == 0 || e.getGroupId() == filter[1])
                        && (filter[2] == 0 || e.getEquiStatus() == filter[2])).collect(Collectors.toList());
            case "getEquiStatusList":
                return JSON.parseArray(JSON.toJSONString(equis.values()), EquiStatusResult.class);
            case "addEqui":
                return addEqui(JSON.parseObject(body, AddEquiParam.class));
            case "addEquiByList":
                return JSON.parseArray(body, AddEquiParam.class).stream().map(PlatformStub::addEqui)
                        .collect(Collectors.toList());
            case "removeEquiById":
                equis.remove(find(equis, p, "equiId").getEquiId());
                return null;
            case "removeEquiByIds":
                List<EquiResult> removed = new ArrayList<>();
                for (String equiId : p.get("equiIds").split(",")) {
                    removed.add(find(equis, Map.of("equiId", equiId.trim()), "equiId"));
                }
                removed.forEach(e -> equis.remove(e.getEquiId()));
                return null;
            default:
                throw new IllegalArgumentException("unknown api " + api);
        }
    }

    static AddEquiResult addEqui(AddEquiParam param) {
        if (!projects.containsKey(param.getProjectId())
                || param.getGroupId() != 0 && !groups.containsKey(param.getGroupId())) {
            throw new IllegalArgumentException("unknown project or group of " + param.getEquiSno());
        }
        if (param.getEquiSno() == null || findSno(param.getEquiSno()) != null) {
            throw new IllegalArgumentException("equiSno missing or taken: " + param.getEquiSno());
        }
        EquiResult equi = JSON.parseObject(JSON.toJSONString(param), EquiResult.class);
        equi.setEquiId(ids.incrementAndGet());
        equi.setEquiStatus(OFFLINE);
        equis.put(equi.getEquiId(), equi);
        AddEquiResult result = new AddEquiResult();
        result.setEquiId(equi.getEquiId());
        result.setEquiSno(equi.getEquiSno());
        return result;
    }

    static void fillGroup(GroupResult group, Map<String, String> p) {
        group.setGroupName(p.get("groupName"));
        group.setGroupSort(intParam(p, "groupSort"));
        group.setGroupDesc(p.get("groupDesc"));
    }

    static <T> T find(Map<Integer, T> store, Map<String, String> p, String idName) {
        T found = store.get(intParam(p, idName));
        if (found == null) {
            throw new IllegalArgumentException("unknown " + idName + " " + p.get(idName));
        }
        return found;
    }

    static int intParam(Map<String, String> p, String name) {
        return p.get(name) == null ? 0 : Integer.parseInt(p.get(name));
    }

    static Map<String, String> params(String encoded) {
        Map<String, String> p = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }
}
