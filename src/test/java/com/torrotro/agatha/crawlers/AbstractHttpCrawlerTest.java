/*
 * Tests of the HTTP crawler, run through JenkinsCrawler: polling an ingestion API that is not
 * there, reading a multi-byte body, and refusing or accepting a self-signed HTTPS server depending
 * on one setting. Each test sets its settings through system properties, which AgathaConfiguration
 * reads before the environment.
 */
package com.torrotro.agatha.crawlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;

import java.net.InetAddress;
import java.net.ServerSocket;

import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AbstractHttpCrawlerTest {

  /**
   * System properties are process-wide, so without this cleanup a setting would leak into the next
   * test.
   */
  @AfterEach
  void clearSettings() {
    System.clearProperty("AGATHA_TRUST_SELF_SIGNED_CERTS");
    System.clearProperty("AGATHA_INGESTION_API_URL");
  }

  @Test
  void withoutAnIngestionApiTheCrawlerWaitsBetweenPollsAndStops() throws Exception {
    // The socket takes a free port and is closed at once, so nothing listens there and every poll
    // fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      System.setProperty("AGATHA_INGESTION_API_URL", "http://localhost:" + socket.getLocalPort());
    }
    JenkinsCrawler crawler = new JenkinsCrawler();
    long start = System.currentTimeMillis();

    crawler.runLimited(2);

    // The base crawler waits 1000 ms after each failed poll, so two polls take at least 2000 ms.
    assertTrue(System.currentTimeMillis() - start >= 2000, "failed polls are not waited on");
    assertFalse(crawler.isRunning.get());
  }

  @Test
  void bodyWithMultiByteCharactersIsReadWhole() throws Exception {
    // The characters » and ✓ take two and three bytes in UTF-8, so the body only matches when it
    // is decoded whole as UTF-8.
    String body = "{\"fullDisplayName\":\"team \u00bb pipeline \u2713\"}";
    try (MockWebServer server = new MockWebServer()) {
      server.enqueue(new MockResponse().setBody(body));
      server.start();
      String url = server.url("/").toString();
      AbstractHttpCrawler crawler = CrawlerFixture.connect(new JenkinsCrawler(), url, "crawler", "secret");

      assertEquals(body, crawler.getResponseBody(new Request.Builder().url(url + "api/json").build()));
    }
  }

  @Test
  void selfSignedServerIsReadOnlyWhenTrusted() throws Exception {
    // The certificate's subject alternative name is the loopback host name, so the failure below
    // comes from who signed the certificate, not from a name mismatch.
    HeldCertificate certificate = new HeldCertificate.Builder()
      .addSubjectAlternativeName(InetAddress.getLoopbackAddress().getHostName())
      .build();
    try (MockWebServer server = new MockWebServer()) {
      server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
      server.enqueue(new MockResponse().setBody("{\"nodeName\":\"\"}"));
      server.start();
      String url = server.url("/").toString();
      Request request = new Request.Builder().url(url + "api/json").build();

      AbstractHttpCrawler untrusting = CrawlerFixture.connect(new JenkinsCrawler(), url, "crawler", "secret");
      assertThrows(CrawlerWorkException.class, () -> untrusting.getResponseBody(request));

      // The setting is turned on before a second crawler is connected, because the first crawler
      // was connected without it.
      System.setProperty("AGATHA_TRUST_SELF_SIGNED_CERTS", "true");
      AbstractHttpCrawler trusting = CrawlerFixture.connect(new JenkinsCrawler(), url, "crawler", "secret");
      assertEquals("{\"nodeName\":\"\"}", trusting.getResponseBody(request));
    }
  }
}
