/*
 * Collects the string constants for server endpoint paths and robot command method names, and the
 * int codes for clean modes, control types, control values and manual directions. Everything is
 * static and final, so nothing here holds changing state. The one piece of behaviour is contains,
 * which checks a request path against the private ABOUT_LOGIN prefix list. That list marks the
 * endpoints that need no authorization.
 */
package com.quadanex.robotsdk.conn;

public class ServiceProtocol {

    // 服务协议
    public static final String SERVICE_PROTOCOL = "ServiceProtocol";
    // 升级
    public static final String SERVICE_UPGRADE = "service-publish/open/upgrade/try_upgrade";
    /**
     * SERVICE_UPGRADE is a string prefix of this path and of the WS, MQTT, HTTP and MQTT-HTTP
     * variants below. So contains returns true for all six paths, even though only SERVICE_UPGRADE
     * is listed in ABOUT_LOGIN.
     */
    public static final String SERVICE_UPGRADE2 = "service-publish/open/upgrade/try_upgrade2";
    public static final String SERVICE_UPGRADE_WS_SERVER_URL = "service-publish/open/upgrade/try_upgradeWS";
    public static final String SERVICE_UPGRADE_MQTT_SERVER_URL = "service-publish/open/upgrade/try_upgrade2MQTT";
    public static final String SERVICE_UPGRADE_HTTP_SERVER_URL  = "service-publish/open/upgrade/try_upgradeHTTP";
    public static final String SERVICE_UPGRADE_MQTT_HTTP_SERVER_URL  = "service-publish/open/upgrade/try_upgrade2HTTP";

    public static final String WS_SERVER_URL = "ws_server_url";
    /**
     * Listed in ABOUT_LOGIN. It is not a prefix of the separate "heart-kick_out" entry there,
     * which is why both strings appear in that list.
     */
    public static final String HEART_BEAT = "heart-beat";

    // user
    public static final String LOGIN = "sweeper-app-user/auth/login";
    /**
     * LOGIN is already a prefix of this path and of LOGIN_AUTHCODE. For contains, a path such as
     * sweeper-app-user/auth/login_token?x=1 matches on the LOGIN entry first.
     */
    public static final String LOGIN_TOKEN = "sweeper-app-user/auth/login_token";
    public static final String USER_OBTAIN_AUTHCODE = "sweeper-app-user/auth/obtain_authcode";
    public static final String LOGIN_AUTHCODE = "sweeper-app-user/auth/login_authcode";
    public static final String LOGOUT = "sweeper-app-user/auth/logout";
    public static final String USER_CHANGE_PASSWORD = "sweeper-app-user/auth/change_password";
    public static final String USER_RESET_PASSWORD = "sweeper-app-user/auth/reset_password";
    public static final String REGISTER = "sweeper-app-user/auth/register";
    public static final String MODIFY_EMAIL_ACCOUNT = "sweeper-app-user/app/user/modify_email";
    /**
     * This path is a prefix of MODIFY_EMAIL_ACCOUNT, GET_USER_IMAGE and EDIT_USER_IMAGE. Adding it
     * to ABOUT_LOGIN would let contains return true for all four.
     */
    public static final String DELETE_ACCOUNT = "sweeper-app-user/app/user";
    public static final String GET_USER_IMAGE = "sweeper-app-user/app/user/get_avatar_url";
    public static final String EDIT_USER_IMAGE = "sweeper-app-user/app/user/update_avatar_url";
    /**
     * Not in ABOUT_LOGIN, and no listed entry is a prefix of it, so contains returns false for
     * this path.
     */
    public static final String GET_TOKEN = "sweeper-app-user/auth/get_token";
    //机器升级信息
    public static final String GET_ROBOT_UPGRADE = "service-publish/app/get_robot_upgrade";

    // robot
    public static final String GET_ROBOT_INFO = "sweeper-robot-center/app/get_robot_info";
    public static final String IS_ROBOT_ONLINE = "sweeper-robot-center/app/is_robot_online";
    public static final String TRANSMIT = "sweeper-transmit/transmit/to_bind";
    public static final String TRANSMIT_PUSH = "sweeper-transmit/to_bind";
    public static final String ON_LINE_PUSH = "sweeper-robot-center/on_line";
    public static final String OFF_LINE_PUSH = "sweeper-robot-center/off_line";
    /**
     * The value ends with "?bindKey=", so a complete request path is formed by appending the key
     * directly to this constant.
     */
    public static final String BIND_CONFIRM = "sweeper-robot-center/app/bind_confirm?bindKey=";
    public static final String GET_TRIGGER_UPGRADE = "sweeper-robot-center/app/trigger_upgrade";
    /**
     * Unlike its neighbours, this value is a bare method name with no service path in front.
     */
    public static final String SET_DEVICE_VOICE_TYPE = "setVoiceType";
    public static final String SET_DEVICE_DEFAULT = "sweeper-robot-center/app/set_default";
    public static final String USER_GET_BIND_ROBOT = "sweeper-robot-center/app/get_user_bind";
    public static final String USER_ROBOT_BIND = "sweeper-robot-center/app/bind";
    public static final String USER_UNBIND_ROBOT = "sweeper-robot-center/app/unbind";
    public static final String LOCK_DEVICE_SERVER = "sweeper-transmit/transmit/lock";

