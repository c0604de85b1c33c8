/*
 * Runs the same power checks against both PowerControl implementations in turn, counting
 * broadcasts through Robolectric's shadow of the application. Power-on success is read back from a
 * system property that the test sets. Any call refused for a wrong module or a null context must
 * send nothing.
 */
package power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import api.PowerControl;
import app.uhf.UhfPowerController;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import rfid.uhf.PowerController;

/** Job 8 on both power controllers. */
@RunWith(RobolectricTestRunner.class)
public class PowerControllersTest {
    /**
     * Set to "0" or "1" by the tests to make the power-on result false or true.
     */
    private static final String POWER_STATE = "persist.sys.com.rscja.p80.customized.uhf_power_status";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<PowerControl> controllers =
            Arrays.asList(PowerController.getInstance(), UhfPowerController.getInstance());

    @Test
    public void powerOnBroadcastsAndIsTrueOnlyWhenDeviceReportsOn() {
        for (PowerControl controller : controllers) {
            // Counted before each controller, since the broadcast list keeps growing across the
            // loop.
            int sent = shadowOf(context).getBroadcastIntents().size();
            ShadowSystemProperties.override(POWER_STATE, "0");
            assertFalse(controller.powerOn(context, 3));
            ShadowSystemProperties.override(POWER_STATE, "1");
            assertTrue(controller.powerOn(context, 3));
            // Two more broadcasts, because powerOn sends one even when it then reports failure.
            assertEquals(sent + 2, shadowOf(context).getBroadcastIntents().size());
        }
    }

    @Test
    public void powerOffBroadcastsAndSucceeds() {
        for (PowerControl controller : controllers) {
            int sent = shadowOf(context).getBroadcastIntents().size();
            assertTrue(controller.powerOff(context, 3));
            assertEquals(sent + 1, shadowOf(context).getBroadcastIntents().size());
        }
    }

    @Test
    public void otherModuleOrNullContextIsRefused() {
        // Set to "1" so that any false result below comes from the module number or the null
        // context, not from the power state.
        ShadowSystemProperties.override(POWER_STATE, "1");
        for (PowerControl controller : controllers) {
            assertFalse(controller.powerOn(context, 2));
            assertFalse(controller.powerOff(context, 1));
            assertFalse(controller.powerOn(null, 3));
            assertFalse(controller.powerOff(null, 3));
        }
        // Refused calls send nothing, so the list stays empty for the whole test.
        assertTrue(shadowOf(context).getBroadcastIntents().isEmpty());
    }
}
