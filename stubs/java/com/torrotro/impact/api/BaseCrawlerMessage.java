// Stand-in for the Impact API's model class: the ingestion API's crawl message, written from its callers.
package com.torrotro.impact.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.torrotro.agatha.crawlers.messages.CrawlerDataSourceDetails;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A unit of crawl work. Properties it does not declare are kept, so a pulled message converts into
 * the crawler's own message class without losing them.
 */
public class BaseCrawlerMessage<T extends BaseCrawlerMessage<T>> {
    private String tenantId;
    private String pluginId;
    private String dataKey;
    private boolean launch;
    private boolean probe;
    private CrawlerConfig metadata = new CrawlerConfig();
    private CrawlerDataSourceDetails dataSourceDetails;
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public String getTenantId() {
        return tenantId;
    }

    public T setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return self();
    }

    public String getPluginId() {
        return pluginId;
    }

    public T setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return self();
    }

    public String getDataKey() {
        return dataKey;
    }

    public T setDataKey(String dataKey) {
        this.dataKey = dataKey;
        return self();
    }

    public boolean isLaunch() {
        return launch;
    }

    public T setLaunch(boolean launch) {
        this.launch = launch;
        return self();
    }

    public boolean isProbe() {
        return probe;
    }

    public T setProbe(boolean probe) {
        this.probe = probe;
        return self();
    }

    public CrawlerConfig getMetadata() {
        return metadata;
    }

    public T setMetadata(CrawlerConfig metadata) {
        this.metadata = metadata;
        return self();
    }

    public CrawlerDataSourceDetails getDataSourceDetails() {
        return dataSourceDetails;
    }

    public T setDataSourceDetails(CrawlerDataSourceDetails dataSourceDetails) {
        this.dataSourceDetails = dataSourceDetails;
        return self();
    }

    @JsonAnyGetter
    public Map<String, Object> getOtherProperties() {
        return otherProperties;
    }

    @JsonAnySetter
    public void setOtherProperty(String name, Object value) {
        otherProperties.put(name, value);
    }
}
