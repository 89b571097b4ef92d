package com.quadanex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quadanex.networkmqtt.caller.ProductType;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

/**
 * Stand-in for the robot cloud server: it signs users in, keeps their robots and commands them.
 * HTTP and the push channel (WebSocket) share one port; robots are reached through an MQTT broker.
 * All state is in memory. The app's server-URL setting (appConfigue/serverUrlJava) is getUrl().
 *
 * HTTP (POST, JSON body, answer {"service":"<path>","code":C,"result":R}; code 3 = no such token):
 *   sweeper-app-user/auth/login        {"account","password"} -> {"id":uid,"data":{"AUTH":token,"USERNAME":account}}, 1 = wrong
 *   sweeper-app-user/auth/login_token  {"token","userId"} -> same result; 9 = expired
 *   service-publish/open/upgrade/try_upgrade2MQTT -> {"targetUrls":[brokerUrl]}
 *   service-publish/open/upgrade/try_upgrade   the app update check -> {"targetUrls":[getUrl()],"packageList":[]},
 *                                              or [{"version","force":false,"downloadUrl","size"}] once
 *                                              setAppPackage gave one (its file is served under /files/)
 *   Header "authorization: <token>" on the rest:
 *   sweeper-robot-center/app/get_user_bind     -> [{"robotId","sn","nickname","deviceType","isDefault","softVersion",
 *                                              "ctrlVersion","modeType":"6090","versions":"<JSON text>","status":1 online}]
 *   sweeper-robot-center/app/set_default       {"robotId"} -> true / false
 *   sweeper-robot-center/app/unbind            {"robotId"}
 *   sweeper-robot-center/app/modify_nickname   {"robotId","nickname"}
 *   sweeper-transmit/transmit/lock             {"did","uid","control":"lock_device"|"unlock_device"} -> result 0 online /
 *                                              1 offline, and a top-level "did"; the command goes on to the robot
 *   sweeper-transmit/transmit/to_bind          a device command, answered code 0 at once and sent on to the robot:
 *                                              {"did":D,"control",...}, {"dids":[D],"control",...} (DeviceCtrl) or
 *                                              {"data":{"control",...}} (UpgradeConfigReq: to the robot this user
 *                                              last locked, as a command without did or dids is); 1 = not the user's
 *   iot-broker/mqtt/token                      -> {"token","clientId"}
 *   shared-platform/fdfs/upload?name=N         raw bytes -> "/files/N" (kept; GET /files/N serves it)
 *   sweeper-report/app/log                     JSON kept as is (no token: it carries a "#KEY#" header)
 *   sweeper-report/app/sweeping_info           {"did"} -> {"data":[record...]} (newest first, each with sweepMapUrl)
 *   sweeper-report/app/deleteSweepHist         {"did","taskId",...}
 *   sweeper-report/app/sweeping_map            {"did","taskId"} -> the robot's last map file, raw bytes
 *   sweeper-robot-center/app/bind_confirm?bindKey=K -> {"robotId","sn"} once a robot registered K (binds it), else 1
 * WebSocket (any path, header "authorization"): text frames are the robot's answers and status, the flat
 *   "data" object {"did":D,"control":...}; {"control":"kick_out"} when kickOut is called; binary frames are
 *   relayed robot packets (header: 4-byte big-endian did, 1 byte packet type, 1 byte transfer state, data).
 *
 * MQTT, P = the product name ProductType gives the robot's device type ("200GD" for 13), D = did, every topic
 * ends in "/<unix seconds>":
 *   cloud -> robot  sweeper/P/D/service       {"did":D,"uid":U,"control":"<method>",...params}
 *                                             (the app's own MQTT commands use the same topic and form)
 *   robot -> cloud  sweeper/P/D/response      {"data":{"did":D,"control":"<method>",...}} -> pushed to the owner
 *                   sweeper/P/D/event/status  {"data":{"did":D,"control":"status",...}}   -> pushed to the owner
 *                   sweeper/P/D/binary        a binary frame as above                    -> pushed to the owner
 *                   sweeper/P/D/upload/map    the map file (raw bytes), kept for sweeping_map and records
 *                   sweeper/P/D/upload/record {"data":{"taskId",...record fields}} + the last map as its file
 *                   sweeper/P/D/bind          {"data":{"bindKey":K,"sn":S}} registers K for bind_confirm
 *   robot -> app    sweeper/P/D/event/map     the real-time map (binary); the app also reads response and
 *                                             event/status itself, so "data" must be a JSON object there
 *   A robot counts as online for 30 s after any message from it but its off_line notice; its on_line notice
 *   {"value":D,"version"} tells the firmware it runs, reported as softVersion and ctrlVersion.
 */
