/*
 * Sets Build.DISPLAY by reflection, with no config file or property present, and expects
 * device.DeviceConfig to use the whole value uppercased while the UART stays at the default
 * /dev/ttyMT3.
 */
package detection;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import device.DeviceConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: with neither file nor property, device.DeviceConfig names the model after Build.DISPLAY. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigDisplayTest {
    @Test
    public void displayFallbackKeepsDefaultPort() {
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "c72_demo");

        assertEquals("C72_DEMO", DeviceConfig.getDeviceModel());
        assertEquals("/dev/ttyMT3", DeviceConfig.create().getUartPath());
    }
}
