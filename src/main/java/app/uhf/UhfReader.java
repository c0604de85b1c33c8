/*
 * Drives a UHF tag reader through a device API. connect powers the module and opens the UART;
 * powering uses either the power controller or a direct init call. Once connected, the reader can
 * set power, frequency and filters, run a continuous inventory, or read one tag. A continuous
 * inventory starts in startReading. When a tag listener is set or RSSI mode is on, an
 * InventoryThread pulls records from the shared receive buffer and parses them with readTag or
 * readRssi. In RSSI mode, readings go to a main-thread ResultHandler that turns them into a 1–100
 * signal level for the location callback and lets that level decay when readings stop. free2 stops
 * everything and powers down.
 */
package app.uhf;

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

import com.rscja.team.qcom.deviceapi.DeviceAPI;

import device2.DeviceConfig;

import logging.Logger;

import rfid.util.ByteUtils;
import rfid.util.NumberUtils;
import rfid.util.TagInfoFactory;

import java.text.DecimalFormat;
import java.util.Arrays;

import core.BaseReader;

import tags.TagCatalog;

/**
 * UHF reader implementation.
 *
 * <p>Hardware communication goes through {@link DeviceAPI}. While an inventory is running,
 * tags are read in a background thread when a {@link TagListener} is set or a tag
 * location is in progress.</p>
 *
 * <p>Singleton pattern — call {@link #getInstance()} to obtain the shared instance.</p>
 */
public class UhfReader extends BaseReader implements TagReader, ReaderInit, TagInventory, ReaderControl {

    private static final String TAG = ByteUtils.tagPrefix + "";

    //////////////////////////////////////////////////////
    //single instance
    private static UhfReader instance = null;

    /**
     * Used as the TID length in words: the parsers take the first epcWordCount * 2 = 12 bytes of
     * the TID/USER block as TID.
     */
    protected int epcWordCount = 6;

    /** When true, the TID data is reported in the user field. */
    private boolean extendedData = false;

    private boolean debug = ByteUtils.enabled;

    /**
     * Shared by readTag and readRssi, which each clear it and then fill it. Both run under the
     * instance lock, so one record is never parsed while another is being received into it.
     */
    private byte receiveBuffer[] = new byte[512];

    private ConnectState connectionState = ConnectState.DISCONNECTED;

    private StateCallback<Object> stateListener = null;

    /**
     * Chooses the power path in powerUp and powerDown; powerDown resets it to false.
     */
    private boolean usesPowerModule = false;

    protected Context appContext = null;

    /**
     * Set to true only after the inventory command succeeds. It is cleared by stopInventory2,
     * free2 and startLocation2.
     */
    private boolean inventoryRunning = false;

    /**
     * Message code for one step down of the signal level when no new RSSI reading arrives.
     */
    private final int decayMessage = 1;

    /**
     * Message code that carries a new RSSI value as a Float.
     */
    private final int rssiMessage = 0;

    protected DeviceConfig settings;


    protected UhfReader() {
        Log.d(TAG, "");

        // Device profile that supplies the model name for init and free, and the UART path for
        // connect.
        settings = DeviceConfig.getCurrent();
    }

    public static UhfReader getInstance() {
        // Locking on the class object creates the instance only once, even when threads race on
        // the first call.
        synchronized (UhfReader.class) {
            if (instance == null) {
                instance = new UhfReader();
            }
            return instance;
        }
    }

    //////////////////////////////////////////////////////
    //power
    private boolean powerUp() {
        // Reports CONNECTING before trying. Only the power-module path reports DISCONNECTED itself
        // on failure; on the direct path, connect calls powerDown, which does it.
        setConnectionState(ConnectState.CONNECTING);

        int ret = 0;
        if (usesPowerModule) {
            if (!UhfPowerController.getInstance().powerOn(appContext, 3)) {
                Log.e(TAG, "uhf PowerOn fail!");
                setConnectionState(ConnectState.DISCONNECTED);
                return false;
            }
        } else {
            ret = device().UHFInit(settings.getModelName());
        }
        // On the power-module path ret stays 0, so a successful powerOn yields true; on the direct
        // path UHFInit must return 0.
        return ret == 0;
    }