public class CloudStandIn {

    // MockWebServer logs every request at INFO
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    private static final String[] ROBOT_TOPICS = {"sweeper/+/+/response/#", "sweeper/+/+/event/status/#",
            "sweeper/+/+/binary/#", "sweeper/+/+/upload/#", "sweeper/+/+/bind/#"};

    public static class User {
        public final int id;
        public final String account;
        final String password;
        public String token;
        Integer lockedDid;

        User(int id, String account, String password) {
            this.id = id;
            this.account = account;
            this.password = password;
        }
    }

    public static class Robot {
        public final int did;
        public final int deviceType;
        public final String product;
        public String sn;
        public String nickname;
        public int ownerId;
        public boolean isDefault;
        public String softVersion = "1.0.0";
        public String ctrlVersion = "1.0.0";
        public String modeType = "6090";
        long lastSeen;
        byte[] map = new byte[0];
        public final List<JsonObject> records = new ArrayList<>();

        Robot(int did, int deviceType, String sn, String nickname) {
            this.did = did;
            this.deviceType = deviceType;
            this.product = ProductType.fromDeviceType(deviceType).getName();
            this.sn = sn;
            this.nickname = nickname;
        }
    }

    private final String host;
    private final int port;
    private final String brokerUrl;
    private final MockWebServer server = new MockWebServer();
    private MqttClient mqttClient;
    private final ExecutorService robotMessages = Executors.newSingleThreadExecutor();

    private final Map<Integer, User> users = new HashMap<>();
    private final Map<Integer, Robot> robots = new HashMap<>();
    private final Map<String, Integer> bindKeys = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> appLogs = new ArrayList<>();
    private final Map<WebSocket, Integer> sessions = new ConcurrentHashMap<>();
    // The app package the update check offers: its version and file path, 0 / null for none
    private int appVersion;
    private String appPackage;
    // Requests by path; and paths whose next requests a failing gateway answers with a text page
    private final Map<String, Integer> asked = new HashMap<>();
    private final Map<String, Integer> broken = new HashMap<>();
    // While set, the files asked for wait for it, as on a slow network
    private volatile CountDownLatch fileGate;

    /**
     * @param port 0 takes a free one
     */
    public CloudStandIn(String host, int port, String brokerUrl) {
        this.host = host;
        this.port = port;
        this.brokerUrl = brokerUrl;
    }

