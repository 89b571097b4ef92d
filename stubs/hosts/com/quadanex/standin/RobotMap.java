package com.quadanex.standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.Deflater;

/**
 * Part of the robot stand-in (RobotStandIn): the flat it cleans and the maps it makes of it.
 * The flat is fixed, on the app's 120 x 120 grid of 0.25 m cells (cell (x, y), y growing
 * upward): three rooms inside an outer wall, the dock in room 10 at cell (60, 60), where the
 * home screen puts it.
 * <pre>
 *   y 84  +-------------------------------+   outer wall x 43..76, y 51..84
 *         | room 11 (bedroom)  | room 12  |   wall x 60 between 11 and 12, door y 74..77
 *   y 69  |                    | (kitchen)|
 *   y 68  +----  ----------------------- -+   wall y 68, door x 50..53 (room 10)
 *         | room 10 (living room), dock (60,60)
 *   y 52  +-------------------------------+
 * </pre>
 * It writes the cleaning map in the map-file format of com.mivevo.crl200gd.map.MapProcessUtil
 * (compressIndex 2) and stored maps as the 4016 packet of com.mivevo.common.RobotMapApi.
 */
class RobotMap {

    static final int SIZE = 120;
    static final int DOCK_X = 60;
    static final int DOCK_Y = 60;
    static final int[] ROOM_IDS = {10, 11, 12};
    // room type ids of the 4016 packet: living room, bedroom, kitchen
    static final int[] ROOM_TYPES = {2006, 2001, 2005};

    // cell types of the cleaning map (PositionInfo types)
    static final int UNSEEN = 0;
    static final int COVERED = 1;
    static final int WALL = 2;
    static final int ROBOT = 3;

    private static final byte HOUSE_WALL = -1;

    /**
     * The flat in 4016 cell values: 0 outside, -1 wall, else the room id.
     */
    final byte[] house = new byte[SIZE * SIZE];
    /**
     * The cleaning map: what the robot has seen of the flat (UNSEEN, COVERED, WALL).
     */
    final byte[] cover = new byte[SIZE * SIZE];

    RobotMap() {
        for (int y = 51; y <= 84; y++) {
            for (int x = 43; x <= 76; x++) {
                boolean outer = x == 43 || x == 76 || y == 51 || y == 84;
                byte value;
                if (outer) {
                    value = HOUSE_WALL;
                } else if (y < 68 || y == 68 && x >= 50 && x <= 53) {
                    value = 10;
                } else if (y == 68) {
                    value = HOUSE_WALL;
                } else if (x < 60 || x == 60 && y >= 74 && y <= 77) {
                    value = 11;
                } else if (x == 60) {
                    value = HOUSE_WALL;
                } else {
                    value = 12;
                }
                house[index(x, y)] = value;
            }
        }
    }

    static int index(int x, int y) {
        return y * SIZE + x;
    }

    int roomAt(int x, int y) {
        return x < 0 || y < 0 || x >= SIZE || y >= SIZE ? 0 : Math.max(0, house[index(x, y)]);
    }

    boolean isFloor(int x, int y) {
        return roomAt(x, y) != 0;
    }

    boolean isWall(int x, int y) {
        return x >= 0 && y >= 0 && x < SIZE && y < SIZE && house[index(x, y)] == HOUSE_WALL;
    }

    void clearCover() {
        Arrays.fill(cover, (byte) UNSEEN);
    }

    /**
     * Every cell of the rooms, room by room, row by row in alternate directions.
     */
    List<int[]> roomPath(Collection<Integer> rooms) {
        List<int[]> path = new ArrayList<>();
        for (int room : ROOM_IDS) {
            if (!rooms.contains(room)) {
                continue;
            }
            boolean leftToRight = true;
            for (int y = 0; y < SIZE; y++) {
                List<int[]> row = new ArrayList<>();
                for (int x = 0; x < SIZE; x++) {
                    if (roomAt(x, y) == room) {
                        row.add(new int[]{x, y});
                    }
                }
                if (!leftToRight) {
                    Collections.reverse(row);
                }
                if (!row.isEmpty()) {
                    path.addAll(row);
                    leftToRight = !leftToRight;
                }
            }
        }
        return path;
    }