    @Override
    public void setStateCallback(StateCallback<Object> callback) {
        stateListener = callback;
    }

    @Override
    public void setTagListener(TagListener listener) {
        tagCallback = listener;
    }

    private void setConnectionState(ConnectState state) {
        if (stateListener != null) {
            // The listener is called before the field changes, so connectionState still holds the
            // old state during the callback.
            stateListener.onStateChanged(state, "");
        }

        connectionState = state;
    }

    //--------------------------------------------------
    private void setInventoryRunning(boolean running) {
        inventoryRunning = running;
    }

    public boolean isInventoryRunning() {
        return inventoryRunning;
    }

    private synchronized boolean startReading(int mode, int address, int count) {
        if (isInventoryRunning()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }

        // Mode, address and count are narrowed to char; any nonzero status leaves the running flag
        // unset.
        int status = device().UHFInventory_EX_cnt((char) mode, (char) address, (char) count);
        if (status != 0) {
            Log.e(TAG, "startInventory() err :" + status);
            return false;
        }

        setInventoryRunning(true);
        // A reader thread is created only when something consumes its output and none exists yet.
        // Without a listener or RSSI mode, records stay in the device until readTag is called
        // directly.
        if ((tagCallback != null || rssiMode) && inventoryThread == null) {
            inventoryThread = new InventoryThread();
            inventoryThread.start();
        }

        return true;
    }

    private void stopInventoryThread() {
        if (inventoryThread != null) {
            // signalStop wakes the thread if it is idle-waiting. Clearing the reference lets the
            // next startReading create a fresh thread. The old thread ends on its next loop test
            // and is not joined.
            inventoryThread.signalStop();
            inventoryThread = null;
        }
    }

    //region Tag Read
    private InventoryThread inventoryThread = null;

    /**
     * Loops until signalStop, polling either RSSI values (rssiMode) or tag records. Tags are
     * reported while inventory runs and for up to 2000 ms after the last successful read. Outside
     * that window the thread waits on lock in 100 ms steps. readTag is called before the window
     * test, so records fetched while idle are dropped.
     */
    class InventoryThread extends Thread {
        /**
         * volatile so the loop sees a stop requested from another thread.
         */
        volatile boolean stopRequested = false;

        Object lock = new Object();

        @Override
        public void run() {
            Log.d(TAG, "start InventoryThread!");
            // Opens the 2000 ms reading window from the moment the thread starts.
            lastReadTime = SystemClock.elapsedRealtime();
            while (!stopRequested) {
                if (rssiMode) {
                    String rssi;
                    // Taken on the reader instance because readRssi shares receiveBuffer with the
                    // synchronized readTag.
                    synchronized (UhfReader.this) {
                        rssi = readRssi();
                    }
                    // A valid reading loops again at once; a null result falls through to the 10
                    // ms sleep.
                    if (rssi != null) {
                        float rssiValue = Float.parseFloat(rssi);
                        rssiValue = NumberUtils.roundFloat(2, rssiValue);
                        resultHandler.sendMessage(resultHandler.obtainMessage(rssiMessage, rssiValue));
                        continue;//不延时
                    }
                } else {
                    TagCatalog tagCatalog = readTag();

                    boolean reading = isInventoryRunning()
                            || SystemClock.elapsedRealtime() - lastReadTime <= 2000;
                    if (!reading) {
                        // idle: wait until notified or the timeout passes
                        try {
                            // Waiting on lock lets signalStop's notifyAll end the pause early.
                            synchronized (lock) {
                                lock.wait(100);
                            }
                        } catch (InterruptedException ex) {
                        }
                        continue;//不延时
                    } else if (tagCatalog != null && !TextUtils.isEmpty(tagCatalog.getEpc())) {
                        lastReadTime = SystemClock.elapsedRealtime();
                        if (tagCallback != null) {
                            tagCallback.onTagRead(tagCatalog);
                        }
                        continue;//不延时
                    }
                }
                // Reached when no usable data came in while active, which limits polling to about
                // every 10 ms.
                SystemClock.sleep(10);
            }
            Log.d(TAG, "end InventoryThread!");
        }

