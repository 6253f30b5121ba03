package com.torrotro.agatha.crawlers.jenkins.transform.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torrotro.agatha.crawlers.jenkins.JenkinsCrawler;
import com.torrotro.agatha.crawlers.jenkins.models.ParsedJenkinsBuild;
import com.torrotro.agatha.crawlers.jenkinscommons.transform.models.BuildUM;
import com.torrotro.agatha.crawlers.shared.transform.UMWrappedEntity;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class BuildConverterTest {

    private final BuildConverter converter = new BuildConverter("JenkinsPlugin", "v1", "BUILD", "v1");

    /**
     * Writes a finished FreeStyleBuild number 7, started at 1000 ms and lasting 250 ms; a null
     * result becomes JSON null rather than the text "null", and actions must be a JSON array
     * literal.
     */
    private static String build(String result, String actions) {
        return "{\"_class\":\"hudson.model.FreeStyleBuild\",\"number\":7,\"timestamp\":1000,\"duration\":250,"
                + "\"building\":false,\"result\":" + (result == null ? "null" : "\"" + result + "\"")
                + ",\"actions\":" + actions + ",\"url\":\"http://ci.example:8080/jenkins/job/team/job/app/7/\"}";
    }

    private UMWrappedEntity<BuildUM> convert(String json) throws Exception {
        return converter.convert(new ParsedJenkinsBuild(new JenkinsCrawler().getMapper(), json, "http://ci.example:8080/jenkins/"));
    }

    /**
     * The last row's empty value arrives as null and maps to UNKNOWN like an unlisted result;
     * UNSTABLE still counts as SUCCEEDED and ABORTED as FAILED.
     */
    @ParameterizedTest
    @CsvSource({"SUCCESS,SUCCEEDED", "UNSTABLE,SUCCEEDED", "FAILURE,FAILED", "NOT_BUILT,PLANNED", "ABORTED,FAILED",
            "SOMETHING_NEW,UNKNOWN", ",UNKNOWN"})
    void statusFollowsTheJenkinsResult(String result, String status) throws Exception {
        assertEquals(status, convert(build(result, "[]")).getData().getStatus());
    }

    @Test
    void buildIsKeyedByItsJobPathAndTimestampAndRelatesToItsUpstreamBuild() throws Exception {
        // Only the cause carrying upstreamProject and upstreamBuild yields relations; the
        // ParametersAction and the userId cause are ignored.
        String actions = "[{\"_class\":\"hudson.model.ParametersAction\"},{\"causes\":[{\"userId\":\"zoe\"},"
                + "{\"upstreamProject\":\"team/lib\",\"upstreamBuild\":41}]}]";

        UMWrappedEntity<BuildUM> wrapped = convert(build("SUCCESS", actions));
        BuildUM um = wrapped.getData();

        // The id is the job path below the base plus the number, a dash and the timestamp:
        // team/app/7-1000.
        assertEquals("team/app/7-1000", um.getId());
        assertEquals("team/app/7-1000", wrapped.getId());
        assertEquals("0", wrapped.getVersion());
        // Finish time is timestamp plus duration: 1000 + 250 = 1250.
        assertEquals(1250, um.getFinishMs());
        assertEquals("hudson.model.FreeStyleBuild", um.getBuildType());
        // The path part is the url below the base url, with its job segments kept.
        assertEquals("job/team/job/app/7/", um.getUrlParts().get("path"));
        // The upstream build id joins project and number: team/lib and 41 give team/lib/41.
        assertEquals(Map.of("jobId", "team/lib", "buildId", "team/lib/41"), um.getOther().getRelations());
        // The wrapped data nests the UM under JenkinsPlugin.v1, then BUILD.v1, as a one-element
        // list.
        assertEquals(Map.of("BUILD.v1", List.of(um)), wrapped.getWrappedData().getValues().get("JenkinsPlugin.v1"));
    }

    @Test
    void buildWithoutUpstreamCauseHasNoRelations() throws Exception {
        // Without an upstream cause, relations stays null rather than becoming an empty map.
        assertNull(convert(build("SUCCESS", "[{\"causes\":[{\"userId\":\"zoe\"}]}]")).getData().getOther().getRelations());
    }
}
