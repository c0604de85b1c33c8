/*
 * Stand-in for the reader module's native interface (Qualcomm variant): the same stand-in device
 * as the MTK one, with inventory frames handed out as bytes, as app.uhf.UhfReader reads them.
 */
package com.rscja.team.qcom.deviceapi;

public class DeviceAPI extends com.rscja.team.mtk.deviceapi.DeviceAPI {
    private static final DeviceAPI instance = new DeviceAPI();

    protected DeviceAPI() {
    }

    public static DeviceAPI a() {
        return instance;
    }

    public int UHFGetReceived_EX2(byte[] buffer) {
        char[] frame = new char[buffer.length];
        int length = UHFGetReceived_EX2(frame);
        for (int i = 0; i < length; i++) {
            buffer[i] = (byte) frame[i];
        }
        return length;
    }
}