        private void signalStop() {
            // The flag is set before notifying, so a thread woken from lock.wait sees it on its
            // next loop test.
            stopRequested = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        private String readRssi() {
            for (int i = 0; i < receiveBuffer.length; i++) {
                receiveBuffer[i] = 0;
            }
            int len = device().UHFGetReceived_EX2(receiveBuffer);

            if (len > 0) {//接收到了数据
                int userStart, rssiStart, end;
                // Byte 0 gives the PC+EPC length n. The 2-byte big-endian TID/USER length L sits
                // at n+1 and n+2, and its data follows. Example: n=14 gives end 15 and userStart
                // 17. With L=0 the RSSI is bytes 17–18; otherwise it starts at 17+L.
                end = receiveBuffer[0] + 1;

                userStart = end + 2;
                end = userStart + ((receiveBuffer[end] << 8) | (receiveBuffer[end + 1]));

                if (end - userStart > 0) {
                    rssiStart = end;
                    end = rssiStart + 2;
                } else {
                    rssiStart = userStart;
                    end = rssiStart + 2;
                }


                byte[] dataRSSI = Arrays.copyOfRange(receiveBuffer, rssiStart, end);
                int temp = ((dataRSSI[0] & 0XFF) << 8) | (dataRSSI[1] & 0XFF);
                // Example: raw 0xFC18 = 64536 gives 999, then 99.9, which is returned as "-99.9".
                temp = 65535 - temp;//负数转化，固定公式
                float rssi = temp / 10.0f;
                // Results outside the open range 0–100 give null; for example, a raw 0 gives
                // 6553.5.
                return (rssi < 100 && rssi > 0) ? "-" + NumberUtils.roundFloat(2, rssi) : null;
            }

            return null;
        }

    }

    /** Reads one buffered tag record of the running inventory. */
    @Override
    public synchronized TagCatalog readTag() {

        // Zeroing first means any byte past this record's received length reads as 0, not as data
        // left from an earlier record.
        for (int i = 0; i < receiveBuffer.length; i++) {
            receiveBuffer[i] = 0;
        }

        int len = device().UHFGetReceived_EX2(receiveBuffer);

        // A negative length is treated the same as no data.
        if (len <= 0) { //长度为0表示没有接收到数据
            return null;
        }

        if (Logger.isDebug()) {
            Logger.d(TAG, "data=" + ByteUtils.bytesToHex(receiveBuffer, len));
        }

        TagCatalog tagCatalog = new TagCatalog();
        tagCatalog.setTimestamp(System.currentTimeMillis());

        int epcEnd, userStart, rssiStart, rssiEnd, countEnd;


        // first byte: length of PC + EPC
        epcEnd = receiveBuffer[0] + 1;

        // Layout: [n][PC 2][EPC n-2][L 2, big-endian][TID/USER L][RSSI 2][count 2]. Example: n=14
        // puts PC at 1–2, EPC at 3–14, L at 15–16 and data from 17.
        userStart = epcEnd + 2;
        rssiStart = userStart + ((receiveBuffer[epcEnd] << 8) | (receiveBuffer[epcEnd + 1]));


        if (rssiStart - userStart > 0) {//表示存在TID/USER数据
            // Example: L=28 gives a 12-byte TID and 16 bytes of USER. L=12 gives TID only. Below
            // 12, neither is set.
            int tidCount = epcWordCount * 2;
            byte[] dataall = Arrays.copyOfRange(receiveBuffer, userStart, rssiStart);

            //计算USER数据
            if (dataall.length > tidCount) {
                byte[] datauser = Arrays.copyOfRange(dataall, tidCount, dataall.length);
                tagCatalog.setUser(ByteUtils.bytesToHex(datauser, datauser.length));
                tagCatalog.setUserBytes(datauser);
            }

            //计算TID数据
            if (dataall.length >= tidCount) {
                byte[] dataTid = Arrays.copyOfRange(dataall, 0, tidCount);
                tagCatalog.setTid(ByteUtils.bytesToHex(dataTid, dataTid.length));
                tagCatalog.setTagInfo(TagInfoFactory.fromEpc(tagCatalog.getTid()));
                tagCatalog.setTidBytes(dataTid);
            }

            rssiEnd = rssiStart + 2;
            countEnd = rssiEnd + 2;
        } else {
            tagCatalog.setTid("");//只有pc+epc
            // With no TID/USER block, the RSSI sits directly after the length bytes.
            rssiEnd = userStart + 2;
            rssiStart = userStart;
            countEnd = rssiEnd + 2;
        }


        byte[] dataCount = Arrays.copyOfRange(receiveBuffer, rssiEnd, countEnd);
        byte[] dataRSSI = Arrays.copyOfRange(receiveBuffer, rssiStart, rssiEnd);
        byte[] dataPC = Arrays.copyOfRange(receiveBuffer, 1, 3);
        byte[] dataEPC = Arrays.copyOfRange(receiveBuffer, 3, epcEnd);

        // Count is little-endian: bytes 03 01 give 259, unlike the big-endian RSSI.
        String count = "" + ((dataCount[0] & 0xff) | ((dataCount[1] & 0xff) << 8));
        String rssi = ByteUtils.bytesToHex(dataRSSI, dataRSSI.length);
        String pc = ByteUtils.bytesToHex(dataPC, dataPC.length);
        String epc = ByteUtils.bytesToHex(dataEPC, dataEPC.length);

        // Same conversion as readRssi but with an upper bound of 200. Out-of-range values become
        // "". Example: FC18 gives 99.9, which becomes "-99.90".
        float rssiValue = (65535 - Integer.parseInt(rssi, 16)) / 10.0f;
        rssi = (rssiValue < 200 && rssiValue > 0) ? "-" + new DecimalFormat("##0.00").format(rssiValue) : "";


        tagCatalog.setCount(count);
        tagCatalog.setRssi(rssi);
        tagCatalog.setPc(pc);
        tagCatalog.setEpc(epc);
        tagCatalog.setEpcBytes(dataEPC);

        if (extendedData) {
            // USER is moved to the reserved field first, so it is not lost when the TID overwrites
            // user.
            tagCatalog.setReserved(tagCatalog.getUser());
            tagCatalog.setUser(tagCatalog.getTid());

            tagCatalog.setTid(null);
        }

        return tagCatalog;
    }

