/*
 * Streams a value of type T to and from JSON through two abstract methods, and builds tree
 * conversion and null handling on top of them. fromJsonTree and toJsonTree run the subclass's read
 * and write against Gson's in-memory tree reader and writer, wrapping any IOException in the
 * unchecked JsonIOException. nullSafe wraps the adapter so that JSON null and Java null pass
 * through without ever reaching the wrapped read or write.
 */
package adapter;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class JsonAdapter<T> {
    public abstract T read(JsonReader reader) throws IOException;

    public abstract void write(JsonWriter writer, T value) throws IOException;

    public final T fromJsonTree(JsonElement jsonTree) {
        try {
            return read(new JsonTreeReader(jsonTree));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter jsonWriter = new JsonTreeWriter();
            write(jsonWriter, value);
            return jsonWriter.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public final JsonAdapter<T> nullSafe() {
        return new JsonAdapter<T>() {
            @Override
            public T read(JsonReader reader) throws IOException {
                // Peeking does not consume the token, so a non-null value is left whole for the
                // wrapped read, while a null token has to be consumed explicitly with nextNull
                // before returning.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return JsonAdapter.this.read(reader);
            }

            @Override
            public void write(JsonWriter writer, T value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                } else {
                    JsonAdapter.this.write(writer, value);
                }
            }
        };
    }
}
