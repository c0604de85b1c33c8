/*
 * Drives a UHF RFID module through the native DeviceAPI: powering it up and down, setting
 * frequency, power and filter, and reading tags. initReader and initConnection power the module
 * through PowerController or UHFInit, then open the UART; free2 undoes both. Starting an inventory
 * can launch an InventoryThread that polls received frames. In normal mode the thread parses full
 * tags for the TagListener. In location mode (filterEnabled) it extracts RSSI and posts it to
 * ResultHandler, which reports a 1–100 level on the main thread and decays it. Most public methods
 * lock the instance, and the thread takes the same lock around its reads.
 */
package rfid.uhf;

import api.ConnectState;
import api.InventoryCallback;
import api.ReaderControl;
import api.ReaderInit;
import api.StateCallback;
import api.TagInventory;
import api.TagListener;
import api.TagReader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.team.mtk.deviceapi.DeviceAPI;

import device.DeviceConfig;

import logging.Logger;

import rfid.util.ByteUtils;
import rfid.util.NumberUtils;
import rfid.util.TagInfoFactory;

import java.text.DecimalFormat;
import java.util.Arrays;

import core.BaseReader;

import tags.TagCatalog;

/**
 * uhf operation
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class UhfReader extends BaseReader implements TagReader, ReaderInit, TagInventory, ReaderControl {
    private static final String TAG = ByteUtils.tagPrefix + "";

    private static UhfReader instance = null;
    // Number of 16-bit TID words expected at the front of the TID+USER block; readTag and
    // inventorySingleTag take 6*2 = 12 chars as TID and any remaining chars as USER data.
    private int tidWordCount = 6;
    // When true, parsed tags have their fields shifted: USER moves to reserved, TID moves to user,
    // and TID is cleared.
    private boolean convertData = false;
    private boolean debug = ByteUtils.enabled;
    // Shared receive buffer for readTag and readTagRssi; both fill it while holding the instance
    // lock.
    private char[] buffer = new char[512];

    // Chooses the power path: true powers the module through PowerController broadcasts, false
    // through UHFInit/UHFFree with the configured model name. releaseResources resets it to false.
    private boolean externalPower = false;
    private boolean inventoryRunning = false;
    Context context = null;

    protected boolean powerOn;
    protected DeviceConfig readerConfig;

    // Protected so subclasses can override getDeviceApi; the device config is loaded once here and
    // supplies the model name and UART path.
    protected UhfReader() {
        readerConfig = DeviceConfig.create();
        this.inventoryRunning = false;
    }

    /**
     * get DeviceAPI instance
     * @return DeviceAPI instance
     */
    protected DeviceAPI getDeviceApi() {
        return DeviceAPI.a();
    }

    /**
     * get instance
     */
    public static synchronized UhfReader getInstance() {
        if (instance == null) {
            synchronized (UhfReader.class) {
                if (instance == null) {
                    instance = new UhfReader();
                }
            }
        }
        return instance;
    }

    public boolean isInventoryRunning() {
        return inventoryRunning;
    }

    private void setInventoryRunning(boolean inventoryRunning) {
        this.inventoryRunning = inventoryRunning;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    // Powers the module down by whichever path externalPower selects, then marks the reader off
    // and DISCONNECTED. It returns true in every case.
    private boolean releaseResources() {
        if (externalPower) {
            PowerController.getInstance().powerOff(context, 3);
        } else {
            int state = getDeviceApi().UHFFree(readerConfig.getModelName());
            Log.i(TAG, "free()  UHFFree result:" + state);
        }
        setPowerOn(false);
        setState(ConnectState.DISCONNECTED);
        externalPower = false;
        return true;
    }

    // Reports CONNECTING first. On the internal path, success means UHFInit returned 0. On the
    // external path state stays 0, so success depends only on the PowerController result.
    private boolean initHardware() {
        setState(ConnectState.CONNECTING);
        int state = 0;
        if (externalPower) {
            boolean result = PowerController.getInstance().powerOn(context, 3);
            if (!result) {
                Log.e(TAG, "uhf PowerOn fail!");
                setState(ConnectState.DISCONNECTED);
                return false;
            }
        } else {
            state = getDeviceApi().UHFInit(readerConfig.getModelName());
        }

        return state == 0;
    }

    // Stores the context for the external power path and delegates to initConnection, which
    // returns early when already powered.
    @Override
    public synchronized boolean initReader(Context context) {
        this.context = context;
        return initConnection();
    }

    private StateCallback<Object> callback = null;
    private ConnectState state = ConnectState.DISCONNECTED;

    @Override
    public void setStateCallback(StateCallback<Object> callback) {
        this.callback = callback;
    }

    @Override
    public void setTagListener(TagListener listener) {
        this.tagCallback = listener;
    }

    // The callback hears the new state, with an empty message, before the field changes.
    private void setState(ConnectState state) {
        if (callback != null) {
            callback.onStateChanged(state, "");
        }
        this.state = state;
    }


    // rssi listener
    private InventoryCallback locationCallback = null;
    // Created lazily by inventoryTag2 on the main looper of the context passed there, so location
    // updates reach the listener on the main thread.
    private ResultHandler handler = null;
    // Current proximity level; each RSSI message sets it and decay messages lower it.
    private int rssiLevel = 0;// rssi level
    // time of the last received tag (ms)
    private long lastTagTime = SystemClock.elapsedRealtime();
    private boolean filterEnabled = false;// false:inventory tag;true:location tag;
    private InventoryThread inventoryThread = null;// receive tag data thread
    // Message codes: decay (1) lowers the level step by step, rssi (0) sets it from a new reading.
    private final int decayMessage = 1;
    // tag data callback
    private TagListener tagCallback = null;
    private final int rssiMessage = 0;

    /**
     * handler,callback rssi level
     */
    private class ResultHandler extends Handler {
        public ResultHandler(Context context) {
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // An RSSI message cancels any pending decay, reports the new level as fresh, and
            // rearms decay for one second later. If no tag is seen in that second, decay drops the
            // level by 4 every 20 ms until it reaches 0. Example: level 40 falls to 0 in 10 steps,
            // about 200 ms after decay starts, with each step reported as not fresh.
            switch (msg.what) {
                case rssiMessage:
                    handler.removeMessages(decayMessage);
                    float rssi = (Float) msg.obj;
                    rssiLevel = rssiToLevel(rssi);
                    if (locationCallback != null) {
                        locationCallback.onLocationUpdate(rssiLevel, true);
                    }
                    handler.sendEmptyMessageDelayed(decayMessage, 1000);
                    break;
                case decayMessage:
                    rssiLevel = Math.max(rssiLevel - 4, 0);
                    if (locationCallback != null) {
                        locationCallback.onLocationUpdate(rssiLevel, false);
                    }
                    if (rssiLevel <= 0) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(decayMessage, 20);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * tag Location,get tag data
     */
    class InventoryThread extends Thread {
        volatile boolean stopped = false;
        Object lock = new Object();

        /**
         * Parses only the RSSI from one received frame. buffer[0] is the length nLen of the PC+EPC
         * chars that follow. Next come a 2-char big-endian TID/USER length, that data, then 2
         * chars of RSSI. Example: nLen 14 with data length 0 puts RSSI at 17–18; data length 12
         * moves it to 29–30.
         */
        private String readTagRssi() {
            // 清空接收数据缓冲区
            for (int ii = 0; ii < buffer.length; ++ii) {
                buffer[ii] = 0;
            }

            int dwRet = getDeviceApi().UHFGetReceived_EX2(buffer);
            if (dwRet <= 0) {
                return null;
            }
            // 得到EPC+RSSI总长度
            int nLen = buffer[0];
            int rssiStart = 1 + nLen + 2;
            int rssiLen = 2;
            int dataLen = (buffer[1 + nLen] << 8) | buffer[1 + nLen + 1];
            if (dataLen > 0) {// RSSI follows the extra data
                rssiStart = rssiStart + dataLen;
                rssiLen = 2;
            }

            char[] rssiBuffer = Arrays.copyOfRange(buffer, rssiStart, rssiStart + rssiLen);
            int rssi = (rssiBuffer[0] & 0xFF) << 8;
            rssi |= rssiBuffer[1] & 0xFF;
            // The raw value counts down from 65535 in tenths of dBm: raw 0xFD90 (64912) gives
            // 62.3, reported with a leading minus sign. Only 0 < value < 100 is kept; otherwise
            // null is returned and the loop sleeps 10 ms.
            float irssi = (65535 - rssi) / 10.0f;
            String sRssi = null;
            if (irssi < 100.0f && irssi > 0) {
                sRssi = "-" + NumberUtils.roundFloat(2, irssi);
            }

            return sRssi;

        }

        /**
         * Setting the volatile flag ends the loop at its next check, and notifyAll wakes an idle
         * wait early instead of letting it run its 100 ms.
         */
        private void stopThread() {
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            Logger.d(TAG, "start InventoryThread!");
            // Each pass either reads RSSI in location mode or reads a full tag for the listener;
            // empty reads sleep 10 ms so the loop does not spin on the module.
            while (!stopped) {
                if (filterEnabled) {
                    String sRssi;
                    // Takes the reader lock like the synchronized public methods so the shared
                    // buffer and module calls are not interleaved.
                    synchronized (UhfReader.this) {
                        sRssi = readTagRssi();
                    }
                    if (sRssi != null) {
                        float rssi = NumberUtils.roundFloat(2, Float.parseFloat(sRssi));
                        handler.sendMessage(handler.obtainMessage(rssiMessage, rssi));
                    } else {
                        SystemClock.sleep(10);
                    }
                } else {
                    // get tag data
                    TagCatalog tagData = readTag();

                    // inventory not running and no tag received for a while: wait
                    if (!isInventoryRunning() && SystemClock.elapsedRealtime() - lastTagTime > 2000) {

                        // Idle mode: with inventory stopped and no tag for over 2 s, the thread
                        // waits in 100 ms slices and skips delivery, staying alive until
                        // stopThread is called.
                        try {
                            synchronized (lock) {
                                lock.wait(100);
                            }
                        } catch (InterruptedException e) {
                        } finally {
                            continue;
                        }
                    }

                    if (tagData != null) {
                        String epc = tagData.getEpc();
                        if (!TextUtils.isEmpty(epc)) {
                            // Only tags with a non-empty EPC refresh lastTagTime, which keeps the
                            // thread out of idle mode.
                            lastTagTime = SystemClock.elapsedRealtime();
                            if (tagCallback != null) {
                                tagCallback.onTagRead(tagData);
                            }
                        } else {
                            SystemClock.sleep(10);
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                }
            }
            Logger.d(TAG, "end InventoryThread!");
        }
    }

    /**
     * stop inventory thread
     */
    private void stopInventoryThread() {
        // The thread is signalled and the reference dropped without joining it; the thread ends on
        // its own after its current pass.
        if (inventoryThread != null) {
            inventoryThread.stopThread();
            inventoryThread = null;
        }
    }

    /**
     * start inventory
     *
     * @param flagAnti anti-collision flag
     * @param flagAdr  Address
     * @param flagLen  length
     * @return whether the operation was successful
     */
    private synchronized boolean startInventory(int flagAnti, int flagAdr, int flagLen) {
        // Refuses a second start while running. A thread is created only when there is a listener
        // or location mode is on, and no thread exists yet. Stopping inventory does not end the
        // thread; it goes idle instead.
        if (isInventoryRunning()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }
        // The anti-collision flag, address and length are cast to char; startInventoryTag2 passes
        // 0, 0, 6.
        int dwRet = getDeviceApi().UHFInventory_EX_cnt((char) flagAnti, (char) flagAdr, (char) flagLen);
        if (dwRet == 0) {
            setInventoryRunning(true);
            if ((tagCallback != null || filterEnabled) && inventoryThread == null) {
                inventoryThread = new InventoryThread();
                inventoryThread.start();
            }

            return true;
        } else {
            Log.e(TAG, "startInventory() err :" + dwRet);
            return false;
        }
    }

    /**
     * stop inventory
     *
     * @return if stopped returned true else false
     */
    @Override
    public synchronized boolean stopInventory2() {
        // Fails when the module is not powered. The running flag is cleared even if UHFStopGet
        // reports an error.
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return false;
        }
        int dwRet = getDeviceApi().UHFStopGet();
        setInventoryRunning(false);
        if (dwRet == 0) {
            return true;
        } else {
            Log.e(TAG, "stopInventory() err :" + dwRet);

            return false;
        }
    }

    /**
     * 设置频率
     */
    @Override
    public synchronized boolean setFrequencyMode2(int frequencyMode) {
        boolean retValue = false;

        // map the frequency code to the module's region index
        int mode = frequencyMode;
        // Translates the caller's frequency code to the module's region index, e.g. 4 becomes 2
        // and 128 becomes 7; any code not listed goes to the module unchanged.
        switch (frequencyMode) {
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 0;
                break;
            case 4:
                mode = 2;
                break;
            case 8:
                mode = 4;
                break;
            case 22:
                mode = 5;
                break;
            case 50:
                mode = 6;
                break;
            case 51:
                mode = 8;
                break;
            case 52:
                mode = 9;
                break;
            case 128:
                mode = 7;
                break;
            default:
                break;
        }
        int dwRet = getDeviceApi().UHFSetFrequency_EX((char) mode);
        if (dwRet == 0) {
            retValue = true;
        } else {
            Log.e(TAG, "setFrequencyMode() err :" + dwRet);

            retValue = false;
        }

        return retValue;
    }

    /**
     * turn off power
     *
     * @return if power down status returned true
     */
    @Override
    public synchronized boolean free2() {
        // With no power there is nothing to release, so this reports success. Otherwise it closes
        // the connection, stops inventory and the thread, leaves location mode and cancels pending
        // decay before cutting power.
        if (!isPowerOn()) {
            Log.e(TAG, "free() isPowerOn false");
            return true;
        }
        getDeviceApi().UHFCloseAndDisconnect();
        setInventoryRunning(false);
        stopInventoryThread();
        filterEnabled = false;
        if (handler != null)
            handler.removeMessages(decayMessage);
        return releaseResources();
    }

    /**
     * set power
     *
     * @param outPower output power
     * @return if set successfully returned true
     */
    @Override
    public synchronized boolean setPower2(int outPower) {
        boolean retValue = false;
        // The power value is cast to char with no range check here; the module decides what it
        // accepts.
        int dwRet = getDeviceApi().UHFSetPower((char) outPower);
        if (dwRet == 0) {
            retValue = true;
        } else {
            Log.e(TAG, "setPower() err :" + dwRet);

            retValue = false;
        }

        return retValue;
    }

    /**
     * set filter
     *
     * @param fBank   <br>
     *                0:reserve,<br>
     *                1:EPC area<br>
     *                2:TID area<br>
     *                3:User area<br>
     * @param fStart  start address in bits
     * @param fLength length of the filter data in bits
     * @param fSource value of the data, hex string
     * @return if the operation was successful returned true
     */
    public boolean setFilter2(int fBank, int fStart, int fLength, String fSource) {
        boolean retValue = false;
        // A negative start or length fails. For a positive length the hex must cover ceil(bits/8)
        // bytes, with spaces ignored: 12 bits needs 2 bytes, so "ABC" (1 full byte) fails and
        // "ABCD" passes. Length 0 sends no mask data, whatever fSource holds.
        if (fLength < 0 || fStart < 0) {
            return retValue;
        }
        if (fLength > 0) {
            if (ByteUtils.isEmpty(fSource)) {
                return false;
            }
            int len = fLength / 8 + (fLength % 8 == 0 ? 0 : 1);
            if (fSource.replace(" ", "").length() / 2 < len) {
                return false;
            }
        } else {
            fSource = "";
        }

        // 保存数据
        int dwRet = getDeviceApi().UHFSetFilter_Ex((char) 0, (char) fBank, fStart, fLength,
                ByteUtils.hexToChars(fSource));
        // The first argument to the module is always 0; a module result of 0 means success.
        if (dwRet == 0) {
            retValue = true;
        } else {
            Log.e(TAG, "setFilter() err :" + dwRet);

            retValue = false;
        }

        return retValue;
    }


    protected void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }

    /**
     * read tag data received during inventory
     *
     * @return tag
     */
    @Override
    public synchronized TagCatalog readTag() {
        TagCatalog tag = null;

        // clean read buffer
        for (int ii = 0; ii < buffer.length; ++ii) {
            // Cleared first so chars left from a longer previous frame do not show up in a shorter
            // one.
            buffer[ii] = 0;
        }
        int dwRet = getDeviceApi().UHFGetReceived_EX2(buffer);
        if (dwRet <= 0) {
            return null;
        }

        tag = new TagCatalog();
        tag.setTimestamp(System.currentTimeMillis());
        try {
            // 得到EPC+RSSI总长度
            int nLen = buffer[0];
            // TID+USER data follows the EPC and its 2-char length
            int dataStart = 1 + nLen + 2;
            // The 2-char TID+USER length after the EPC is big-endian. With tidWordCount 6, a
            // length of 12 yields TID only, 20 yields 12 chars of TID and 8 of USER, and a length
            // under 12 sets neither.
            int dataLen = (buffer[1 + nLen] << 8);
            dataLen |= buffer[1 + nLen + 1];
            int rssiStart = dataStart + dataLen;
            if (dataLen > 0) {
                int tidCount = tidWordCount * 2;
                char[] tidUserData = Arrays.copyOfRange(buffer, dataStart, rssiStart);

                if (tidUserData.length > tidCount) {
                    char[] userData = Arrays.copyOfRange(tidUserData, tidCount,
                            tidUserData.length);
                    tag.setUser(ByteUtils.charsToHex(userData, userData.length));
                    tag.setUserBytes(ByteUtils.charsToBytes(userData, userData.length));
                }

                if (tidUserData.length >= tidCount) {
                    char[] tidData = Arrays.copyOfRange(tidUserData, 0, tidCount);
                    tag.setTid(ByteUtils.charsToHex(tidData, tidData.length));
                    tag.setTidBytes(ByteUtils.charsToBytes(tidData, tidData.length));
                    // Tag info is derived from the TID hex just stored.
                    tag.setTagInfo(TagInfoFactory.fromEpc(tag.getTid()));
                }
            } else// no TID/USER data, RSSI follows directly
            {
                tag.setTid("");
                rssiStart = dataStart;
            }

            // get RSSI
            int rssiEnd = rssiStart + 2;
            // After the RSSI come 2 chars of read count, stored low char first, unlike the
            // big-endian length field. Example: chars 0x03, 0x00 give count 3.
            char[] rssiBuffer = Arrays.copyOfRange(buffer, rssiStart, rssiEnd);

            // get DATA COUNT
            int countStart = rssiEnd;
            int countEnd = countStart + 2;
            char[] countBuffer = Arrays.copyOfRange(buffer, countStart, countEnd);

            // get PC
            int pcStart = 1;
            int pcEnd = 1 + 2;
            // PC is always chars 1–2 and the EPC runs from char 3 up to nLen, so nLen 14 gives 12
            // EPC chars.
            char[] pcBuffer = Arrays.copyOfRange(buffer, pcStart, pcEnd);

            // get EPC
            int epcStart = 1 + 2;
            int epcEnd = 1 + nLen;
            char[] epcBuffer = Arrays.copyOfRange(buffer, epcStart, epcEnd);

            // get data count
            int antCount = (countBuffer[1] & 0xFF) << 8;
            antCount |= countBuffer[0] & 0xFF;
            String sAntCount = "" + antCount;

            // get RSSI
            String sRssi = ByteUtils.charsToHex(rssiBuffer, rssiBuffer.length);

            // get PC
            String sPc = ByteUtils.charsToHex(pcBuffer, pcBuffer.length);

            // get EPC
            String sEpc = ByteUtils.charsToHex(epcBuffer, epcBuffer.length);
            // cal rssi
            float irssi = Integer.parseInt(sRssi, 16);
            // Same decoding as readTagRssi, but here values below 200 are kept and formatted with
            // two decimals; outside 0–200 the RSSI is left empty.
            irssi = (65535 - irssi) / 10;

            String sRssi2 = "";
            if (irssi < 200 && irssi > 0) { // 过滤掉错误数据
                sRssi2 = "-" + new DecimalFormat("##0.00").format(irssi);
            }

            tag.setCount(sAntCount);
            tag.setRssi(sRssi2);
            tag.setPc(sPc);
            tag.setEpc(sEpc);
            tag.setEpcBytes(ByteUtils.charsToBytes(epcBuffer, epcBuffer.length));
            if (this.convertData) {
                tag.setReserved(tag.getUser());
                tag.setUser(tag.getTid());
                tag.setTid(null);
            }
        } catch (Exception ex) {
            // Any parsing exception, such as an index past the buffer in a malformed frame, is
            // logged with the raw frame and the tag is dropped.
            Log.e("CW_ERR",
                    "exception=" + ex.toString() + "  data=" + ByteUtils.charsToHex(buffer, dwRet));
            return null;
        }
        return tag;
    }

    /**
     * start inventory
     *
     * @return
     */
    @Override
    public synchronized boolean startInventoryTag2() {
        return startInventory(0, 0, 6);
    }

    /**
     * stop the running inventory, leave location mode and clear the filter
     *
     * @return
     */
    @Override
    public synchronized boolean startLocation2() {
        // setting options
        if (this.isInventoryRunning()) {
            this.setInventoryRunning(false);
            stopInventory2();
        }else{
            Log.e(TAG,"startLocation() net start!");
        }

        this.filterEnabled = false;
        // Moving lastTagTime 100 s into the future keeps a surviving thread (one with a tag
        // listener) polling actively, instead of idling, for about the next 102 s.
        this.lastTagTime = SystemClock.elapsedRealtime() + 100000;
        if (tagCallback == null) {
            stopInventoryThread();
        }

        SystemClock.sleep(100);
        // Length 0 makes setFilter2 send no mask data, whatever value is passed as the mask.
        this.setFilter2(1, 32, 0, "00");
        return true;
    }

    /**
     * inventory tag
     *
     * @param context          context
     * @param mask             tag match mask, hex string
     * @param bank             memory bank of the mask
     * @param startBit         start address of the mask in bits
     * @param listener         callback of find tag
     * @return true; false
     */
    @Override
    public synchronized boolean inventoryTag2(Context context, String mask, int bank,
                                              int startBit, InventoryCallback listener) {
        // Checks run before any state changes, then the filter is set. Location mode and the
        // callback are set before starting, so startInventory creates the thread even without a
        // tag listener. An odd-length mask gets a trailing "0", so "ABC" becomes "ABC0" and
        // filters on 16 bits.
        if (isInventoryRunning()) {
            Log.e(TAG, "inventoryTag() already start!");
            return false;
        }

        if (!isPowerOn()) {
            return false;
        }

        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }

        if (TextUtils.isEmpty(mask)) {
            throw new IllegalArgumentException("label is null!");
        }

        if (mask.length() % 2 == 1) {
            mask = mask + "0";
        }

        // setFilter
        if (!setFilter2(bank, startBit, mask.length() * 4, mask)) {
            Log.e(TAG, "setFilter() fail!");
            return false;
        }

        filterEnabled = true;
        this.locationCallback = listener;
        // The handler is built once with the first context given; later calls reuse it.
        if (handler == null)
            handler = new ResultHandler(context);
        // startInventoryTag
        if (startInventoryTag2()) {
            return true;
        } else {
            // Location mode is switched back off if the inventory fails to start, but the filter
            // stays set.
            filterEnabled = false;
            return false;
        }
    }

    /**
     * inventory a single tag
     *
     * @return tag, or null if nothing was read
     */
    @Override
    public synchronized TagCatalog inventorySingleTag() {
        // Only a frame with status char 0 at index 0 is parsed. Chars 1–2 hold a big-endian
        // length, and totalLen adds the 3 header chars. received[3] is the PC+EPC length, so PC
        // sits at 4–5 and the EPC runs to epcEnd = received[3]+4. Example: received[3] 14 gives
        // EPC 6–17, data length at 18–19 and data from 20.
        char[] received = getDeviceApi().UHFInventorySingleEPCTIDUSER();
        if (received != null && received[0] == 0) {
            int totalLen = ((received[1] << 8) | received[2]) + 3;
            TagCatalog tag = new TagCatalog();
            int epcEnd = received[3] + 4;
            int dataStart = epcEnd + 2;
            // end of TID+USER data, then start of RSSI
            int rssiStart = (received[epcEnd] << 8 | received[epcEnd + 1]) + dataStart;
            int rssiEnd;
            int countEnd;
            int countStart;
            if (rssiStart - dataStart > 0) {
                int tidCount = tidWordCount * 2;
                char[] tidUserData = Arrays.copyOfRange(received, dataStart, rssiStart);
                if (tidUserData.length > tidCount) {
                    char[] userData = Arrays.copyOfRange(tidUserData, tidCount, tidUserData.length);
                    tag.setUser(ByteUtils.charsToHex(userData, userData.length));
                }
                if (tidUserData.length >= tidCount) {
                    tag.setTid(ByteUtils.charsToHex(tidUserData, tidCount));
                }
                // RSSI and count are read only when totalLen covers them, and the count here is a
                // single char. Indexes set to 0 mark a missing field, so the later copies are
                // skipped.
                rssiEnd = rssiStart + 2;
                if (totalLen >= rssiEnd) {
                    countEnd = rssiEnd + 1;
                    if (totalLen >= countEnd) {
                        countStart = rssiEnd;
                    } else {
                        countStart = 0;
                        countEnd = 0;
                    }
                } else {
                    countStart = 0;
                    rssiEnd = 0;
                    countEnd = 0;
                    rssiStart = 0;
                }
                tag.setTagInfo(TagInfoFactory.fromEpc(tag.getTid()));
            } else {
                tag.setTid("");
                rssiEnd = dataStart + 2;
                if (totalLen >= rssiEnd) {
                    countEnd = rssiEnd + 1;
                    if (totalLen >= countEnd) {
                        countStart = rssiEnd;
                        rssiStart = dataStart;
                    } else {
                        countStart = 0;
                        rssiStart = dataStart;
                        countEnd = 0;
                    }
                } else {
                    countStart = 0;
                    rssiEnd = 0;
                    countEnd = 0;
                    rssiStart = 0;
                }
            }
            // With countEnd 0 this copies nothing and the count is left unset.
            char[] countBuffer = Arrays.copyOfRange(received, countStart, countEnd);
            String sRssi = "";
            if (rssiEnd > 0) {
                char[] rssiBuffer = Arrays.copyOfRange(received, rssiStart, rssiEnd);
                sRssi = ByteUtils.charsToHex(rssiBuffer, rssiBuffer.length);
            }
            char[] pcBuffer = Arrays.copyOfRange(received, 4, 6);
            char[] epcBuffer = Arrays.copyOfRange(received, 6, epcEnd);
            if (countEnd > 0) {
                tag.setCount("" + (int) countBuffer[0]);
            }
            String sPc = ByteUtils.charsToHex(pcBuffer, pcBuffer.length);
            String sEpc = ByteUtils.charsToHex(epcBuffer, epcBuffer.length);
            String sRssi2 = "";
            if (sRssi != null && sRssi.length() > 0) {
                float irssi = (65535 - Integer.parseInt(sRssi, 16)) / 10.0f;
                if (irssi < 200 && irssi > 0) {
                    sRssi2 = "-" + new DecimalFormat("##0.00").format(irssi);
                }
            }
            tag.setEpcBytes(ByteUtils.charsToBytes(epcBuffer, epcBuffer.length));
            tag.setRssi(sRssi2);
            tag.setPc(sPc);
            tag.setEpc(sEpc);
            if (this.convertData) {
                tag.setReserved(tag.getUser());
                tag.setUser(tag.getTid());
                tag.setTid(null);
            }
            return tag;
        }
        return null;
    }

    /**
     * initialize UHF: power on the module and open the uart
     *
     * @return result
     */
    public synchronized boolean initConnection() {
        // Already powered counts as success. Otherwise power-up must succeed before the UART is
        // opened. On any failure the link is closed and releaseResources runs, leaving the reader
        // powered off and DISCONNECTED.
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        } else {
            if (initHardware()) {
                int result;
                result = getDeviceApi().UHFOpenAndConnect(readerConfig.getUartPath());
                Log.i(TAG, "init() Uart = " + readerConfig.getUartPath());
                if (result > -1) {
                    setPowerOn(true);
                    setState(ConnectState.CONNECTED);
                    return true;
                } else {
                    getDeviceApi().UHFCloseAndDisconnect();
                    Log.e(TAG, "init() err UHFOpenAndConnect result:" + result);
                }
            } else {
                Log.e(TAG, "init() err UHFInit result:" + -1);
            }

            releaseResources();
            return false;
        }

    }


    int rssiScale = 1;

    private int rssiToLevel(float rssi) {
        // Maps dBm to 1–100 as (rssi + 80) × 2.25: −62.3 gives 39.83, truncated to 39. About
        // −35.56 or stronger clamps to 100, and weaker than about −79.56 clamps to 1.
        float fLevel = (float) ((rssi + 100.0f - 20) * 2.25);
        fLevel = NumberUtils.roundFloat(2, fLevel);
        if (fLevel > 100.0f) {
            fLevel = 100.0f;
        } else if (fLevel < 1.0) {
            fLevel = 1.0f;
        }
        return (int) fLevel;
    }
}
