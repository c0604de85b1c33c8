/*
 * Checks chip lookup by TID prefix and the ByteUtils, NumberUtils and FileUtils helpers through
 * direct calls, with files under a JUnit temporary folder that is removed after each test.
 */
package rfid.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tags.TagCatalog.TagInfo;

/** Jobs 10 and 11: chip lookup and the byte, number and file helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chipLookupNamesMakerAndModelFromTidPrefix() {
        // A full TID resolves through its leading digits: 8 digits are enough for a model, and
        // digits after a known prefix are ignored.
        TagInfo info = TagInfoFactory.fromEpc("E28011700000020C2A3B4C5D");
        assertEquals("Impinj", info.getManufacturer());
        assertEquals("Moza R6-P", info.getModel());
        assertEquals("Higgs 3", TagInfoFactory.fromEpc("E2003412").getModel());
        assertEquals("NXP", TagInfoFactory.fromEpc("E2006995AABB").getManufacturer());
    }

    @Test
    public void chipLookupReturnsNullForUnknownLowercaseOrEmptyTid() {
        assertNull(TagInfoFactory.fromEpc("E2FF0000"));
        // Lookup is case-sensitive, so the lowercase form of a known prefix finds nothing.
        assertNull(TagInfoFactory.fromEpc("e2801170"));
        assertNull(TagInfoFactory.fromEpc("E280"));
        assertNull(TagInfoFactory.fromEpc(""));
        assertNull(TagInfoFactory.fromEpc(null));
    }

    @Test
    public void hexConversions() {
        // Two uppercase digits per byte, with -1 giving FF; the length argument counts the bytes
        // to convert.
        assertEquals("00FF7F", ByteUtils.bytesToHex(new byte[] {0, -1, 127}, 3));
        assertEquals("0A", ByteUtils.bytesToHex(new byte[] {10, 11}, 1));
        // A length past the array's end, or a length of zero, gives null rather than a shorter
        // string.
        assertNull(ByteUtils.bytesToHex(new byte[] {1}, 2));
        assertNull(ByteUtils.bytesToHex(new byte[0], 0));
        // 255 gives FF, and length 2 leaves out the third char.
        assertEquals("0AFF", ByteUtils.charsToHex(new char[] {10, 255, 3}, 2));
        // Space-separated pairs are read, and the trailing single digit yields no element.
        assertArrayEquals(new char[] {0x0A, 0x1B}, ByteUtils.hexToChars("0A 1B 2"));
        // 0x1AB becomes 0xAB, so only the low byte of each char is kept.
        assertArrayEquals(new byte[] {1, (byte) 0xAB}, ByteUtils.charsToBytes(new char[] {1, 0x1AB}, 2));
        assertNull(ByteUtils.charsToBytes(new char[0], 0));
        assertTrue(ByteUtils.isEmpty(""));
        assertTrue(ByteUtils.isEmpty(null));
        assertFalse(ByteUtils.isEmpty(" "));
    }

    @Test
    public void roundFloatRoundsHalfUp() {
        assertEquals(3f, NumberUtils.roundFloat(0, 2.5f), 0f);
        // Halves round away from zero: -2.5 gives -3, not -2.
        assertEquals(-3f, NumberUtils.roundFloat(0, -2.5f), 0f);
        assertEquals(65.5f, NumberUtils.roundFloat(2, 65.5f), 0f);
        assertEquals(1.13f, NumberUtils.roundFloat(2, 1.125f), 0f);
    }

    @Test
    public void writeFileCreatesOverwritesAndAppends() throws Exception {
        // Two directory levels that do not exist yet, which writeFile must create.
        File file = new File(folder.getRoot(), "missing/dir/out.txt");
        assertTrue(FileUtils.writeFile(file, "one", false));
        assertTrue(FileUtils.writeFile(file, "two", false));
        assertTrue(FileUtils.writeFile(file, "+three", true));
        // false overwrote "one" with "two", and true appended "+three".
        assertEquals("two+three", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void writeFileRefusesEmptyContentAndUnwritablePath() throws Exception {
        File file = new File(folder.getRoot(), "empty.txt");
        assertFalse(FileUtils.writeFile(file, "", false));
        assertFalse(FileUtils.writeFile(file, null, true));
        // Refused content must not leave an empty file behind.
        assertFalse(file.exists());
        assertFalse(FileUtils.writeFile(folder.newFolder("dir"), "x", false));
    }
}
