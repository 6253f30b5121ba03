package com.torrotro.agatha.crawlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CrawlerInputStreamTest {

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int b;
    // single bytes first, then blocks, so that both ways of reading are used
    for (int i = 0; i < 3 && (b = in.read()) != -1; i++) {
      out.write(b);
    }
    out.write(in.readAllBytes());
    return out.toString(StandardCharsets.UTF_8);
  }

  @Test
  void placeholderIsReplacedByTheReadersTextAsAJsonString() throws IOException {
    String text = "say \"hi\"\nC:\\dir\tend\r\u0001 Grüße 日本 😀";
    String json = "{\"a\":1,\"console\":\"@~DATA_STREAM~@\",\"b\":\"x\"}";

    String out = read(new CrawlerInputStream(json, new StringReader(text)));

    Map<?, ?> parsed = new ObjectMapper().readValue(out, Map.class);
    assertEquals(text, parsed.get("console"));
    assertEquals(1, parsed.get("a"));
    assertEquals("x", parsed.get("b"));
  }

  @Test
  void surrogatePairSplitAcrossReadsStaysWhole() throws IOException {
    String text = "a".repeat(8191) + "😀" + "z";

    String out = read(new CrawlerInputStream("[\"@~DATA_STREAM~@\"]", new StringReader(text)));

    assertEquals(text, new ObjectMapper().readValue(out, String[].class)[0]);
  }

  @Test
  void jsonWithoutPlaceholderIsUnchanged() throws IOException {
    String json = "{\"name\":\"Zoë\",\"stream\":\"DATA_STREAM\"}";

    assertEquals(json, read(new CrawlerInputStream(json, new StringReader("ignored"))));
  }
}
