/*
 * Crawler message carrying a Jenkins job's name, URL and server base URL; each setter returns the
 * message itself for chaining, and BaseJenkinsCrawler.generateNewMessage copies all three fields
 * into follow-up messages.
 */
package com.torrotro.agatha.crawlers.jenkinscommons.messages;

import com.torrotro.impact.api.BaseCrawlerMessage;

public class JenkinsJobMessage extends BaseCrawlerMessage<JenkinsJobMessage> {
    private String name;
    private String url;
    private String baseUrl;

    public String getName() {
        return name;
    }

    public JenkinsJobMessage setName(String name) {
        this.name = name;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public JenkinsJobMessage setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public JenkinsJobMessage setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }
}
