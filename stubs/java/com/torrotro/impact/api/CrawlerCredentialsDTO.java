// Stand-in for the Impact API's model class: a data source's credentials, written from its callers.
package com.torrotro.impact.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where and how a data source is reached: its endpoint, its credentials ("username", "password" or
 * "token"), the throttle factor and the filters set on it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CrawlerCredentialsDTO {
    private String endpoint;
    private Map<String, String> credentials = new HashMap<>();
    private double throttleFactor = 1.0;
    private Map<String, List<String>> filters = new HashMap<>();

    public String getEndpoint() {
        return endpoint;
    }

    public CrawlerCredentialsDTO setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public Map<String, String> getCredentials() {
        return credentials;
    }

    public CrawlerCredentialsDTO setCredentials(Map<String, String> credentials) {
        this.credentials = credentials;
        return this;
    }

    public double getThrottleFactor() {
        return throttleFactor;
    }

    public CrawlerCredentialsDTO setThrottleFactor(double throttleFactor) {
        this.throttleFactor = throttleFactor;
        return this;
    }

    public Map<String, List<String>> getFilters() {
        return filters;
    }

    public CrawlerCredentialsDTO setFilters(Map<String, List<String>> filters) {
        this.filters = filters;
        return this;
    }
}
