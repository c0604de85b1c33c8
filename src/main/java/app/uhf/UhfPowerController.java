/*
 * Switches the UHF module on and off for module number 3 by sending a broadcast, then checks the
 * outcome through a power-state string. readPowerState first reads the system settings table. When
 * that value is null or empty, it reads an Android system property through reflection instead.
 * powerOn waits one second after its broadcast, then reports success only when the read-back state
 * is "1". powerOff waits 100 ms and reports success without reading anything back. getInstance
 * hands out one shared instance.
 */
package app.uhf;

import api.PowerControl;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import device2.DeviceConfig;

import java.lang.reflect.Method;

/**
 * Controls power state of the UHF reader subsystem.
 *
 * <p>Sends broadcasts to toggle the UHF power and reads back the
 * power state via {@link Settings} or system properties.</p>
 */
public class UhfPowerController implements PowerControl {
    private static UhfPowerController instance;
    private DeviceConfig config = null;

    private UhfPowerController() {
    }

    /**
     * Returns the settings value when it is non-empty, otherwise the system property value. That
     * value is null when the reflective lookup throws. SystemProperties is a hidden platform
     * class, which is why it is reached by reflection.
     */
    private String readPowerState(Context context) {
        String state = Settings.System.getString(context.getContentResolver(), "");
        Log.i("DeviceAPI_Module", "readLUhfPowerState ====> " + state);
        if (state == null || state.isEmpty()) {
            String key = "persist.sys.com.rscja.p80.customized.uhf_power_status";
            String value = null;
            try {
                Class<?> classType = Class.forName("android.os.SystemProperties");
                Method getMethod = classType.getDeclaredMethod("get", String.class);
                if (getMethod != null) {
                    // get is a static method, so the receiver passed to invoke is null.
                    value = (String) getMethod.invoke(null, key);
                }
            } catch (Exception e) {
                Log.i("DeviceAPI_Module", "readLUhfPowerState===>  Exception=" + e.toString());
            }

            Log.i("DeviceAPI_Module", "readLUhfPowerState===>  state=" + value);
            return value;
        }
        return state;
    }

    public static UhfPowerController getInstance() {
        // Locking on the class object makes sure only one instance is created, even when threads
        // race on the first call.
        synchronized (UhfPowerController.class) {
            if (instance == null) {
                instance = new UhfPowerController();
            }
            return instance;
        }
    }


    @Override
    public boolean powerOn(Context context, int module) {
        if (context != null) {
                // Only module 3 is handled; any other value fails before a broadcast is sent.
                if (3 != module) {
                    return false;
                }

                Intent intent = new Intent("");
                intent.setPackage("");
                context.sendBroadcast(intent);

                try {
                    // Gives the power change time to settle before the state is read. An interrupt
                    // restores the flag and still goes on to the read.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }

                // Any other state, including null, counts as failure.
                if ("1".equals(readPowerState(context))) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean powerOff(Context context, int module) {
        if (context != null) {
            if (3 != module) {
                return false;
            }
            Intent intent = new Intent("");
            intent.setPackage("");
            context.sendBroadcast(intent);
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            // True once the broadcast has been sent; the power state is not read back.
            return true;
        }
        return false;
    }

}
