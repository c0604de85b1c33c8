/*
 * Writes a one-line PDAConfig.txt to the sandbox's external storage and checks that
 * device2.DeviceConfig turns its model value into the model name, through both getModel and the
 * current config, and picks the UART port for it.
 */
package detection;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import device2.DeviceConfig;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: device2.DeviceConfig takes the model from PDAConfig.txt. */
@RunWith(RobolectricTestRunner.class)
public class Device2ConfigFileTest {
    @Test
    public void modelFromConfigFileGivesModelAndUhfPort() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "PDAConfig.txt").toPath(),
                "model=x.6765.c72\n".getBytes(StandardCharsets.UTF_8));

        assertEquals("C72_6765", DeviceConfig.getModel());
        // The current config must carry the same name that getModel reports.
        assertEquals("C72_6765", DeviceConfig.getCurrent().getModelName());
        assertEquals("/dev/ttyS1", DeviceConfig.getCurrent().getUartPath());
    }
}
