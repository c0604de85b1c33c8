/*
 * Writes a PDAConfig.txt holding both a model line and a uart line; the model is read as usual,
 * but the uart value must become the port.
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

/** Job 9: the uart key of PDAConfig.txt replaces the port that device.DeviceConfig detected. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigUartTest {
    @Test
    public void uartFromConfigFileOverridesDetectedPort() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "PDAConfig.txt").toPath(),
                "model=mtk.6765.c72\nuart=/dev/ttyUHF\n".getBytes(StandardCharsets.UTF_8));

        assertEquals("C72_6765", DeviceConfig.create().getModelName());
        // Without the uart line, the same model gives /dev/ttyS1, as DeviceConfigFileTest checks.
        assertEquals("/dev/ttyUHF", DeviceConfig.create().getUartPath());
    }
}
