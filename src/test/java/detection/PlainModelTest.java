/*
 * Writes a model value with no dotted fields and checks both device.DeviceConfig and
 * device2.DeviceConfig, which must then name the model after the uppercased Build.DISPLAY and keep
 * /dev/ttyMT3.
 */
package detection;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: a model without platform and chip fields leaves both detections at their defaults. */
@RunWith(RobolectricTestRunner.class)
public class PlainModelTest {
    @Test
    public void plainModelKeepsDisplayModelAndDefaultPorts() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "PDAConfig.txt").toPath(),
                "model=c72\n".getBytes(StandardCharsets.UTF_8));

        // The expectation reads Build.DISPLAY at run time, so it holds for whatever value the
        // sandbox gives.
        assertEquals(Build.DISPLAY.toUpperCase(), device.DeviceConfig.getDeviceModel());
        assertEquals("/dev/ttyMT3", device.DeviceConfig.create().getUartPath());
        assertEquals(Build.DISPLAY.toUpperCase(), device2.DeviceConfig.getModel());
        assertEquals("/dev/ttyMT3", device2.DeviceConfig.getCurrent().getUartPath());
    }
}
