/*
 * Plan types nested as SubscribeTask6090.DataBean.CleanOrder, with per-room settings, cleaning
 * areas and virtual walls inside it; the two outer classes hold no fields and only group the
 * types. Every class from CleanOrder down to the point types implements Serializable, so a whole
 * plan, lists included, can go through Java object serialization. The lists start as empty
 * ArrayLists, but their setters accept any list, null included, and keep the caller's instance
 * rather than a copy. Getters return the live lists, so adding rooms, areas or points through them
 * edits the plan in place.
 */
package com.quadanex.robotsdk.conn.rsp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Cleaning plan beans of the device's plan messages (get_plan_order / set_plan_order).
 */
public class SubscribeTask6090 {

    /**
     * No fields; it only gives CleanOrder its qualified name, which SubscribeTaskRsp6090 uses.
     */
    public static class DataBean {

        /**
         * One plan: day_time is minutes after midnight, weekday a bit mask (bit 0 = Sunday,
         * 127 = every day), enable 1 = on. The room, area and virtual-wall lists start empty.
         */
        public static class CleanOrder implements Serializable {

            /**
             * mapid, orderid and the values below are plain fields; nothing in this class checks
             * their ranges.
             */
            private int mapid;
            private int orderid;
            /**
             * Range 0..1439; e.g. 510 is 08:30 and 1320 is 22:00.
             */
            private int day_time;
            /**
             * Seven bits, one per day; e.g. Monday to Friday is bits 1..5, 2+4+8+16+32 = 62, and
             * Saturday plus Sunday is 64+1 = 65.
             */
            private int weekday;
            private int enable;
            private int repeat;
            /**
             * is_global, clean_type and order_name have setters but no getters in this class, so
             * code here can write them but no getter reads them back.
             */
            private int is_global;
            private int clean_type;
            private String order_name;
            /**
             * Initialized here so a plan built in code has empty lists rather than null; a reply
             * that omits these keys may leave this default in place.
             */
            private List<RoomPer> roomPer = new ArrayList<>();
            private List<Area> arealist = new ArrayList<>();
            private List<Virwall> virwallList = new ArrayList<>();

            public int getMapid() {
                return mapid;
            }

            public void setMapid(int mapid) {
                this.mapid = mapid;
            }

            public int getOrderid() {
                return orderid;
            }

            public void setOrderid(int orderid) {
                this.orderid = orderid;
            }

            public int getDay_time() {
                return day_time;
            }

            public void setDay_time(int day_time) {
                this.day_time = day_time;
            }

            public int getWeekday() {
                return weekday;
            }

            public void setWeekday(int weekday) {
                this.weekday = weekday;
            }

            public int getEnable() {
                return enable;
            }

            public void setEnable(int enable) {
                this.enable = enable;
            }

            public int getRepeat() {
                return repeat;
            }

            public void setRepeat(int repeat) {
                this.repeat = repeat;
            }

            public void setIs_global(int is_global) {
                this.is_global = is_global;
            }

            public void setClean_type(int clean_type) {
                this.clean_type = clean_type;
            }

            public void setOrder_name(String order_name) {
                this.order_name = order_name;
            }

            public List<RoomPer> getRoomPer() {
                return roomPer;
            }

            public void setRoomPer(List<RoomPer> roomPer) {
                this.roomPer = roomPer;
            }

            public List<Area> getArealist() {
                return arealist;
            }

            public void setArealist(List<Area> arealist) {
                this.arealist = arealist;
            }

            public List<Virwall> getVirwallList() {
                return virwallList;
            }

            public void setVirwallList(List<Virwall> virwallList) {
                this.virwallList = virwallList;
            }

            @Override
            public String toString() {
                // Prints the rooms in full but only the counts of areas and walls, so arealist and
                // virwallList must be non-null when this runs.
                return "CleanOrder{" +
                        "mapid=" + mapid +
                        ", orderid=" + orderid +
                        ", day_time=" + day_time +
                        ", weekday=" + weekday +
                        ", enable=" + enable +
                        ", roomPer=" + roomPer +
                        ", arealist=" + arealist.size() +
                        ", virwallList=" + virwallList.size() +
                        '}';
            }

            /**
             * Per-room settings: sweep_mode 0 sweep, 1 sweep and mop, 2 mop only; windpower 0..3
             * quiet to strong; waterlevel 11..13; twiceclean 0/1.
             */
            public static class RoomPer implements Serializable {

                /**
                 * room_id and room_name identify the room these settings apply to; toString prints
                 * both.
                 */
                private int room_id;
                private String room_name;
                private int sweep_mode;
                private int twiceclean;
                private int waterlevel;
                private int windpower;
                private int roomTypeId;
                private int carpet;
                private int cleanmode;
                /**
                 * Only a setter exists for meterialId, as for order_name above.
                 */
                private int meterialId;