    //  Reads a single tag's EPC, TID, and USER data.
    @Override
    public synchronized TagCatalog inventorySingleTag() {
        // Element 0 is a status where 0 means success, and elements 1–2 hold a big-endian data
        // length. The record starts at index 3, laid out as in readTag but shifted by 3, so PC is
        // at 4–5 and EPC runs from 6.
        char[] obj = device().UHFInventorySingleEPCTIDUSER();
        int epcEnd, userStart, rssiStart, rssiEnd, countStart, countEnd;
        int end;

        if (obj == null || obj[0] != 0) {
            return null;
        }
        // Index just past the reported data, used below to decide whether RSSI and count were
        // sent. Example: length 20 gives 23.
        end = (obj[1] << 8 | obj[2]) + 3;

        Log.i(TAG, "data =" + ByteUtils.charsToHex(obj, obj.length));

        TagCatalog tagCatalog = new TagCatalog();

        epcEnd = obj[3] + 4;

        userStart = epcEnd + 2;
        rssiStart = userStart + ((obj[epcEnd] << 8) | (obj[epcEnd + 1]));

        if (rssiStart - userStart > 0) {//表示存在TID/USER数据
            int tidCount = epcWordCount * 2;
            char[] dataall = Arrays.copyOfRange(obj, userStart, rssiStart);

            //计算USER数据
            if (dataall.length > tidCount) {
                char[] datauser = Arrays.copyOfRange(dataall, tidCount, dataall.length);
                tagCatalog.setUser(ByteUtils.charsToHex(datauser, datauser.length));
            }

            //计算TID数据
            if (dataall.length >= tidCount) {
                tagCatalog.setTid(ByteUtils.charsToHex(dataall, tidCount));
                tagCatalog.setTagInfo(TagInfoFactory.fromEpc(tagCatalog.getTid()));
            }

            rssiEnd = rssiStart + 2;
        } else {

            tagCatalog.setTid("");//只有pc+epc
            rssiEnd = userStart + 2;
            rssiStart = userStart;
        }

        // RSSI and count are only present when the reported length covers them
        if (end >= rssiEnd) {
            // Count is a single char here, not two bytes. Example: rssiEnd 21 and end 22 place the
            // count at index 21.
            countEnd = rssiEnd + 1;
            if (end >= countEnd) {
                countStart = rssiEnd;
            } else {
                countStart = 0;
                countEnd = 0;
            }
        } else {
            // Zero bounds make the copy below empty, so rssi stays "" and the count stays unset.
            countStart = 0;
            rssiEnd = 0;
            countEnd = 0;
            rssiStart = 0;
        }

        char[] countChars = Arrays.copyOfRange(obj, countStart, countEnd);
        String rssi = "";
        if (rssiEnd > 0) {
            char[] dataRSSI = Arrays.copyOfRange(obj, rssiStart, rssiEnd);
            rssi = ByteUtils.charsToHex(dataRSSI, dataRSSI.length);
        }

        char[] pcBytes = Arrays.copyOfRange(obj, 4, 6);
        char[] epcBytes = Arrays.copyOfRange(obj, 6, epcEnd);

        if (countEnd > 0) {
            tagCatalog.setCount("" + (int) countChars[0]);
        }

        String pc = ByteUtils.charsToHex(pcBytes, pcBytes.length);
        String epc = ByteUtils.charsToHex(epcBytes, epcBytes.length);

        String rssiText = "";
        if (rssi != null && rssi.length() > 0) {
            float rssiValue = (65535 - Integer.parseInt(rssi, 16)) / 10.0f;
            if (rssiValue < 200 && rssiValue > 0) {
                rssiText = "-" + new DecimalFormat("##0.00").format(rssiValue);
            }
        }

        tagCatalog.setEpcBytes(ByteUtils.charsToBytes(epcBytes, epcBytes.length));

        tagCatalog.setRssi(rssiText);
        tagCatalog.setPc(pc);
        tagCatalog.setEpc(epc);

        if (extendedData) {
            tagCatalog.setReserved(tagCatalog.getUser());
            tagCatalog.setUser(tagCatalog.getTid());
            tagCatalog.setTid(null);
        }

        return tagCatalog;
    }