    /**
     * The cells of the rooms that touch a wall.
     */
    List<int[]> edgePath(Collection<Integer> rooms) {
        List<int[]> path = new ArrayList<>();
        for (int[] cell : roomPath(rooms)) {
            if (nextToWall(cell[0], cell[1])) {
                path.add(cell);
            }
        }
        return path;
    }

    /**
     * The floor cells of the square of the given radius around (x, y).
     */
    List<int[]> spotPath(int x, int y, int radius) {
        List<int[]> path = new ArrayList<>();
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int px = (dy + radius) % 2 == 0 ? x + dx : x - dx;
                if (isFloor(px, y + dy)) {
                    path.add(new int[]{px, y + dy});
                }
            }
        }
        return path;
    }

    /**
     * Steps from (x, y) to (toX, toY), without the start: first along x, then along y.
     */
    static List<int[]> line(int x, int y, int toX, int toY) {
        List<int[]> path = new ArrayList<>();
        while (x != toX) {
            x += Integer.signum(toX - x);
            path.add(new int[]{x, y});
        }
        while (y != toY) {
            y += Integer.signum(toY - y);
            path.add(new int[]{x, y});
        }
        return path;
    }

    private boolean nextToWall(int x, int y) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (isWall(x + dx, y + dy)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the cell covered and the walls around it seen; adds each cell that changed to the
     * packet as x, y, type.
     */
    void coverCell(int x, int y, List<Integer> packet) {
        setCover(x, y, COVERED, packet);
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (isWall(x + dx, y + dy)) {
                    setCover(x + dx, y + dy, WALL, packet);
                }
            }
        }
    }

    private void setCover(int x, int y, int type, List<Integer> packet) {
        if (cover[index(x, y)] != type) {
            cover[index(x, y)] = (byte) type;
            packet.add(x);
            packet.add(y);
            packet.add(type);
        }
    }

    /**
     * The cleaning map as a map file (MapProcessUtil's format, compressIndex 2), with the robot's
     * cell marked ROBOT; packId is the last real-time packet it includes.
     */
    byte[] mapFile(long packId, int robotX, int robotY) {
        byte[] cells = cover.clone();
        cells[index(robotX, robotY)] = ROBOT;
        Deflater deflater = new Deflater();
        deflater.setInput(cells);
        deflater.finish();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            body.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        // 30 m square from (-15, -15), cells of 0.25 m: 120 x 120
        byte[] text = "30,30,-15,-15,0.25,2".getBytes(StandardCharsets.US_ASCII);
        int idLen = 0;
        int infoLen = 4;
        int dataLen = 6 + idLen + infoLen + text.length;
        ByteBuffer file = ByteBuffer.allocate(dataLen + 4 + body.size()).order(ByteOrder.LITTLE_ENDIAN);
        file.putShort((short) 0);
        file.putShort((short) dataLen);
        file.putShort((short) idLen);
        file.putShort((short) infoLen);
        file.putInt((int) packId);
        file.putShort((short) text.length);
        file.put(text);
        file.put(body.toByteArray());
        return file.array();
    }

    /**
     * A stored map as RobotMapApi's 4016 packet: the flat's cells (the cleaning map's covered
     * ones as cleaned), its name and its rooms; selectedRooms have clean state 1.
     */
    byte[] packet4016(int mapHeadId, String name, Collection<Integer> selectedRooms) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer head = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        head.putInt(mapHeadId);
        head.putShort((short) SIZE);
        head.putShort((short) SIZE);
        head.putFloat(0.25f);
        head.putFloat(-15f);
        head.putFloat(-15f);
        out.write(head.array(), 0, 20);
        for (int i = 0; i < house.length; i++) {
            // a room's cells it has cleaned are room + 50
            out.write(house[i] >= 10 && cover[i] == COVERED ? house[i] + 50 : house[i]);
        }
        writeText(out, name);
        out.write(ROOM_IDS.length);
        for (int i = 0; i < ROOM_IDS.length; i++) {
            out.write(ROOM_IDS[i]);
            out.write(selectedRooms.contains(ROOM_IDS[i]) ? 1 : 0);
            out.write(ROOM_TYPES[i] & 0xFF);
            out.write(ROOM_TYPES[i] >> 8);
            // an empty name: the app names the room after its type
            writeText(out, "");
        }
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}
