/*
 * Runs every reader check twice, once for the rfid.uhf reader and once for the app.uhf one. setUp
 * picks that package's reader singleton, its setFilter2 method, the module object the reader talks
 * to, and the UART path from that package's DeviceConfig. The reader is held as Object and cast to
 * each api interface on use, so both readers must implement all four. Tests register tags on the
 * module, connect, and act. tearDown then frees the reader and clears the filter and the tags,
 * because reader and module outlive a single test.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import api.ConnectState;
import api.ReaderControl;
import api.ReaderInit;
import api.TagInventory;
import api.TagReader;
import com.rscja.team.mtk.deviceapi.DeviceAPI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import tags.TagCatalog;

/** Jobs 1 to 7 on both readers, through the stand-in device. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ReaderJobsTest {
    private static final String EPC = "E20000172211014418901234";
    private static final String TID = "E28011700000020C2A3B4C5D";
    private static final String USER = "11223344";
    private static final String EPC2 = "300833B2DDD9014000000000";

    @Parameters(name = "{0}")
    public static List<Object[]> variants() {
        return Arrays.asList(new Object[] {"rfid.uhf"}, new Object[] {"app.uhf"});
    }

    /**
     * The two readers' setFilter2 methods share no api interface, so this gives them one type for
     * the tests to call.
     */
    private interface Filter {
        boolean set(int bank, int startBit, int lengthBits, String hex);
    }

    private final String variant;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These lists are written by reader callbacks and read by the test thread, so they must accept
     * concurrent writes and iteration.
     */
    private final List<ConnectState> states = new CopyOnWriteArrayList<>();
    private final List<TagCatalog> read = new CopyOnWriteArrayList<>();
    private final List<int[]> levels = new CopyOnWriteArrayList<>();
    private DeviceAPI module;
    private String port;
    /**
     * Typed as Object because the two UhfReader classes share no type in this code; the helpers
     * below cast it.
     */
    private Object reader;
    private Filter filter;

    public ReaderJobsTest(String variant) {
        this.variant = variant;
    }

    @Before
    public void setUp() {
        if (variant.equals("rfid.uhf")) {
            rfid.uhf.UhfReader uhf = rfid.uhf.UhfReader.getInstance();
            reader = uhf;
            filter = uhf::setFilter2;
            module = DeviceAPI.a();
            // The expected port comes from the same package's DeviceConfig, so it follows whatever
            // the sandbox detects.
            port = device.DeviceConfig.create().getUartPath();
        } else {
            app.uhf.UhfReader uhf = app.uhf.UhfReader.getInstance();
            reader = uhf;
            filter = uhf::setFilter2;
            module = com.rscja.team.qcom.deviceapi.DeviceAPI.a();
            port = device2.DeviceConfig.getCurrent().getUartPath();
        }
        module.clearTags();
        init().setStateCallback((state, extra) -> states.add(state));
        // Drops any listener a previous test may have left on the shared reader.
        inventory().setTagListener(null);
    }

    @After
    public void tearDown() {
        inventory().setTagListener(null);
        init().free2();
        // A zero-length filter clears it, as filterSelectsTagAndZeroLengthClearsIt shows, so no
        // mask carries into the next test.
        filter.set(1, 32, 0, "");
        module.clearTags();
    }

    private ReaderInit init() {
        return (ReaderInit) reader;
    }

    private ReaderControl control() {
        return (ReaderControl) reader;
    }

    private TagInventory inventory() {
        return (TagInventory) reader;
    }

    private TagReader tagReader() {
        return (TagReader) reader;
    }

    private void connect() {
        assertTrue(init().initReader(context));
        states.clear();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, each idling the main looper and then sleeping 5 ms, so it gives up
        // after about 5 s of sleep.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    @Test
    public void connectReportsStatesOpensChosenPortAndFreeDisconnects() {
        assertTrue(init().initReader(context));
        assertEquals(Arrays.asList(ConnectState.CONNECTING, ConnectState.CONNECTED), states);
        assertEquals(port, module.getPort());

        // A second initReader while connected still returns true but must add no states, so the
        // list stays at two.
        assertTrue(init().initReader(context));
        assertEquals(2, states.size());

        assertTrue(init().free2());
        assertEquals(ConnectState.DISCONNECTED, states.get(2));
    }

    @Test
    public void setPowerReachesModule() {
        connect();
        assertTrue(control().setPower2(26));
        assertEquals(26, module.getPower());
    }

    @Test
    public void regionCodesMapToModuleIndexes() {
        connect();
        // Each pair is a region code and the module index it must set. The codes are checked one
        // after another, so a value left over from the previous code would fail.
        int[][] codeToIndex = {{1, 1}, {2, 0}, {4, 2}, {8, 4}, {22, 5}, {50, 6}, {51, 8}, {52, 9}, {128, 7}};
        for (int[] pair : codeToIndex) {
            assertTrue(control().setFrequencyMode2(pair[0]));
            assertEquals("code " + pair[0], pair[1], module.getRegion());
        }
    }

    @Test
    public void filterSelectsTagAndZeroLengthClearsIt() {
        module.putTag(EPC, TID, USER, -65.5f);
        module.putTag(EPC2, "", "", -40f);
        connect();

        // A 16-bit mask from bit 32 of bank 1 holding EPC2's first four hex digits, "3008". EPC
        // starts "E200", so only EPC2 matches even though both tags are present.
        assertTrue(filter.set(1, 32, 16, EPC2.substring(0, 4)));
        assertEquals(EPC2, tagReader().inventorySingleTag().getEpc());
        // 32 bits from bit 0 of bank 2 matching TID's first eight digits; EPC2 has an empty TID,
        // so only EPC matches.
        assertTrue(filter.set(2, 0, 32, TID.substring(0, 8)));
        assertEquals(EPC, tagReader().inventorySingleTag().getEpc());
        // A TID prefix that neither tag has, so the single read gives null.
        assertTrue(filter.set(2, 0, 32, "E2003412"));
        assertNull(tagReader().inventorySingleTag());

        // Length 0 with an empty mask clears the filter, and the read then gives EPC again.
        assertTrue(filter.set(1, 32, 0, ""));
        assertEquals(EPC, tagReader().inventorySingleTag().getEpc());
    }

    @Test
    public void filterRefusesBadInput() {
        connect();
        // Refused cases: a negative start, a negative length, 17 bits from a 4-digit mask that
        // holds only 16, and a nonzero length with an empty mask.
        assertFalse(filter.set(1, -1, 16, "3008"));
        assertFalse(filter.set(1, 32, -8, "3008"));
        assertFalse(filter.set(1, 32, 17, "3008"));
        assertFalse(filter.set(1, 32, 8, ""));
    }

    @Test
    public void inventoryHandsTagsToListenerUntilStopped() throws InterruptedException {
        module.putTag(EPC, TID, USER, -65.5f);
        module.putTag(EPC2, "", "", -40f);
        // Set before connecting, so the listener must survive initReader.
        inventory().setTagListener(read::add);
        connect();

        assertTrue(inventory().startInventoryTag2());
        assertFalse(inventory().startInventoryTag2());
        await(() -> read.stream().anyMatch(t -> EPC2.equals(t.getEpc()))
                && read.stream().anyMatch(t -> EPC.equals(t.getEpc())));

        assertTrue(inventory().stopInventory2());
        // 100 ms lets records already in flight arrive; over the next 200 ms the count must not
        // grow.
        Thread.sleep(100);
        int count = read.size();
        Thread.sleep(200);
        assertEquals(count, read.size());
    }

    @Test
    public void readTagParsesInventoryRecords() {
        module.putTag(EPC, TID, USER, -65.5f);
        module.putTag(EPC2, "", "", -40f);
        connect();
        assertNull(tagReader().readTag());
        assertTrue(inventory().startInventoryTag2());

        TagCatalog full = tagReader().readTag();
        assertEquals(EPC, full.getEpc());
        assertEquals("3000", full.getPc());
        assertEquals(TID, full.getTid());
        assertEquals(USER, full.getUser());
        // Registered as -65.5f and read back with two decimals.
        assertEquals("-65.50", full.getRssi());
        assertEquals("1", full.getCount());
        assertEquals("Impinj", full.getTagInfo().getManufacturer());
        assertEquals("Moza R6-P", full.getTagInfo().getModel());
        // USER is 8 hex digits (4 bytes) and TID is 24 digits (12 bytes), hence the lengths.
        assertEquals(USER, rfid.util.ByteUtils.bytesToHex(full.getUserBytes(), 4));
        assertEquals(TID, rfid.util.ByteUtils.bytesToHex(full.getTidBytes(), 12));

        TagCatalog bare = tagReader().readTag();
        assertEquals(EPC2, bare.getEpc());
        // A tag registered with an empty TID and user keeps an empty TID but has a null user and
        // no chip info.
        assertEquals("", bare.getTid());
        assertNull(bare.getUser());
        assertNull(bare.getTagInfo());
        assertEquals("-40.00", bare.getRssi());
        // The third record has count 2, a tag's second appearance in this inventory.
        assertEquals("2", tagReader().readTag().getCount());
    }

    @Test
    public void singleReadReturnsOneTagOrNull() {
        connect();
        assertNull(tagReader().inventorySingleTag());

        module.putTag(EPC, TID, USER, -65.5f);
        TagCatalog tag = tagReader().inventorySingleTag();
        assertEquals(EPC, tag.getEpc());
        assertEquals("3000", tag.getPc());
        assertEquals(TID, tag.getTid());
        assertEquals(USER, tag.getUser());
        assertEquals("-65.50", tag.getRssi());
        assertEquals("1", tag.getCount());
        assertEquals("Impinj", tag.getTagInfo().getManufacturer());

        module.clearTags();
        module.putTag(EPC2, "", "", -40f);
        tag = tagReader().inventorySingleTag();
        assertEquals(EPC2, tag.getEpc());
        assertEquals("", tag.getTid());
        assertEquals("-40.00", tag.getRssi());

        module.clearTags();
        // A TID of only 8 hex digits comes back as null, unlike the empty TID, which stays empty.
        module.putTag(EPC, "E2801170", "", -65.5f);
        tag = tagReader().inventorySingleTag();
        assertEquals(EPC, tag.getEpc());
        assertNull(tag.getTid());
    }

    @Test
    public void locateReportsMaskedTagLevelThatFallsOffAfterItLeaves() throws InterruptedException {
        module.putTag(EPC2, "", "", -40f);
        module.putTag(EPC, TID, USER, -65.5f);
        connect();

        // Locates EPC by a mask over bank 1 from bit 32 while EPC2 is also in range, so only EPC's
        // presence counts.
        assertTrue(inventory().inventoryTag2(context, EPC, 1, 32,
                (level, found) -> levels.add(new int[] {level, found ? 1 : 0})));
        await(() -> levels.size() > 3);
        for (int[] level : levels) {
            // While the tag is heard, every update carries level 32 and found.
            assertEquals(32, level[0]);
            assertEquals(1, level[1]);
        }

        module.clearTags();
        await(() -> levels.get(levels.size() - 1)[0] <= 0);
        List<Integer> falling = new ArrayList<>();
        for (int[] level : levels) {
            if (level[1] == 0) {
                falling.add(level[0]);
            }
        }
        // Once the tag is unheard, the level drops by 4 per update from 32: eight steps to 0.
        assertEquals(Arrays.asList(28, 24, 20, 16, 12, 8, 4, 0), falling);

        // After startLocation2, the reader serves a plain single read again.
        assertTrue(inventory().startLocation2());
        module.putTag(EPC2, "", "", -40f);
        assertEquals(EPC2, tagReader().inventorySingleTag().getEpc());
    }

    @Test
    public void locateRefusesWhenNotConnectedAndThrowsOnBadInput() {
        assertFalse(inventory().inventoryTag2(context, EPC, 1, 32, (level, found) -> { }));
        connect();
        try {
            // Once connected, an empty mask or a null context throws IllegalArgumentException
            // rather than returning false.
            inventory().inventoryTag2(context, "", 1, 32, (level, found) -> { });
            fail("empty mask accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            inventory().inventoryTag2(null, EPC, 1, 32, (level, found) -> { });
            fail("null context accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