    //endregion

    //region Filtering Operations
    public boolean setFilter2(int mem, int offset, int len, String fdata) {
        boolean isCheck = false;

        // A negative offset or length returns false without calling the device.
        if (len < 0 || offset < 0) {
            return isCheck;
        }
        char[] filter;
        // len is in bits, and fdata must hold enough hex digits once spaces are removed, rounded
        // up to whole bytes. len 12 needs 2 bytes (4 digits), and len 16 also needs 2. A len of 0
        // sends empty data.
        if (len > 0) {
            if (ByteUtils.isEmpty(fdata)) {
                return isCheck;
            } else if (len % 8 == 0) {
                if ((fdata.replace(" ", "").length() / 2) < (len / 8)) {
                    return isCheck;
                }
            } else {
                if ((fdata.replace(" ", "").length() / 2) < (len / 8 + 1)) {
                    return isCheck;
                }
            }
        } else {
            fdata = "";
        }


        filter = ByteUtils.hexToChars(fdata);
        // Only status 0 counts as success; any other status is logged and gives false.
        int status = device().UHFSetFilter_Ex((char) 0x00, (char) mem, offset, len, filter);
        if (status == 0) {
            return true;
        } else {
            Log.e(TAG, "setFilter() err :" + status);
        }

        return isCheck;
    }

    //endregion


    @Override
    public synchronized boolean setFrequencyMode2(int mode) {
        // Maps the caller's mode value to the code sent to the device, for example 2 to 0 and 128
        // to 7. Unlisted values pass through unchanged before being narrowed to char.
        switch (mode) {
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
        }

        int status = device().UHFSetFrequency_EX((char) mode);
        if (status == 0) {
            return true;
        } else {
            Log.e(TAG, "setFrequencyMode() err :" + status);
        }
        return false;
    }

    @Override
    public synchronized boolean startInventoryTag2() {
        // Goes through startReading, so a reader thread starts here too when a listener or RSSI
        // mode is set.
        return startReading(0, 0, 6);
    }

