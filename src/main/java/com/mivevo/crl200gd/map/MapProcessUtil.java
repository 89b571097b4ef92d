package com.mivevo.crl200gd.map;

import android.graphics.Bitmap;

import com.mivevo.bean.MapInfo;
import com.mivevo.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the home-screen grid map and draws cell lists into bitmaps. The grid is 120 x 120 cells
 * of 0.25 m or 300 x 300 cells of 0.1 m. Cell (x, y) has y growing upward on screen. Cell types
 * (PositionInfo.getType()): 0 none (not seen), 1 cover (cleaned), 2 wall, 3 the robot's cell, 4
 * and 5 obstacle.
 *
 * <p><b>Map file.</b> The history map of a cleaning record (SweepRecord.sweepMapUrl, read by
 * ActivityHistoryDetailGD) and the home screen's full map (the "get_map_bytes" download, read by
 * {@link #processMapData}) have one format. Numbers are little-endian; u16 and u32 are unsigned.
 * <pre>
 * offset            size     field
 * 0                 2        unused (written as 0)
 * 2                 2        u16 dataLen = 6 + idLen + infoLen + textLen; the body starts at dataLen + 4
 * 4                 2        u16 idLen
 * 6                 idLen    id block, not read by the app (may be empty)
 * 6+idLen           2        u16 infoLen
 * 8+idLen           infoLen  info block: u32 package id of the map when infoLen &gt;= 4, else package
 *                            id 0 (read by processMapData only)
 * 8+idLen+infoLen   2        u16 textLen
 * 10+idLen+infoLen  textLen  ASCII text "width,height,minX,minY,radio,compressIndex"
 * dataLen+4         rest     body, to the end of the file
 * </pre>
 * Text fields: width and height, the map size in metres, and minX and minY, the world position
 * of the grid's lower left corner in metres (not used for drawing), are decimal integers; radio
 * is the cell size in metres as a decimal (0.25 or 0.1); compressIndex is 2 or 3. The grid is
 * pixelWidth = rint(width / radio) by pixelHeight = rint(height / radio) cells, so
 * "30,30,-15,-15,0.25,2" is a 120 x 120 grid and "30,30,-15,-15,0.1,2" a 300 x 300 grid.
 * Body, where cell i is cell (i % pixelWidth, i / pixelWidth), row y = 0 first:
 * <ul>
 * <li>compressIndex 2: a zlib stream (RFC 1950, as java.util.zip.Deflater writes it) of
 * pixelWidth * pixelHeight bytes, byte i being the type of cell i (0..5).</li>
 * <li>compressIndex 3: not compressed, 2 bits per cell, types 0..3 only: cell i is in byte i / 4,
 * bits 7-6 for i % 4 == 0, then 5-4, 3-2 and 1-0; 3600 bytes for 120 x 120 cells.</li>
 * </ul>
 * The package id orders a full map against the real-time map packets (read by the home screen,
 * HomeBaseActivity.parseMapData, into MapApi.mapPackData): it is the id of the last real-time
 * packet whose cells the map includes.
 */
public class MapProcessUtil {
    private static final String TAG = "Robot/MapProcessUtil";

    /**
     * Reads a whole map file (see the class comment) into one PositionInfo per cell, in cell
     * order, each carrying the map's package id, and keeps its size as MapInfo.getMapInfo(). Any
     * fault gives a single cell (0, 0) whose error text tells it.
     */
    public static List<PositionInfo> processMapData(byte[] bytes) {
        try {
            int dataLen = getU16(bytes, 2);
            int idLen = getU16(bytes, 4);
            int infoStart = 6 + idLen;
            int infoLen = getU16(bytes, infoStart);
            long packId = 0;
            if (infoLen >= 4) {
                packId = ByteBuffer.wrap(bytes, infoStart + 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
            }
            int textStart = infoStart + 2 + infoLen;
            int textLen = getU16(bytes, textStart);
            String text = new String(bytes, textStart + 2, textLen, "US-ASCII");
            LogUtils.i(TAG, "processMapData: length " + bytes.length + ", packId " + packId + ", text " + text);

            String[] split = text.split(",");
            int width = Integer.parseInt(split[0].trim());
            int height = Integer.parseInt(split[1].trim());
            double radio = Double.parseDouble(split[4].trim());
            int compressIndex = Integer.parseInt(split[5].trim());
            MapInfo mapInfo = new MapInfo();
            mapInfo.setWidth(width);
            mapInfo.setHeight(height);
            mapInfo.setMinX(Integer.parseInt(split[2].trim()));
            mapInfo.setMinY(Integer.parseInt(split[3].trim()));
            mapInfo.setRadio(radio);
            mapInfo.setCompressIndex(compressIndex);
            mapInfo.setPixelWidth((int) Math.rint(width / radio));
            mapInfo.setPixelHeight((int) Math.rint(height / radio));

            byte[] body = Arrays.copyOfRange(bytes, dataLen + 4, bytes.length);
            List<PositionInfo> list;
            if (compressIndex == 2) {
                list = parseGlobalMapData(decCombyte(body), mapInfo.getPixelWidth(), mapInfo.getPixelHeight());
            } else if (compressIndex == 3) {
                list = parseGlobalMapData3600(body, mapInfo.getPixelWidth(), mapInfo.getPixelHeight());
            } else {
                throw new IllegalArgumentException("unknown compressIndex " + compressIndex);
            }
            for (PositionInfo info : list) {
                info.packId = packId;
            }
            MapInfo.setMapInfo(mapInfo);
            return list;
        } catch (Exception e) {
            LogUtils.e(TAG, "processMapData", e);
            PositionInfo error = new PositionInfo();
            error.setErrorText("map data error: " + e);
            List<PositionInfo> list = new ArrayList<>();
            list.add(error);
            return list;
        }
    }

    /**
     * Inflates a zlib stream (the body of a map file with compressIndex 2).
     */
    public static byte[] decCombyte(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated map data");
                }
                out.write(buf, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /**
     * One type byte per cell, cell i being (i % w, i / w).
     */
    public static List<PositionInfo> parseGlobalMapData(byte[] data, int w, int h) {
        List<PositionInfo> list = new ArrayList<>(w * h);
        for (int i = 0; i < w * h; i++) {
            list.add(newPoint(i % w, i / w, data[i], 0));
        }
        return list;
    }

    /**
     * Two bits per cell, four cells per byte, the first in the high bits.
     */
    public static List<PositionInfo> parseGlobalMapData3600(byte[] data, int w, int h) {
        List<PositionInfo> list = new ArrayList<>(w * h);
        for (int i = 0; i < w * h; i++) {
            int type = (data[i / 4] >> (6 - 2 * (i % 4))) & 0x03;
            list.add(newPoint(i % w, i / w, type, 0));
        }
        return list;
    }

    /**
     * Texture of the beautified live map: a square of 256 px, or 512 px for the 300-cell grid,
     * with cell (x, y) at pixel (x, y). Row 0 of the bitmap is cell row 0, which the map quad puts
     * at the bottom. Cells of type 0 and pixels beyond the grid stay transparent.
     */
    public static Bitmap createBitmap2(List<PositionInfo> list, MapInfo mapInfo) {
        int size = mapInfo != null && mapInfo.getPixelWidth() == 300 ? 512 : 256;
        int[] pixels = new int[size * size];
        for (PositionInfo info : list) {
            if (info.getX() < size && info.getY() < size) {
                pixels[info.getY() * size + info.getX()] = getColor(info.getType());
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /**
     * Picture of a history map, cut to the cells that hold anything (type not 0), upright (the
     * top row of the bitmap is the highest cell row). Null when no cell holds anything.
     */
    public static Bitmap createCacheMapBitmap(List<PositionInfo> list, MapInfo mapInfo) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (PositionInfo info : list) {
            if (info.getType() == 0) {
                continue;
            }
            minX = Math.min(minX, info.getX());
            minY = Math.min(minY, info.getY());
            maxX = Math.max(maxX, info.getX());
            maxY = Math.max(maxY, info.getY());
        }
        LogUtils.i(TAG, "createCacheMapBitmap: " + mapInfo + " x " + minX + ".." + maxX + " y " + minY + ".." + maxY);
        if (maxX < 0) {
            return null;
        }
        int w = maxX - minX + 1;
        int h = maxY - minY + 1;
        int[] pixels = new int[w * h];
        for (PositionInfo info : list) {
            if (info.getType() != 0) {
                pixels[(maxY - info.getY()) * w + info.getX() - minX] = getColor(info.getType());
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int getColor(int type) {
        switch (type) {
            case 1:
            case 3:
                return GridMap.INT_COVER;
            case 2:
                return GridMap.INT_WALL;
            case 4:
            case 5:
                return GridMap.INT_OBSTACLE;
            default:
                return 0;
        }
    }

    static PositionInfo newPoint(int x, int y, int type, long packId) {
        PositionInfo info = new PositionInfo();
        info.setX(x);
        info.setY(y);
        info.setType(type);
        info.packId = packId;
        return info;
    }

    private static int getU16(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }
}
