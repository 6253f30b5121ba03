// Stand-in for the Impact API's model class: a crawl message's metadata, written from its callers.
package com.torrotro.impact.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * How a data source is crawled.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CrawlerConfig {
    private boolean incremental;

    public boolean isIncremental() {
        return incremental;
    }

    public CrawlerConfig setIncremental(boolean incremental) {
        this.incremental = incremental;
        return this;
    }

    /**
     * Ordered from the least to the most severe.
     */
    public enum LogReportLevel {
        DEBUG, INFO, WARNING, ERROR
    }
}