    //---------------------------------------------
    @Override
    public synchronized boolean stopInventory2() {
        // When not powered there is nothing to stop, and true is returned.
        if (!isPowerOn()) {
            Log.e(TAG, "stopInventory() isPowerOn false");
            return true;
        }

        int status = device().UHFStopGet();
        // The flag is cleared whatever the device returned, and every path returns true. The
        // reader thread is not stopped; it keeps reading for up to 2000 ms after the last tag and
        // then idles.
        setInventoryRunning(false);

        if (status != 0) {
            Log.e(TAG, "stopInventory() err :" + status);
            return true;
        }
        return true;
    }


    //------------------------------------------
    @Override
    public synchronized boolean free2() {
        if (!isPowerOn()) {
            Log.e(TAG, "free() isPowerOn false");
            return true;
        }
        device().UHFCloseAndDisconnect();
        setInventoryRunning(false);
        stopInventoryThread();
        rssiMode = false;
        // Removing pending decay messages stops the main-thread handler from sending further level
        // updates after release.
        if (resultHandler != null) {
            resultHandler.removeMessages(decayMessage);
        }
        powerDown();
        return true;

    }


    //=================================================
    protected DeviceAPI device() {
        // Every hardware call in this class goes through this accessor, which a subclass can
        // override.
        return DeviceAPI.a();
    }

    //region Tag Location
    private boolean rssiMode = false;
    /**
     * Start of the inventory thread's 2000 ms reading window; it is moved forward on each tag that
     * has an EPC.
     */
    private long lastReadTime = SystemClock.elapsedRealtime();

    /**
     * Created on the main looper by inventoryTag2 and kept for later runs.
     */
    private ResultHandler resultHandler = null;

    private InventoryCallback locationCallback = null;

    private TagListener tagCallback = null;

    /**
     * Last level sent to locationCallback, in the range 0–100. Both message kinds update it on the
     * main thread.
     */
    private int signalLevel = 0;

    @Override
    public synchronized boolean startLocation2() {
        if (isInventoryRunning()) {
            setInventoryRunning(false);
            stopInventory2();
        } else {
            Log.e(TAG, "startLocation() net start!");
        }


        SystemClock.sleep(100);

        // A length of 0 makes setFilter2 send empty data for bank 1 at offset 0x20.
        setFilter2(1, 0x20, 0x00, "00");

        // Pushing lastReadTime 100 s ahead keeps the thread's now - lastReadTime test within 2000
        // ms for about 102 s, so tags keep being reported.
        lastReadTime = SystemClock.elapsedRealtime() + 100000;

        rssiMode = false;


        return true;
    }


    public boolean isPowerOn() {
        return poweredOn;
    }

    protected void setPowered(boolean poweredOn){
        Log.d(TAG,"----------setPowerOn on="+poweredOn);
        this.poweredOn = poweredOn;
    }


    @Override
    public synchronized boolean initReader(Context context) {
        // The context is kept for the power controller's broadcasts in powerUp and powerDown.
        appContext = context;
        return connect();
    }

    private boolean powerDown() {
        // Whatever the off call returns, the reader ends up not powered and DISCONNECTED, with
        // usesPowerModule reset.
        if (usesPowerModule) {
            UhfPowerController.getInstance().powerOff(appContext, 3);
        } else {
            int result = device().UHFFree(settings.getModelName());
            Log.i(TAG, "free()  UHFFree result:" + result);
        }

        setPowered(false);
        setConnectionState(ConnectState.DISCONNECTED);
        usesPowerModule = false;
        return true;
    }


    public synchronized boolean connect() {
        // An already powered reader is not initialised a second time.
        if (isPowerOn()) {
            Log.i(TAG, "uhf already initialized");
            return true;
        }
        if (powerUp()) {
            int uhfinfo = device().UHFOpenAndConnect(settings.getUartPath());
            Log.i(TAG, "init() Uart = " + settings.getUartPath());
            // Any result of 0 or more counts as connected.
            if (uhfinfo > -1) {
                setPowered(true);
                setConnectionState(ConnectState.CONNECTED);
                return true;
            }else{
                Log.e(TAG, "init() err UHFOpenAndConnect result:"+uhfinfo);
            }


            // some models need a second connection attempt
            String model = settings.getModelName();
            // The four listed models get one close-and-reopen retry before giving up.
            if (model.equals(DeviceConfig.modelC4000_6577) || model.equals(DeviceConfig.modelC4000_6582) || model.equals(DeviceConfig.modelC4050_6582) || model.equals(DeviceConfig.modelC4050_8909)) {
                device().UHFCloseAndDisconnect();
                uhfinfo = device().UHFOpenAndConnect(settings.getUartPath());
                if (uhfinfo > -1){
                    setPowered(true);
                    setConnectionState(ConnectState.CONNECTED);
                    return true;
                }
            }
            device().UHFCloseAndDisconnect();
        } else {
            Log.e(TAG, "init() err UHFInit result:"+(-1));
        }

        // Every failure path ends here, so a failed connect always leaves the reader powered down
        // and DISCONNECTED.
        powerDown();
        return false;
    }


