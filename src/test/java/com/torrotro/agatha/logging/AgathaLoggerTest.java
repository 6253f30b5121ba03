/*
 * Checks that AgathaLogger reports a line to the ingestion API only while reporting is on and the
 * line's level is at or above the set level, and that the report carries the formatted message and
 * the data source details. The ingestion API stub stores each report as one JSON line of
 * logs.jsonl, which the test reads back.
 */
package com.torrotro.agatha.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.impact.api.CrawlerConfig.LogReportLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.IngestionApiStub;

class AgathaLoggerTest {

    @Test
    void reportsMessagesAtOrAboveTheLevelOnlyWhileReportingIsEnabled(@TempDir Path data) throws Exception {
        IngestionApiStub ingestionApi = new IngestionApiStub(0, data);
        ingestionApi.start();
        // The logger reaches the ingestion API through this property; finally clears it so later
        // tests do not reach the stopped stub.
        System.setProperty("AGATHA_INGESTION_API_URL", "http://localhost:" + ingestionApi.port());
        try {
            AgathaLogger logger = AgathaLogger.getLogger(new JenkinsCrawler(), AgathaLoggerTest.class)
                    .setLogReportingEnabled(true)
                    .setCurrentLogReportLevel(LogReportLevel.WARNING);
            // These three values reappear in the report as pluginId, networkId and dataSourceId.
            logger.setDataSourceDetails("JenkinsPlugin", "net-1", "ds-1");

            // INFO is below WARNING, so this line is not reported.
            logger.info("not reported");
            // The {} placeholder is filled before reporting, giving the content "disk /var is
            // full".
            logger.warn("disk {} is full", "/var");
            // ERROR is above WARNING, but reporting is off by now, so the warning stays the only
            // line written; the setter returns the logger, so the call chains.
            logger.setLogReportingEnabled(false).error("not reported either");

            List<String> lines = Files.readAllLines(data.resolve("logs.jsonl"));
            assertEquals(1, lines.size());
            JsonNode report = new ObjectMapper().readTree(lines.get(0));
            assertEquals("WARNING", report.get("level").asText());
            assertEquals("disk /var is full", report.get("content").asText());
            assertEquals("JenkinsPlugin", report.get("pluginId").asText());
            assertEquals("net-1", report.get("networkId").asText());
            assertEquals("ds-1", report.get("dataSourceId").asText());
        } finally {
            System.clearProperty("AGATHA_INGESTION_API_URL");
            ingestionApi.stop();
        }
    }
}