    public void start() throws IOException, MqttException {
        mqttClient = new MqttClient(brokerUrl, "cloud" + System.nanoTime(), new MemoryPersistence());
        mqttClient.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                System.err.println("CloudStandIn: MQTT lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // not on Paho's thread: a request holding the lock may be waiting for it to publish
                robotMessages.execute(() -> onRobotMessage(topic, message.getPayload()));
            }

            @Override
            public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
            }
        });
        mqttClient.connect();
        mqttClient.subscribe(ROBOT_TOPICS);
        SERVER_LOG.setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName(host), port);
    }

    public void shutdown() throws IOException, MqttException {
        server.shutdown();
        mqttClient.disconnect();
        mqttClient.close();
        robotMessages.shutdown();
    }

    /**
     * The value for the app's server-URL setting.
     */
    public String getUrl() {
        return "http://" + host + ":" + server.getPort();
    }

    public synchronized User addUser(String account, String password) {
        User user = new User(1001 + users.size(), account, password);
        user.token = UUID.randomUUID().toString();
        users.put(user.id, user);
        return user;
    }

    /**
     * A 200GD (device type 13); ownerId 0 leaves it unbound.
     */
    public synchronized Robot addRobot(int did, String sn, String nickname, int ownerId) {
        return addRobot(did, sn, nickname, ownerId, 13);
    }

    public synchronized Robot addRobot(int did, String sn, String nickname, int ownerId, int deviceType) {
        Robot robot = new Robot(did, deviceType, sn, nickname);
        robot.ownerId = ownerId;
        robots.put(did, robot);
        return robot;
    }

    public synchronized Robot getRobot(int did) {
        return robots.get(did);
    }

    public void kickOut(int userId) {
        push(userId, "{\"control\":\"kick_out\"}");
    }

    /**
     * Uploaded files by path ("/files/<name>").
     */
    public Map<String, byte[]> getFiles() {
        return files;
    }

    public synchronized List<String> getAppLogs() {
        return new ArrayList<>(appLogs);
    }

    /**
     * Holds the files asked for until the latch returned counts down (10 s at most).
     */
    public CountDownLatch holdFiles() {
        fileGate = new CountDownLatch(1);
        return fileGate;
    }

    /**
     * A new app package for the update check to offer, served as /files/<name>.
     */
    public synchronized void setAppPackage(int version, String name, byte[] data) {
        appPackage = "/files/" + name;
        files.put(appPackage, data);
        appVersion = version;
    }

    /**
     * How many requests for path (e.g. "sweeper-robot-center/app/get_user_bind") have come.
     */
    public synchronized int asked(String path) {
        return asked.getOrDefault(path, 0);
    }

    /**
     * The next times requests for path get a gateway's "502 Bad Gateway" text page, not JSON.
     */
    public synchronized void breakPath(String path, int times) {
        broken.put(path, times);
    }

    // ============================== HTTP ==============================

    private MockResponse answer(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath().substring(1);
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            User user = userByToken(request.getHeader("authorization"));
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    sessions.put(webSocket, user == null ? 0 : user.id);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    sessions.remove(webSocket);
                    webSocket.close(1000, null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    sessions.remove(webSocket);
                }
            });
        }
        if (path.startsWith("files/")) {
            try {
                if (fileGate != null) {
                    fileGate.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] file = files.get("/" + path);
            return file == null ? new MockResponse().setResponseCode(404) : bytes(file);
        }
        byte[] raw = request.getBody().readByteArray();
        synchronized (this) {
            asked.merge(path, 1, Integer::sum);
            if (broken.getOrDefault(path, 0) > 0) {
                broken.merge(path, -1, Integer::sum);
                return new MockResponse().setResponseCode(502).setBody("Bad Gateway");
            }
            // an uploaded file is raw bytes, not JSON
            JsonObject body = raw.length == 0 || path.equals("shared-platform/fdfs/upload") ? new JsonObject()
                    : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            switch (path) {
                case "sweeper-app-user/auth/login":
                    for (User user : users.values()) {
                        if (user.account.equals(str(body, "account")) && user.password.equals(str(body, "password"))) {
                            user.token = UUID.randomUUID().toString();
                            return reply(path, 0, loginResult(user));
                        }
                    }
                    return reply(path, 1, null);
                case "sweeper-app-user/auth/login_token": {
                    User user = userByToken(str(body, "token"));
                    return user == null ? reply(path, 9, null) : reply(path, 0, loginResult(user));
                }
                case "service-publish/open/upgrade/try_upgrade2MQTT": {
                    JsonObject result = new JsonObject();
                    JsonArray urls = new JsonArray();
                    urls.add(brokerUrl);
                    result.add("targetUrls", urls);
                    return reply(path, 0, result);
                }
                case "service-publish/open/upgrade/try_upgrade": {
                    JsonObject result = new JsonObject();
                    JsonArray urls = new JsonArray();
                    urls.add(getUrl());
                    result.add("targetUrls", urls);
                    JsonArray packages = new JsonArray();
                    if (appPackage != null) {
                        JsonObject info = new JsonObject();
                        info.addProperty("version", appVersion);
                        info.addProperty("force", false);
                        info.addProperty("downloadUrl", getUrl() + appPackage);
                        info.addProperty("size", files.get(appPackage).length);
                        packages.add(info);
                    }
                    result.add("packageList", packages);
                    return reply(path, 0, result);
                }
                case "sweeper-report/app/log":
                    appLogs.add(new String(raw, StandardCharsets.UTF_8));
                    return reply(path, 0, null);
            }
            User user = userByToken(request.getHeader("authorization"));
            if (user == null) {
                return reply(path, 3, null);
            }
            Robot robot = body.has("robotId") ? owned(user, body.get("robotId").getAsInt())
                    : body.has("did") ? owned(user, body.get("did").getAsInt()) : null;
            switch (path) {
                case "sweeper-robot-center/app/get_user_bind": {
                    JsonArray list = new JsonArray();
                    for (Robot r : robots.values()) {
                        if (r.ownerId == user.id) {
                            list.add(deviceInfo(r));
                        }
                    }
                    return reply(path, 0, list);
                }
                case "sweeper-robot-center/app/set_default":
                    if (robot != null) {
                        for (Robot r : robots.values()) {
                            if (r.ownerId == user.id) {
                                r.isDefault = r == robot;
                            }
                        }
                    }
                    return reply(path, 0, new JsonPrimitive(robot != null));
                case "sweeper-robot-center/app/unbind":
                    if (robot == null) {
                        return reply(path, 1, null);
                    }
                    robot.ownerId = 0;
                    robot.isDefault = false;
                    return reply(path, 0, null);
                case "sweeper-robot-center/app/modify_nickname":
                    if (robot == null) {
                        return reply(path, 1, null);
                    }
                    robot.nickname = str(body, "nickname");
                    return reply(path, 0, null);
                case "sweeper-transmit/transmit/lock": {
                    if (robot == null) {
                        return reply(path, 1, null);
                    }
                    boolean lock = "lock_device".equals(str(body, "control"));
                    user.lockedDid = lock ? robot.did : null;
                    body.addProperty("uid", user.id);
                    publish(robot, body);
                    JsonObject json = envelope(path, 0, new JsonPrimitive(online(robot) ? 0 : 1));
                    json.addProperty("did", robot.did);
                    return json(json);
                }
                case "sweeper-transmit/transmit/to_bind":
                    return transmit(path, user, body);
                case "iot-broker/mqtt/token": {
                    JsonObject result = new JsonObject();
                    result.addProperty("token", user.token);
                    result.addProperty("clientId", "app" + user.id);
                    return reply(path, 0, result);
                }
                case "shared-platform/fdfs/upload": {
                    String name = "/files/" + url.queryParameter("name");
                    files.put(name, raw);
                    return reply(path, 0, new JsonPrimitive(name));
                }
                case "sweeper-report/app/sweeping_info": {
                    if (robot == null) {
                        return reply(path, 1, null);
                    }
                    JsonArray data = new JsonArray();
                    for (int i = robot.records.size() - 1; i >= 0; i--) {
                        data.add(robot.records.get(i));
                    }
                    JsonObject result = new JsonObject();
                    result.add("data", data);
                    return reply(path, 0, result);
                }
                case "sweeper-report/app/deleteSweepHist":
                    if (robot == null) {
                        return reply(path, 1, null);
                    }
                    robot.records.removeIf(record -> record.get("taskId").getAsInt() == body.get("taskId").getAsInt());
                    return reply(path, 0, null);
                case "sweeper-report/app/sweeping_map":
                    return bytes(robot == null ? new byte[0] : robot.map);
                case "sweeper-robot-center/app/bind_confirm": {
                    Integer did = bindKeys.get(url.queryParameter("bindKey"));
                    if (did == null) {
                        return reply(path, 1, null);
                    }
                    Robot bound = robots.get(did);
                    bound.ownerId = user.id;
                    JsonObject result = new JsonObject();
                    result.addProperty("robotId", bound.did);
                    result.addProperty("sn", bound.sn);
                    return reply(path, 0, result);
                }
            }
            return new MockResponse().setResponseCode(404);
        }
    }

    /**
     * A device command: flattened, its robot found, then published on the robot's service topic.
     */
    private MockResponse transmit(String path, User user, JsonObject body) {
        // UpgradeConfigReq nests the command in "data"; DeviceCtrl names its robots in "dids"
        JsonObject command = body.has("data") ? body.getAsJsonObject("data") : body;
        Integer did = body.has("did") ? Integer.valueOf(body.get("did").getAsInt())
                : body.has("dids") ? Integer.valueOf(body.getAsJsonArray("dids").get(0).getAsInt()) : user.lockedDid;
        Robot robot = did == null ? null : owned(user, did);
        if (robot == null) {
            return reply(path, 1, null);
        }
        command.addProperty("did", robot.did);
        command.addProperty("uid", user.id);
        publish(robot, command);
        return reply(path, 0, null);
    }

    private void publish(Robot robot, JsonObject command) {
        try {
            mqttClient.publish("sweeper/" + robot.product + "/" + robot.did + "/service/" + System.currentTimeMillis() / 1000,
                    command.toString().getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            System.err.println("CloudStandIn: publish to " + robot.did + " failed: " + e);
        }
    }

    // ============================== MQTT ==============================

    private synchronized void onRobotMessage(String topic, byte[] payload) {
        // sweeper/<product>/<did>/<kind>/...
        String[] parts = topic.split("/");
        int did = Integer.parseInt(parts[2]);
        Robot robot = robots.get(did);
        if (parts[3].equals("bind")) {
            JsonObject data = data(payload);
            if (robot == null) {
                robot = addRobot(did, str(data, "sn"), str(data, "sn"), 0);
            }
            robot.sn = str(data, "sn");
            bindKeys.put(str(data, "bindKey"), did);
        }
        if (robot == null) {
            return;
        }
        robot.lastSeen = System.currentTimeMillis();
        switch (parts[3]) {
            case "response":
            case "event":
                JsonObject data = data(payload);
                if ("sweeper-robot-center/off_line".equals(str(data, "control"))) {
                    robot.lastSeen = 0;
                } else if (data.has("version")) {
                    robot.softVersion = robot.ctrlVersion = str(data, "version");
                }
                push(robot.ownerId, data.toString());
                break;
            case "binary":
                for (Map.Entry<WebSocket, Integer> session : sessions.entrySet()) {
                    if (robot.ownerId != 0 && session.getValue() == robot.ownerId) {
                        session.getKey().send(ByteString.of(payload));
                    }
                }
                break;
            case "upload":
                if (parts[4].equals("map")) {
                    robot.map = payload;
                } else if (parts[4].equals("record")) {
                    JsonObject record = data(payload);
                    String file = "/files/map_" + did + "_" + record.get("taskId").getAsInt();
                    files.put(file, robot.map);
                    record.addProperty("sweepMapUrl", getUrl() + file);
                    robot.records.add(record);
                }
                break;
        }
    }

    private void push(int userId, String text) {
        for (Map.Entry<WebSocket, Integer> session : sessions.entrySet()) {
            if (userId != 0 && session.getValue() == userId) {
                session.getKey().send(text);
            }
        }
    }

    // ============================== helpers ==============================

    private boolean online(Robot robot) {
        return System.currentTimeMillis() - robot.lastSeen < 30000;
    }

    private synchronized User userByToken(String token) {
        for (User user : users.values()) {
            if (user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    private Robot owned(User user, int did) {
        Robot robot = robots.get(did);
        return robot != null && robot.ownerId == user.id ? robot : null;
    }

    private JsonObject deviceInfo(Robot robot) {
        JsonObject info = new JsonObject();
        info.addProperty("robotId", robot.did);
        info.addProperty("sn", robot.sn);
        info.addProperty("nickname", robot.nickname);
        info.addProperty("deviceType", robot.deviceType);
        info.addProperty("isDefault", robot.isDefault);
        info.addProperty("softVersion", robot.softVersion);
        info.addProperty("ctrlVersion", robot.ctrlVersion);
        info.addProperty("modeType", robot.modeType);
        JsonObject version = new JsonObject();
        version.addProperty("versionName", robot.softVersion);
        version.addProperty("ctrlVersion", robot.ctrlVersion);
        JsonArray versions = new JsonArray();
        versions.add(version);
        info.addProperty("versions", versions.toString());
        info.addProperty("status", online(robot) ? 1 : 0);
        return info;
    }

    private static JsonObject loginResult(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("AUTH", user.token);
        data.addProperty("USERNAME", user.account);
        JsonObject result = new JsonObject();
        result.addProperty("id", user.id);
        result.add("data", data);
        return result;
    }

    private static JsonObject data(byte[] payload) {
        return JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsString() : null;
    }

    private static JsonObject envelope(String service, int code, JsonElement result) {
        JsonObject json = new JsonObject();
        json.addProperty("service", service);
        json.addProperty("code", code);
        if (result != null) {
            json.add("result", result);
        }
        return json;
    }

    private static MockResponse reply(String service, int code, JsonElement result) {
        return json(envelope(service, code, result));
    }

    private static MockResponse json(JsonObject json) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString());
    }

    private static MockResponse bytes(byte[] data) {
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(data));
    }
}
