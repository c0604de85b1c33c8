/*
 * Leaves the sandbox with no PDAConfig.txt and no model property, so device2.DeviceConfig must
 * work from Build.DISPLAY alone.
 */
package detection;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import device2.DeviceConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 9: with neither file nor property, device2.DeviceConfig guesses the model from Build.DISPLAY. */
@RunWith(RobolectricTestRunner.class)
public class Device2ConfigDisplayTest {
    @Test
    public void displayFallbackGuessesModelAndPort() {
        // Build.DISPLAY is a static final field, so it is set by reflection before the first
        // lookup.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "c6000_60008909_v1");

        // From "c6000_60008909_v1" the name keeps the uppercased first field and the last four
        // digits of the second.
        assertEquals("C6000_8909", DeviceConfig.getModel());
        assertEquals("/dev/ttyHSL1", DeviceConfig.getCurrent().getUartPath());
    }
}
