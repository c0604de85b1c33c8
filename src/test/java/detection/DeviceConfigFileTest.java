/*
 * Writes PDAConfig.txt with a three-field model value and checks that device.DeviceConfig builds
 * the model name from its last two fields and picks the matching UART port.
 */
package detection;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import device.DeviceConfig;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: device.DeviceConfig takes the model from PDAConfig.txt. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigFileTest {
    @Test
    public void modelFromConfigFileGivesModelAndPorts() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "PDAConfig.txt").toPath(),
                "model=mtk.6765.c72\n".getBytes(StandardCharsets.UTF_8));

        assertEquals("C72_6765", DeviceConfig.getDeviceModel());
        assertEquals("C72_6765", DeviceConfig.create().getModelName());
        // create is called once per check, and each call must give the same model and port.
        assertEquals("/dev/ttyS1", DeviceConfig.create().getUartPath());
    }
}
