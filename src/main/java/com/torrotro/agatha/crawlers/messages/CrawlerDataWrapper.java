/*
 * Collects crawler output in a string-keyed map that starts with a "type" entry, and has Jackson
 * serialize it through its own serializer rather than as a bean. The serializer writes each map
 * entry as one JSON field and picks the form from the value's runtime type: strings as text, byte
 * arrays as raw JSON, char arrays as text, collections as arrays, readers as a fixed placeholder,
 * and anything else through Jackson's normal object serialization.
 */
package com.torrotro.agatha.crawlers.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@JsonSerialize(using = CrawlerDataWrapper.CrawlerDataWrapperSerializer.class)
public class CrawlerDataWrapper implements Serializable {

    /**
     * Written in place of any Reader value, because the serializer never reads the stream's
     * contents.
     */
    public static final String STREAM_PLACEHOLDER = "@~DATA_STREAM~@";

    private Map<String, Object> values = new HashMap<>();

    private CrawlerDataWrapper(String type) {
        setType(type);
    }

    public static CrawlerDataWrapper forType(String type) { return new CrawlerDataWrapper(type); }

    public void setType(String type) {
        this.values.put("type", type);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Replaces the whole map, including its "type" entry, so a map without "type" serializes
     * without one.
     */
    public void setValues(Map<String, Object> values) { this.values = values; }

    /**
     * Adds or overwrites one entry and returns this, so calls can be chained after forType.
     */
    public @JsonIgnore CrawlerDataWrapper setValue(String key, Object val) {
        this.values.put(key, val);
        return this;
    }

    public static class CrawlerDataWrapperSerializer extends JsonSerializer<CrawlerDataWrapper> {

        @Override
        public void serialize(CrawlerDataWrapper data, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            Map<String, ?> map = data.getValues();

            gen.writeStartObject();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                // A null value matches none of the instanceof checks and falls through to
                // writeObjectField at the end.
                if (entry.getValue() instanceof String) {
                    gen.writeStringField(entry.getKey(), (String) entry.getValue());
                } else if (entry.getValue() instanceof byte[]) {
                    // raw JSON bytes are written as-is
                    char[] buffer = new String((byte[]) entry.getValue(), StandardCharsets.UTF_8).toCharArray();

                    // The bytes are decoded as UTF-8 first, and writeRawValue does not check them,
                    // so bytes that are not valid JSON produce invalid output.
                    gen.writeFieldName(entry.getKey());
                    gen.writeRawValue(buffer, 0, buffer.length);
                } else if (entry.getValue() instanceof char[]) {
                    char[] buffer = (char[]) entry.getValue();

                    gen.writeFieldName(entry.getKey());
                    // Unlike byte arrays, char arrays are quoted and escaped as a JSON string.
                    gen.writeString(buffer, 0, buffer.length);
                } else if (entry.getValue() instanceof Collection) {
                    Collection<?> list = (Collection<?>) entry.getValue();

                    gen.writeArrayFieldStart(entry.getKey());
                    for (Object item : list) {
                        gen.writeObject(item);
                    }
                    gen.writeEndArray();
                }  else if (entry.getValue() instanceof Reader) {
                    gen.writeStringField(entry.getKey(), STREAM_PLACEHOLDER);
                } else {
                    gen.writeObjectField(entry.getKey(), entry.getValue());
                }
            }
            gen.writeEndObject();
        }
    }
}
