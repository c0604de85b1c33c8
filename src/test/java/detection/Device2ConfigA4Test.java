/*
 * Writes PDAConfig.txt into the sandbox's external storage before any lookup, then checks the
 * model name and UART path that device2.DeviceConfig derives from its model line.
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

/** Job 9: device2.DeviceConfig tells the A4 on an 8953 chip from the A8. */
@RunWith(RobolectricTestRunner.class)
public class Device2ConfigA4Test {
    @Test
    public void a4On8953IsReportedAsA4() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "PDAConfig.txt").toPath(),
                "model=x.8953.a4\n".getBytes(StandardCharsets.UTF_8));

        // The expected name puts the uppercased last field first and the chip field after it.
        assertEquals("A4_8953_90", DeviceConfig.getModel());
        assertEquals("/dev/ttyMSM2", DeviceConfig.getCurrent().getUartPath());
    }
}
