/*
 * Checks the JsonAdapter base through a two-number point adapter. A value turned into a Gson tree
 * and back must match. nullSafe must map null to JsonNull and back without calling the wrapped
 * adapter. An IOException thrown by read or write must surface as an unchecked JsonIOException
 * carrying the original as its cause.
 */
package adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import org.junit.Test;

/** Job 12: JSON adapters over Gson trees. */
public class JsonAdapterTest {
    /** A point as a two-number array; it fails on nulls, so nullSafe must keep them from it. */
    private static class PointAdapter extends JsonAdapter<int[]> {
        @Override
        public int[] read(JsonReader reader) throws IOException {
            reader.beginArray();
            // Array initializers evaluate left to right, so the first number read lands at index 0
            // and the second at index 1.
            int[] point = {reader.nextInt(), reader.nextInt()};
            reader.endArray();
            return point;
        }

        @Override
        public void write(JsonWriter writer, int[] value) throws IOException {
            writer.beginArray().value(value[0]).value(value[1]).endArray();
        }
    }

    private final PointAdapter adapter = new PointAdapter();

    @Test
    public void valueRoundTripsThroughJsonTree() {
        JsonElement tree = adapter.toJsonTree(new int[] {3, -4});
        // Compared as parsed trees, so the check is on the elements, not on text formatting.
        assertEquals(JsonParser.parseString("[3,-4]"), tree);
        assertArrayEquals(new int[] {3, -4}, adapter.fromJsonTree(tree));
    }

    @Test
    public void nullSafePassesNullsAroundWrappedAdapter() {
        JsonAdapter<int[]> nullSafe = adapter.nullSafe();
        // The null tree must be the shared JsonNull instance itself, not just an equal one.
        assertSame(JsonNull.INSTANCE, nullSafe.toJsonTree(null));
        assertNull(nullSafe.fromJsonTree(JsonNull.INSTANCE));
        assertArrayEquals(new int[] {1, 2}, nullSafe.fromJsonTree(nullSafe.toJsonTree(new int[] {1, 2})));
    }

    @Test
    public void ioExceptionSurfacesAsJsonIOException() {
        JsonAdapter<String> failing = new JsonAdapter<String>() {
            @Override
            public String read(JsonReader reader) throws IOException {
                throw new IOException("read failed");
            }

            @Override
            public void write(JsonWriter writer, String value) throws IOException {
                throw new IOException("write failed");
            }
        };
        try {
            failing.toJsonTree("x");
            fail("no exception");
        } catch (JsonIOException e) {
            assertEquals("write failed", e.getCause().getMessage());
        }
        try {
            // A JsonNull still reaches read here, because this adapter is not wrapped by nullSafe.
            failing.fromJsonTree(JsonNull.INSTANCE);
            fail("no exception");
        } catch (JsonIOException e) {
            assertEquals("read failed", e.getCause().getMessage());
        }
    }
}
