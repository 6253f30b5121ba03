// Stand-in for the Impact API's view model: the messages a crawler is done with.
package com.torrotro.impact.api;

import java.util.ArrayList;
import java.util.List;

public class AckUmMessagesVM {
    private String tenantId;
    private String pluginId;
    private String networkId;
    private List<String> messageIds = new ArrayList<>();

    public String getTenantId() {
        return tenantId;
    }

    public AckUmMessagesVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public AckUmMessagesVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public AckUmMessagesVM setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    public AckUmMessagesVM setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
        return this;
    }
}