    public static final String USER_MODIFY_ROBOT_NICKNAME = "sweeper-robot-center/app/modify_nickname";

    // report
    public static final String APP_LOG = "sweeper-report/app/log";
    public static final String USER_GET_SWEEPING_INFO = "sweeper-report/app/sweeping_info";
    public static final String USER_DELETE_SWEEPING_INFO = "sweeper-report/app/deleteSweepHist";
    public static final String USER_GET_SWEEPING_MAP = "sweeper-report/app/sweeping_map";

    // map
    public static final String MAP_GET_ALL_MAP = "sweeper-map/app/map/get_map";
    public static final String MAP_CLEAR_MAP = "sweeper-map/map/robot/clear_map";

    // 访问模式
    public static final String METHOD_GET_ORDER = "get_order";
    public static final String METHOD_GET_ORDER_THREE = "get_plan_order";//获取计划预约

    public static final String METHOD_GET_DEVICE_INFO = "get_device_info";
    public static final String METHOD_GET_VOICE = "get_voice";
    public static final String METHOD_GET_PREFERENCE = "get_preference";
    public static final String METHOD_GET_ALL_PREFERENCE = "get_Allpreference";
    public static final String METHOD_GET_CONSUMABLES = "get_consumables";

    public static final String METHOD_GET_UPGRADE_CONFIG = "get_upgrade_config";
    public static final String METHOD_GET_TIME = "get_time";

    public static final String METHOD_SET_MODE = "set_mode";

    public static final String METHOD_SET_PREF = "set_pref";

    public static final String METHOD_SET_ORDER = "set_order";
    public static final String METHOD_SET_ORDER_THREE = "set_plan_order";
    public static final String METHOD_DELETE_ORDER = "delete_order";
    public static final String METHOD_DELETE_ORDER_THREE = "delete_plan_order";

    public static final String METHOD_SET_VOICE = "set_voice";
    public static final String METHOD_SET_PREFERENCE = "set_preference";
    public static final String METHOD_SET_CONSUMABLES = "set_consumables";

    public static final String METHOD_SET_UPGRADE_CONFIG = "set_upgrade_config";
    public static final String METHOD_SYNC_TIME = "sync_time";
    public static final String METHOD_SYNC_TIMEZONE = "sync_timezone";
    // 上传文件
    public static final String SERVICE_FILE_UPLOAD = "shared-platform/fdfs/upload";
    /********************************************************************************************* 扫地机设备协议*/
    // 设备状态
    public static final String METHOD_DEVICE_STATUS = "status";
    // 请求设备状态
    public static final String METHOD_DEVICE_GET_STATUS = "get_status";
    public static final String METHOD_DEVICE_SET_MAP_NAME = "setMapName";
    public static final String METHOD_DEVICE_SET_QUIET_TIME = "set_quiet_time";
    public static final String METHOD_DEVICE_GET_QUIET_TIME = "get_quiet_time";
    public static final String METHOD_SET_NAVIGATION = "set_navigation";//设置地图数据方式
    // 获取地图
    public static final String METHOD_GET_MAP = "get_map";
    // 获取全部地图
    public static final String METHOD_GET_MAP_ALL = "getMapAll";
    // 设备控制
    public static final String METHOD_DEVICE_CTRL = "device_ctrl";
    public static final String METHOD_LOCK_DEVICE = "lock_device";
    public static final String METHOD_UNLOCK_DEVICE = "unlock_device";
    public static final String METHOD_USE_HISTORY_MAP = "useHistoryMap";
    // 通知地图保存
    public static final String METHOD_NOTICE_MAP_SAVE = "noticeSaveMap";
    // 区域与房间
    public static final String METHOD_SET_AREA = "set_area";
    public static final String METHOD_GET_AREA_DATA = "get_area";
    public static final String METHOD_SET_ROOM_CLEAN = "setRoomClean";
    public static final String METHOD_SPLIT_ROOM = "splitRoom";
    public static final String METHOD_MERGE_ROOM = "mergeRoom";
    public static final String METHOD_SPLIT_ROOMS = "splitRooms";
    public static final String METHOD_MERGE_ROOMS = "mergeRooms";
    public static final String METHOD_SET_TIME = "set_time";
    /***********************************************************地图与虚拟墙*/
    public static final String METHOD_SET_VIRWALL = "set_virwall";
    public static final String METHOD_SET_SAVE_MAP = "setSaveMap";
    public static final String METHOD_USE_HISTORY_MAP_RES = "useHistoryMapRes";

    // 方向控制
    public static final String METHOD_CONTROL_DIRECTION = "set_direct";