                public int getRoom_id() {
                    return room_id;
                }

                public void setRoom_id(int room_id) {
                    this.room_id = room_id;
                }

                public String getRoom_name() {
                    return room_name;
                }

                public void setRoom_name(String room_name) {
                    this.room_name = room_name;
                }

                public int getSweep_mode() {
                    return sweep_mode;
                }

                public void setSweep_mode(int sweep_mode) {
                    this.sweep_mode = sweep_mode;
                }

                public int getTwiceclean() {
                    return twiceclean;
                }

                public void setTwiceclean(int twiceclean) {
                    this.twiceclean = twiceclean;
                }

                public int getWaterlevel() {
                    return waterlevel;
                }

                public void setWaterlevel(int waterlevel) {
                    this.waterlevel = waterlevel;
                }

                public int getWindpower() {
                    return windpower;
                }

                public void setWindpower(int windpower) {
                    this.windpower = windpower;
                }

                public int getRoomTypeId() {
                    return roomTypeId;
                }

                public void setRoomTypeId(int roomTypeId) {
                    this.roomTypeId = roomTypeId;
                }

                public int getCarpet() {
                    return carpet;
                }

                public void setCarpet(int carpet) {
                    this.carpet = carpet;
                }

                public int getCleanmode() {
                    return cleanmode;
                }

                public void setCleanmode(int cleanmode) {
                    this.cleanmode = cleanmode;
                }

                public void setMeterialId(int meterialId) {
                    this.meterialId = meterialId;
                }

                @Override
                public String toString() {
                    // Omits twiceclean, roomTypeId, carpet, cleanmode and meterialId.
                    return "RoomPer{" +
                            "room_id=" + room_id +
                            ", room_name='" + room_name + '\'' +
                            ", sweep_mode=" + sweep_mode +
                            ", windpower=" + windpower +
                            ", waterlevel=" + waterlevel +
                            '}';
                }
            }

            /**
             * A cleaning area: a polygon in map coordinates and its centre.
             */
            public static class Area implements Serializable {

                /**
                 * ID and type have getters and setters; name and center have setters only.
                 */
                private int ID;
                private int type;
                private String name;
                /**
                 * Nothing here derives center from pointList; it holds whatever setCenter last
                 * stored.
                 */
                private Point center;
                /**
                 * Polygon vertices; setPointList keeps the caller's list, so later edits to that
                 * list change the area.
                 */
                private List<Point> pointList = new ArrayList<>();

                public int getID() {
                    return ID;
                }

                public void setID(int ID) {
                    this.ID = ID;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setCenter(Point center) {
                    this.center = center;
                }

                public List<Point> getPointList() {
                    return pointList;
                }

                public void setPointList(List<Point> pointList) {
                    this.pointList = pointList;
                }

                /**
                 * A float x, y pair with no setters, fixed once constructed; Virwall.Point extends
                 * it so both shapes share it.
                 */
                public static class Point implements Serializable {

                    private float x;
                    private float y;

                    public Point(float x, float y) {
                        this.x = x;
                        this.y = y;
                    }

                    /**
                     * The getters end in Float and return the stored map coordinate without any
                     * conversion.
                     */
                    public float getPointXFloat() {
                        return x;
                    }

                    public float getPointYFloat() {
                        return y;
                    }
                }
            }

            /**
             * A virtual wall or no-go zone: count points in map coordinates and its centre.
             */
            public static class Virwall implements Serializable {

                private int ID;
                private int type;
                private String name;
                /**
                 * Filled only from a message, as there is no setter; nothing here keeps it equal
                 * to pointList.size(), e.g. after setPointList.
                 */
                private int count;
                /**
                 * Point here means Virwall.Point, which shadows Area.Point, so center and
                 * pointList take only Virwall.Point values; a Virwall.Point can still go into an
                 * Area, since it is a subclass.
                 */
                private Point center;
                private List<Point> pointList = new ArrayList<>();

                public int getID() {
                    return ID;
                }

                public void setID(int ID) {
                    this.ID = ID;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getCount() {
                    return count;
                }

                public void setCenter(Point center) {
                    this.center = center;
                }

                public List<Point> getPointList() {
                    return pointList;
                }

                public void setPointList(List<Point> pointList) {
                    this.pointList = pointList;
                }

                /**
                 * Adds nothing beyond Area.Point's constructor; coordinates and getters are
                 * inherited, and it is Serializable through its superclass.
                 */
                public static class Point extends Area.Point {

                    public Point(float x, float y) {
                        super(x, y);
                    }
                }
            }
        }
    }
}
