// Stand-in for the Impact API's view model: a crawler's request for work.
package com.torrotro.impact.api;

public class PullMessagesWithStreamingRequestVM {
    private int n;
    private String pluginId;
    private String tenantId;
    private String networkId;

    public int getN() {
        return n;
    }

    public PullMessagesWithStreamingRequestVM setN(int n) {
        this.n = n;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public PullMessagesWithStreamingRequestVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getTenantId() {
        return tenantId;
    }

    public PullMessagesWithStreamingRequestVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public PullMessagesWithStreamingRequestVM setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }
}
