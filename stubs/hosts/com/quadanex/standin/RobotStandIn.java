/*
 * Plays one robot vacuum over MQTT. Paho callbacks hand each incoming service command to a single
 * daemon clock thread. There, onCommand parses the command, changes the kept state and publishes
 * an answer, then publishes the status only if it changed. The same clock runs tickLoop and
 * statusLoop. tickLoop moves the robot cellsPerTick cells along the task path or route, sends a
 * real-time map packet and charges it at the dock. statusLoop republishes the status every
 * statusPeriod. RobotMap holds the flat and the coverage the ticks build up, and endTask uploads
 * the map file and record whenever a cleaning ends. Test setters and the local-port thread change
 * the same state under the object's lock, and start must run before anything is published, since
 * publish uses the client start creates.
 */
package com.quadanex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanex.networkmqtt.caller.ProductType;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the robot vacuum (a device): one robot, an MQTT client that answers each device
 * method from the state it keeps, drives through a fixed flat (RobotMap) and reports what it does.
 * Wire as CloudStandIn's header documents it, P = the product name ProductType gives its device
 * type ("200GD" for 13, the default), D = did, topics end in "/<unix seconds>":
 * <pre>
 *   in   sweeper/P/D/service        {"control":"&lt;method&gt;",...params} (from the app or the cloud)
 *   out  sweeper/P/D/response       {"data":{"did":D,"control":"&lt;method&gt;",...}} the answer, and
 *                                   the robot's own notice noticeSaveMap
 *        sweeper/P/D/event/status   {"data":{"did":D,"control":"status",...}} after every change and
 *                                   every statusPeriod ms; "sweeper-robot-center/on_line"
 *                                   ({"value":D,"version"}) and "/off_line" ({"value":D}, also
 *                                   as the MQTT will)
 *        sweeper/P/D/event/map      real-time map packet: little-endian int32 packId, then x, y,
 *                                   type per cell (HomeBaseActivity.parseMapData)
 *        sweeper/P/D/binary         a stored map: big-endian int32 D, byte 2 (plan-all), byte 0
 *                                   (last packet), the 4016 packet (RobotMapApi)
 *        sweeper/P/D/upload/map     the cleaning map file (MapProcessUtil's format)
 *        sweeper/P/D/upload/record  {"data":{SweepRecord fields}} at the end of each cleaning
 *        sweeper/P/D/bind           {"data":{"bindKey","sn"}} after pairing
 * </pre>
 * Status: workMode (WorkMode numbers), battary (100 + percent), chargeStatus (0 off the dock,
 * 1 charging, 2 full), cleanTime (minutes: the stand-in's clock runs one minute per tick),
 * cleanSize (0.01 m²), type and faultCode (the home screen's warning kind and code: a fault set
 * with setFault, else 3 with 2104 going home, 2102 going home after a cleaning, 2103 charging,
 * 2105 charged), cleanPerference, waterlevel, repeatClean, clean_action, areaCleanFlag (1 with a
 * current stored map and memory maps on), map_head_id, taskId (0 without a cleaning), mop_type,
 * dustBox_type, sweep_or_mopping, aiState (its AI camera: 1 on, 0 off).
 * <p>
 * The local port (127.0.0.1, port from system property robot.ap.port, default 6889; open with
 * setLocalPort) is what NativeCaller reaches: its pairing ("AP") link and its consumables reset,
 * one JSON request line and one JSON answer line per connection:
 * {"cmd":"ap_config","ssid","password","bindKey",...,"flag":1} -&gt; {"devsn","mac"} (the robot
 * then registers the bind key), flag 0 (leave AP mode) -&gt; {"result":0};
 * {"cmd":"reset_consumables","code":11|12} -&gt; {"result":0,"info":{"code"}}.
 * The training link (RobotTrainingLink) is served only after setTraining(true).
 */
public class RobotStandIn {

    public static final String LOCAL_PORT_PROPERTY = "robot.ap.port";
    public static final int DEFAULT_LOCAL_PORT = 6889;
    public static final int TRAINING_PORT = 6888;

    // workMode numbers (com.quadanex.cleanrobot.utils.WorkMode)
    public static final int IDLE = 0;
    public static final int AUTO = 1;
    public static final int MANUAL = 2;
    public static final int AUTO_PAUSE = 3;
    public static final int GO_HOME = 4;
    public static final int FIX_POINT = 7;
    public static final int NAVIGATION = 9;
    public static final int NAVIGATION_PAUSE = 10;
    public static final int NAVIGATION_IDLE = 11;
    public static final int AREA_CLEAN = 14;
    public static final int AREA_PAUSE = 15;
    public static final int SCREW_CLEAN = 18;
    public static final int CORNERS_CLEAN = 21;
    public static final int CORNERS_PAUSE = 22;
    public static final int MOPPING_CLEAN = 25;
    public static final int MOPPING_PAUSE = 26;

    // running mode -> its paused mode
    private static final int[][] PAUSES = {{AUTO, AUTO_PAUSE}, {AREA_CLEAN, AREA_PAUSE}, {CORNERS_CLEAN, CORNERS_PAUSE},
            {MOPPING_CLEAN, MOPPING_PAUSE}, {NAVIGATION, NAVIGATION_PAUSE}};
    private static final String[] PARTS = {"main_brush", "side_brush", "filter", "mop"};
    private static final int KEPT_PACKETS = 100;

    private static class SavedMap {
        final int id;
        final String name;
        final Set<Integer> restricted = new HashSet<>();
        // setPlan rooms by plan id
        final Map<Integer, Set<Integer>> plans = new LinkedHashMap<>();

        SavedMap(int id, String name) {
            this.id = id;
            this.name = name;
        }

        Set<Integer> planRooms() {
            Set<Integer> rooms = new HashSet<>();
            for (Set<Integer> plan : plans.values()) {
                rooms.addAll(plan);
            }
            return rooms;
        }
    }

    private static class Task {
        final int id;
        final long begin = System.currentTimeMillis() / 1000;
        final int runMode;
        final boolean explore;
        final List<int[]> path;
        int next;
        int minutes;
        int covered;

        Task(int id, int runMode, boolean explore, List<int[]> path) {
            this.id = id;
            this.runMode = runMode;
            this.explore = explore;
            this.path = path;
        }
    }

    public final int did;
    public final String sn;
    private final String product;
    private final String brokerUrl;
    private final String mac;
    private final RobotMap map = new RobotMap();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "RobotStandIn-clock");
        thread.setDaemon(true);
        return thread;
    });
    private MqttClient mqtt;
    private RobotTrainingLink training;
    private ServerSocket localPort;
    private boolean stopped;

    // settings
    private long tickMillis = 1000;
    private long statusPeriod = 3000;
    private long upgradeMillis = 5000;
    private int cellsPerTick = 16;

    // where it is and what it does
    private int workMode = IDLE;
    private int battery = 100;
    private int chargeStatus = 2;
    private int x = RobotMap.DOCK_X;
    private int y = RobotMap.DOCK_Y;
    private int faultType;
    private int faultCode;
    private int homeTip;
    private Task task;
    private List<int[]> route;
    private int lastTaskId;
    private int cleanTime;
    private int cleanSize;
    private long packId;
    private final Deque<int[]> packets = new ArrayDeque<>();
    private boolean rebooting;

    // what it keeps
    private final Map<Integer, Integer> preferences = new HashMap<>();
    private int voiceMode;
    private int volume;
    private int quietOpen;
    private int quietBegin;
    private int quietEnd;
    private long clockOffset;
    private int timezone;
    private String version = "1.0.0";
    private String otaVersion;
    private int autoUpgrade;
    private int mopType = 1;
    private int aiState;
    private final Map<String, Integer> consumables = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<Integer, SavedMap> savedMaps = new LinkedHashMap<>();
    private int currentMapId;
    private int lastMapId;
    private boolean saveMapAsked;
    private String wifiSsid = "Home";
    private String wifiPassword = "";
    private String bindKey;

    public RobotStandIn(String brokerUrl, int did, String sn) {
        this(brokerUrl, did, sn, 13);
    }

    public RobotStandIn(String brokerUrl, int did, String sn, int deviceType) {
        this.brokerUrl = brokerUrl;
        this.did = did;
        this.sn = sn;
        product = ProductType.fromDeviceType(deviceType).getName();
        mac = String.format("02:00:%02X:%02X:%02X:%02X", did >> 24 & 0xFF, did >> 16 & 0xFF, did >> 8 & 0xFF, did & 0xFF);
        for (String part : PARTS) {
            consumables.put(part, 100);
        }
        defaults();
    }

    private void defaults() {
        preferences.clear();
        preferences.put(1, 2);   // suction 1..4
        preferences.put(2, 12);  // water 11..14
        preferences.put(3, 0);   // clean twice
        preferences.put(4, 1);   // resume after recharging
        preferences.put(5, 0);   // carpet boost
        preferences.put(6, 1);   // memory maps
        preferences.put(8, 0);   // mop pattern: 0 S, 1 Y
        voiceMode = 1;
        volume = 5;
        quietOpen = 0;
        quietBegin = 22 * 60;
        quietEnd = 7 * 60;
        clockOffset = 0;
        timezone = 0;
        autoUpgrade = 0;
        orders.clear();
        savedMaps.clear();
        currentMapId = 0;
        saveMapAsked = false;
    }

    // ============================== life ==============================

    public synchronized void start() throws MqttException {
        mqtt = new MqttClient(brokerUrl, "robot" + did + "_" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        options.setWill(topic("event/status"), wrap(online(false)), 0, false);
        mqtt.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                if (reconnect) {
                    clock.execute(() -> subscribe());
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                System.err.println("RobotStandIn " + did + ": MQTT lost: " + cause);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                byte[] payload = message.getPayload();
                clock.execute(() -> onCommand(payload));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        mqtt.connect(options);
        subscribe();
        publish("event/status", online(true));
        publishStatus();
        clock.schedule(this::tickLoop, tickMillis, TimeUnit.MILLISECONDS);
        clock.schedule(this::statusLoop, statusPeriod, TimeUnit.MILLISECONDS);
    }

    public void shutdown() throws MqttException, IOException {
        synchronized (this) {
            stopped = true;
            setTraining(false);
            setLocalPort(false);
            if (mqtt != null && mqtt.isConnected()) {
                publish("event/status", online(false));
                mqtt.disconnect();
            }
        }
        clock.shutdownNow();
        if (mqtt != null) {
            mqtt.close();
        }
    }

    private synchronized void subscribe() {
        try {
            mqtt.subscribe("sweeper/" + product + "/" + did + "/service/#", 0);
        } catch (MqttException e) {
            System.err.println("RobotStandIn " + did + ": subscribe failed: " + e);
        }
    }

    private void tickLoop() {
        tick();
        synchronized (this) {
            if (!stopped) {
                clock.schedule(this::tickLoop, tickMillis, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void statusLoop() {
        publishStatus();
        synchronized (this) {
            if (!stopped) {
                clock.schedule(this::statusLoop, statusPeriod, TimeUnit.MILLISECONDS);
            }
        }
    }

    // ============================== settings (for tests) ==============================

    /**
     * Time of one step of the robot (default 1000 ms); each step it moves cellsPerTick cells and
     * its cleaning clock (cleanTime) goes on one minute.
     */
    public synchronized void setTickMillis(long millis) {
        tickMillis = millis;
    }

    public synchronized void setCellsPerTick(int cells) {
        cellsPerTick = cells;
    }

    /**
     * Period of the status it publishes without a change (default 3000 ms).
     */
    public synchronized void setStatusPeriod(long millis) {
        statusPeriod = millis;
    }

    public synchronized void setBattery(int percent) {
        battery = percent;
        if (chargeStatus != 0) {
            chargeStatus = battery < 100 ? 1 : 2;
        }
        publishStatus();
    }

    /**
     * A fault or warning as the status reports it (type 0 or 1 a fault, 2 a warning, as the home
     * screen reads them); a fault stops the robot. Code 0 clears it.
     */
    public synchronized void setFault(int type, int code) {
        faultType = type;
        faultCode = code;
        if (code != 0 && type <= 1) {
            pause();
        }
        publishStatus();
    }

    public synchronized void setMopInstalled(boolean installed) {
        mopType = installed ? 1 : 0;
        publishStatus();
    }

    /**
     * The life left of a part (main_brush, side_brush, filter, mop), in percent.
     */
    public synchronized void setConsumable(String part, int percent) {
        consumables.put(part, percent);
    }

    /**
     * Its own clean button: it cleans the whole flat, as set_mode 0 with ctrl 1 would.
     */
    public synchronized void pressClean() {
        setMode(0, 1);
        publishStatus();
    }

    /**
     * A firmware version it can upgrade to (null: none); upgrade_packet_info offers it.
     */
    public synchronized void setUpdate(String newVersion) {
        otaVersion = newVersion;
    }

    /**
     * How long an upgrade keeps it away (default 5000 ms).
     */
    public synchronized void setUpgradeMillis(long millis) {
        upgradeMillis = millis;
    }

    /**
     * Its AI camera on (1) or off (0), as setAIState sets it; the status reports it as aiState.
     */
    public synchronized void setAiState(int state) {
        aiState = state;
        publishStatus();
    }

    /**
     * Serves the training link on 127.0.0.1:6888, or stops it.
     */
    public synchronized void setTraining(boolean on) throws IOException {
        if (on && training == null) {
            training = new RobotTrainingLink(TRAINING_PORT);
            training.start();
        } else if (!on && training != null) {
            training.stop();
            training = null;
        }
    }

    /**
     * Opens the local port (pairing and consumables reset) at robot.ap.port, or closes it.
     */
    public synchronized void setLocalPort(boolean open) throws IOException {
        if (open && localPort == null) {
            localPort = new ServerSocket(Integer.getInteger(LOCAL_PORT_PROPERTY, DEFAULT_LOCAL_PORT), 50,
                    InetAddress.getByName("127.0.0.1"));
            ServerSocket server = localPort;
            Thread thread = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                        String line = in.readLine();
                        if (line != null) {
                            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                            out.write(onLocalRequest(JsonParser.parseString(line).getAsJsonObject()) + "\n");
                            out.flush();
                        }
                    } catch (IOException | RuntimeException e) {
                        if (!server.isClosed()) {
                            System.err.println("RobotStandIn " + did + ": local port: " + e);
                        }
                    }
                }
            }, "RobotStandIn-local");
            thread.setDaemon(true);
            thread.start();
        } else if (!open && localPort != null) {
            localPort.close();
            localPort = null;
        }
    }

    /**
     * Stores the whole flat as a map and makes it the current one, as if it had been explored
     * and kept.
     */
    public synchronized int addSavedMap(String name) {
        SavedMap saved = new SavedMap(++lastMapId, name);
        savedMaps.put(saved.id, saved);
        currentMapId = saved.id;
        publishStatus();
        return saved.id;
    }

    // ============================== state (for tests) ==============================

    /**
     * The status it would publish now.
     */
    public synchronized JsonObject getStatus() {
        return status("status");
    }

    public synchronized int getWorkMode() {
        return workMode;
    }

    public synchronized int[] getPosition() {
        return new int[]{x, y};
    }

    public synchronized List<Integer> getSavedMapIds() {
        return new ArrayList<>(savedMaps.keySet());
    }

    /**
     * The rooms of a stored map that set_virwall closed, or of one of its plans (setPlan).
     */
    public synchronized Set<Integer> getRestrictedRooms(int mapId) {
        return new HashSet<>(savedMaps.get(mapId).restricted);
    }

    public synchronized Set<Integer> getPlanRooms(int mapId, int planId) {
        Set<Integer> rooms = savedMaps.get(mapId).plans.get(planId);
        return rooms == null ? null : new HashSet<>(rooms);
    }

    public synchronized List<JsonObject> getOrders() {
        return new ArrayList<>(orders);
    }

    public synchronized Map<String, Integer> getConsumables() {
        return new LinkedHashMap<>(consumables);
    }

    public synchronized int getPreference(int type) {
        return preferences.containsKey(type) ? preferences.get(type) : 0;
    }

    public synchronized String getVersion() {
        return version;
    }

    /**
     * The time zone it keeps, in seconds east of UTC (set_time).
     */
    public synchronized int getTimezone() {
        return timezone;
    }

    public synchronized String getWifiSsid() {
        return wifiSsid;
    }

    public synchronized String getWifiPassword() {
        return wifiPassword;
    }

    /**
     * The names of the objects it learnt on the training link.
     */
    public synchronized List<String> getLearntObjects() {
        return training == null ? new ArrayList<>() : training.getLearnt();
    }

    // ============================== commands ==============================

    private synchronized void onCommand(byte[] payload) {
        if (rebooting) {
            return;
        }
        JsonObject c;
        try {
            c = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            System.err.println("RobotStandIn " + did + ": not a command: " + e);
            return;
        }
        String control = str(c, "control");
        if (control == null) {
            return;
        }
        String before = status("status").toString();
        JsonObject answer = message(control);
        switch (control) {
            case "lock_device":
            case "unlock_device":
                answer.addProperty("result", 0);
                break;
            case "set_direct":
                answer.addProperty("result", direct(num(c, "direction")));
                break;
            case "get_status":
                answer = status(control);
                break;
            case "set_mode":
                answer.addProperty("result", setMode(num(c, "mode"), num(c, "ctrl")));
                break;
            case "set_navigation":
                answer.addProperty("result", navigate(num(c, "ctrl"), Math.round(c.get("x").getAsFloat()),
                        Math.round(c.get("y").getAsFloat())));
                break;
            case "setRoomClean": {
                Set<Integer> rooms = ints(c, "rooms");
                int type = num(c, "cleanType");
                answer.addProperty("result", control(type == 1 ? MOPPING_CLEAN : type == 2 ? CORNERS_CLEAN : AUTO,
                        num(c, "ctrl"), rooms));
                break;
            }
            case "get_preference":
                answer.addProperty("cleanPerfer", getPreference(1));
                answer.addProperty("water_mode", getPreference(2));
                answer.addProperty("repeatClean", getPreference(3));
                answer.addProperty("carpet_turbo", getPreference(5));
                answer.addProperty("memory_map", getPreference(6));
                answer.addProperty("clean_action", getPreference(8));
                break;
            case "set_preference": {
                int type = num(c, "type");
                int value = num(c, "value");
                boolean valid = type == 1 ? value >= 1 && value <= 4 : type != 2 || value >= 11 && value <= 14;
                if (valid) {
                    preferences.put(type, value);
                }
                answer.addProperty("result", valid ? 0 : 1);
                answer.addProperty("type", type);
                answer.addProperty("value", value);
                break;
            }
            case "get_quiet_time":
                answer.addProperty("is_open", quietOpen);
                answer.addProperty("begin_time", quietBegin);
                answer.addProperty("end_time", quietEnd);
                break;
            case "set_quiet_time":
                quietOpen = num(c, "is_open");
                quietBegin = num(c, "begin_time");
                quietEnd = num(c, "end_time");
                answer.addProperty("result", 0);
                break;
            case "get_time":
                answer.addProperty("deviceTime", System.currentTimeMillis() / 1000 + clockOffset);
                answer.addProperty("deviceTimezone", timezone);
                break;
            case "set_time":
                clockOffset = c.get("deviceTime").getAsLong() - System.currentTimeMillis() / 1000;
                timezone = num(c, "deviceTimezone");
                answer.addProperty("result", 0);
                break;
            case "get_voice":
                answer.addProperty("voiceMode", voiceMode);
                answer.addProperty("volume", volume);
                break;
            case "set_voice":
                voiceMode = num(c, "voiceMode");
                volume = num(c, "volume");
                answer.addProperty("result", 0);
                break;
            case "get_device_info":
                answer.addProperty("ipaddr", "127.0.0.1");
                answer.addProperty("wifi_ssid", wifiSsid);
                answer.addProperty("auto_upgrade", autoUpgrade);
                break;
            case "upgrade_packet_info":
                answer.addProperty("newVersion", otaVersion == null ? 0 : 1);
                answer.addProperty("forceUpgrade", 0);
                answer.addProperty("systemVersion", version);
                answer.addProperty("ctrlVersion", version);
                answer.addProperty("systemMcuVersion", version);
                answer.addProperty("systemWifiVersion", version);
                answer.addProperty("otaMcuVersion", otaVersion == null ? "" : otaVersion);
                answer.addProperty("otaWifiVersion", "");
                break;
            case "ctrlUpgrade":
                answer.addProperty("result", upgrade());
                break;
            case "set_upgrade_config":
                autoUpgrade = num(c, "mode");
                answer.addProperty("result", 0);
                break;
            case "device_ctrl":
                answer.addProperty("result", deviceCtrl(num(c, "ctrltype")));
                answer.addProperty("ctrltype", num(c, "ctrltype"));
                break;
            case "getChargingPos":
                answer.addProperty("x", RobotMap.DOCK_X);
                answer.addProperty("y", RobotMap.DOCK_Y);
                break;
            case "getMapAll":
                if (c.has("mapInfoOnly") && c.get("mapInfoOnly").getAsBoolean()) {
                    answer = bufferMap(c.has("packageId") ? c.get("packageId").getAsLong() : 0);
                } else {
                    publish("upload/map", map.mapFile(packId, x, y));
                    answer.addProperty("result", 0);
                }
                break;
            case "get_map":
                for (SavedMap saved : savedMaps.values()) {
                    if (!c.has("map_head_id") || saved.id == num(c, "map_head_id")) {
                        publishMap(saved);
                    }
                }
                answer = null;
                break;
            case "selectMapPlan":
                answer.addProperty("result", selectMap(num(c, "map_head_id"), num(c, "ctrl")));
                break;
            case "setSaveMap":
                answer.addProperty("result", saveMap(num(c, "save") == 1));
                break;
            case "setAIState":
                aiState = num(c, "state");
                answer.addProperty("result", 0);
                answer.addProperty("state", aiState);
                break;
            case "get_plan_order": {
                JsonArray list = new JsonArray();
                for (JsonObject order : orders) {
                    list.add(order);
                }
                answer.add("orders", list);
                break;
            }
            case "set_plan_order":
                answer.addProperty("result", setOrder(c.getAsJsonObject("order")));
                break;
            case "delete_plan_order":
                answer.addProperty("result", deleteOrder(num(c, "orderid")));
                break;
            case "get_consumables":
                for (Map.Entry<String, Integer> part : consumables.entrySet()) {
                    answer.addProperty(part.getKey(), part.getValue());
                }
                break;
            case "set_consumables": {
                int part = num(c, "ctrltype");
                boolean valid = part >= 1 && part <= PARTS.length;
                if (valid) {
                    consumables.put(PARTS[part - 1], num(c, "value"));
                }
                answer.addProperty("result", valid ? 0 : 1);
                break;
            }
            case "set_virwall":
            case "setPlan": {
                SavedMap saved = savedMaps.get(num(c, "map_head_id"));
                if (saved != null && control.equals("set_virwall")) {
                    saved.restricted.clear();
                    saved.restricted.addAll(ints(c, "rooms"));
                } else if (saved != null) {
                    saved.plans.put(num(c, "plan_id"), ints(c, "rooms"));
                }
                answer.addProperty("result", saved == null ? 1 : 0);
                break;
            }
            case "setTakePhoto":
                answer.addProperty("result", training != null && training.isConnected() ? 0 : 1);
                break;
            default:
                System.err.println("RobotStandIn " + did + ": no method " + control);
                return;
        }
        if (answer != null) {
            publish("response", answer);
        }
        if (!before.equals(status("status").toString())) {
            publishStatus();
        }
    }

    /**
     * set_mode: mode is the clean kind (ServiceProtocol.MODE_TYPE_*, 3 going home), ctrl
     * 1 start, 2 and 3 pause, 0 and 4 stop.
     */
    private int setMode(int mode, int ctrl) {
        if (mode == 3) {
            if (ctrl == 1 && workMode != GO_HOME) {
                endTask();
                goHome(2104);
            } else if (ctrl != 1 && workMode == GO_HOME) {
                route = null;
                workMode = IDLE;
            }
            return 0;
        }
        int runMode;
        switch (mode) {
            case 1:
                runMode = CORNERS_CLEAN;
                break;
            case 2:
                runMode = MOPPING_CLEAN;
                break;
            case 4:
                runMode = FIX_POINT;
                break;
            case 5:
                runMode = SCREW_CLEAN;
                break;
            case 6:
                runMode = AREA_CLEAN;
                break;
            default:
                // auto, explore (7), random, gyro, twice
                runMode = AUTO;
                break;
        }
        Set<Integer> rooms = new HashSet<>();
        for (int room : RobotMap.ROOM_IDS) {
            rooms.add(room);
        }
        if (ctrl == 1) {
            return startTask(runMode, rooms, mode == 7);
        }
        return control(runMode, ctrl, rooms);
    }

    private int control(int runMode, int ctrl, Set<Integer> rooms) {
        if (ctrl == 1) {
            return startTask(runMode, rooms, false);
        } else if (ctrl == 2 || ctrl == 3) {
            pause();
        } else {
            endTask();
            route = null;
            workMode = IDLE;
        }
        return 0;
    }

    private int startTask(int runMode, Set<Integer> rooms, boolean explore) {
        if (faultCode != 0 && faultType <= 1) {
            return 1;
        }
        if (task != null && task.runMode == runMode && (workMode == runMode || workMode == pausedOf(runMode))) {
            workMode = runMode;
            return 0;
        }
        SavedMap current = savedMaps.get(currentMapId);
        if (current != null) {
            rooms.removeAll(current.restricted);
        }
        for (int room : rooms) {
            if (!isRoom(room)) {
                return 1;
            }
        }
        List<int[]> path;
        switch (runMode) {
            case FIX_POINT:
                path = map.spotPath(x, y, 2);
                break;
            case SCREW_CLEAN:
                path = map.spotPath(x, y, 4);
                break;
            case CORNERS_CLEAN:
                path = map.edgePath(rooms);
                break;
            default:
                path = map.roomPath(rooms);
                break;
        }
        if (path.isEmpty()) {
            return 1;
        }
        endTask();
        lastTaskId = Math.max(lastTaskId + 1, (int) (System.currentTimeMillis() / 1000));
        task = new Task(lastTaskId, runMode, explore, path);
        map.clearCover();
        cleanTime = 0;
        cleanSize = 0;
        route = null;
        chargeStatus = 0;
        workMode = runMode;
        return 0;
    }

    private static boolean isRoom(int room) {
        for (int id : RobotMap.ROOM_IDS) {
            if (id == room) {
                return true;
            }
        }
        return false;
    }

    private static int pausedOf(int runMode) {
        for (int[] pause : PAUSES) {
            if (pause[0] == runMode) {
                return pause[1];
            }
        }
        return runMode;
    }

    /**
     * Stops moving: a running cleaning or route pauses, one that cannot pause (spot, spiral)
     * ends, going home and manual driving stop.
     */
    private void pause() {
        if (workMode == GO_HOME || workMode == MANUAL) {
            route = null;
            workMode = IDLE;
            return;
        }
        int paused = pausedOf(workMode);
        if (paused != workMode) {
            workMode = paused;
        } else if (workMode == FIX_POINT || workMode == SCREW_CLEAN) {
            endTask();
            workMode = IDLE;
        }
    }

    /**
     * set_direct: 10 enters manual driving, or leaves it; 1 forward, 4 back, 2 left, 3 right one
     * cell, 5 stop.
     */
    private int direct(int direction) {
        if (direction == 10) {
            if (workMode == MANUAL) {
                workMode = IDLE;
                return 0;
            }
            if (faultCode != 0 && faultType <= 1) {
                return 1;
            }
            endTask();
            route = null;
            chargeStatus = 0;
            workMode = MANUAL;
            return 0;
        }
        if (workMode != MANUAL) {
            return 1;
        }
        int toX = x + (direction == 3 ? 1 : direction == 2 ? -1 : 0);
        int toY = y + (direction == 1 ? 1 : direction == 4 ? -1 : 0);
        if (map.isFloor(toX, toY)) {
            List<Integer> packet = new ArrayList<>();
            packet.add(x);
            packet.add(y);
            packet.add((int) map.cover[RobotMap.index(x, y)]);
            x = toX;
            y = toY;
            sendPacket(packet);
        }
        return 0;
    }

    /**
     * set_navigation: drive to cell (toX, toY) (ctrl 1), pause (2, 3), stop (0, 4).
     */
    private int navigate(int ctrl, int toX, int toY) {
        if (ctrl != 1) {
            return control(NAVIGATION, ctrl, new HashSet<Integer>());
        }
        if (workMode == NAVIGATION_PAUSE && route != null) {
            workMode = NAVIGATION;
            return 0;
        }
        if (!map.isFloor(toX, toY) || faultCode != 0 && faultType <= 1) {
            return 1;
        }
        endTask();
        route = RobotMap.line(x, y, toX, toY);
        chargeStatus = 0;
        workMode = NAVIGATION;
        return 0;
    }

    private void goHome(int tip) {
        homeTip = tip;
        route = RobotMap.line(x, y, RobotMap.DOCK_X, RobotMap.DOCK_Y);
        workMode = GO_HOME;
    }

    private int upgrade() {
        if (otaVersion == null || task != null) {
            return 1;
        }
        String next = otaVersion;
        clock.schedule(() -> {
            synchronized (this) {
                version = next;
                otaVersion = null;
                rebooting = false;
                publish("event/status", online(true));
                publishStatus();
            }
        }, upgradeMillis, TimeUnit.MILLISECONDS);
        // the answer goes out, then it is away until the new firmware runs
        clock.execute(() -> {
            synchronized (this) {
                publish("event/status", online(false));
                rebooting = true;
            }
        });
        return 0;
    }

    /**
     * device_ctrl: 1 calibrate, 2 clear the maps, 3 find the robot, 4 factory reset.
     */
    private int deviceCtrl(int type) {
        if (type == 2 || type == 4) {
            if (type == 4) {
                defaults();
            }
            savedMaps.clear();
            currentMapId = 0;
            map.clearCover();
        }
        return type >= 1 && type <= 4 ? 0 : 1;
    }

    private int selectMap(int mapHeadId, int ctrl) {
        if (!savedMaps.containsKey(mapHeadId)) {
            return 1;
        }
        if (ctrl == 2) {
            savedMaps.remove(mapHeadId);
            if (currentMapId == mapHeadId) {
                currentMapId = 0;
            }
        } else {
            currentMapId = mapHeadId;
        }
        return 0;
    }

    private int saveMap(boolean save) {
        if (!saveMapAsked) {
            return 1;
        }
        saveMapAsked = false;
        if (save) {
            SavedMap saved = new SavedMap(++lastMapId, "");
            savedMaps.put(saved.id, saved);
            currentMapId = saved.id;
        }
        return 0;
    }

    private int setOrder(JsonObject order) {
        if (order == null || !order.has("orderid")) {
            return 1;
        }
        int orderId = num(order, "orderid");
        for (int i = 0; i < orders.size(); i++) {
            if (num(orders.get(i), "orderid") == orderId) {
                orders.set(i, order);
                return 0;
            }
        }
        orders.add(order);
        return 0;
    }

    private int deleteOrder(int orderId) {
        for (int i = 0; i < orders.size(); i++) {
            if (num(orders.get(i), "orderid") == orderId) {
                orders.remove(i);
                return 0;
            }
        }
        return 1;
    }

    /**
     * The real-time packets after packageId, as get_buffer_map: result 0 with "mapdata" (a JSON
     * string of [[packId, x, y, type, ...], ...]) when it still has them all, else result 1 (the
     * app then asks for the whole map).
     */
    private JsonObject bufferMap(long packageId) {
        JsonObject answer = message("get_buffer_map");
        boolean kept = packageId > 0 && packageId <= packId
                && (packageId == packId || packets.getFirst()[0] <= packageId + 1);
        answer.addProperty("result", kept ? 0 : 1);
        if (kept) {
            JsonArray data = new JsonArray();
            for (int[] packet : packets) {
                if (packet[0] > packageId) {
                    JsonArray values = new JsonArray();
                    for (int value : packet) {
                        values.add(value);
                    }
                    data.add(values);
                }
            }
            answer.addProperty("mapdata", data.toString());
        }
        return answer;
    }

    // ============================== moving ==============================

    private synchronized void tick() {
        if (rebooting || stopped) {
            return;
        }
        boolean changed = false;
        if (task != null && workMode == task.runMode) {
            List<Integer> packet = new ArrayList<>();
            packet.add(x);
            packet.add(y);
            packet.add((int) map.cover[RobotMap.index(x, y)]);
            for (int n = 0; n < cellsPerTick && task.next < task.path.size(); n++) {
                int[] cell = task.path.get(task.next++);
                x = cell[0];
                y = cell[1];
                if (map.cover[RobotMap.index(x, y)] != RobotMap.COVERED) {
                    task.covered++;
                }
                map.coverCell(x, y, packet);
            }
            task.minutes++;
            if (task.minutes % 2 == 0) {
                battery = Math.max(0, battery - 1);
            }
            cleanTime = task.minutes;
            cleanSize = task.covered * 625 / 100;
            sendPacket(packet);
            if (task.next >= task.path.size()) {
                finishTask();
            } else if (battery <= 10) {
                endTask();
                goHome(2104);
            }
            changed = true;
        } else if (route != null && (workMode == GO_HOME || workMode == NAVIGATION)) {
            List<Integer> packet = new ArrayList<>();
            packet.add(x);
            packet.add(y);
            packet.add((int) map.cover[RobotMap.index(x, y)]);
            for (int n = 0; n < cellsPerTick && !route.isEmpty(); n++) {
                int[] cell = route.remove(0);
                x = cell[0];
                y = cell[1];
            }
            sendPacket(packet);
            if (route.isEmpty()) {
                route = null;
                if (workMode == GO_HOME) {
                    workMode = IDLE;
                    chargeStatus = battery >= 100 ? 2 : 1;
                } else {
                    workMode = NAVIGATION_IDLE;
                }
            }
            changed = true;
        }
        if (chargeStatus == 1) {
            battery = Math.min(100, battery + 5);
            if (battery == 100) {
                chargeStatus = 2;
            }
            changed = true;
        }
        if (changed) {
            publishStatus();
        }
    }

    /**
     * The cleaning is done: it is recorded, a new map is offered for keeping, and the robot goes
     * home (after a spot or spiral it stays where it is).
     */
    private void finishTask() {
        Task done = task;
        endTask();
        if (done.explore || done.runMode == AUTO && currentMapId == 0 && getPreference(6) == 1) {
            saveMapAsked = true;
            publish("response", message("noticeSaveMap"));
        }
        if (done.runMode == FIX_POINT || done.runMode == SCREW_CLEAN) {
            workMode = IDLE;
        } else {
            goHome(2102);
        }
    }

    /**
     * Ends the cleaning in hand, if any: its map and record go to the cloud, the parts wear.
     */
    private void endTask() {
        if (task == null) {
            return;
        }
        publish("upload/map", map.mapFile(packId, x, y));
        JsonObject record = new JsonObject();
        record.addProperty("taskId", task.id);
        record.addProperty("beginTime", task.begin);
        record.addProperty("cleanTime", task.minutes);
        // the duration the record list shows
        record.addProperty("cleanRate", task.minutes);
        record.addProperty("totalArea", task.covered * 625 / 100);
        SavedMap current = savedMaps.get(currentMapId);
        record.addProperty("mapName", current == null ? "" : current.name);
        record.addProperty("planName", "");
        int runMode = task.runMode;
        record.addProperty("cleanType", runMode == CORNERS_CLEAN ? 3 : runMode == FIX_POINT || runMode == SCREW_CLEAN ? 4 : 1);
        record.addProperty("cleanPerfer", getPreference(1));
        record.addProperty("repeatClean", getPreference(3));
        publish("upload/record", record);
        for (String part : PARTS) {
            consumables.put(part, Math.max(0, consumables.get(part) - 1));
        }
        task = null;
    }

    private void sendPacket(List<Integer> cells) {
        cells.add(x);
        cells.add(y);
        cells.add(RobotMap.ROBOT);
        int[] packet = new int[cells.size() + 1];
        packet[0] = (int) ++packId;
        for (int i = 0; i < cells.size(); i++) {
            packet[i + 1] = cells.get(i);
        }
        packets.addLast(packet);
        while (packets.size() > KEPT_PACKETS) {
            packets.removeFirst();
        }
        ByteBuffer bytes = ByteBuffer.allocate(packet.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asIntBuffer().put(packet);
        publish("event/map", bytes.array());
    }

    private void publishMap(SavedMap saved) {
        byte[] packet = map.packet4016(saved.id, saved.name, saved.planRooms());
        ByteBuffer frame = ByteBuffer.allocate(6 + packet.length);
        frame.putInt(did);
        frame.put((byte) 2);
        frame.put((byte) 0);
        frame.put(packet);
        publish("binary", frame.array());
    }

    // ============================== local port ==============================

    private synchronized String onLocalRequest(JsonObject request) {
        JsonObject answer = new JsonObject();
        if ("ap_config".equals(str(request, "cmd"))) {
            if (num(request, "flag") != 1) {
                answer.addProperty("result", 0);
                return answer.toString();
            }
            wifiSsid = str(request, "ssid");
            wifiPassword = str(request, "password");
            bindKey = str(request, "bindKey");
            answer.addProperty("devsn", sn);
            answer.addProperty("mac", mac);
            // on the home Wi-Fi, it tells the cloud who may bind it
            JsonObject bind = new JsonObject();
            bind.addProperty("bindKey", bindKey);
            bind.addProperty("sn", sn);
            publish("bind", bind);
        } else if ("reset_consumables".equals(str(request, "cmd"))) {
            // 11 the water tank (fault 525), 12 the mop cloth (fault 526)
            int code = num(request, "code");
            if (code == 12) {
                consumables.put("mop", 100);
            }
            if (code == 11 && faultCode == 525 || code == 12 && faultCode == 526) {
                faultCode = 0;
            }
            JsonObject info = new JsonObject();
            info.addProperty("code", code);
            answer.addProperty("result", code == 11 || code == 12 ? 0 : 1);
            answer.add("info", info);
            publishStatus();
        } else {
            answer.addProperty("result", 1);
        }
        return answer.toString();
    }

    // ============================== messages ==============================

    private JsonObject message(String control) {
        JsonObject message = new JsonObject();
        message.addProperty("did", did);
        message.addProperty("control", control);
        return message;
    }

    private JsonObject online(boolean online) {
        JsonObject message = message(online ? "sweeper-robot-center/on_line" : "sweeper-robot-center/off_line");
        message.addProperty("value", did);
        if (online) {
            message.addProperty("version", version);
        }
        return message;
    }

    private JsonObject status(String control) {
        JsonObject status = message(control);
        status.addProperty("workMode", workMode);
        status.addProperty("battary", 100 + battery);
        status.addProperty("chargeStatus", chargeStatus);
        status.addProperty("cleanTime", cleanTime);
        status.addProperty("cleanSize", cleanSize);
        status.addProperty("cleanPerference", getPreference(1));
        status.addProperty("waterlevel", getPreference(2));
        status.addProperty("repeatClean", getPreference(3));
        status.addProperty("clean_action", getPreference(8));
        int type = 0;
        int code = 0;
        if (faultCode != 0) {
            type = faultType;
            code = faultCode;
        } else if (chargeStatus != 0) {
            type = 3;
            code = chargeStatus == 1 ? 2103 : 2105;
        } else if (workMode == GO_HOME) {
            type = 3;
            code = homeTip;
        }
        status.addProperty("type", type);
        status.addProperty("faultCode", code);
        status.addProperty("areaCleanFlag", currentMapId != 0 && getPreference(6) == 1 ? 1 : 0);
        status.addProperty("map_head_id", currentMapId);
        status.addProperty("taskId", task == null ? 0 : task.id);
        status.addProperty("mop_type", mopType);
        status.addProperty("dustBox_type", 1);
        status.addProperty("sweep_or_mopping", workMode == MOPPING_CLEAN || workMode == MOPPING_PAUSE ? 2 : mopType);
        status.addProperty("aiState", aiState);
        return status;
    }

    private synchronized void publishStatus() {
        if (!rebooting && !stopped && mqtt != null) {
            publish("event/status", status("status"));
        }
    }

    private static byte[] wrap(JsonObject data) {
        JsonObject message = new JsonObject();
        message.add("data", data);
        return message.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void publish(String kind, JsonObject data) {
        publish(kind, wrap(data));
    }

    private void publish(String kind, byte[] payload) {
        if (rebooting) {
            return;
        }
        try {
            mqtt.publish(topic(kind), payload, 0, false);
        } catch (MqttException e) {
            System.err.println("RobotStandIn " + did + ": publish " + kind + " failed: " + e);
        }
    }

    private String topic(String kind) {
        return "sweeper/" + product + "/" + did + "/" + kind + "/" + System.currentTimeMillis() / 1000;
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static int num(JsonObject json, String key) {
        return json.has(key) ? json.get(key).getAsInt() : 0;
    }

    private static Set<Integer> ints(JsonObject json, String key) {
        Set<Integer> values = new HashSet<>();
        if (json.has(key)) {
            for (JsonElement value : json.getAsJsonArray(key)) {
                values.add(value.getAsInt());
            }
        }
        return values;
    }
}
