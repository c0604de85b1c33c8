/*
 * Drives one UhfReader through a full session on the host. The module is given two tags, then the
 * reader is connected and configured. A timed inventory gathers records, a single read follows,
 * and one tag is located both while present and after it is removed. Tag listener calls land in a
 * map keyed by EPC, so repeat reads of a tag keep only its first record. Location updates pass
 * through lastLevel so that only changes print, and the main looper is run by hand so queued
 * updates get delivered.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rscja.team.mtk.deviceapi.DeviceAPI;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rfid.uhf.UhfReader;
import tags.TagCatalog;

/**
 * A caller's use of the reader: connect, set power and region, run an inventory, read a single
 * tag, locate one tag, free the reader. It runs on the Robolectric host, where the stand-in device
 * in stubs/ answers for the reader module: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {
    private static final String EPC = "E20000172211014418901234";

    /**
     * Starts at -1, below any level the tests see, so the first location update always prints.
     */
    private int lastLevel = -1;

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The host's part: two tags in the stand-in device's range.
        DeviceAPI module = DeviceAPI.a();
        module.putTag(EPC, "E28011700000020C2A3B4C5D", "11223344", -65.5f);
        module.putTag("300833B2DDD9014000000000", "E2003412012345678901ABCD", "", -48.2f);

        UhfReader reader = UhfReader.getInstance();
        reader.setStateCallback((state, extra) -> System.out.println("state: " + state));
        System.out.println("connected: " + reader.initReader(context));
        System.out.println("power 30: " + reader.setPower2(30) + ", region 4: " + reader.setFrequencyMode2(4));

        // A concurrent sorted map, so the listener may write while the test thread waits, and
        // entries print in EPC order.
        Map<String, TagCatalog> seen = new ConcurrentSkipListMap<>();
        reader.setTagListener(tag -> seen.putIfAbsent(tag.getEpc(), tag));
        reader.startInventoryTag2();
        // The inventory runs for about 300 ms before it is stopped.
        Thread.sleep(300);
        reader.stopInventory2();
        reader.setTagListener(null);
        System.out.println("inventory:");
        for (TagCatalog tag : seen.values()) {
            print(tag);
        }

        System.out.println("single read:");
        print(reader.inventorySingleTag());

        System.out.println("locating " + EPC + ":");
        reader.inventoryTag2(context, EPC, 1, 32, (level, found) -> {
            if (level != lastLevel) {
                System.out.println("  level " + level + (found ? " (heard)" : ""));
                lastLevel = level;
            }
        });
        runMainLooper();
        // With no tag present, the tests see the reported level fall by 4 per update until it
        // reaches 0.
        module.clearTags(); // the tag leaves the reader's range
        runMainLooper();
        reader.startLocation2();
        System.out.println("freed: " + reader.free2());
    }

    private static void print(TagCatalog tag) {
        TagCatalog.TagInfo chip = tag.getTagInfo();
        System.out.println("  EPC " + tag.getEpc() + "  TID " + tag.getTid() + "  RSSI " + tag.getRssi()
                + " dBm  chip " + (chip == null ? "unknown" : chip.getManufacturer() + " " + chip.getModel()));
    }

    /** On a device the main looper runs by itself; on the host it is run here. */
    private static void runMainLooper() throws InterruptedException {
        // 20 rounds of 100 ms looper time make 2 s of queued work, at only about 200 ms of real
        // sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
