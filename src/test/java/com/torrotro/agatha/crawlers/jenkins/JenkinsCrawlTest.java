/*
 * Runs the real JenkinsCrawler end to end against two local HTTP stubs: a Jenkins stub serving the
 * files under stubs/jenkins to user crawler with password secret, and an ingestion API stub that
 * hands out seeded messages and stores what it receives under a temporary directory. The crawler
 * reaches the ingestion API through the AGATHA_INGESTION_API_URL system property, so both stubs
 * are started and the property is set before each test, and all of it is undone after. Each crawl
 * seeds one message, lets the crawler handle a fixed number of messages, as noted at each call,
 * then reads the stored files.
 */
package com.torrotro.agatha.crawlers.jenkins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.IngestionApiStub;
import stubs.JenkinsStub;

/**
 * Whole crawls and probes, the crawler pulling its work from the ingestion API stand-in and
 * reading the sample tree from the Jenkins stand-in.
 */
class JenkinsCrawlTest {

    private final ObjectMapper mapper = new ObjectMapper();
    @TempDir
    Path data;
    private IngestionApiStub ingestionApi;
    private JenkinsStub jenkins;

    @BeforeEach
    void startStandIns() throws Exception {
        // Port 0 lets each stub take a free port, read back later through port(), so every URL is
        // built only after start.
        jenkins = new JenkinsStub(0, Path.of("stubs/jenkins"), "crawler", "secret");
        jenkins.start();
        ingestionApi = new IngestionApiStub(0, data);
        ingestionApi.start();
        // Set after the stub starts, because only then is its port known.
        System.setProperty("AGATHA_INGESTION_API_URL", "http://localhost:" + ingestionApi.port());
    }

    @AfterEach
    void stopStandIns() {
        // Cleared so a later test in the same JVM does not reach a stopped stub.
        System.clearProperty("AGATHA_INGESTION_API_URL");
        ingestionApi.stop();
        jenkins.stop();
    }

    /**
     * The count must cover every message the seed leads to, as the notes at each call list them,
     * or the assertions would run before that work is done.
     */
    private void crawl(String seed, String password, int messages) throws Exception {
        // The seed's credentials object holds the endpoint and, one level deeper, a credentials
        // map with the password; with() returns that inner object, creating it if absent. Patching
        // the password here lets one seed file serve both good and bad credentials.
        ObjectNode message = (ObjectNode) mapper.readTree(new File("stubs/seeds/" + seed));
        ((ObjectNode) message.get("credentials"))
                .put("endpoint", "http://localhost:" + jenkins.port() + "/")
                .with("credentials").put("password", password);
        ingestionApi.seed(message);
        new JenkinsCrawler().runLimited(messages);
    }

    /**
     * Maps each file stored for the jenkins-local data source to its last-modified time, so two
     * snapshots differ when a file is added or rewritten.
     */
    private Map<Path, Long> stored() throws Exception {
        try (Stream<Path> files = Files.list(data.resolve("jenkins-local"))) {
            return files.collect(Collectors.toMap(Path::getFileName, f -> f.toFile().lastModified()));
        }
    }

    /**
     * Reads version "0" of the artefact and returns the first BUILD.v1 entry under
     * JenkinsPlugin.v1 in its data.
     */
    private JsonNode build(String artefactId) throws Exception {
        return mapper.readTree(ingestionApi.artefactFile("jenkins-local", artefactId, "0").toFile())
                .at("/data/JenkinsPlugin.v1/BUILD.v1/0");
    }

    @Test
    void fullCrawlStoresFinishedBuildsWithTheirConsoleAndIncrementalCrawlStoresNothingNew() throws Exception {
        // launch, root, folder, two jobs, four builds
        crawl("full-launch.json", "secret", 9);

        // Three of the four builds are stored; the assertFalse below shows freestyle/2 is not
        // among them.
        assertEquals(3, stored().size());
        // An artefact id is the job path and build number, a dash, then a millisecond timestamp.
        JsonNode pipeline = build("team/pipeline/2-1765500000000");
        assertEquals("SUCCEEDED", pipeline.get("status").asText());
        assertEquals(Files.readString(Path.of("stubs/jenkins/job/team/job/pipeline/2/consoleText")),
                pipeline.at("/other/raw/consoleOutput").asText());
        // The pipeline build records freestyle/1 as its upstream build.
        assertEquals("team/freestyle/1", pipeline.at("/other/relations/buildId").asText());
        assertEquals("FAILED", build("team/pipeline/1-1765400000000").get("status").asText());
        assertEquals(Files.readString(Path.of("stubs/jenkins/job/team/job/freestyle/1/consoleText")),
                build("team/freestyle/1-1765300000000").at("/other/raw/consoleOutput").asText());
        assertFalse(Files.exists(ingestionApi.artefactFile("jenkins-local", "team/freestyle/2-1765600000000", "0")));

        Map<Path, Long> afterFullCrawl = stored();
        // Lets the clock move on, so a file rewritten by the incremental crawl would get a later
        // modification time than the snapshot holds.
        Thread.sleep(20);
        // launch, root, folder, two jobs, the running build
        crawl("incremental-launch.json", "secret", 6);

        // Equal maps mean the incremental crawl added no file and rewrote none.
        assertEquals(afterFullCrawl, stored());
    }

    @Test
    void probeReportsWhetherTheCredentialsReachJenkins() throws Exception {
        // The same probe seed twice, first with the right password, then with a wrong one; each
        // writes one file under probes.
        crawl("probe.json", "secret", 1);
        crawl("probe.json", "wrong", 1);

        try (Stream<Path> files = Files.list(data.resolve("probes"))) {
            Map<Boolean, JsonNode> probes = files.map(f -> {
                try {
                    return mapper.readTree(f.toFile());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).collect(Collectors.toMap(p -> p.get("success").asBoolean(), p -> p));
            assertTrue(probes.get(true).get("reason").asText().contains("CODE: 200"));
            String failure = probes.get(false).get("reason").asText();
            assertTrue(failure.contains("CODE: 401"), failure);
            // The failure reason lists the request headers with the Authorization value masked,
            // and the Base64 form of crawler:wrong, which Basic authentication sends, must not
            // appear anywhere in it.
            assertTrue(failure.contains("Authorization: *****"), failure);
            assertFalse(failure.contains(Base64.getEncoder().encodeToString("crawler:wrong".getBytes())), failure);
        }
    }
}
