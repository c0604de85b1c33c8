/*
 * Stand-in for the reader module's native interface (MTK variant, char[] frames): the module is a
 * device that this host does not have. It keeps what the reader last gave it (port, power, region,
 * filter) and answers inventories and single reads with the tags that a caller put in range,
 * in the frames that rfid.uhf.UhfReader and app.uhf.UhfReader parse.
 */
package com.rscja.team.mtk.deviceapi;

import java.util.ArrayList;
import java.util.List;

import rfid.util.ByteUtils;

public class DeviceAPI {
    private static final DeviceAPI instance = new DeviceAPI();
    private static final long READ_MILLIS = 2;

    private final List<Tag> tags = new ArrayList<>();
    private int next = 0;
    private boolean inventoryRunning = false;
    private String port = null;
    private int power = -1;
    private int region = -1;
    private int filterBank = 0;
    private int filterStart = 0;
    private int filterLength = 0;
    private char[] filterData = new char[0];

    protected DeviceAPI() {
    }

    public static DeviceAPI a() {
        return instance;
    }

    public int UHFInit(String model) {
        return 0;
    }

    public int UHFFree(String model) {
        return 0;
    }

    public synchronized int UHFOpenAndConnect(String uart) {
        port = uart;
        return 0;
    }

    public synchronized int UHFCloseAndDisconnect() {
        inventoryRunning = false;
        return 0;
    }

    public synchronized int UHFSetPower(char power) {
        this.power = power;
        return 0;
    }

    public synchronized int UHFSetFrequency_EX(char region) {
        this.region = region;
        return 0;
    }

    /** Keeps the filter; a zero length clears it. */
    public synchronized int UHFSetFilter_Ex(char action, char bank, int startBit, int lengthBits, char[] data) {
        filterBank = bank;
        filterStart = startBit;
        filterLength = lengthBits;
        filterData = lengthBits == 0 ? new char[0] : data.clone();
        return 0;
    }

    public synchronized int UHFInventory_EX_cnt(char anti, char address, char length) {
        inventoryRunning = true;
        return 0;
    }

    public synchronized int UHFStopGet() {
        inventoryRunning = false;
        return 0;
    }

    /**
     * Writes the next tag in range that passes the filter as one inventory frame; 0 when none.
     * A frame takes the module a moment on air, so frames come at most one every READ_MILLIS.
     */
    public int UHFGetReceived_EX2(char[] buffer) {
        char[] frame;
        synchronized (this) {
            Tag tag = inventoryRunning ? nextTag() : null;
            if (tag == null) {
                return 0;
            }
            tag.count++;
            frame = tag.frame(2);
            frame[frame.length - 2] = (char) (tag.count & 0xFF);
            frame[frame.length - 1] = (char) ((tag.count >> 8) & 0xFF);
        }
        try {
            Thread.sleep(READ_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.arraycopy(frame, 0, buffer, 0, frame.length);
        return frame.length;
    }

    /** The first tag in range that passes the filter as a single-read frame; null when none. */
    public synchronized char[] UHFInventorySingleEPCTIDUSER() {
        for (Tag tag : tags) {
            if (matches(tag)) {
                tag.count++;
                char[] body = tag.frame(1);
                body[body.length - 1] = (char) (tag.count & 0xFF);
                char[] frame = new char[body.length + 3];
                frame[1] = (char) (body.length >> 8);
                frame[2] = (char) (body.length & 0xFF);
                System.arraycopy(body, 0, frame, 3, body.length);
                return frame;
            }
        }
        return null;
    }

    /** Puts a tag in range: EPC, TID (12 bytes) and USER as hex, the RSSI in dBm. */
    public synchronized void putTag(String epc, String tid, String user, float rssiDbm) {
        tags.add(new Tag(ByteUtils.hexToChars(epc), ByteUtils.hexToChars(tid), ByteUtils.hexToChars(user), rssiDbm));
    }

    /** Takes every tag out of range. */
    public synchronized void clearTags() {
        tags.clear();
        next = 0;
    }

    public synchronized String getPort() {
        return port;
    }

    public synchronized int getPower() {
        return power;
    }

    public synchronized int getRegion() {
        return region;
    }

    private Tag nextTag() {
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get((next + i) % tags.size());
            if (matches(tag)) {
                next = (next + i + 1) % tags.size();
                return tag;
            }
        }
        return null;
    }

    private boolean matches(Tag tag) {
        if (filterLength == 0) {
            return true;
        }
        // The EPC bank holds CRC (not kept here) and PC before the EPC: the EPC starts at bit 32.
        char[] memory = filterBank == 1 ? tag.pcEpc : filterBank == 2 ? tag.tid : filterBank == 3 ? tag.user : new char[0];
        int offset = filterStart - (filterBank == 1 ? 16 : 0);
        for (int i = 0; i < filterLength; i++) {
            int bit = bit(memory, offset + i);
            if (bit < 0 || bit != bit(filterData, i)) {
                return false;
            }
        }
        return true;
    }

    private static int bit(char[] bytes, int index) {
        if (index < 0 || index / 8 >= bytes.length) {
            return -1;
        }
        return (bytes[index / 8] >> (7 - index % 8)) & 1;
    }

    private static class Tag {
        final char[] pcEpc;
        final char[] tid;
        final char[] user;
        final int rssi;
        int count = 0;

        Tag(char[] epc, char[] tid, char[] user, float rssiDbm) {
            int pc = (epc.length / 2) << 11;
            pcEpc = new char[epc.length + 2];
            pcEpc[0] = (char) (pc >> 8);
            pcEpc[1] = (char) (pc & 0xFF);
            System.arraycopy(epc, 0, pcEpc, 2, epc.length);
            this.tid = tid;
            this.user = user;
            rssi = 65535 - Math.round(-rssiDbm * 10);
        }

        /** n, PC+EPC, TID+USER length, TID, USER, RSSI, then countBytes left for the count. */
        char[] frame(int countBytes) {
            int dataLength = tid.length + user.length;
            char[] frame = new char[1 + pcEpc.length + 2 + dataLength + 2 + countBytes];
            int i = 0;
            frame[i++] = (char) pcEpc.length;
            System.arraycopy(pcEpc, 0, frame, i, pcEpc.length);
            i += pcEpc.length;
            frame[i++] = (char) (dataLength >> 8);
            frame[i++] = (char) (dataLength & 0xFF);
            System.arraycopy(tid, 0, frame, i, tid.length);
            i += tid.length;
            System.arraycopy(user, 0, frame, i, user.length);
            i += user.length;
            frame[i++] = (char) (rssi >> 8);
            frame[i] = (char) (rssi & 0xFF);
            return frame;
        }
    }
}
