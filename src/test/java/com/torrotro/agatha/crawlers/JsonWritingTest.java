/*
 * Checks that the mapper the Jenkins crawler exposes writes byte arrays as embedded JSON, char
 * arrays as strings and Readers as a fixed placeholder, both inside a WrappedUM map and among
 * CrawlerDataWrapper values. Each test serializes a value to text, reads that text back as a tree
 * and asserts on paths into it, so only the produced JSON is checked.
 */
package com.torrotro.agatha.crawlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkinscommons.transform.models.BuildUM;
import com.torrotro.agatha.crawlers.messages.CrawlerDataWrapper;
import com.torrotro.agatha.crawlers.shared.transform.WrappedUM;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonWritingTest {

  /**
   * A plain ObjectMapper writes a byte[] as a Base64 string, so paths such as /raw/n/1 would not
   * resolve; these tests depend on what this mapper, or the types it writes, adds.
   */
  private final ObjectMapper mapper = new JenkinsCrawler().getMapper();

  @Test
  void wrappedUmWritesBytesRawCharsAsStringsAndReadersAsThePlaceholder() throws Exception {
    BuildUM build = new BuildUM();
    BuildUM.Other other = new BuildUM.Other();
    // The Reader sits three levels down (builds[0].other.raw), so the placeholder must also apply
    // to nested values, not only to top-level entries.
    other.setRaw(Map.of("consoleOutput", new StringReader("log")));
    build.setOther(other);
    WrappedUM wrapped = new WrappedUM(Map.of(
      "raw", "{\"n\":[1,2]}".getBytes(StandardCharsets.UTF_8),
      "chars", "a\"b".toCharArray(),
      "builds", List.of(build)));

    JsonNode json = mapper.readTree(mapper.writeValueAsString(wrapped));

    // The bytes come out as parsed JSON, not Base64: {"n":[1,2]} becomes an object whose n[1] is
    // 2.
    assertEquals(2, json.at("/raw/n/1").asInt());
    // The quote inside the char array must survive escaping and read back as plain text.
    assertEquals("a\"b", json.get("chars").asText());
    assertEquals(WrappedUM.STREAM_PLACEHOLDER, json.at("/builds/0/other/raw/consoleOutput").asText());
  }

  @Test
  void crawlerDataWrapperWritesBytesRawCharsAsStringsAndReadersAsThePlaceholder() throws Exception {
    CrawlerDataWrapper data = CrawlerDataWrapper.forType("build")
      .setValue("raw", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8))
      .setValue("chars", "x\ny".toCharArray())
      .setValue("stream", new StringReader("log"));

    JsonNode json = mapper.readTree(mapper.writeValueAsString(data));

    // The type given to forType is written as a "type" field beside the set values.
    assertEquals("build", json.get("type").asText());
    assertEquals(true, json.at("/raw/ok").asBoolean());
    assertEquals("x\ny", json.get("chars").asText());
    assertEquals(CrawlerDataWrapper.STREAM_PLACEHOLDER, json.get("stream").asText());
  }
}
