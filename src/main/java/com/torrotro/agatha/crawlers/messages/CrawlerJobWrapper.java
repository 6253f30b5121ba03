/*
 * Pairs a crawler message with the message id, tenant id and credentials package it came with; the
 * setters return the instance so calls can be chained.
 */
package com.torrotro.agatha.crawlers.messages;

import com.torrotro.impact.api.BaseCrawlerMessage;
import com.torrotro.impact.api.CrawlerCredentialsDTO;

public class CrawlerJobWrapper {

    private String messageId;
    private String tenantId;
    private BaseCrawlerMessage message;
    private CrawlerCredentialsDTO credentialsPackage;

    /**
     * Stores all four values as given, with no null checks.
     */
    public CrawlerJobWrapper(String messageId, String tenantId, BaseCrawlerMessage message, CrawlerCredentialsDTO credentialsPackage) {
        this.messageId = messageId;
        this.tenantId = tenantId;
        this.message = message;
        this.credentialsPackage = credentialsPackage;
    }

    /**
     * Leaves message and credentialsPackage null, so setMessage must be called before this wrapper
     * reaches BaseCrawlResolver.resolve, which calls getMessage().isLaunch().
     */
    public CrawlerJobWrapper(String messageId, String tenantId) {
        this.messageId = messageId;
        this.tenantId = tenantId;
    }

    public String getMessageId() {
        return messageId;
    }

    public CrawlerJobWrapper setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getTenantId() {
        return tenantId;
    }

    public CrawlerJobWrapper setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public BaseCrawlerMessage getMessage() {
        return message;
    }

    public CrawlerJobWrapper setMessage(BaseCrawlerMessage message) {
        this.message = message;
        return this;
    }

    public CrawlerCredentialsDTO getCredentialsPackage() {
        return credentialsPackage;
    }

    public CrawlerJobWrapper setCredentialsPackage(CrawlerCredentialsDTO credentialsPackage) {
        this.credentialsPackage = credentialsPackage;
        return this;
    }
}