    @Override
    public synchronized boolean setPower2(int power) {
        boolean result = false;
        // The power value is narrowed to char; only status 0 counts as success.
        int status = device().UHFSetPower((char) power);
        if (status == 0) {
            result = true;
        } else {
            Log.e(TAG, "setPower() err :"+status);
        }

        return result;
    }


    @Override
    public synchronized boolean inventoryTag2(Context context, String code, int bank, int startBit, InventoryCallback
            callback) {
        // Checks run in order: already running or not powered returns false, then a null context
        // or empty code throws.
        if (isInventoryRunning()) {
            Log.e(TAG, "inventoryTag() already start!");
            return false;
        } else if (!isPowerOn()) {
            return false;
        } else if (context == null) {
            throw new IllegalArgumentException("context is null!");
        } else if (TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("label is null!");
        } else {
            // An odd digit count gets a trailing 0 so the filter covers whole bytes, at 4 bits per
            // digit. For example, "ABC" becomes "ABC0", which is 16 bits.
            if (code.length() % 2 == 1) {
                code = code + "0";
            }
            if (!setFilter2(bank, startBit, code.length() * 4, code)) {
                Log.e(TAG, "setFilter() fail!");
                return false;
            } else {
                // RSSI mode and the callback are set before starting, so startReading creates the
                // thread in RSSI mode. If the start fails, RSSI mode is cleared again.
                rssiMode = true;
                locationCallback = callback;
                if (resultHandler == null) {
                    // Bound to the main looper, so location callbacks run on the main thread.
                    resultHandler = new ResultHandler(context);
                }
                if (startInventoryTag2()) {
                    return true;
                } else {
                    rssiMode = false;
                    return false;
                }
            }
        }
    }

    int readMode = 1;
    protected boolean poweredOn = false;

    /**
     * Each RSSI message sets a new level and schedules a decay step 1 s later. If no new reading
     * arrives, decay steps every 20 ms lower the level by 4 until it reaches 0.
     */
    private class ResultHandler extends Handler {
        public ResultHandler(Context context) {
            super(context.getMainLooper());
        }

        // maps an RSSI value to a level between 1 and 100
        private int toSignalLevel(float rssi) {
            // Example: -60 gives (-60 + 80) × 2.25 = 45. -30 gives 112.5, clamped to 100, and -85
            // gives -11.25, clamped to 1.
            float level = NumberUtils.roundFloat(2, (float) ((rssi + 100.0F - 20.0F) * 2.25));
            return (int) (level > 100.0F ? 100.0F : level < 1.0F ? 1.0F : level);
        }

        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == rssiMessage) {
                // Dropping any pending decay first keeps only one decay chain alive.
                resultHandler.removeMessages(decayMessage);
                signalLevel = toSignalLevel((Float) message.obj);
                if (locationCallback != null) {
                    locationCallback.onLocationUpdate(signalLevel, true);
                }
                resultHandler.sendEmptyMessageDelayed(decayMessage, 1000L);
            } else if (what == decayMessage) {
                // no new reading: let the level fall off step by step
                signalLevel = Math.max(signalLevel - 4, 0);
                if (locationCallback != null) {
                    locationCallback.onLocationUpdate(signalLevel, false);
                }
                // Reporting 0 ends the chain. Starting from 45, that takes 12 steps: 41, 37, …, 1,
                // 0.
                if (signalLevel <= 0) {
                    return;
                }
                resultHandler.sendEmptyMessageDelayed(decayMessage, 20L);
            }
        }
    }

    //endregion
}
