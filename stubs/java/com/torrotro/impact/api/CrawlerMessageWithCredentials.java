// Stand-in for the Impact API's model class: a pulled message with its data source's credentials.
package com.torrotro.impact.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrawlerMessageWithCredentials {
    private String messageId;
    private String tenantId;
    private BaseCrawlerMessage message;
    private CrawlerCredentialsDTO credentials;

    public String getMessageId() {
        return messageId;
    }

    public CrawlerMessageWithCredentials setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getTenantId() {
        return tenantId;
    }

    public CrawlerMessageWithCredentials setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public BaseCrawlerMessage getMessage() {
        return message;
    }

    public CrawlerMessageWithCredentials setMessage(BaseCrawlerMessage message) {
        this.message = message;
        return this;
    }

    public CrawlerCredentialsDTO getCredentials() {
        return credentials;
    }

    public CrawlerMessageWithCredentials setCredentials(CrawlerCredentialsDTO credentials) {
        this.credentials = credentials;
        return this;
    }
}
