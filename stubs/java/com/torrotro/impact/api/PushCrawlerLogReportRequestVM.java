// Stand-in for the Impact API's view model: one line of a crawler's log, reported for its data source.
package com.torrotro.impact.api;

public class PushCrawlerLogReportRequestVM {
    private String tenantId;
    private String pluginId;
    private String networkId;
    private String dataSourceId;
    private CrawlerConfig.LogReportLevel level;
    private String content;

    public String getTenantId() {
        return tenantId;
    }

    public PushCrawlerLogReportRequestVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public PushCrawlerLogReportRequestVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public PushCrawlerLogReportRequestVM setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public PushCrawlerLogReportRequestVM setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public CrawlerConfig.LogReportLevel getLevel() {
        return level;
    }

    public PushCrawlerLogReportRequestVM setLevel(CrawlerConfig.LogReportLevel level) {
        this.level = level;
        return this;
    }

    public String getContent() {
        return content;
    }

    public PushCrawlerLogReportRequestVM setContent(String content) {
        this.content = content;
        return this;
    }
}