    // 点图AI相机指令
    public static final String METHOD_SET_AI_STATE = "setAIState";
    public static final String METHOD_GET_AI_STATE = "getAIState";
    public static final String METHOD_SET_AI_FIND_OBJECT = "Find_object";
    public static final String METHOD_SET_AI_SET_TAKE_PHOTO = "setTakePhoto";
    public static final String METHOD_SET_AI_CONFIRM_OBJECT = "setConfirmObject";

    //设置计划
    public static final String METHOD_SET_PLAN = "setPlan";

    //获取充电桩位置
    public static final String METHOD_GET_CHARGING_POSITION = "getChargingPos";

    //指定计划地图
    public static final String METHOD_SET_MAP_PLAN_6090 = "setPlanData6090";
    public static final String METHOD_SELECT_MAP_PLAN = "selectMapPlan";
    public static final String METHOD_GET_BUFFER_MAP = "get_buffer_map";

    /**
     * This "kick_out" value differs from the "heart-kick_out" entry in ABOUT_LOGIN. Because
     * contains matches from the start of the string, that entry does not match a path equal to
     * this value.
     */
    public static final String KICK_OUT = "kick_out";//踢出登录

    /***********************************************************升级调试*/
    // 升级
    public static final String METHOD_CTRL_UPGRADE = "ctrlUpgrade";
    public static final String METHOD_CHECK_UPDATE = "checkUpdate";
    public static final String METHOD_UPGRADE = "upgrade";
    public static final String METHOD_UPGRADE_PACKET_INFO = "upgrade_packet_info";
    public static final String METHOD_DEBUG_OTA = "debugOta";

    // 远程控制  control
    public static final int MODE_TYPE_AUTO = 0;  // 自动清扫
    public static final int MODE_TYPE_EDGE = 1;  // 沿边清扫
    public static final int MODE_TYPE_SCRUBBING = 2;  // 擦地
    public static final int MODE_TYPE_CHARGE = 3;//充电
    public static final int MODE_TYPE_POINT = 4;  // 定点清扫
    public static final int MODE_TYPE_SPIRAL = 5;  // 螺旋清扫
    public static final int MODE_TYPE_AREA = 6;  // 划区清扫
    public static final int MODE_TYPE_EXPLORE = 7;  // 探索清扫
    public static final int MODE_TYPE_RANDOM = 8;  // 随机清扫
    public static final int MODE_TYPE_GYRO = 9;  // 陀螺模式
    public static final int MODE_TYPE_TWICE = 10;  // 二次清扫

    /**
     * Control type codes start at 1 and run to 6. Unlike the mode codes, 0 is not a control type.
     */
    public static final int CTRL_TYPE_POWER 	= 1;	//电源控制
    public static final int CTRL_TYPE_WATER 	= 2;	//水量控制
    public static final int CTRL_TYPE_TWICE 	= 3;	//二次清扫
    public static final int CTRL_TYPE_BROKEN 	= 4;
    public static final int CTRL_TYPE_CARPET_TURBO		= 5;	//地毯增压
    public static final int CTRL_TYPE_MEMORY		= 6;

    /**
     * Control values run from 0 to 4. They are separate from the CTRL_TYPE codes, so the same
     * number means different things depending on which group it is read against.
     */
    public static final int CTRL_VALUE_STOP = 0;    //停止
    public static final int CTRL_VALUE_START = 1;    //启动
    public static final int CTRL_VALUE_PAUSE = 2;    //暂停
    public static final int CTRL_VALUE_FAKE_PAUSE = 3; //伪暂停
    public static final int CTRL_VALUE_TO_IDLE_MODE = 4; //切换到空闲模式

    // 手动控制方向
    public static final int MANUAL_FRONT = 1;
    public static final int MANUAL_LEFT = 2;
    public static final int MANUAL_RIGHT = 3;
    public static final int MANUAL_DOWN = 4;
    public static final int MANUAL_STOP = 5;
    public static final int MANUAL_EXIT = 10;

    // 登录相关、无需授权的接口前缀
    private static final String[] ABOUT_LOGIN = {
            SERVICE_UPGRADE,
            HEART_BEAT,
            "heart-kick_out",
            LOGIN,
            LOGIN_TOKEN,
            USER_OBTAIN_AUTHCODE,
            LOGIN_AUTHCODE,
            LOGOUT,
            USER_CHANGE_PASSWORD,
            USER_RESET_PASSWORD,
            REGISTER,
            GET_ROBOT_UPGRADE
    };

    // 检测该方法是否是无需授权自由访问
    public static boolean contains(String url) {
        // Returns true as soon as url starts with any entry of ABOUT_LOGIN, and false otherwise. A
        // null url throws NullPointerException from startsWith. An empty url returns false,
        // because every listed prefix is non-empty. Matching is case-sensitive and anchored at the
        // start, so a url with a leading slash or a scheme and host in front never matches. For
        // example, "heart-beat/ping" returns true, and "/heart-beat" returns false.
        boolean ret = false;
        for (String about : ABOUT_LOGIN) {
            // Stopping at the first hit only affects how long the loop runs. The result does not
            // depend on the order of entries in the list.
            if (url.startsWith(about)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

}
