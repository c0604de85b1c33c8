/*
 * Overrides the ro.cw.model system property through Robolectric with no PDAConfig.txt written, and
 * expects device.DeviceConfig to take the model and UART port from that property.
 */
package detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import device.DeviceConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** Job 9: without PDAConfig.txt, device.DeviceConfig reads the ro.cw.model property. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigPropertyTest {
    @Test
    public void modelPropertyGivesModelAndPorts() {
        ShadowSystemProperties.override("ro.cw.model", "mtk.6763.c71");

        // Confirms the file is absent, so the values below can only come from the property.
        assertNull(DeviceConfig.loadConfigFile());
        assertEquals("C71_6763", DeviceConfig.getDeviceModel());
        assertEquals("/dev/ttyMT1", DeviceConfig.create().getUartPath());
    }
}
