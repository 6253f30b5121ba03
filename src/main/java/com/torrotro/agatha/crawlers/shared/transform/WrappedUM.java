/*
 * Writes the map as a single JSON object, choosing how to write each value from its runtime type,
 * so byte arrays, char arrays and collections are handled differently from Jackson's defaults.
 * UMWrappedEntity builds these maps, with nested maps and single-item lists as values.
 */
package com.torrotro.agatha.crawlers.shared.transform;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

/**
 * WrappedUM is a class enclosing data together with extra information (such as plugin metadata etc.).
 * Custom serializer so byte and char arrays are written as raw JSON and strings rather than
 * Jackson's default array encoding.
 */
@JsonSerialize(using = WrappedUM.WrappedUMSerializer.class)
public class WrappedUM implements Serializable {
    public static final String STREAM_PLACEHOLDER = "@~DATA_STREAM~@";

    private final Map<String, Object> values;

    public Map<String, Object> getValues() {
        return values;
    }

    public WrappedUM(Map<String, Object> values) {
        this.values = values;
    }

    public static class WrappedUMSerializer extends JsonSerializer<WrappedUM> {
        @Override
        public void serialize(WrappedUM data, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            // Keys are written in the map's iteration order, which for a HashMap is unspecified.
            Map<String, ?> map = data.getValues();

            gen.writeStartObject();

            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // The type checks run in order and the first match wins; any other value,
                // including null and nested maps, goes through Jackson's normal serialization.
                if (entry.getValue() instanceof String) {
                    gen.writeStringField(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof byte[]) {
                    // byte arrays hold already serialized JSON and are written as is
                    String raw = new String((byte[]) entry.getValue(), StandardCharsets.UTF_8);
                    gen.writeFieldName(entry.getKey());
                    // Nothing checks the decoded text, so the output is valid JSON only if the
                    // bytes are.
                    gen.writeRawValue(raw);

                } else if (entry.getValue() instanceof char[]) {
                    char[] buffer = (char[]) entry.getValue();
                    gen.writeFieldName(entry.getKey());
                    // A char array becomes one escaped JSON string rather than an array of single
                    // characters.
                    gen.writeString(buffer, 0, buffer.length);
                } else if (entry.getValue() instanceof Collection) {
                    Collection<?> list = (Collection<?>) entry.getValue();
                    // A collection becomes a JSON array with each element serialized through the
                    // generator's codec; the single-item list built by UMWrappedEntity.wrap ends
                    // up here.
                    gen.writeArrayFieldStart(entry.getKey());
                    for (Object item : list) {
                        gen.writeObject(item);
                    }
                    gen.writeEndArray();
                } else {
                    gen.writeObjectField(entry.getKey(), entry.getValue());
                }
            }

            gen.writeEndObject();
        }

    }
}
