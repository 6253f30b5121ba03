/*
 * Checks how a Jenkins build derives its id from its own url and the server's base url: idOf sets
 * both, calls validateUrl and then reads getId, and validateUrl throws CrawlerWorkException when
 * either url is missing or unusable.
 */
package com.torrotro.agatha.crawlers.jenkins.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torrotro.agatha.crawlers.exceptions.CrawlerWorkException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class JenkinsBaseEntityTest {

    private static String idOf(String url, String baseUrl) throws CrawlerWorkException {
        JenkinsBuild build = new JenkinsBuild();
        build.setUrl(url);
        build.setBaseUrl(baseUrl);
        build.validateUrl();
        return build.getId();
    }

    @ParameterizedTest
    @CsvSource({
            "http://ci.example/job/team/job/my%20app/3/, http://ci.example/, team/my app/3",
            "http://ci.example/jenkins/job/team/job/app/3/, http://ci.example/jenkins/, team/app/3",
            "http://ci.example/jenkins/job/app, http://ci.example/jenkins/, app",
            "http://ci.example/ci/job/my%20job/1/, http://ci.example/ci/, my job/1",
            "http://ci.example/ci/job/ci/1/, http://ci.example/ci/, ci/1"})
    void idIsTheJobPathBelowTheServer(String url, String baseUrl, String id) throws CrawlerWorkException {
        assertEquals(id, idOf(url, baseUrl));
    }

    @Test
    void bothUrlsAreRequired() {
        // A null base url throws, and so does a url that does not parse.
        assertThrows(CrawlerWorkException.class, () -> idOf("http://ci.example/job/app/", null));
        assertThrows(CrawlerWorkException.class, () -> idOf("not a url", "http://ci.example/"));
    }
}
