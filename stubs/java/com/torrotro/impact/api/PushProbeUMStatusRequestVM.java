// Stand-in for the Impact API's view model: the result of probing a data source.
package com.torrotro.impact.api;

public class PushProbeUMStatusRequestVM {
    private String tenantId;
    private String pluginId;
    private String networkId;
    private String dataSourceId;
    private String endpoint;
    private String username;
    private boolean success;
    private String reason;

    public String getTenantId() {
        return tenantId;
    }

    public PushProbeUMStatusRequestVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public PushProbeUMStatusRequestVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public PushProbeUMStatusRequestVM setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public PushProbeUMStatusRequestVM setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public PushProbeUMStatusRequestVM setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public PushProbeUMStatusRequestVM setUsername(String username) {
        this.username = username;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public PushProbeUMStatusRequestVM setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public PushProbeUMStatusRequestVM setReason(String reason) {
        this.reason = reason;
        return this;
    }
}
