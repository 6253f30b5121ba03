/*
 * Calls crawlItem directly with one folder message against a MockWebServer, to check that failures
 * come back as an unsuccessful job result carrying a message rather than as an exception.
 * CrawlerFixture.connect sets the crawler up with the server URL and credentials before each test,
 * and the server is shut down after.
 */
package com.torrotro.agatha.crawlers.jenkins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrotro.agatha.crawlers.CrawlerFixture;
import com.torrotro.agatha.crawlers.jenkins.messages.JenkinsFolderJobMessage;
import com.torrotro.agatha.crawlers.messages.CrawlerDataSourceDetails;
import com.torrotro.agatha.crawlers.messages.CrawlerJobResult;
import com.torrotro.agatha.crawlers.messages.CrawlerJobWrapper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JenkinsCrawlerTest {

    private final MockWebServer jenkins = new MockWebServer();
    private JenkinsCrawler crawler;

    @BeforeEach
    void connect() throws Exception {
        jenkins.start();
        crawler = CrawlerFixture.connect(new JenkinsCrawler(), jenkins.url("/").toString(), "crawler", "secret");
    }

    @AfterEach
    void stop() throws Exception {
        jenkins.shutdown();
    }

    /**
     * Both url and baseUrl point at the server root; only the data key varies between tests, and
     * it alone picks which crawler implementation handles the message.
     */
    private CrawlerJobResult crawl(String dataKey) {
        JenkinsFolderJobMessage message = new JenkinsFolderJobMessage();
        message.setUrl(jenkins.url("/").toString()).setBaseUrl(jenkins.url("/").toString());
        message.setDataKey(dataKey).setDataSourceDetails(new CrawlerDataSourceDetails().setDataSourceId("ds"));
        return crawler.crawlItem(new CrawlerJobWrapper("1", "tenant", message, null));
    }

    @Test
    void jenkinsAnsweringAnErrorFailsTheJobWithTheStatus() {
        // The one queued response answers the first request with status 500, which must reappear
        // in the error message.
        jenkins.enqueue(new MockResponse().setResponseCode(500));

        CrawlerJobResult result = crawl("JenkinsFolderJobMessage");

        assertFalse(result.isSuccess());
        assertTrue(result.getErrorMessage().contains("Response status: 500"), result.getErrorMessage());
    }

    @Test
    void unknownDataKeyFailsTheJob() {
        // The message is still a JenkinsFolderJobMessage, but the unknown data key fails the job
        // before any HTTP request, so the server counts zero requests.
        CrawlerJobResult result = crawl("JenkinsViewMessage");

        assertFalse(result.isSuccess());
        assertEquals("No Crawler implementation found.", result.getErrorMessage());
        assertEquals(0, jenkins.getRequestCount());
    }
}
